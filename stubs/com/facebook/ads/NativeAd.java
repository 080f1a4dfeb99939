/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad whose texts name the placement that was asked for and whose images are solid
 * placeholders. The views registered for interaction report a click.
 */
public class NativeAd implements Ad {
	public enum MediaCacheFlag { ALL }

	/** A placeholder image: one solid colour. */
	public static final class Image {
		final int color;

		Image(int color) {
			this.color = color;
		}
	}

	private final Context context;
	private final String placementId;
	private AdListener listener;
	private final List<View> registered = new ArrayList<View>();

	public NativeAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(MediaCacheFlag flag) {
		Loader.load(context, placementId, this, listener, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public String getAdTitle() {
		return placementId;
	}

	public String getAdBody() {
		return "An ad of " + placementId;
	}

	public String getAdCallToAction() {
		return "Open " + placementId;
	}

	public Image getAdIcon() {
		return new Image(Color.rgb(230, 140, 30));
	}

	public Image getAdCoverImage() {
		return new Image(Color.rgb(40, 60, 120));
	}

	public Image getAdChoicesIcon() {
		return new Image(Color.GRAY);
	}

	public static void downloadAndDisplayImage(Image image, ImageView view) {
		if (image != null && view != null) {
			view.setImageDrawable(new ColorDrawable(image.color));
		}
	}

	public void registerViewForInteraction(View view, List<View> clickables) {
		unregisterView();
		for (View clickable : clickables) {
			clickable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAdClicked(NativeAd.this);
					}
				}
			});
			registered.add(clickable);
		}
	}

	public void unregisterView() {
		for (View view : registered) {
			view.setOnClickListener(null);
		}
		registered.clear();
	}

	public void destroy() {
		unregisterView();
		listener = null;
	}
}
