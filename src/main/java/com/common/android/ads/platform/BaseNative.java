/*
 * Base for native ads: holds the Context, an ad unit id, debug and loaded flags and an analytics
 * listener, while subclasses implement loadAd and isLoaded. Analytics events go out as a
 * Category/Action/Label map only when a listener is set.
 */
package com.common.android.ads.platform;

import android.content.Context;

import com.common.android.ads.listener.AdsAnalyticsListener;

import java.util.HashMap;

public abstract class BaseNative {

    protected Context context;

    protected String adUnitId;

    protected boolean bDebug;

    /**
     * Not exposed here; isLoaded is abstract, so each subclass decides whether it reports this
     * flag.
     */
    protected boolean bLoaded;

    protected AdsAnalyticsListener adsAnalyticsListener;

    protected BaseNative(Context context) {
        this.context = context;
    }

    public abstract void loadAd();

    public abstract boolean isLoaded();

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isDebug() {
        return bDebug;
    }

    public void setDebug(boolean bDebug) {
        this.bDebug = bDebug;
    }

    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    /**
     * Builds a fresh map per event with Category, Action and Label keys; the event is dropped when
     * no listener is set.
     */
    protected void adsActionAnalystics(String category, String action, String label) {
        if (adsAnalyticsListener != null) {
            HashMap<String, Object> tmpMap = new HashMap<String, Object>();
            tmpMap.put("Category", category);
            tmpMap.put("Action", action);
            tmpMap.put("Label", label);
            adsAnalyticsListener.onAdsAnalytics(tmpMap);
        }
    }

}
