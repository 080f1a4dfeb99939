package com.common.android.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Contains references to the interactive Views in a native ad view.
 */
public class NativeViewHolder {
    /**
     * Every field is nullable: views whose id is -1 or is not found stay null.
     */
    @Nullable
    public View mainView; // The outermost view for an ad.

    @Nullable
    public TextView titleView;

    @Nullable
    public TextView textView;

    @Nullable
    public Button callToActionView;

    @Nullable
    public ImageView mainImageView;

    @Nullable
    public ImageView iconImageView;

    @Nullable
    public ImageView privacyInformationIconImageView;

    @Nullable
    public RelativeLayout mediaLayout;

    // This is the ViewHolder that will be returned if an error occurs during the
    // binding process.
    static final NativeViewHolder EMPTY_VIEW_HOLDER = new NativeViewHolder();

    /**
     * Private so instances come only from fromViewBinder or EMPTY_VIEW_HOLDER.
     */
    private NativeViewHolder() {
    }

    /**
     * Instances of NativeViewHolder should be created using this factory method, which extracts the
     * ad assets from a View instance. If any error occurs during the binding, the static
     * EMPTY_VIEW_HOLDER is returned instead.
     *
     * @param adView     the inflated view or layout with ad assets
     * @param viewBinder the binder for the current ad
     * @return a NativeViewHolder that contains all the loaded assets
     */
    @NonNull
    @SuppressWarnings("unchecked")
    static public NativeViewHolder fromViewBinder(@NonNull View adView,
                                                  @NonNull NativeViewBinder viewBinder)
    {
        // A fresh holder is built each call; only the failure path shares the static empty one.
        final NativeViewHolder viewHolder = new NativeViewHolder();

        // Set before the lookups, but on a cast failure the empty holder is returned, so mainView
        // is null too.
        viewHolder.mainView = adView;
        try {
            // Ids of -1 or below mean the asset is absent and is skipped.
            if (viewBinder.titleId > -1) {
                viewHolder.titleView = (TextView) adView
                        .findViewById(viewBinder.titleId);
            }

            if (viewBinder.textId > -1) {
                viewHolder.textView = (TextView) adView
                        .findViewById(viewBinder.textId);
            }

            if (viewBinder.callToActionId > -1) {
                viewHolder.callToActionView = (Button) adView
                        .findViewById(viewBinder.callToActionId);
            }

            if (viewBinder.mainImageId > -1) {
                viewHolder.mainImageView = (ImageView) adView.findViewById(viewBinder.mainImageId);
            }
            if (viewBinder.mediaLayoutId > -1) {
                viewHolder.mediaLayout = (RelativeLayout) adView.findViewById(viewBinder.mediaLayoutId);
            }

            if (viewBinder.iconImageId > -1) {
                viewHolder.iconImageView = (ImageView) adView.findViewById(viewBinder.iconImageId);
            }
            if (viewBinder.privacyInformationIconImageId > -1) {
                viewHolder.privacyInformationIconImageView = (ImageView) adView
                        .findViewById(viewBinder.privacyInformationIconImageId);
            }
        } catch (ClassCastException exception) {
            // A single mismatched type discards every view already bound, not only the bad one.
            Log.e("NativeViewHolder", "Could not cast from id in ViewBinder to expected View type");
            // EMPTY_VIEW_HOLDER will have all fields set to null.
            return EMPTY_VIEW_HOLDER;
        }

        return viewHolder;
    }
}
