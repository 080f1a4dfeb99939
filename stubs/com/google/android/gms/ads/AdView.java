/*
 * Stand-in for Google Mobile Ads (Play services, not served); the ad network is not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A banner: once loaded, a blue placeholder naming its ad unit; a tap opens the ad. */
public class AdView extends FrameLayout {
	private String adUnitId;
	private AdSize adSize;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Loader.load(getContext(), adUnitId, new Loader.Result() {
			@Override
			public void loaded() {
				if (getChildCount() == 0) {
					int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.heightDp,
							getResources().getDisplayMetrics());
					View ad = standin.StandInAds.placeholder(getContext(), Color.rgb(25, 80, 160), "Ad " + adUnitId);
					ad.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onAdOpened();
							listener.onAdLeftApplication();
						}
					});
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				}
				listener.onAdLoaded();
			}

			@Override
			public void failed(int errorCode) {
				listener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public void destroy() {
		removeAllViews();
	}
}
