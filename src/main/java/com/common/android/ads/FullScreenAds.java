/*
 * Declares the contract that a full-screen ad type must fulfil: start loading, report whether
 * loading finished, show, choose whether to show as soon as loading finishes, and release
 * resources on destroy. Subclasses get the Context passed to the constructor and share one static
 * showing flag.
 */
package com.common.android.ads;

import android.content.Context;

public abstract class FullScreenAds {
    protected Context context;
    /**
     * Static, so one value is shared by every subclass and instance; this class only sets its
     * starting value of false.
     */
    protected static boolean isAdsShowing = false;

    protected FullScreenAds(Context context) {
        this.context = context;
    }

    /*******************************************
     * 预加载广告，在 Activity 的 onCreate 中调用 否则回调不到
     * {@link AdsListener}
     *******************************************/
    public abstract void preload();

    /*******************************************
     * 检测广告是否载入完成
     *
     * @return
     *******************************************/
    public abstract boolean isPreloaded();

    /*******************************************
     * 载入完成后显示广告
     * {@link AdsListener}
     *******************************************/
    public abstract boolean show();

    /*******************************************
     * 当广告载入成功后，自动显示
     *
     * @param isAuto
     *******************************************/
    public abstract void setAutoShow(boolean isAuto);

    /*******************************************
     * 返回自动显示状态
     *
     * @return
     *******************************************/
    public abstract boolean isAutoShow();


    /*******************************************
     * 在 activity -> onDestory 中调用
     *******************************************/
    public abstract void onDestroy();
}
