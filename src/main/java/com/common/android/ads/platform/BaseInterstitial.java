/*
 * Base for full-screen ads, with constants for interstitial, cross-promotion and rewarded keys,
 * whose subclasses implement init, preload, show and destroy. It holds the Context, ad id,
 * load/debug/auto-show flags and a listener field for each kind of ad, and sends analytics events
 * as a Category/Action/Label map. A one-shot Timer, rearmed through resetReloadTimer, posts a
 * caller-chosen AdsMsg code to a Handler a subclass supplies, so one mechanism can drive reloads
 * for different ad kinds.
 */
package com.common.android.ads.platform;

import android.content.Context;
import android.os.Handler;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.CrosspromoAdsListener;
import com.common.android.ads.listener.InterstitialAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RewardedAdsListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseInterstitial {
    
    public static final String PHONE_FULL_SCREEN_KEY = "Phone Interstitial";
    public static final String TABLET_FULL_SCREEN_KEY = "Pad Interstitial";
    
    public static final String APP_SIGNATURE = "Crosspromotion Signature";
    public static final String APP_ID_KEY = "Crosspromotion AppID";
    
    public static final String REWARD_SIGNATURE = "Rewarded Signature";
    public static final String REWARD_APP_ID = "Rewarded AppID";

    protected Context context;

    protected String adId;
    protected boolean isLoaded;
    protected boolean isDebug;
    protected boolean isAutoShow;
    /**
     * Static, so a single flag is shared by every instance of every subclass in the process rather
     * than kept per ad.
     */
    protected static boolean isAdsShowing;
    /**
     * Loading state flags that this class never reads; subclasses set and test them.
     */
    protected boolean bLoading = false;
    protected boolean bWaittingLoaded = false;

    protected InterstitialAdsListener interstitialAdsListener;
    protected CrosspromoAdsListener crosspromoAdsListener;
    protected RewardedAdsListener rewardedAdsListener;
    protected NativeAdsListener nativeAdsListener;
    
    protected AdsListener adsListener;
    protected AdsAnalyticsListener adsAnalyticsListener;

    /**
     * Every ad starts unloaded, not auto-shown and not in debug mode; adId stays null until
     * setAdId is called.
     */
    protected BaseInterstitial(Context context) {
        this.context = context;
        this.isAutoShow = false;
        this.isLoaded = false;
        this.isDebug = false;
    }

    public abstract void initInterstitial();
    public abstract boolean isAutoShow();
    public abstract void setAutoShow(boolean isAutoShow);
    public abstract boolean show();
    public abstract void preload();
    public abstract boolean isPreloaded();
    public abstract void onDestroy();

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isLoad() {
        return this.isLoaded;
    }

    /**
     * Lets outside code overwrite the loaded flag that subclasses otherwise keep.
     */
    public void setLoad(boolean isLoad) {
        this.isLoaded = isLoad;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    public InterstitialAdsListener getInterstitialAdsListener() {
        return interstitialAdsListener;
    }

    public void setInterstitialAdsListener(InterstitialAdsListener interstitialAdsListener) {
        this.interstitialAdsListener = interstitialAdsListener;
    }

    public CrosspromoAdsListener getCrosspromoAdsListener() {
        return crosspromoAdsListener;
    }

    public void setCrosspromoAdsListener(CrosspromoAdsListener crosspromoAdsListener) {
        this.crosspromoAdsListener = crosspromoAdsListener;
    }

    public RewardedAdsListener getRewardedAdsListener() {
        return rewardedAdsListener;
    }

    public void setRewardedAdsListener(RewardedAdsListener rewardedAdsListener) {
        this.rewardedAdsListener = rewardedAdsListener;
    }

    public NativeAdsListener getNativeAdsListener() {
        return nativeAdsListener;
    }

    public void setNativeAdsListener(NativeAdsListener nativeAdsListener) {
        this.nativeAdsListener = nativeAdsListener;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * Builds a fresh map per event with Category, Action and Label keys; with no analytics
     * listener set, the event is dropped.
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
    
    //begin refresh ad.
    protected Handler mReloadHandler = null;
    /**
     * Interval fields held for subclasses; this class does not read them.
     */
    protected int mRefreshInterval = 60000;
    protected int mReloadInterval = 10000;
    protected Timer mTimer = null;
    
    /**
     * Purge drops cancelled tasks, cancel ends the timer thread, and clearing the field marks no
     * reload as pending; with no timer it does nothing.
     */
    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    /**
     * Replaces any pending reload with one firing after delayDuration ms that sends msg, e.g.
     * resetReloadTimer(10000, AdsMsg.MSG_RELOAD_REWARDED) sends code 4 ten seconds later; nothing
     * repeats unless called again.
     */
    protected synchronized void resetReloadTimer(final int delayDuration, final int msg) {
        cancelReloadTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread; the Handler delivers msg on its own looper thread, and
                // a null Handler drops the firing.
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(msg);
                }
            }
        }, delayDuration);
    }
}
