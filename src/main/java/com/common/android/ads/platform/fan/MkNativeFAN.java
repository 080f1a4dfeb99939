/*
 * Keeps a native ad view inside the hosting activity's content root and fills it when an ad loads.
 * Construction needs an Activity context: it reads the ad unit id from meta-data, builds a
 * FANNativeAdRenderer and adds the renderer's view, hidden, to android.R.id.content. loadAd
 * requests a new NativeAd. onAdLoaded renders that ad into the view, makes the view visible and
 * notifies the listener, and show only reports the expansion and impression once loaded. destory
 * removes the view and drops the renderer, so the next loadAd rebuilds all three before
 * requesting.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.NativeViewBinder;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseNative;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class MkNativeFAN extends BaseNative implements AdListener{
    protected static final String PAD_NATIVE_KEY = "Pad Native";
    protected static final String PHONE_NATIVE_KEY = "Phone Native";

    protected static final String TAG = "MkNativeFAN";


    private NativeViewBinder mViewBinder;
    private NativeAd nativeAd;
    private FANNativeAdRenderer adRenderer;
    /**
     * This class keeps its own listener, set through setAdsListener, and every callback here reads
     * this field.
     */
    private AdsListener adsListener;
    private View adView;
    private ViewGroup root;

    public MkNativeFAN(Context context, @NonNull NativeViewBinder viewBinder) {
        super(context);
        mViewBinder = viewBinder;
        initNativeAds();
    }

    private void initNativeAds(){
        readAdInfoFromManifest();
        adRenderer = new FANNativeAdRenderer(context,mViewBinder);

        // context is cast to Activity, so building this with any other Context throws
        // ClassCastException.
        root =(ViewGroup)((Activity)context).findViewById(android.R.id.content);
        adView = adRenderer.createAdView((Activity)context, root);
        // The view is added hidden so its slot exists in the layout before an ad arrives;
        // onAdLoaded makes it visible.
        adView.setVisibility(View.INVISIBLE);
        root.addView(adView);
    }

    private void readAdInfoFromManifest(){
        String mAdUnitId;
        //从manifest获取id
        if(AdsTools.isTablet(context)){
            mAdUnitId = AdsTools.getMetaData(context,PAD_NATIVE_KEY);
        }else{
            mAdUnitId = AdsTools.getMetaData(context,PHONE_NATIVE_KEY);
        }

        setAdUnitId(mAdUnitId);
        if(isDebug()){
            Log.d(TAG,"ad id = "+mAdUnitId);
        }
    }

    public View getAdView() {
        return adView;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * Does nothing until onAdLoaded has set bLoaded; the view is already made visible on load, so
     * show mostly reports the expansion and the impression.
     */
    public void show(){
        if(isLoaded()){
            if(adsListener != null){
                adsListener.onAdsExpanded(AdType.AdTypeNativeAds);
            }
            if(adView!= null){
                adView.setVisibility(View.VISIBLE);
            }
            adsActionAnalystics("ads","impression","native");
        }
    }

    /**
     * The listener is kept and the loaded ad is destroyed, so show does nothing until a later
     * loadAd, which rebuilds the view because adView is now null.
     */
    public void destory(){
        bLoaded = false;
        if(nativeAd != null)
            nativeAd.destroy();
        if(root != null && adView != null)
            root.removeView(adView);
        adView = null;
        root = null;
        adRenderer = null;

        if(adsListener!=null){
            adsListener.onAdsCollapsed(AdType.AdTypeNativeAds);
        }
    }

    /**
     * AdListener
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        if(isDebug()){
            Log.i(TAG,"JavaLog MkNativeAds errorCode = "+adError.getErrorMessage());
        }
        if(adsListener!=null){
            adsListener.onAdsFailed(AdType.AdTypeNativeAds, AdsErrorCode.NETWORK_NO_FILL);
        }
        // Keeps the slot hidden after a failed request.
        if(adView!=null)
            adView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The identity check ignores callbacks from an ad that a later loadAd has replaced.
        if (nativeAd != null && nativeAd == ad) {
            bLoaded = true;
            if (adView!=null && adView.getVisibility() == View.INVISIBLE){
                adView.setVisibility(View.VISIBLE);
            }
            nativeAd.unregisterView();
            if(adRenderer!= null){
                // adRenderer is null after destory until the next loadAd rebuilds it, so this
                // check covers a load that finishes in that gap.
                adRenderer.renderAdView(adView,nativeAd);
            }
            if(adsListener!=null){
                adsListener.onAdsLoaded(AdType.AdTypeNativeAds);
            }
            adsActionAnalystics("ads","load","native");
        }
    }

    @Override
    public void onAdClicked(Ad ad){
        if(adsListener!=null){
            adsListener.onAdsClicked(AdType.AdTypeNativeAds);
        }
    }

    @Override
    public void loadAd() {
        // After destory, adView is null, so the root, renderer and view are rebuilt before the new
        // request.
        if(adView == null)
            initNativeAds();
        nativeAd = new NativeAd(context, getAdUnitId());

        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd.setAdListener(this);
        // Request an ad
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        adsActionAnalystics("ads","request","native");

    }

    @Override
    public boolean isLoaded(){
        return bLoaded;
    }
}
