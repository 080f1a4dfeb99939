/*
 * Keeps one interstitial ad per app id in a static map and presents it as a rewarded video through
 * static calls. requestAd creates or resets the ad for the request's app id. It wires load
 * callbacks to the caller's load listener and completion callbacks to the shared show listener,
 * then starts a cached request. show later plays the stored ad, and destroy or destroyAll release
 * it. Every ad reads the single static showListener, so the listener most recently passed to show
 * receives all playback callbacks.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.syrodex.util.RFMLog;

import java.util.HashMap;

public class RFMRewardedVideo {

    /**
     * Set by show and read by every ad's completion listener; only destroyAll clears it.
     */
    private static ShowRewardedVideoListener showListener;
    /**
     * Keyed by the RFM app id of each request. destroyAll sets this to null, so every method
     * checks for null first, and requestAd builds a new map when needed.
     */
    private static HashMap<String, RFMInterstitialAd> adsByAppId = new HashMap<String, RFMInterstitialAd>();

    public interface LoadRewardedVideoListener {

        public void onRewardedVideoAdLoadSuccess(String appId);

        public void onRewardedVideoAdLoadFailure(String appId, String message);

    }

    public interface ShowRewardedVideoListener {

        public void onRewardedVideoAdStarted(String appId);

        public void onRewardedVideoAdPlaybackError(String appId, String message);

        public void onRewardedVideoAdCompleted(String appId, String message);

        public void onRewardedVideoAdClosed(String appId);

    }

    public static boolean requestAd(@NonNull final Context context, @NonNull final RFMAdRequest request,
                                    @NonNull final LoadRewardedVideoListener loadRewardedVideoListener) {
        if (adsByAppId == null)
            adsByAppId = new HashMap<>();
        // An existing ad for the same app id is reset and reused rather than replaced, so repeated
        // requests for one id keep a single ad object in the map.
        RFMInterstitialAd ad = adsByAppId.get(request.getRFMAppId());
        if (ad != null)
            ad.reset();
        else
            ad = new RFMInterstitialAd(context);
        adsByAppId.put(request.getRFMAppId(), ad);
        ad.setRFMInterstitialAdListener(new RFMInterstitialAdViewListener() {
            @Override
            public void onInterstitialAdWillDismiss(RFMAdView rfmAdView) {
            }

            @Override
            public void onInterstitialAdDismissed(RFMAdView rfmAdView) {
            }

            @Override
            public void onAdRequested(RFMAdView rfmAdView, String s, boolean b) {
            }

            @Override
            public void onAdReceived(RFMAdView adView) {
                // The app id reported here comes from the view's own request rather than from the
                // request argument.
                if (loadRewardedVideoListener != null)
                    loadRewardedVideoListener.onRewardedVideoAdLoadSuccess(adView.getAdRequest().getRFMAppId());
            }

            @Override
            public void onAdFailed(RFMAdView adView) {
                // Load failures always report an empty message.
                if (loadRewardedVideoListener != null)
                    loadRewardedVideoListener.onRewardedVideoAdLoadFailure(adView.getAdRequest().getRFMAppId(), "");
            }

            @Override
            public void onAdStateChangeEvent(RFMAdView rfmAdView, RFMAdViewListener.RFMAdViewEvent event) {
            }

            @Override
            public void onAdResized(RFMAdView adView, int w, int h) {

            }

            @Override
            public void didDisplayAd(RFMAdView rfmAdView) {
                if (RFMLog.canLogVerbose())
                    RFMLog.v("RFMRewardedVideo", "RFMRewardedVideo", "RFM Ad: Into didDisplayAd");
            }

            @Override
            public void didFailedToDisplayAd(RFMAdView rfmAdView, String s) {
            }
        });
        ad.setInterstitialCompleteListener(new RFMInterstitialAd.InterstitialCompleteListener() {
            @Override
            public void onCompleteWithUrl(String url) {
                if (showListener != null)
                    showListener.onRewardedVideoAdStarted(url);
            }

            @Override
            public void onCompleteWithUrlAndMessage(String url, String message) {
                if (showListener != null)
                    showListener.onRewardedVideoAdCompleted(url,message);
            }

            @Override
            public void onFailWithUrlAndMessage(String url, String message) {
                if (showListener != null)
                    showListener.onRewardedVideoAdPlaybackError(url,message);
            }

            @Override
            public void onFailWithUrl(String url) {
                if (showListener != null)
                    showListener.onRewardedVideoAdClosed(url);
            }
        }

        );
        // Load results arrive later through the listener set above; returning true only means the
        // request was started.
        ad.requestCachedRFMAd(request);
        return true;
    }

    public static boolean show(@NonNull String appId, @NonNull ShowRewardedVideoListener showRewardedVideoListener) {
        // The listener is stored before any check, so it replaces the previous one even when this
        // call returns false.
        showListener = showRewardedVideoListener;
        boolean result = false;
        if (adsByAppId == null) {
            return false;
        }
        RFMInterstitialAd ad = adsByAppId.get(appId);
        if (ad != null) {
            // result takes whatever ad.show() reports; a false value leads to the invalid-state
            // report below. A missing ad is reported once, as missing.
            result = ad.show();
        }
        else {
            showListener.onRewardedVideoAdPlaybackError(appId, "RFM Ad request missing");
            return false;
        }

        if (!result) {
            showListener.onRewardedVideoAdPlaybackError(appId, "RFM Ad has invalid state");
        }

        return result;
    }

    public static void destroy(@NonNull String appId) {
        if (adsByAppId == null) {
            return;
        }
        // The ad is reset but left in the map, so a later requestAd for this id reuses the same
        // object.
        RFMInterstitialAd ad = adsByAppId.get(appId);
        if (ad != null) {
            ad.reset();
        }
    }

    public static void destroyAll() {
        // Clears the shared listener and drops the map entirely; the next requestAd creates a
        // fresh map.
        showListener = null;
        if (adsByAppId != null) {
            adsByAppId.clear();
            adsByAppId = null;
        }

    }

}
