/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

/** Shows a native ad's cover image. */
public class MediaView extends ImageView {
	public MediaView(Context context) {
		super(context);
	}

	public void setNativeAd(NativeAd nativeAd) {
		NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), this);
	}
}
