/*
 * Holds one cross-promotion wrapper that forwards preloading, showing, auto-show, debug and
 * listener calls to a BaseInterstitial from MkCrosspomoChartboost. When that object is null, it
 * returns false or does nothing. getInstance(context) creates the wrapper on first use, and the
 * no-argument getInstance logs and returns null before that.
 */
package com.common.android.ads;

import android.content.Context;
import android.util.Log;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.chartboost.MkCrosspomoChartboost;

public class CrosspromoAds
{
    protected static CrosspromoAds instance;

    private Context context;

    private BaseInterstitial mCrosspromo;

    /**
     * Unlike BannerAds, the context is not cast to Activity and no lifecycle callbacks are
     * registered.
     */
    protected CrosspromoAds(Context context)
    {
        this.context = context;
        this.init();
    }

    /**
     * The context is read only when no instance exists yet.
     */
    public static CrosspromoAds getInstance(Context context)
    {
        if (null == instance)
        {
            instance = new CrosspromoAds(context);
        }

        return instance;
    }

    private void init()
    {
        mCrosspromo = MkCrosspomoChartboost.getInstance(context);

    }

    public void preload()
    {
        if (null != mCrosspromo)
        {
            mCrosspromo.preload();
        }
    }

    /**
     * Reports the platform's isLoad result, or false without a platform object.
     */
    public boolean isPreloaded()
    {
        return null != mCrosspromo ? mCrosspromo.isLoad() : false;
    }

    public void setDebugMode(boolean isDebug)
    {
        if (null != mCrosspromo)
        {
            mCrosspromo.setDebug(isDebug);
        }
    }

    /**
     * Returns the platform's show result, or false when there is no platform object.
     */
    public boolean show()
    {
        return null != mCrosspromo ? mCrosspromo.show() : false;
    }

    public void setAutoShow(boolean isAuto)
    {
        if (null != mCrosspromo)
        {
            mCrosspromo.setAutoShow(isAuto);
        }
    }

    public boolean isAutoShow()
    {
        return null != mCrosspromo ? mCrosspromo.isAutoShow() : false;
    }

    public void setAdsListener(AdsListener listener)
    {
        if (null != mCrosspromo)
        {
            mCrosspromo.setAdsListener(listener);
        }
    }

    /**
     * The static instance stays set after this, so getInstance keeps returning this same object.
     */
    public void onDestroy()
    {
        if (null != mCrosspromo)
        {
            mCrosspromo.onDestroy();
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener)
    {
        if (null != mCrosspromo)
        {
            mCrosspromo.setAdsAnalyticsListener(adsAnalyticsListener);
        }
    }

    public static CrosspromoAds getInstance()
    {
        if (null == instance)
        {
            Log.i("CrosspromoAds",
                    "The instance is null,You should call 'CrosspromoAds.getInstance(context)' to initialize frist!");
        }

        return instance;
    }
}
