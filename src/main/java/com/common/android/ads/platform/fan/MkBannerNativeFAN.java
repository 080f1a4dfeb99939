/*
 * Shows a Facebook Audience Network native ad as a banner along the bottom of a screen, built once
 * as a process-wide singleton. The constructor reads the ad id from the manifest and inflates a
 * phone or tablet layout into the inherited container, keeping it invisible. preload creates a
 * NativeAd on the UI thread and starts the load, with this object as its listener. onAdLoaded sets
 * bLoaded, replaces the AdChoices icon, fills the layout through inflateAd and may call show.
 * show, remove and setVisible attach, detach or toggle the view on the UI thread, and only make it
 * visible once bLoaded is set; each of them casts context to Activity.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.R;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class MkBannerNativeFAN extends BaseBanner implements AdListener {

	private static final String TAG = "MkBannerNativeFAN";
	/**
	 * Created by the first getInstance call and kept until destory clears it, so the next
	 * getInstance after that builds a fresh banner.
	 */
	private static MkBannerNativeFAN instance = null;

	/** 广告id */
	private String mAdUnitId;

	/** 广告view */
	private RelativeLayout adView;
	/**
	 * Inner layout that gets the fixed banner width and height, while adView itself spans the full
	 * container width.
	 */
	private RelativeLayout adViewlayout;

	private int nativeHeight = 0;
	private int nativeWidth = 0;

	/**
	 * Set true only in onAdLoaded and never reset in this class; show and setVisible make adView
	 * visible only once it is true.
	 */
	private boolean bLoaded = false;
	/**
	 * Replaced on every preload; onAdLoaded acts only when the callback's ad is this current
	 * object.
	 */
	private com.facebook.ads.NativeAd nativeAd;
	/**
	 * Kept so that the next loaded ad can remove the previous icon from the container before
	 * adding its own.
	 */
	private AdChoicesView adChoicesView;

	/**
	 * 单例
	 * 
	 * @param context
	 */
	private MkBannerNativeFAN(Context context) {
		super(context);
		initBanner();
	}

	/**
	 * Only the context of the first call is used; later arguments are ignored while an instance
	 * exists.
	 */
	public static MkBannerNativeFAN getInstance(Context context) {
		if (instance == null) {
			instance = new MkBannerNativeFAN(context);
		}
		return instance;
	}

	@Override
	protected void initBanner() {
		int layout = -1;
		// Must run before any preload, because preload builds the NativeAd from mAdUnitId.
		readAdInfoFromManifest();
		if (AdsTools.isTablet(context)) {
			layout = R.layout.fan_native_ad_layout_diy_tablet;
			// applyDimension turns dp into pixels with the screen density, and the cast drops the
			// fraction: at density 1.5, 90 dp gives 135 px and 680 dp gives 1020 px.
			nativeHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources()
							.getDisplayMetrics());
			nativeWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 680, context.getResources()
							.getDisplayMetrics());
		} else {
			layout = R.layout.fan_native_ad_layout_diy_phone;
			nativeHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
							.getDisplayMetrics());
			nativeWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 360, context.getResources()
							.getDisplayMetrics());
		}

		// Outer params are full width, nativeHeight tall and anchored bottom-centre; setLayout
		// later changes only their gravity.
		adViewLayoutParams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				nativeHeight, Gravity.BOTTOM | Gravity.CENTER);

		// With no container the view is not built and adView stays null, so preload calls
		// initBanner again.
		if (adViewContainer != null) {
			// Inflated against the container for correct params but not attached; show adds it.
			adView = (RelativeLayout) LayoutInflater.from(context).inflate(
					layout, adViewContainer, false);
			adView.setLayoutParams(adViewLayoutParams);
			adViewlayout = (RelativeLayout) adView
					.findViewById(R.id.native_ad_layout);
			if (adViewlayout != null) {
				// Phone example: at density 2.0 the inner layout becomes 720 x 100 px while the
				// outer view stays full width.
				adViewlayout.getLayoutParams().width = nativeWidth;
				adViewlayout.getLayoutParams().height = nativeHeight;
				adViewlayout.setLayoutParams(adViewlayout.getLayoutParams());
			}
			// Hidden until an ad has loaded, even if show attaches it earlier.
			adView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void preload() {
		if (isDebug) {
			Log.i(TAG, "JavaLog banner preload()");
		}
		// The lock covers only the posting; the Runnable runs later on the UI thread outside it.
		synchronized (this) {
			// With a non-Activity context preload does nothing, so no request is made.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adView == null) {
							initBanner();
						}
						// Each call replaces the reference, so a late callback from an older ad
						// fails the identity check in onAdLoaded.
						nativeAd = new com.facebook.ads.NativeAd(context,
								mAdUnitId);
						nativeAd.setAdListener(MkBannerNativeFAN.this);
						// MediaCacheFlag.ALL asks the SDK to cache the ad's media while loading.
						nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

						adsActionAnalystics("ads", "request",
								"banner");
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
			// First branch attaches a detached view; the else branch only reveals a view that is
			// already attached.
			if (adView != null && adView.getParent() == null
					&& context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adViewLayoutParams != null) {
							adView.setLayoutParams(adViewLayoutParams);
						}
						// If bLoaded is still false the view is attached but stays invisible until
						// onAdLoaded makes it visible.
						adViewContainer.addView(adView);
						if (bLoaded) {
							adView.setVisibility(View.VISIBLE);
						}
					}
				});
				// Expanded and impression are reported on the calling thread right after posting,
				// before the view is attached and whether or not an ad has loaded.
				if (adsListener != null) {
					adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
				}
				adsActionAnalystics("ads", "impression",
						"banner");

			} else if (adView != null && context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bLoaded) {
							adView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}

	@Override
	public void destory() {
		// remove runs first so it can post the detach and fire collapsed while context and the
		// views are still set.
		remove();
		context = null;
		adView = null;
		adViewContainer = null;
		adViewLayoutParams = null;
		instance = null;
		if (nativeAd != null) {
			nativeAd.destroy();
		}
	}

	@Override
	public void remove() {
		isActive = false;
		if (isDebug) {
			Log.i(TAG, "JavaLog remove Banner Ads.");
		}
		synchronized (this) {
			// Acts only when the view is attached; a view that was never shown triggers no
			// collapsed event.
			if (adView != null && adView.getParent() != null && context != null) {
				// The views are taken now, since destory() may clear the fields before this runs.
				final ViewGroup container = adViewContainer;
				final View view = adView;
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						container.removeView(view);
					}
				});
				// Collapsed fires on the calling thread before the posted removeView has run.
				if (adsListener != null) {
					adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
				}
			}
		}
	}

	@Override
	public void setVisible(final boolean bVisible) {
		isActive = bVisible;
		if (isDebug) {
			Log.i(TAG, "JavaLog set Banner Ads visible. " + "visibiliy = "
					+ bVisible);
		}
		synchronized (this) {
			// visibilityValue is only used in the hide branch, where it is always INVISIBLE; the
			// show branch also waits for bLoaded.
			final int visibilityValue = (bVisible ? View.VISIBLE
					: View.INVISIBLE);
			if (adView != null && context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bVisible) {
							if (bLoaded) {
								adView.setVisibility(View.VISIBLE);
							}
						} else {
							adView.setVisibility(visibilityValue);
						}
					}
				});
			}
		}
	}

	@Override
	public void setLayout(final FrameLayout.LayoutParams layout) {
		if (context instanceof Activity && layout != null) {
			// Only gravity is taken from the argument: passing params with Gravity.TOP keeps
			// MATCH_PARENT by nativeHeight but moves the banner to the top.
			if (adViewLayoutParams != null) {
				adViewLayoutParams.gravity = layout.gravity;
			} else {
				adViewLayoutParams = new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						nativeHeight, layout.gravity);
			}
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// adView is read when the task runs; with no view built yet only the params are kept.
					if (adView != null) {
						adView.setLayoutParams(adViewLayoutParams);
					}
				}
			});
		}
	}

	@Override
	public View getAdView() {
		return adView;
	}

	/**
	 * Read ad info from AndroidManifest.xml.
	 */
	private void readAdInfoFromManifest() {
		// Uses the same tablet test as initBanner, so the ad id and the layout size always match
		// the device type.
		if (AdsTools.isTablet(context)) {
			mAdUnitId = AdsTools.getMetaData(context, "Pad Banner");
		} else {
			mAdUnitId = AdsTools.getMetaData(context, "Phone Banner");
		}

		setAdId(mAdUnitId);
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		if (isDebug) {
			Log.i(TAG, "JavaLog onBannerFailed errorCode = "
					+ adError.getErrorMessage());
		}
		// Every SDK error is reported as NETWORK_NO_FILL whatever adError says, and the view is
		// hidden again.
		if (adsListener != null) {
			adsListener.onAdsFailed(AdType.AdTypeBannerAds,
					AdsErrorCode.NETWORK_NO_FILL);
		}
		if (adView != null) {
			adView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// The identity check drops callbacks from NativeAd objects replaced by a later preload.
		if (nativeAd != null && nativeAd == ad) {
			bLoaded = true;
			// Made visible even if the view is not attached yet; show will then attach it already
			// visible.
			if (adView != null && adView.getVisibility() == View.INVISIBLE) {
				adView.setVisibility(View.VISIBLE);
			}
			// Clears the earlier interaction registration before inflateAd registers adView again.
			nativeAd.unregisterView();

			// 添加 "AdChoices" icon 到广告容器; a later ad replaces the earlier ad's icon.
			if (adViewContainer != null) {
				if (adChoicesView != null) {
					adViewContainer.removeView(adChoicesView);
				}
				adChoicesView = new AdChoicesView(context, nativeAd, true);
				// Index 0 makes the icon the container's first child, so it is drawn beneath views
				// added later.
				adViewContainer.addView(adChoicesView, 0);
			}

			// Create native UI using the ad metadata.
			if (adView != null) {
				MkBannerNativeFAN.inflateAd(nativeAd, adView, context);
			}

			if (isDebug) {
				Log.i(TAG, "JavaLog  onBannerLoaded." + " auto show : "
						+ isAutoShow);
			}

			// show also fires expanded and impression, and does nothing more if the view is
			// already attached.
			if (isAutoShow) {
				show();
			}
			if (adsListener != null) {
				adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
			}
			adsActionAnalystics("ads", "load", "banner");
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
		if (adsListener != null) {
			adsListener.onAdsClicked(AdType.AdTypeBannerAds);
		}
	}

	/**
	 * 更新广告界面
	 * */
	public static void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView,
			Context context) {

		// Find the views.
		final ImageView nativeAdMainImg = (ImageView) adView
				.findViewById(R.id.native_ad_main_image);
		// Every view is looked up by id in adView, so a layout without one of the ids used below
		// fails with a NullPointerException.
		final ImageView nativeAdIcon = (ImageView) adView
				.findViewById(R.id.native_ad_icon_image);
		final TextView nativeAdTitle = (TextView) adView
				.findViewById(R.id.native_ad_title);
		final TextView nativeAdBody = (TextView) adView
				.findViewById(R.id.native_ad_text);
		final ImageView nativeAdPrivacyImg = (ImageView) adView
				.findViewById(R.id.native_privacy_information_icon_image);
		Button nativeAdCallToAction = (Button) adView
				.findViewById(R.id.native_cta);

		// Set the Text.
		nativeAdCallToAction.setBackgroundColor(Color.GREEN);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		// Download and display the ad icon & Privacy icon.
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		// downloadAndDisplayImage fetches each image asynchronously and sets it on the ImageView
		// when it arrives.
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
		NativeAd.Image adChoicesIcon = nativeAd.getAdChoicesIcon();
		NativeAd.downloadAndDisplayImage(adChoicesIcon, nativeAdPrivacyImg);

		// Register the CTA button, icon, body and title to listen for clicks.
		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(nativeAdCallToAction);
		clickableViews.add(nativeAdIcon);
		clickableViews.add(nativeAdBody);
		clickableViews.add(nativeAdTitle);
		// Clicks on these four views are handled by the SDK and reported back through onAdClicked.
		nativeAd.registerViewForInteraction(adView, clickableViews);
	}
}
