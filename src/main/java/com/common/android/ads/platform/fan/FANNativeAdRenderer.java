/*
 * Renders a Facebook Audience Network NativeAd into a layout described by a NativeViewBinder.
 * createAdView inflates the binder's layout without attaching it. renderAdView finds or builds the
 * NativeViewHolder for that root view, then update fills the text and image views and replaces the
 * MediaView. update also registers the holder's views with the ad as click targets. The same root
 * view can be rendered again with another ad and reuses its cached holder.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.NativeViewBinder;
import com.common.android.ads.NativeViewHolder;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class FANNativeAdRenderer {

    /**
     * Weak keys let a holder be dropped once its root view is no longer referenced elsewhere.
     */
    @NonNull
    final WeakHashMap<View, NativeViewHolder> mViewHolderMap;

    @NonNull
    private final NativeViewBinder mViewBinder;
    /**
     * Used only to construct the MediaView in update.
     */
    private Context context;

    public FANNativeAdRenderer(@NonNull final Context context, @NonNull final NativeViewBinder viewBinder) {
        this.context = context;
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<View, NativeViewHolder>();
    }

    @NonNull
    public View createAdView(@NonNull final Activity activity, @Nullable final ViewGroup parent) {
        // The parent supplies layout params only; attachToRoot is false, so the caller must add
        // the view itself.
        return LayoutInflater.from(activity).inflate(mViewBinder.layoutId, parent, false);
    }

    public void renderAdView(@NonNull final View view, @NonNull final NativeAd staticNativeAd) {
        // The first render of a view builds its holder from the binder's IDs; later renders of the
        // same view reuse it.
        NativeViewHolder staticNativeViewHolder = mViewHolderMap.get(view);

        if (staticNativeViewHolder == null) {
            staticNativeViewHolder = NativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, staticNativeViewHolder);
        }

        update(view, staticNativeViewHolder, staticNativeAd);
    }

    /**
     * Null views, meaning children the layout lacks, are left out of the click list.
     */
    private void nativeViewList(@NonNull final View nativeView, List<View> clickables) {
        if (nativeView != null && clickables != null) {
            clickables.add(nativeView);
        }
    }

    /**
     * Holder fields for views missing from the layout are null and are skipped.
     */
    private void addTextView(@NonNull TextView nativeTextView, String text) {
        if (nativeTextView != null) {
            nativeTextView.setText(text);
        }
    }
    private void addCallActionBtn(@NonNull Button nativeTextView, String text) {
        if (nativeTextView != null) {
            nativeTextView.setText(text);
        }
    }

    /**
     * The library downloads the image and sets it on the view; a missing view skips the download.
     */
    private void loadImageView(@NonNull final ImageView nativeImageView,
                               @NonNull final NativeAd.Image foregroundImage) {
        if (nativeImageView != null) {
            NativeAd.downloadAndDisplayImage(foregroundImage,nativeImageView);
        }
    }
    private void update(@NonNull final View view,
                        @NonNull final NativeViewHolder staticNativeViewHolder,
                        @NonNull final NativeAd nativeAd) {
        addTextView(staticNativeViewHolder.titleView,nativeAd.getAdTitle());
        addTextView(staticNativeViewHolder.textView,nativeAd.getAdBody());
        addCallActionBtn(staticNativeViewHolder.callToActionView,nativeAd.getAdCallToAction());
        loadImageView(staticNativeViewHolder.iconImageView,nativeAd.getAdIcon());
        loadImageView(staticNativeViewHolder.mainImageView,nativeAd.getAdCoverImage());
        loadImageView(staticNativeViewHolder.privacyInformationIconImageView,nativeAd.getAdChoicesIcon());
        MediaView mMediaView = null;
        // A new MediaView is appended on each render, in place of the one an earlier render added.
        if(staticNativeViewHolder.mediaLayout != null){
            // The loop runs backwards so that removeViewAt does not shift children not yet
            // checked. For example, with children [A, M, B] it visits B, removes M at index 1,
            // then checks A.
            for (int i = staticNativeViewHolder.mediaLayout.getChildCount() - 1; i >= 0; i--) {
                if (staticNativeViewHolder.mediaLayout.getChildAt(i) instanceof MediaView) {
                    staticNativeViewHolder.mediaLayout.removeViewAt(i);
                }
            }
            mMediaView = new MediaView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mMediaView.setLayoutParams(layoutParams);
            mMediaView.setNativeAd(nativeAd);
            // Using the current child count as the index appends the MediaView after all remaining
            // children.
            int index = staticNativeViewHolder.mediaLayout.getChildCount();
            staticNativeViewHolder.mediaLayout.addView(mMediaView,index);
        }

        if (view != null && nativeAd != null) {
            // Includes every holder view that exists plus the new MediaView, so taps on any of
            // them reach the ad.
            final List<View> clickableViews = new ArrayList<View>();

            nativeViewList(staticNativeViewHolder.titleView, clickableViews);
            nativeViewList(staticNativeViewHolder.textView, clickableViews);
            nativeViewList(staticNativeViewHolder.callToActionView, clickableViews);
            nativeViewList(staticNativeViewHolder.mainImageView, clickableViews);
            nativeViewList(staticNativeViewHolder.iconImageView, clickableViews);
            nativeViewList(staticNativeViewHolder.privacyInformationIconImageView, clickableViews);
            nativeViewList(mMediaView,clickableViews);
            nativeAd.registerViewForInteraction(view,clickableViews);

            // Measuring with UNSPECIFIED gives the root its natural size before a parent lays it
            // out.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
    }
}
