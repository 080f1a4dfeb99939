/*
 * Shows an AdMob smart banner inside a half-transparent black panel at the bottom centre of the ad
 * container, as one shared instance. preload sends a request only while loadingCounter is not
 * positive. The listener then lowers the counter. On success it marks the banner loaded and calls
 * show again if a show was requested or auto-show is on. On failure it reports no fill and arms a
 * reload timer, whose handler calls preload. show attaches the view and panel the first time and
 * later only makes the panel visible; remove, setVisible and destory undo this, with view work
 * posted to the Activity's UI thread.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MkBannerAdmob extends BaseBanner {
    private static MkBannerAdmob instance;
    /**
     * One listener object is reused for every view that initBanner creates.
     */
    private AdmobAdListener admobAdListener = new AdmobAdListener();
    private static String TAG = "MkBannerAdmob";

    private AdView admobView;


    protected MkBannerAdmob(Context context) {
        super(context);
        initReloadHandler();
        // The view is built here, so the ad unit id is fixed by the device type at construction.
        initBanner();
    }

    public static MkBannerAdmob getInstance(Context context) {
        if (instance == null) {
            instance = new MkBannerAdmob(context);
        }
        return instance;
    }

    @Override
    protected void initBanner() {
        admobView = new AdView(context);
        String adid;
        // Tablets read the "Pad Banner" metadata key and phones read "Phone Banner"; the chosen id
        // is both recorded and set on the view.
        if (AdsTools.isTablet(context)) {
            adid = AdsTools.getMetaData(context, "Pad Banner");
        } else {
            adid = AdsTools.getMetaData(context, "Phone Banner");
        }
        setAdId(adid);
        admobView.setAdUnitId(adid);
        // SMART_BANNER lets the SDK size the ad to the screen width.
        admobView.setAdSize(AdSize.SMART_BANNER);
        admobView.setAdListener(admobAdListener);
        adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // An existing panel is reused, so a rebuilt view goes into the same container child.
        if (null == adViewPanel) {
            adViewPanel = new RelativeLayout(context);
        }
        adViewPanel.setBackgroundColor(Color.BLACK);
        // An alpha of 128 out of 255 makes the panel about half transparent; it stays INVISIBLE
        // until a loaded banner is shown.
        adViewPanel.getBackground().setAlpha(128);
        adViewPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void preload() {
        // A positive counter means a request is still pending, so the call is skipped; the
        // listener decrements the counter on load or on failure.
        if (loadingCounter <= 0) {

            if (isDebug) {
                Log.i(TAG, "JavaLog banner admob preload()");
            }
            // A manual preload cancels any pending reload, so a timer does not send a second
            // request.
            cancelReloadTimer();
            synchronized (this) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (admobView == null) {
                                initBanner();
                            }
                            // Clearing isLoad before each request makes show() wait for this
                            // request's onAdLoaded.
                            isLoad = false;
                            loadingCounter++;
                            AdRequest admobAdRequest = new AdRequest.Builder()
                                                                                           .build();
                            try {
                                Log.d(TAG, "Send an adx banner ads URL requesting<--->");
                                admobView.loadAd(admobAdRequest);
                            } catch (Exception ex) {
                                if (null != adsListener)
                                    adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
                            }
                            adsActionAnalystics("ads", "request", "banner");
                        }
                    });
                }
            }
        }
    }


    @Override
    public void show() {
        this.isActive = true;
        // Recording the request first lets onAdLoaded call show() again when the banner is not
        // loaded yet.
        bNeedShow = true;
        if (isLoad()) {
            if (isDebug) Log.i(TAG, "JavaLog show Banner Ads.");
            synchronized (this) {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the first show the view has no parent, so it goes into the panel
                            // and the panel into the container, and the expand and impression
                            // events fire; later shows only make the panel visible, with no new
                            // callbacks.
                            if (admobView != null && admobView.getParent() == null) {
                                if (adViewPanel != null) {
                                    adViewPanel.addView(admobView);
                                    adViewContainer.addView(adViewPanel);
                                    adViewPanel.setLayoutParams(adViewLayoutParams);

                                    // Checked again because this runs later on the UI thread.
                                    if (isLoad()) {
                                        adViewPanel.setVisibility(View.VISIBLE);
                                        if (null != adsListener) {
                                            adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                                        }
                                        adsActionAnalystics("ads", "impression", "banner");
                                    }
                                }
                            } else {
                                if (admobView != null && adViewPanel != null) {
                                    if (isLoad()) {
                                        adViewPanel.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    @Override
    public void destory() {
        // remove needs the context to post its view work, so it must run before the context is
        // cleared; clearing the instance makes the next getInstance build a new object.
        remove();
        context = null;
        instance = null;
        if (admobView != null) {
            admobView.destroy();
        }
        cancelReloadTimer();
    }

    @Override
    public void remove() {
        this.isAutoShow = false;
        this.isActive = false;
        bNeedShow = false;
        // Resetting the counter lets the next preload send a request even if an earlier one never
        // answered.
        loadingCounter = 0;
        if (isDebug) Log.i(TAG, "JavaLog remove Banner Ads.");
        synchronized (this) {
            // The collapse callback is sent only when the view was attached, and it fires right
            // away, before the posted removal runs on the UI thread.
            if (admobView != null && admobView.getParent() != null && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adViewPanel != null) {
                            adViewPanel.removeView(admobView);
                            // The panel is taken out of the container only while it is still
                            // attached.
                            if (null != adViewPanel.getParent()) {
                                adViewContainer.removeView(adViewPanel);
                            }
                        }
                    }
                });
                if (isDebug) Log.i(TAG, "JavaLog onBannerCollapsed.");
                if (null != adsListener) {
                    adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                }
            }
        }
    }

    @Override
    public void setVisible(final boolean bVisible) {
        if (isDebug) Log.i(TAG, "JavaLog set Banner Ads visible. visibiliy = " + bVisible);
        this.isActive = bVisible;
        // Hiding also turns auto-show off, so a later load does not bring the banner back by
        // itself; showing leaves auto-show unchanged.
        if (!bVisible) {
            isAutoShow = bVisible;
        }
        // For a banner that is not loaded, only isActive is recorded and the panel is left alone.
        if (isLoad()) {
            synchronized (this) {
                final int visibility = (bVisible) ? View.VISIBLE : View.INVISIBLE;

                if (admobView != null && context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adViewPanel != null) {
                                adViewPanel.setVisibility(visibility);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setLayout(FrameLayout.LayoutParams layout) {
        if (context instanceof Activity && layout != null) {
            adViewLayoutParams = layout;
            // The width is forced to MATCH_PARENT whatever the caller passes; the caller's object
            // is changed and kept for later shows.
            adViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adViewPanel != null) {
                        adViewPanel.setLayoutParams(adViewLayoutParams);
                    }
                }
            });
        }
    }

    @Override
    public View getAdView() {
        return adViewPanel;
    }


    private class AdmobAdListener extends AdListener {
        public AdmobAdListener() {

        }


        @Override
        public void onAdClosed() {
            super.onAdClosed();

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // The guard keeps the counter from going below zero after remove has reset it.
            if (loadingCounter > 0) loadingCounter--;
            if (isDebug) Log.i(TAG, "JavaLog onBannerFailed errorCode = " + errorCode);
            if (null != adsListener) {
                Log.d(TAG, "Banner ad failed to load.");
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            }
            // A retry after mReloadInterval is armed only while a context exists, so a destroyed
            // banner stops reloading.
            if (context != null)
                resetReloadTimer(mReloadInterval);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (isDebug) Log.i(TAG, "JavaLog onBannerClicked.");
            // AdMob's opened event is reported to the listener as a click.
            if (null != adsListener) {
                adsListener.onAdsClicked(AdType.AdTypeBannerAds);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The guarded decrement frees the counter for the next preload.
            if (loadingCounter > 0) loadingCounter--;
            isLoad = true;
            if (isDebug)
                Log.i(TAG, "JavaLog  onBannerLoaded ");
            if (adsListener != null)
                adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            adsActionAnalystics("ads", "load", "banner");
            // show() requested before loading and auto-show both lead to the same call, now with
            // isLoad true.
            if (bNeedShow) {
                show();
            } else if (isAutoShow) {
                show();
            }
        }
    }

    private void initReloadHandler() {
        if (null == mReloadHandler) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Reload messages go through preload, so a retry obeys the same
                    // pending-request check as a manual preload.
                    if (msg.what == AdsMsg.MSG_RELOAD_BANNER) {
                        preload();
                    }
                }
            };
        }
    }
}
