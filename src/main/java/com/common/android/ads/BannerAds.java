/*
 * Keeps one banner wrapper that delegates loading, showing, sizing and visibility to the
 * BaseBanner from MkBannerAdmob, and forwards every activity lifecycle event of the application to
 * it. The constructor registers those lifecycle callbacks. onDestroy unregisters them and clears
 * the static instance, so the next getInstance(context) builds a fresh wrapper. Placement lives in
 * one FrameLayout.LayoutParams whose gravity setLayout changes before handing the params to the
 * banner. The no-argument getInstance returns null until getInstance(context) has run.
 */
package com.common.android.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.platform.admob.MkBannerAdmob;

@SuppressLint("InlinedApi")
public class BannerAds implements Application.ActivityLifecycleCallbacks
{

    /**
     * Set by getInstance(context) and cleared by onDestroy; AdsManager reads it through the
     * no-argument getInstance.
     */
    protected static BannerAds instance;

    protected Context context;

    /**
     * Platform banner set in init; every public method except the lifecycle callbacks checks it
     * for null first.
     */
    protected BaseBanner mBanner;

    /**
     * Shared placement params; init starts them at WRAP_CONTENT with bottom-center gravity, and
     * setLayout mutates this same object.
     */
    protected FrameLayout.LayoutParams bannerAdViewLayoutParams;

    /**
     * Nine screen positions in a three-by-three grid, numbered row by row from top-left to
     * bottom-right; setLayout maps each one to a Gravity combination.
     */
    public static final class LAYOUT_TYPE
    {
        public static final int kLayoutTopLeft = 0xA0;
        public static final int kLayoutTopCenter = 0xA1;
        public static final int kLayoutTopRight = 0xA2;

        public static final int kLayoutCenterLeft = 0xA3;
        public static final int kLayoutCenter = 0xA4;
        public static final int kLayoutCenterRight = 0xA5;

        public static final int kLayoutBottomLeft = 0xA6;
        public static final int kLayoutBottomCenter = 0xA7;
        public static final int kLayoutBottomRight = 0xA8;
    }

    /**
     * The application calls this for every activity, not only the one that created this object;
     * each event is passed straight to mBanner.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
        mBanner.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        mBanner.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        mBanner.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        mBanner.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        mBanner.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
        mBanner.onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        mBanner.onActivityDestroyed(activity);
    }


    /**
     * context must be an Activity, since it is cast to one to reach the Application for lifecycle
     * registration; init runs first, so mBanner is set before any callback can arrive.
     */
    protected BannerAds(Context context)
    {
        this.context = context;
        this.init();
        ((Activity) (context)).getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * The context is used only when no instance exists; after onDestroy the next call creates a
     * new instance and registers callbacks again.
     */
    public static BannerAds getInstance(Context context)
    {
        if (null == instance)
        {
            instance = new BannerAds(context);
        }

        return instance;
    }

    protected void init()
    {
        bannerAdViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);

        mBanner = MkBannerAdmob.getInstance(context);

    }

    public void setAdsListener(AdsListener adsListener)
    {
        if (null != mBanner)
        {
            mBanner.setAdsListener(adsListener);
        }
    }

    public void preload()
    {
        if (null != mBanner)
        {
            mBanner.preload();
        }
    }

    public void show()
    {
        if (null != mBanner)
        {
            mBanner.show();
        }
    }

    public void setAutoShow(boolean isAuto)
    {
        if (null != mBanner)
        {
            mBanner.setAutoShow(isAuto);
        }
    }

    public void setDebugMode(boolean isDebug)
    {
        if (null != mBanner)
        {
            mBanner.setDebug(isDebug);
        }

    }

    /**
     * Returns false when there is no platform banner.
     */
    public boolean isAutoShow()
    {
        boolean bRet = false;

        if (null != mBanner)
        {
            bRet = mBanner.isAutoShow();
        }

        return bRet;
    }

    public void setVisible(boolean isVisible)
    {
        if (null != mBanner)
        {
            mBanner.setVisible(isVisible);
        }
    }

    public void remove()
    {
        if (null != mBanner)
        {
            mBanner.remove();
        }
    }

    public void setLayout(int x, int y)
    {

    }

    /**
     * Example: kLayoutTopRight sets gravity TOP | RIGHT. An unknown type leaves the current
     * gravity as it is, but the params are still handed to mBanner.
     */
    public void setLayout(int type)
    {
        // After onDestroy nulls the params, they are rebuilt here with plain BOTTOM gravity
        // instead of the bottom-center default from init.
        if (null == bannerAdViewLayoutParams)
        {
            bannerAdViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        }

        switch (type)
        {
            case LAYOUT_TYPE.kLayoutTopLeft:
            {
                bannerAdViewLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            }
            break;
            case LAYOUT_TYPE.kLayoutTopCenter:
            {
                bannerAdViewLayoutParams.gravity = Gravity.TOP | Gravity.CENTER;
            }
            break;
            case LAYOUT_TYPE.kLayoutTopRight:
            {
                bannerAdViewLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            }
            break;
            case LAYOUT_TYPE.kLayoutCenterLeft:
            {
                bannerAdViewLayoutParams.gravity = Gravity.CENTER | Gravity.LEFT;
            }
            break;
            case LAYOUT_TYPE.kLayoutCenter:
            {
                bannerAdViewLayoutParams.gravity = Gravity.CENTER;
            }
            break;
            case LAYOUT_TYPE.kLayoutCenterRight:
            {
                bannerAdViewLayoutParams.gravity = Gravity.CENTER | Gravity.RIGHT;
            }
            break;
            case LAYOUT_TYPE.kLayoutBottomLeft:
            {
                bannerAdViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            }
            break;
            case LAYOUT_TYPE.kLayoutBottomCenter:
            {
                bannerAdViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            }
            break;
            case LAYOUT_TYPE.kLayoutBottomRight:
            {
                bannerAdViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            }
            break;
            default:
            {

            }
        }

        // The same params object is passed each time, so mBanner receives every gravity change
        // made here.
        if (null != mBanner)
        {
            mBanner.setLayout(bannerAdViewLayoutParams);
        }
    }

    /**
     * Clearing the params makes a later setLayout start again from bottom gravity. The instance
     * stops hearing lifecycle events and the next getInstance(context) builds a new one.
     */
    public void onDestroy()
    {
        ((Activity) (context)).getApplication().unregisterActivityLifecycleCallbacks(this);
        instance = null;
        bannerAdViewLayoutParams = null;
        if (null != mBanner)
        {
            // Runs after instance is cleared, so getInstance() already returns null while the
            // platform banner is torn down.
            mBanner.destory();
        }
    }

    /**
     * Logs and returns null when getInstance(context) has not run or onDestroy has cleared the
     * instance; callers must check for null.
     */
    public static BannerAds getInstance()
    {
        if (null == instance)
        {
            Log.i("BannerAds",
                    "The instance is null,You should call 'BannerAds.getInstance(context)' to initialize frist!");
        }

        return instance;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener)
    {
        if (null != mBanner)
        {
            mBanner.setAdsAnalyticsListener(adsAnalyticsListener);
        }
    }

    public View getAdView()
    {
        return null != mBanner ? mBanner.getAdView() : null;
    }

    /**
     * Width and height come from mBanner and are 0 without it.
     */
    public int getAdViewWidth()
    {
        return null != mBanner ? mBanner.getAdViewWidth() : 0;
    }

    public int getAdViewHeight()
    {
        return null != mBanner ? mBanner.getAdViewHeight() : 0;
    }

    /**
     * Returns 0 when there is no platform banner; otherwise it returns whatever mBanner reports.
     */
    public int getRefreshInterval()
    {
        return null != mBanner ? mBanner.getRefreshInterval() : 0;
    }

    public void setRefreshInterval(int interval)
    {
        if (null != mBanner)
        {
            mBanner.setRefreshInterval(interval);
        }
    }

}
