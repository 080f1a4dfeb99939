package com.common.android.ads;

/**
 * The ids of a native ad layout's views, for NativeAds. Set the ids that the layout has; an id
 * left at -1 means the layout has no such view.
 */
public class NativeViewBinder {
    public int layoutId;
    public int titleId = -1;
    public int textId = -1;
    public int callToActionId = -1;
    public int mainImageId = -1;
    public int mediaLayoutId = -1;
    public int iconImageId = -1;
    public int privacyInformationIconImageId = -1;

    public NativeViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }
}
