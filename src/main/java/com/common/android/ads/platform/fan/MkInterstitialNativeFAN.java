/*
 * Shows a full-screen interstitial built from a native ad, through one shared instance. The
 * constructor reads the ad unit id from manifest meta-data, using a tablet or phone key. preload
 * creates a new NativeAd on the UI thread and requests it. onAdLoaded sets isLoaded only when the
 * callback's ad is the current one. show then starts MkFsNativeFANActivity, and the public
 * onInterstitialDisplayed and onInterstitialDisplayDismiss methods report the impression and the
 * dismissal to the listener. Dismissal clears isLoaded and starts the next preload, so isLoaded
 * and isAdsShowing from BaseInterstitial carry the state between these calls.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class MkInterstitialNativeFAN extends BaseInterstitial implements AdListener
{
    /**
     * The first context passed to getInstance(Context) is kept for the life of the process; later
     * calls return this same object whatever context they pass.
     */
    private static MkInterstitialNativeFAN instance = null;

    private static String TAG = "MkInterstitialFAN";

    private NativeAd nativeAd;

    protected FrameLayout.LayoutParams adViewLayoutParams;

    private String mAdUnitId;

    private MkInterstitialNativeFAN(Context context) {
        super(context);
        initInterstitial();
    }

    public static MkInterstitialNativeFAN getInstance(Context context) {
        if (instance == null) {
            instance = new MkInterstitialNativeFAN(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static MkInterstitialNativeFAN getInstance() {
        return instance;
    }


    @Override
    public void initInterstitial() {
        //设置id
        readAdInfoFromManifest();
    }

    @Override
    public void preload() {
        if(isDebug){
            android.util.Log.i(TAG,"JavaLog banner preload()");
        }
        // Only an Activity context triggers a request, because NativeAd creation is posted to that
        // activity's UI thread; with any other context preload does nothing.
        synchronized(this){
            if(context instanceof Activity){
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each preload replaces nativeAd, and onAdLoaded compares the callback's
                        // ad with this field, so callbacks for an earlier request are ignored.
                        nativeAd = new NativeAd(context, mAdUnitId);
                        nativeAd.setAdListener(MkInterstitialNativeFAN.this);
                        // Request an ad
                        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                        adsActionAnalystics("ads","request","interstitial");
                    }
                });
            }
        }
    }

    @Override
    public boolean isPreloaded() {
        return isLoaded;
    }

    @Override
    public boolean show() {
        if(isDebug){
            android.util.Log.i(TAG,"JavaLog show Interstitial ads.");
        }

        boolean bshow = false;
        //已经在展示中，不重复展示
        if(isAdsShowing){
            return true;
        }

        // When nothing is loaded, show starts a preload and returns false, so the caller has to
        // call show again after onAdsLoaded.
        if(isPreloaded() && context!=null) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // isAdsShowing is set inside the UI runnable before the activity starts, and
                    // onInterstitialDisplayDismiss clears it after its delay.
                    isAdsShowing = true;
                    int requestedOrientation = ((Activity) context).getRequestedOrientation();
                    Intent intent = new Intent(context, MkFsNativeFANActivity.class);
                    // The full-screen activity receives the caller's requested orientation under
                    // the "Orientation" extra.
                    intent.putExtra("Orientation",requestedOrientation);
                    context.startActivity(intent);
                }
            });
            bshow = true;
        }else{
            //预加载
            preload();
            bshow = false;
        }

        return bshow;
    }

    @Override
    public void setAutoShow(boolean isAuto) {
        isAutoShow = isAuto;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returns the ad from the latest preload, or null before the first one.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void onInterstitialDisplayed() {
        if(adsListener!=null){
            adsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
        }
        adsActionAnalystics("ads","impression","interstitial");
    }

    public void onInterstitialDisplayDismiss() {
        // isLoaded is cleared at once, so a show call right after dismissal starts a preload
        // instead of reusing this ad.
        isLoaded = false;
        if(isDebug){
            android.util.Log.i(TAG,"JavaLog onInterstitialDismissed.");
        }

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the UI thread. During the 300 ms delay isAdsShowing stays true, so
        // show returns true without launching anything.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAdsShowing = false;
                if(adsListener!= null){
                    adsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
                }
            }
        },300);

        //预加载
        adsActionAnalystics("ads","collapse","interstitial");
        // The next request starts at once and runs alongside the delayed collapse callback.
        preload();
    }

    /**
     * The key is chosen by screen size; a missing key leaves the id null, and that null is still
     * passed to setAdId and to NativeAd.
     */
    private void readAdInfoFromManifest() {
        //从manifest获取id
        if(AdsTools.isTablet(context)){
            mAdUnitId = AdsTools.getMetaData(context,"Pad Interstitial");
        }else{
            mAdUnitId = AdsTools.getMetaData(context,"Phone Interstitial");
        }
        setAdId(mAdUnitId);
    }


    /**
     * AdListener
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        if(isDebug){
            android.util.Log.i(TAG,"JavaLog errorCode = "+adError.getErrorMessage());
        }
        if(adsListener!=null){
            // Every load error is reported as NETWORK_NO_FILL whatever the AdError holds, and
            // isLoaded is left as it was.
            adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (nativeAd!= null && nativeAd == ad) {
            isLoaded = true;
            nativeAd.unregisterView();
            if(adsListener!=null){
                adsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
            }
            adsActionAnalystics("ads","load","interstitial");
        }
    }

    @Override
    public void onAdClicked(Ad ad){
        if(adsListener!=null){
            adsListener.onAdsClicked(AdType.AdTypeInterstitialAds);
        }
    }
}
