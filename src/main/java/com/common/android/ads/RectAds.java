/*
 * Manages a singleton medium-rectangle ad held in a BaseBanner, forwarding preload, show,
 * visibility, listener and most lifecycle calls to it when it exists. The constructor builds
 * centered layout params of 300 by 250 density-independent pixels. It then runs the empty init()
 * hook, where a subclass can create the banner, and registers for the application's activity
 * lifecycle events through the Activity it was given. onDestroy reverses that setup and clears the
 * singleton, so the next getInstance(context) builds a new object.
 */
package com.common.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;

public class RectAds implements Application.ActivityLifecycleCallbacks {
    /**
     * Built in the constructor and set to null by onDestroy; this class only creates them and does
     * not pass them to the banner.
     */
    protected FrameLayout.LayoutParams rectAdViewLayoutParams;

    protected Context context;
    protected BaseBanner mRect;

    public void setAdsListener(AdsListener listener) {
        if(mRect != null) {
            mRect.setAdsListener(listener);
        }
    }

    public void preload() {
        if(mRect != null) {
            mRect.preload();
        }
    }

    /**
     * Show
     */
    public void show() {
        if(mRect != null) {
            mRect.show();
        }
    }


    /**
     * Set auto show
     * @param isAuto
     */
    public void setAutoShow(boolean isAuto) {
        if(mRect != null) {
            mRect.setAutoShow(isAuto);
        }
    }
    /**
     * 检测是否自动显示
     */
    public boolean isAutoShow() {
        return mRect != null ? mRect.isAutoShow() : false;
    }

    public void setDebugMode(boolean isDebug) {
        if(mRect != null)
            mRect.setDebug(isDebug);
    }

    /**
     * Visible or Gone
     */
    public void setVisible(boolean isVisible) {
        if(mRect != null) {
            mRect.setVisible(isVisible);
        }
    }

    /*******************************************
     * 移除 Banner
     *******************************************/
    public void remove() {
        if(mRect != null) mRect.remove();
    }

    /**
     * Call in Activity.onDestory();
     */
    public void onDestroy() {

        // onDestroy must run only once per instance, because context is set to null below and a
        // second call would fail on the Activity cast with a NullPointerException.
        remove();

        ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
        context = null;
        rectAdViewLayoutParams = null;

        // Clearing the singleton makes the next getInstance(context) build a new object.
        bannerInstance = null;

        // The banner is destroyed last, after this object has dropped its context and released the
        // singleton slot.
        if(mRect != null) mRect.destory();
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        if(mRect != null) {
            mRect.setAdsAnalyticsListener(adsAnalyticsListener);
        }
    }

    /**
     * Cleared by onDestroy, unlike the singletons of the other ad types in this package.
     */
    protected static RectAds bannerInstance = null;
    public static RectAds getInstance(Context context) {
        if(bannerInstance == null) {
            bannerInstance = new RectAds(context);
        }
        return bannerInstance;
    }

    protected RectAds(Context context) {
        this.context = context;

        // Converts dp to pixels: at density 2.0 the ad is 600 by 500 px, and at 1.5 it is 450 by
        // 375 px, with the int cast truncating any fraction.
        final float scale = context.getResources().getDisplayMetrics().density;
        int nativeAdViewWidth = (int) (300 * scale);
        int nativeAdViewHeight = (int) (250 * scale);

        // Create the layout parameters for the native ad view.
        this.rectAdViewLayoutParams = new FrameLayout.LayoutParams(
                nativeAdViewWidth,
                nativeAdViewHeight,
                Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL
        );
        // Registration below requires context to be an Activity; any other Context throws
        // ClassCastException and leaves bannerInstance null.
        init();
        ((Activity)context).getApplication().registerActivityLifecycleCallbacks(RectAds.this);
    }

    protected void init() {

    }

    public static RectAds getInstance() {
        if(bannerInstance == null) {
            Log.i("RectAds", "The instance is null,You should call 'RectAds.getInstance(context)' to initialize frist!");
        }
        return bannerInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(mRect != null)
            mRect.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(mRect != null)
            mRect.onActivityStarted(activity);
    }

    /**
     * Resume events are not forwarded to the banner, unlike the other lifecycle events.
     */
    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(mRect != null)
            mRect.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(mRect != null)
            mRect.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if(mRect != null)
            mRect.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(mRect != null)
            mRect.onActivityDestroyed(activity);
    }

    public View getAdView() {
        // Null when no banner has been created.
        return mRect != null ? mRect.getAdView() : null;
    }

}
