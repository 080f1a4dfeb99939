/*
 * Shows a native interstitial ad full screen, taking its NativeAd from the MkInterstitialNativeFAN
 * singleton. onCreate reads the "Orientation" intent extra, locks the activity to landscape or
 * portrait, inflates the matching layout and fills it through inflateAd. It then adds the view and
 * reports the ad as displayed. The close button and the back key both go through closeAdView,
 * which reports dismissal before finishing. The static orientation field is shared between
 * onCreate and the static inflateAd, so onCreate must set it before inflateAd runs.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.R;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class MkFsNativeFANActivity extends Activity {

	/**
	 * Static so the static inflateAd can read it; it keeps the value from the most recent
	 * onCreate.
	 */
	private static int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than SCREEN_ORIENTATION_LANDSCAPE falls to portrait, e.g.
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE gives the portrait layout.
		orientation = getIntent().getIntExtra("Orientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		int layout = -1;
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			layout = R.layout.fan_native_interstitial_ad_layout_landscape;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			layout = R.layout.fan_native_interstitial_ad_layout_prorait;
		}

		if (layout == -1) {
			finish();
			return;
		}

		// Inflated without a parent; addContentView below supplies MATCH_PARENT in both directions
		// (-1).
		View adView = LayoutInflater.from(this).inflate(layout, null, false);

		ImageButton closeAdView = (ImageButton) adView
				.findViewById(R.id.native_ad_close);
		closeAdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAdView();
			}
		});

		// Uses whatever NativeAd the interstitial singleton holds at this moment; the layout is
		// filled before it is added to the window.
		inflateAd(MkInterstitialNativeFAN.getInstance().getNativeAd(), adView,
				this);
		addContentView(adView, new ViewGroup.LayoutParams(-1, -1));
		// Displayed is reported only after the view has been added.
		MkInterstitialNativeFAN.getInstance().onInterstitialDisplayed();

	}

	/**
	 * 关闭广告
	 */
	private void closeAdView() {
		// Both the close button and the back key come here, so dismissal is reported once per
		// close before the activity finishes.
		if (MkInterstitialNativeFAN.getInstance() != null) {
			MkInterstitialNativeFAN.getInstance().onInterstitialDisplayDismiss();
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAdView();
			// Returning true consumes the back key, so the activity never finishes without
			// reporting dismissal first.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 更新广告界面
	 * */
	public static void inflateAd(NativeAd nativeAd, View adView, Context context) {

		float titleTextSize = 12;
		float contentTextSize = 9;
		int nativeHeight = 0;
		// Tablet uses 90 dp and text sizes 24/18 sp; phone uses 50 dp and 12/9 sp (setTextSize
		// with a float takes sp).
		if (AdsTools.isTablet(context)) {
			nativeHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources()
							.getDisplayMetrics());
			titleTextSize = 24;
			contentTextSize = 18;
		} else {
			nativeHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
							.getDisplayMetrics());
		}

		// In landscape the info strip is pinned to nativeHeight; the params are LinearLayout ones,
		// so they must suit the parent of native_ad_infos.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			RelativeLayout adsInfosLayout = (RelativeLayout) adView
					.findViewById(R.id.native_ad_infos);
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					nativeHeight);

			if (adsInfosLayout != null) {
				adsInfosLayout.setLayoutParams(layoutParams);
			}
		}

		// Find the views.
		final ImageView nativeAdMainImg = (ImageView) adView
				.findViewById(R.id.native_ad_main_image);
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

		// Makes the icon a square of nativeHeight pixels, e.g. 100 x 100 px on a phone at density
		// 2.0; the new params replace the XML ones, so any rules or margins set there are dropped.
		if (nativeAdIcon.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams iconlayoutParams = new RelativeLayout.LayoutParams(
					nativeHeight, nativeHeight);
			nativeAdIcon.setLayoutParams(iconlayoutParams);
		} else if (nativeAdIcon.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(
					nativeHeight, nativeHeight);
			nativeAdIcon.setLayoutParams(iconlayoutParams);
		}

		// Set the Text.
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		nativeAdCallToAction.setTextSize(titleTextSize);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdTitle.setTextSize(titleTextSize);
		nativeAdBody.setText(nativeAd.getAdBody());
		nativeAdBody.setTextSize(contentTextSize);

		// Download and display the ad icon, Privacy icon & cover image.
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
		NativeAd.Image adChoicesIcon = nativeAd.getAdChoicesIcon();
		NativeAd.downloadAndDisplayImage(adChoicesIcon, nativeAdPrivacyImg);
		// Only this full-screen layout downloads the cover image into the main image view.
		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdMainImg);
		// Register the CTA button, icon and main image to listen for clicks.
		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(nativeAdCallToAction);
		clickableViews.add(nativeAdIcon);
		clickableViews.add(nativeAdMainImg);
		// Only the CTA button, icon and main image are clickable here; the title and body are not
		// registered.
		nativeAd.registerViewForInteraction(adView, clickableViews);
	}
}
