/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/** The AdChoices mark of a native ad: a small grey square. */
public class AdChoicesView extends ImageView {
	public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
		super(context);
		setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.GRAY));
	}
}
