/*
 * Keeps one AdMob interstitial per process and drives it through load, show, close and reload.
 * getInstance builds the single object, whose constructor installs a main-thread handler that
 * calls preload when a reload message arrives. preload creates the ad on the UI thread on first
 * use, picks the ad unit from manifest meta-data by tablet or phone, and requests an ad. The
 * listener callbacks set the isLoaded and isAdsShowing flags inherited from BaseInterstitial, tell
 * adsListener and send analytics events. A close starts the next preload, a failure resets the
 * reload timer and a successful load cancels it.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * admob 插屏/退屏广告插屏广告管理类
 *
 **/
public class MkInterstitialAdmob extends BaseInterstitial {
    private static String TAG = "MkInterstitialAdmob";
    /**
     * 插屏广告类
     */
    private InterstitialAd admobInterstitial;

    /**
     * admob插屏监听器
     */
    private AdmobAdListener admobAdListener = new AdmobAdListener();

    //静态类单实例
    private static MkInterstitialAdmob instance;

    /**
     * 构造函数(初始化成员变量)
     *
     * @param context
     */
    private MkInterstitialAdmob(Context context) {
        super(context);
        //初始化刷新handler
        initReloadHandler();
    }


    /**
     * 插屏广告实单实例工厂方法
     * 一个平台只有一个实例对象
     *
     * @param context
     * @return MkInterstitialAdmob
     */
    public static MkInterstitialAdmob getInstance(Context context) {
        // The context from the first call is kept, and later contexts are ignored until onDestroy
        // clears instance.
        if (instance == null) {
            instance = new MkInterstitialAdmob(context);
        }
        return instance;
    }


    /**
     * 插屏广告初始化
     */
    public void initInterstitial() {
        // The listener is attached before any request, so every load result reaches
        // AdmobAdListener.
        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdListener(admobAdListener);

        String adID = "";
        if (AdsTools.isTablet(context)) {
            adID = AdsTools.getMetaData(context, "Pad Interstitial");
        } else {
            adID = AdsTools.getMetaData(context, "Phone Interstitial");
        }
        //保存当前广告ID
        setAdId(adID);
        // If the meta-data entry is empty, no ad unit id is set on the ad.
        if (!TextUtils.isEmpty(adID)) {
            admobInterstitial.setAdUnitId(adID);
        }
    }


    /**
     * 预加载一个插屏广告
     * 加载广告,将广告拉到本地
     */
    public void preload() {
        if (isDebug) {
            Log.i(TAG, "JavaLog preload Interstitial ads.");
        }
        // Cleared before the request, so isPreloaded reports false until onAdLoaded sets it again.
        isLoaded = false;
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Creates the ad on the UI thread on first use, so a plain preload call is
                    // enough to start.
                    if (admobInterstitial == null) {
                        initInterstitial();
                    }
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // An exception from loadAd is reported as NETWORK_NO_FILL, like a load
                    // failure, but no reload timer is set here.
                    try {
                        admobInterstitial.loadAd(adRequest);
                    } catch (Exception e) {
                        if (adsListener != null) {
                            adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            });
            //广告请求上报统计
            adsActionAnalystics("ads", "request", "interstitial");
        }
    }


    /**
     * 插屏广告是否以及加载到本地
     *
     * @return Preloaded
     */
    public boolean isPreloaded() {
        return isLoad();
    }

    /**
     * 展示插屏广告
     *
     * @return 是否展示
     */
    public boolean show() {
        if (isDebug) {
            Log.i(TAG, "JavaLog show Interstitial ads.");
        }
        boolean showSuccess = false;
        // While an ad is on screen, show reports success without asking for a second display.
        if (isAdsShowing) {
            showSuccess = true;
        } else if (admobInterstitial != null && context != null && isPreloaded()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checks the SDK state again on the UI thread, because the cached flag can
                    // differ by the time the runnable runs.
                    if (admobInterstitial.isLoaded()) {
                        admobInterstitial.show();
                    }
                }
            });

            // True is returned before the posted show runs, so it means a display was requested,
            // not that one happened.
            showSuccess = true;
        } else {
            // With nothing ready, show starts a load and returns false.
            preload();
        }
        return showSuccess;
    }


    /**
     * Sets whether this interstitial will autoshow when banner ad bar be clicked.
     *
     * @param autoShow true or false.
     */
    @Override
    public void setAutoShow(boolean autoShow) {
        isAutoShow = autoShow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    /**
     * 插屏广告内部类(实现插屏广告监听)
     */
    private class AdmobAdListener extends AdListener {
        public AdmobAdListener() {
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            isLoaded = false;
            if (isDebug) {
                Log.i(TAG, "JavaLog onInterstitialDismissed.");
            }
            // 延时再将广告展开flag置否
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAdsShowing = false;
                    if (adsListener != null) {
                        adsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
                    }
                }
            }, 300);
            adsActionAnalystics("ads", "collapse", "interstitial");
            // Starts loading the next ad as soon as this one closes.
            preload();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (isDebug) {
                Log.i(TAG, "JavaLog onInterstitialFailed errorCode = " + errorCode + ",will try again 10 later");
            }

            // Every failure is reported as NETWORK_NO_FILL, whatever errorCode the SDK gives.
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
            }
            // start reload
            resetReloadTimer(mReloadInterval, 2);
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the app from the ad is reported to adsListener as a click.
            super.onAdLeftApplication();
            if (adsListener != null) {
                adsListener.onAdsClicked(AdType.AdTypeInterstitialAds);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (isDebug) {
                Log.i(TAG, "JavaLog onInterstitialShown.");
            }
            isAdsShowing = true;
            if (adsListener != null) {
                adsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
            }
            adsActionAnalystics("ads", "impression", "interstitial");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (isDebug) {
                Log.i(TAG, "JavaLog onInterstitialLoaded.");
            }
            isLoaded = true;
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
            }
            adsActionAnalystics("ads", "load", "interstitial");

            // A successful load stops any pending reload scheduled by an earlier failure.
            cancelReloadTimer();
        }
    }


    @Override
    public void onDestroy() {
        cancelReloadTimer();
        // Clearing instance lets the next getInstance call build a new object with a fresh
        // context.
        instance = null;
    }


    /**
     * 初始化刷新handler
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            // Bound to the main looper, so preload runs on the main thread whichever thread sends
            // the message.
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only the reload message is handled; other messages are ignored.
                    if (msg.what == AdsMsg.MSG_RELOAD_INTERSTITIAL) {
                        preload();
                    }
                }
            };
        }
    }
}
