/*
 * Callback for analytics events, reported with or without a label and numeric value.
 */
package com.common.android.listener;

public interface AnalyticsListener {
    void onAnalytics(String category, String action, String label, long value);
    void onAnalytics(String category, String action);
}
