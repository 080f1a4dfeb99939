/*
 * Wraps AdColony V4VC rewarded video behind the BaseInterstitial contract as one shared instance.
 * initInterstitial configures the SDK once from manifest metadata and builds a fresh V4VC ad.
 * preload and show read the zone status string to decide whether an ad is ready. AdColony
 * callbacks then drive the listener: an availability change becomes a load event, a started ad an
 * expand, a reward or skip an onRewarded call, and a finished attempt a delayed collapse.
 * Application lifecycle callbacks forward resume and pause to the SDK, and a main-thread handler
 * rebuilds the ad when a reload message arrives.
 */
package com.common.android.ads.platform.adcolony;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.common.android.PlatformCode;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

/**
 * Acting as SDK listener and as Application lifecycle callback lets one object receive
 * availability, ad, reward and activity events.
 */
public class MkRewardedAdcolony extends BaseInterstitial implements AdColonyAdAvailabilityListener,AdColonyV4VCListener,
        AdColonyAdListener, Application.ActivityLifecycleCallbacks {

    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static MkRewardedAdcolony instance;
    private final String TAG = "MkRewardedAdcolony";
    private String appid = null;
    private String zoneid = null;

    private AdColonyV4VCAd adColonyV4VCAd;

    protected static final int MAX_REQUEST_TIMES = 4;
    protected int request_times = 0;

    /**
     * Set true when an attempt ends skipped or canceled and false on a successful reward; passed
     * as the third onRewarded argument.
     */
    protected boolean isSkipped;


    private MkRewardedAdcolony(Context context) {
        super(context);
        initReloadHandler();
        // Lifecycle callbacks are registered only for an Activity context; with any other context
        // this class never forwards resume or pause to the SDK.
        if (context instanceof Activity)
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * The context passed on the first call is kept for the life of the instance.
     */
    public static MkRewardedAdcolony getInstance(Context context) {
        if (instance == null) {
            instance = new MkRewardedAdcolony(context);
        }
        return instance;
    }

    @Override
    public void initInterstitial() {
        // Configuration is skipped once AdColony reports configured, but a new ad object is built
        // on every call, so each show uses a fresh ad with this class as its listener.
        adcolonyConfigure();
        adColonyV4VCAd = new AdColonyV4VCAd().withListener(this);
    }

    @Override
    public void preload() {
        if (isDebug)
            Log.i(TAG, "JavaLog Rewarded ads preload()");

        synchronized (this) {
            // With a context that is not an Activity, preload does nothing.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isPreloaded re-reads the zone status, so a ready ad is reported as
                        // loaded at once and shown immediately when auto-show is on.
                        if (isPreloaded()) {
                            if (null != adsListener) {
                                adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
                            }
                            if (isAutoShow()) {
                                show();
                            }
                        } else {
                            //非active状态 非loading状态
                            String availability = getStatusForZones();
                            // Initialization is only redone when the SDK is not already fetching
                            // ("loading") and no ad object exists yet.
                            boolean isLoading = (null != availability && "loading".equals(availability));
                            boolean isAdNull = null == adColonyV4VCAd;
                            if (!isLoading && isAdNull) {
                                initInterstitial();
                            }
                        }
                    }
                });
            }
        }
    }


    @Override

    public boolean isPreloaded() {
        // "active" is the only ready status; any other string, or null, leaves isLoaded false, and
        // isLoaded is refreshed on every call.
        String availability= getStatusForZones();
        isLoaded = "active".equals(availability);
        return isLoaded;
    }


    @Override
    public boolean show() {
        if (isDebug)
            Log.i(TAG, "Javalog show Rewarded ads");

        // A show already in progress counts as success without starting a second ad.
        if (isAdsShowing) {
            return true;
        }
        // When ready, a new ad is built and shown on the UI thread; otherwise a preload starts and
        // false is returned, so the caller can retry after onAdsLoaded.
        if (isPreloaded() && context != null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initInterstitial();
                    adColonyV4VCAd.show();
                }
            });
            return true;
        } else {
            preload();
        }
        return false;
    }


    @Override
    public void setAutoShow(boolean isAuto) {
        isAutoShow = isAuto;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Reads the app and zone IDs from manifest metadata, records them as the ad id, and passes a
     * "version:<versionName>,store:<name>" client string with both IDs to AdColony.configure. For
     * example, versionName 2.3 on any non-Amazon store gives "version:2.3,store:google".
     */
    private void adcolonyConfigure() {
        if (!AdColony.isConfigured()) {
            //这里获取appid与zoneid
            appid = AdsTools.getMetaData(context, "Rewarded AppID");
            // zoneid is kept in a field because getStatusForZones queries it for every readiness
            // check.
            zoneid = AdsTools.getMetaData(context, "Rewarded Signature");
            String szCachedAdId = "Rewarded AppID:" + appid + ";" + "Rewarded Signature:" + zoneid;
            Log.d(TAG, "adcolony appid&zoneid:" + szCachedAdId);
            setAdId(szCachedAdId);
            // These defaults are used when the context is null or the package lookup throws.
            String version = "1.0";
            String store = "google";
            if (context != null) {
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int storeCode = AdsTools.getStoreCode(context);
                // The Amazon store code selects the Amazon store label; every other code is reported as
                // Google.
                if (storeCode == PlatformCode.AMAZON) {
                    store = "amazon";
                } else {
                    store = "google";
                }
            }
            String storeConfig = "version:" + version + ",store:" + store;

            Log.d(TAG, "adcolony storeConfig:" + storeConfig);
            // Precondition: context must be an Activity, since it is cast for configure.
            AdColony.configure(
                    (Activity) context,
                    storeConfig,
                    appid,
                    zoneid);
            // Add an AdColony ad availability change listener to track ad availability:
            AdColony.addAdAvailabilityListener(this);
            // Add an AdColony V4VC listener to receive callbacks with virtual currency responses:
            AdColony.addV4VCListener(this);
        }
    }

    @Override

    public void onAdColonyAdAvailabilityChange(boolean b, String s) {
        // Only a change to available is reported; a change to unavailable is ignored, and the zone
        // argument is not checked.
        if (b)
            notifyRewardLoaded();
    }


    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
        if (isDebug)
            Log.d(TAG, "onAdColonyAdAttemptFinished() was called......statusForZone = " + getStatusForZones());
        // A shown ad always produces a collapse; a skip posts one below only if it was not shown.
        if (adColonyAd.shown()) {
            notifyRewawrdCollpose();

        }

        // No-fill and not-shown attempts are reported as failures with an unspecified error code.
        if (adColonyAd.noFill() || adColonyAd.notShown()) {
            if (isDebug)
                Log.d(TAG, "adcolony video is no-fill or not shown,call back failed ");
            if (null != adsListener) {
                adsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
            }
        }
        if ((adColonyAd.skipped() || adColonyAd.canceled())) {
            isSkipped = true;
            // A skip reports an empty name and amount -1 with skipped true, which lets listeners
            // tell it apart from a real reward.
            if (null != adsListener && adsListener instanceof AdsListenerWithRewarded) {
                ((AdsListenerWithRewarded) adsListener).onRewarded("", -1, isSkipped);
            }
            if (!adColonyAd.shown())
                notifyRewawrdCollpose();
        }
    }

    private void notifyRewawrdCollpose() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The collapse runs 300 ms later on the main thread and clears isAdsShowing there, so
        // show() stays a no-op until the delay has passed.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDebug)
                    Log.i(TAG, "JavaLog: rewarded video collposed");
                isAdsShowing = false;
                if (adsListener != null) {
                    adsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
                }
                adsActionAnalystics("ads", "collapse", "rewarded");
            }
        }, 300);
   }

    private void notifyRewardLoaded() {
        if (isDebug)
            Log.i(TAG, "JavaLog onRewardedVideoLoadSuccess.");
        if (adsListener != null) {
            adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
        }
        adsActionAnalystics("ads", "load", "rewarded");
        // Cancelling the reload timer stops a pending MSG_RELOAD_REWARDED from rebuilding the ad
        // after it has already loaded.
        cancelReloadTimer();
    }


    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
        if (isDebug)
            Log.i(TAG, "JavaLog onRewardedVideoExpanded.");
        if (adsListener != null) {
            adsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
        }

        adsActionAnalystics("ads", "impression", "rewarded");
        // Repeated show() calls return early until the collapse clears this flag.
        isAdsShowing = true;
    }


    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
        // Only successful rewards reach the listener.
        if (adColonyV4VCReward.success()) {
            if (isDebug) {
                Log.i(TAG, "JavaLog onRewarded.");
                Log.i(TAG, "JavaLog Reward name : " + adColonyV4VCReward.name());
                Log.i(TAG, "JavaLog Reward amount : " + adColonyV4VCReward.amount());
            }
            // Resetting the flag keeps an earlier skip from marking this reward as skipped.
            isSkipped = false;
            if (null != adsListener && adsListener instanceof AdsListenerWithRewarded) {
                ((AdsListenerWithRewarded) adsListener).onRewarded(adColonyV4VCReward.name(), adColonyV4VCReward.amount(), isSkipped);
            }

        }
    }




    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG,"onActivityResumed->AdColony.resume()");
        // Called for every activity of the application, not only the one that created this object.
        AdColony.resume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG,"onActivityPaused->AdColony.pause()");
        AdColony.pause();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void initReloadHandler() {
        if (null == mReloadHandler) {
            // Only MSG_RELOAD_REWARDED is handled, and it rebuilds the ad through initInterstitial
            // rather than through preload.
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == AdsMsg.MSG_RELOAD_REWARDED) {
                        initInterstitial();
                    }
                }
            };
        }
    }

    private String getStatusForZones() {
        // Returns the SDK status string for the configured zone, such as "active" or "loading",
        // which preload and isPreloaded compare against.
        return AdColony.statusForZone(zoneid);
    }
}
