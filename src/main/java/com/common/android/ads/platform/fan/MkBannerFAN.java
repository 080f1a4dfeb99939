/*
 * Shows one Facebook Audience Network banner for the whole app, built on BaseBanner. The AdView is
 * created lazily on the first preload, on the UI thread, with a 90-high size on tablets or a
 * 50-high size on phones and a unit ID from the manifest. It sits inside AdTempContainer, a
 * FrameLayout three quarters of the screen wide and pinned bottom-center. show attaches that
 * wrapper to adViewContainer; remove, setVisible and onError detach or hide it. bLoaded, set by
 * onAdLoaded, gates every step that makes the wrapper visible, and onAdLoaded calls show itself
 * when isAutoShow is set.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class MkBannerFAN extends BaseBanner implements AdListener{

    /**
     * Cleared by destory, so the next getInstance builds a fresh banner.
     */
    private static MkBannerFAN instance;
    private static final String TAG = "MkBannerFAN";

    private AdView adView;
    private String mAdUnitId;
    /**
     * Only onAdLoaded sets this, and onError does not reset it, so a later show can still reveal
     * the wrapper after a failed reload.
     */
    private boolean bLoaded = false;
    /**
     * The wrapper, not the AdView, is what gets added to adViewContainer and returned by
     * getAdView.
     */
    private FrameLayout AdTempContainer;

    private MkBannerFAN(Context _context) {
        super(_context);

        AdTempContainer = new FrameLayout(_context);
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        // The width is three quarters of the screen width in pixels; for example, a 1080 px wide
        // screen gives 810 px, with height following the content.
        adViewLayoutParams = new FrameLayout.LayoutParams(dm.widthPixels * 3 / 4,
                FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.CENTER);
        AdTempContainer.setLayoutParams(adViewLayoutParams);

    }

    public static MkBannerFAN getInstance(Context _context) {
        if (instance == null) {
            instance = new MkBannerFAN(_context);
        }
        return instance;
    }

    @Override
    protected void initBanner() {
        // The unit ID must be read before the AdView is constructed with it.
        readAdInfoFromManifest();
        if (AdsTools.isTablet(context)) {
            adView = new AdView(context, mAdUnitId, AdSize.BANNER_HEIGHT_90);
        } else {
            adView = new AdView(context, mAdUnitId, AdSize.BANNER_HEIGHT_50);
        }
        adView.setAdListener( this );
    }

    @Override
    public void preload() {
        if (isDebug) {
            Log.i(TAG, "JavaLog banner preload()");
        }
        // The lock only guards posting the work; the runnable itself runs later on the UI thread,
        // outside the lock.
        synchronized (this) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The AdView is created on the UI thread the first time a load is
                        // requested.
                        if (adView == null) {
                            initBanner();
                        }
                        adView.loadAd();
                        adsActionAnalystics("ads", "request", "banner");
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        isActive = true;
        if (isDebug) {
            Log.i(TAG, "JavaLog show Banner Ads.");
        }
        synchronized (this) {
            // If the wrapper is not yet attached, it is attached and then revealed; if it is
            // already attached, it is only revealed. Both paths reveal it only when bLoaded is
            // set.
            if (AdTempContainer != null && AdTempContainer.getParent() == null
                    && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adView != null
                                && adView.getParent() == null) {
                            // A view that already has a parent cannot be added again, so the
                            // AdView is added to the wrapper only once.
                            AdTempContainer.addView(adView);
                        }
                        // Checked again here, since an earlier posted show may have attached it.
                        if (AdTempContainer.getParent() == null) {
                            adViewContainer.addView(AdTempContainer);
                        }
                        // Before the first load, the wrapper is attached but its visibility is
                        // left as is; with auto-show on, onAdLoaded calls show again.
                        if (bLoaded) {
                            AdTempContainer
                                    .setVisibility(View.VISIBLE);
                            if (adsListener != null) {
                                adsListener
                                        .onAdsExpanded(AdType.AdTypeBannerAds);
                            }
                            adsActionAnalystics("ads", "impression", "banner");
                        }
                    }
                });
            } else if (AdTempContainer != null && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bLoaded) {
                            AdTempContainer
                                    .setVisibility(View.VISIBLE);
                            if (adsListener != null) {
                                adsListener
                                        .onAdsExpanded(AdType.AdTypeBannerAds);
                            }
                            adsActionAnalystics("ads", "impression", "banner");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void destory() {
        // remove runs first, while context and adViewContainer are still set. Clearing context
        // afterwards makes later show, remove and setVisible calls do nothing.
        remove();
        context = null;
        adViewContainer = null;
        adViewLayoutParams = null;
        instance = null;
        if (adView != null)
        adView.destroy();
        adView = null;
        AdTempContainer = null;
    }

    @Override
    public void remove() {
        isActive = false;
        if (isDebug) {
            Log.i(TAG, "JavaLog remove Banner Ads.");
        }
        synchronized (this) {
            // Acts only when the wrapper is attached. Collapse is reported on the calling thread
            // right away, before the posted removal runs.
            if (AdTempContainer != null && AdTempContainer.getParent() != null
                    && context != null) {
                // The views are taken now, since destory() may clear the fields before this runs.
                final ViewGroup container = adViewContainer;
                final FrameLayout wrapper = AdTempContainer;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(wrapper);
                    }
                });
                if (adsListener != null) {
                    adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                }
            }
        }
    }

    @Override
    public void setVisible(final boolean bVisible) {
        // isActive follows the requested visibility even when showing is deferred because nothing
        // has loaded yet.
        isActive = bVisible;
        if (isDebug) {
            Log.i(TAG, "JavaLog set Banner Ads visible. visibiliy = "
                    + bVisible);
        }
        synchronized (this) {
            final int visibility = (bVisible ? View.VISIBLE : View.INVISIBLE);
            if (AdTempContainer != null && context != null) {
                final int finalVisibility = visibility;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Showing requires a loaded ad. Hiding uses INVISIBLE, so the wrapper
                        // keeps its layout space.
                        if(bVisible) {
                            if (bLoaded) {
                                AdTempContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            AdTempContainer.setVisibility(finalVisibility);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setLayout(FrameLayout.LayoutParams layout) {
        if (context instanceof Activity && layout != null) {
            // The caller's params are used, but their width is overwritten with the previous
            // width. For example, a layout with MATCH_PARENT width still ends up 810 px on a 1080
            // px screen.
            int origionW = adViewLayoutParams.width;
            adViewLayoutParams = layout;
            adViewLayoutParams.width = origionW;
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if (AdTempContainer != null && AdTempContainer != null)
                        AdTempContainer.setLayoutParams(adViewLayoutParams);
                }
            });
        }

    }

    @Override
    public View getAdView() {
        // Returns the wrapper, or null after destory.
        return AdTempContainer;
    }

    private void readAdInfoFromManifest() {
        // The same tablet check as in initBanner selects the manifest key, so the unit ID matches
        // the chosen banner height.
        if (AdsTools.isTablet(context)) {
            mAdUnitId = AdsTools.getMetaData(context,"Pad Banner");
        } else {
            mAdUnitId = AdsTools.getMetaData(context,
                    "Phone Banner");
        }
        setAdId(mAdUnitId);
        if (isDebug) {
            Log.d(TAG, "ad id = " + mAdUnitId);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (isDebug) {
            Log.i(TAG, "JavaLog onBannerFailed errorCode = "+ adError.getErrorMessage());
        }
        if (adsListener != null) {
            // Every error is reported as NETWORK_NO_FILL whatever adError holds; the wrapper is
            // hidden while bLoaded keeps its value.
            adsListener.onAdsFailed(AdType.AdTypeBannerAds,AdsErrorCode.NETWORK_NO_FILL);
        }
        if(AdTempContainer != null) {
            AdTempContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        bLoaded = true;
        if (isDebug) {
            Log.i(TAG, "JavaLog  onBannerLoaded. auto show : " + isAutoShow);
        }
        // With auto-show on, the banner is attached and revealed as soon as the ad arrives, before
        // the load is reported to adsListener.
        if (isAutoShow) {
            show();
        }
        if (adsListener != null) {
            adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
        }
        adsActionAnalystics("ads", "load", "banner");
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (adsListener != null) {
            adsListener.onAdsClicked(AdType.AdTypeBannerAds);
        }
    }
}
