/*
 * Wraps a Facebook Audience Network InterstitialAd as a process-wide singleton that reports to the
 * shared adsListener. The ad id comes from manifest meta-data chosen by device type, and
 * initInterstitial creates the SDK object only when that id is non-empty. preload clears isLoaded
 * and loads on the UI thread, creating the SDK object lazily. The callbacks set isLoaded and
 * isAdsShowing and forward to the listener. show displays only a loaded ad and otherwise starts a
 * load; each dismissal starts the next load at once.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class MkInterstitialFAN extends BaseInterstitial implements
		InterstitialAdListener {

	/**
	 * Created by the first getInstance call; the context given then is the one used for every
	 * later load.
	 */
	private static MkInterstitialFAN instance = null;
	private static String TAG = "MkInterstitialFAN";

	private InterstitialAd mInterstitial;

	/**
	 * 广告id
	 */
	private String mAdUnitId;

	/**
	 * 单例
	 * 
	 * @param context
	 */
	private MkInterstitialFAN(Context context) {
		super(context);
	}

	public static MkInterstitialFAN getInstance(Context context) {
		if (instance == null) {
			instance = new MkInterstitialFAN(context);
		}
		return instance;
	}

	@Override
	public void initInterstitial() {
		readAdInfoFromManifest();
		// An empty id leaves mInterstitial null, so no SDK object and no listener exist.
		if (!TextUtils.isEmpty(mAdUnitId)) {
			mInterstitial = new InterstitialAd(context, mAdUnitId);
			mInterstitial.setAdListener(this);
		}
	}

	@Override
	public void preload() {
		if (isDebug) {
			Log.i(TAG, "JavaLog preload Interstitial ads.");
		}
		// Cleared before loading so show cannot display an old ad until onAdLoaded sets it again.
		isLoaded = false;
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mInterstitial == null) {
						initInterstitial();
					}
					// Any exception from loadAd is reported as NETWORK_NO_FILL, including the one
					// raised when mInterstitial is still null because the id was empty.
					try {
						mInterstitial.loadAd();
					} catch (Exception e) {
						if (adsListener != null) {
							adsListener.onAdsFailed(
									AdType.AdTypeInterstitialAds,
									AdsErrorCode.NETWORK_NO_FILL);
						}
					}
				}
			});
			// The request is logged on the calling thread right after posting, before the load has
			// started.
			adsActionAnalystics("ads", "request",
					"interstitial");
		}
	}

	@Override
	public boolean isPreloaded() {
		return isLoad();
	}

	@Override
	public boolean show() {
		if (isDebug) {
			Log.i(TAG, "JavaLog show Interstitial ads.");
		}
		// While an ad is on screen, show reports success without doing anything.
		if (isAdsShowing) {
			return true;
		}

		if (mInterstitial != null && context != null && isPreloaded()) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Rechecked on the UI thread because a preload between posting and running can
					// clear isLoaded.
					if (isLoaded) {
						mInterstitial.show();
					}
				}
			});
			return true;
		} else {
			// When nothing is ready, show starts a load and returns false; showing needs another
			// call after onAdLoaded.
			preload();
			return false;
		}
	}

	@Override
	public void setAutoShow(boolean isAuto) {
		this.isAutoShow = isAuto;
	}

	@Override
	public boolean isAutoShow() {
		return isAutoShow;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		if (isDebug) {
			Log.i(TAG, "JavaLog onInterstitialShown.");
		}
		isAdsShowing = true;
		if (adsListener != null) {
			adsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
		}
		adsActionAnalystics("ads", "impression",
				"interstitial");
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		isLoaded = false;
		if (isDebug) {
			Log.i(TAG, "JavaLog onInterstitialDismissed.");
		}
		// The Handler is bound to the looper of the thread delivering the callback; during the 300
		// ms delay isAdsShowing stays true, so show calls made then return true and show nothing.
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
		adsActionAnalystics("ads", "collapse",
				"interstitial");
		// The next ad is requested at once, so a new one can be ready for the next show.
		preload();
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		if (isDebug) {
			Log.i(TAG, "JavaLog onInterstitialFailed errorCode = "
					+ adError.getErrorMessage());
		}
		if (adsListener != null) {
			// Every error is reported as NETWORK_NO_FILL, and isLoaded keeps the false value set
			// by preload.
			adsListener.onAdsFailed(AdType.AdTypeInterstitialAds,
					AdsErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		if (isDebug) {
			Log.i(TAG, "JavaLog onInterstitialLoaded.");
		}
		isLoaded = true;
		if (adsListener != null) {
			adsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
		}
		adsActionAnalystics("ads", "load", "interstitial");
	}

	@Override
	public void onAdClicked(Ad ad) {
		if (adsListener != null) {
			adsListener.onAdsClicked(AdType.AdTypeInterstitialAds);
		}
	}

	/**
	 * Read ad info from AndroidManifest.xml.
	 */
	private void readAdInfoFromManifest() {

		if (AdsTools.isTablet(context)) {
			mAdUnitId = AdsTools.getMetaData(context, "Pad Interstitial");
		} else {
			mAdUnitId = AdsTools.getMetaData(context, "Phone Interstitial");
		}

		setAdId(mAdUnitId);

		if (isDebug) {
			Log.d(TAG, "ad id = " + mAdUnitId);
		}
	}
}
