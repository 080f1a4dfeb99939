/*
 * Holds a singleton native banner that forwards display, visibility, listener and layout calls to
 * a BaseBanner. It also relays the application's activity lifecycle events to that banner. The
 * constructor casts the given Context to Activity and registers for lifecycle callbacks on that
 * Activity's Application, so the first getInstance(context) must receive an Activity. mNative is
 * not assigned in this class; init() is an empty hook where a subclass can create it, and until
 * then every forwarding call is skipped.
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

public class NativeBannerAds implements Application.ActivityLifecycleCallbacks {
    protected Context context;
    protected BaseBanner mNative;
    protected FrameLayout.LayoutParams nativeAdViewLayoutParams;
    /**
     * Position codes accepted by setLayout; each maps to a gravity combination, for example
     * kLayoutTopRight becomes RIGHT | TOP.
     */
    public static final class LAYOUT_TYPE {
        public static final int kLayoutTopLeft = 0xA0;
        public static final int kLayoutTopCenter = 0xA1;
        public static final int kLayoutTopRight = 0xA2;
        public static final int kLayoutCenterLeft = 0xA3;
        public static final int kLayoutCenter = 0xA4;
        public static final int kLayoutCenterRight = 0xA5;
        public static final int kLayoutBottomLeft = 0xA6;
        public static final int kLayoutBottomCenter = 0xA7;
        public static final int kLayoutBottomRight = 0xA8;
    }

    /**
     * Once registered, this and the other lifecycle methods receive events for every activity in
     * the application, and each one passes the event on only when a banner exists.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mNative != null)
            mNative.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mNative != null)
            mNative.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mNative != null)
            mNative.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mNative != null)
            mNative.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mNative != null)
            mNative.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (mNative != null)
            mNative.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mNative != null)
            mNative.onActivityDestroyed(activity);
    }

    /**
     * Set only by getInstance(context); the no-argument getInstance() reads it but never creates
     * it.
     */
    protected static NativeBannerAds instance = null;

    public static NativeBannerAds getInstance(Context context) {
        if (instance == null) {
            instance = new NativeBannerAds(context);
        }
        return instance;
    }

    protected NativeBannerAds(Context context) {
        this.context = context;
        // init() runs before registration. If context is not an Activity, the cast below throws
        // ClassCastException, the constructor fails, and the singleton stays null.
        init();

        ((Activity)context).getApplication().registerActivityLifecycleCallbacks(NativeBannerAds.this);
    }

    protected void init() {

    }

    /*******************************************
     * 在这里设置监听对象
     *
     * @param listener
     *******************************************/
    public void setAdsListener(AdsListener listener) {
        if (mNative != null)
            mNative.setAdsListener(listener);
    }

    /*******************************************
     * 当广告载入成功后，是否自动显示
     *
     * @param isAuto
     *******************************************/
    public void setAutoShow(boolean isAuto) {
        // No effect while no banner exists; the setting is not remembered for a banner created
        // later.
        if (mNative != null) mNative.setAutoShow(isAuto);
    }

    public void setDebugMode(boolean isDebug) {
        if (mNative != null)
            mNative.setDebug(isDebug);
    }


    public void preload() {
    }


    /*******************************************
     * 显示 Banner
     *******************************************/
    public void show() {
        if (mNative != null) mNative.show();
    }

    /**
     * @param type LAYOUT_TYPE
     */
    public void setLayout(int type) {
        // The params are created once, with wrap-content size and bottom gravity, and then reused,
        // so each later call overwrites only their gravity.
        if (nativeAdViewLayoutParams == null) {
            nativeAdViewLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
        }
        // An unknown code leaves the previous gravity in place, which is BOTTOM on a first call.
        // The params are still passed on. Example: kLayoutCenterLeft yields LEFT |
        // CENTER_VERTICAL.
        switch (type) {
            case LAYOUT_TYPE.kLayoutTopLeft:
                nativeAdViewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case LAYOUT_TYPE.kLayoutTopCenter:
                nativeAdViewLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case LAYOUT_TYPE.kLayoutTopRight:
                nativeAdViewLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case LAYOUT_TYPE.kLayoutBottomLeft:
                nativeAdViewLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case LAYOUT_TYPE.kLayoutBottomCenter:
                nativeAdViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case LAYOUT_TYPE.kLayoutBottomRight:
                nativeAdViewLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case LAYOUT_TYPE.kLayoutCenter:
                nativeAdViewLayoutParams.gravity = Gravity.CENTER;
                break;
            case LAYOUT_TYPE.kLayoutCenterLeft:
                nativeAdViewLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case LAYOUT_TYPE.kLayoutCenterRight:
                nativeAdViewLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        // The params are kept even when no banner exists, but they reach a banner only through a
        // later setLayout call.
        if (mNative != null) mNative.setLayout(nativeAdViewLayoutParams);
    }

    public void remove() {
        if (mNative != null) mNative.remove();
    }

    /*******************************************
     * 显示或隐藏
     *******************************************/
    public void setVisible(boolean isVisible) {
        if (mNative != null) mNative.setVisible(isVisible);
    }

    /**
     * 检测广告是否自动显示
     *
     * @return
     */
    public boolean isAutoShow() {
        return mNative != null ? mNative.isAutoShow() : false;
    }


    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        if(mNative != null) {
            mNative.setAdsAnalyticsListener(adsAnalyticsListener);
        }
    }

    /**
     * Logs and returns null when no instance has been built yet.
     */
    public static NativeBannerAds getInstance() {
        if (instance == null) {
            Log.i("NativeBannerAds", "The instance is null,You should call 'NativeBannerAds.getInstance(context)' to initialize frist!");
        }
        return instance;
    }

    public View getAdView() {
        // Null when no banner has been created.
        return mNative != null ? mNative.getAdView() : null;
    }
}
