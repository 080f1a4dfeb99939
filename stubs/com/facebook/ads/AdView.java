/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A banner: once loaded, a dark blue placeholder naming its placement; a tap is a click. */
public class AdView extends FrameLayout implements Ad {
	private final String placementId;
	private final AdSize adSize;
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Loader.load(getContext(), placementId, this, listener, new Runnable() {
			@Override
			public void run() {
				if (getChildCount() == 0) {
					int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.heightDp,
							getResources().getDisplayMetrics());
					View ad = standin.StandInAds.placeholder(getContext(), Color.rgb(40, 60, 120), "Ad " + placementId);
					ad.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onAdClicked(AdView.this);
						}
					});
					addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				}
			}
		});
	}

	public void destroy() {
		removeAllViews();
		listener = null;
	}
}
