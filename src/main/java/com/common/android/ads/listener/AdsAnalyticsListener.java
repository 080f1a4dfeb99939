/*
 * Receives ad analytics data as a map of property names to values.
 */
package com.common.android.ads.listener;

import java.util.HashMap;

public interface AdsAnalyticsListener {
    void onAdsAnalytics(HashMap<String, Object> props);
}
