/*
 * Adds a reward callback to the general ad listener callbacks.
 */
package com.common.android.ads.listener;

public interface AdsListenerWithRewarded extends AdsListener {
    void onRewarded(String currency, int amount, boolean isShowed);
}
