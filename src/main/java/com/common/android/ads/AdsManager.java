/*
 * Routes calls from game code to per-kind ad singletons and forwards their events to Unity as JSON
 * messages. setup takes a bit mask of AD_* flags and, depending on the platform AppPlateform
 * reports, configures either the Jni wrappers or the Java ad classes, registering this object as
 * listener under Unity3D. The other control methods take a 0 to 5 index that getAdType turns into
 * an AdType. They then look up the matching singleton through its no-argument getInstance and skip
 * the call when that returns null. Event callbacks need setUnityMsgLister and setGameObjName to
 * have been called first, since both supply the message target.
 */
package com.common.android.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.CrosspromoAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.NativeBannerAdsJni;
import com.common.android.ads.jni.RectAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager implements AdsListenerWithRewarded
{
    /**
     * Bit flags for setup's adType mask, one bit per kind, so they combine with OR: AD_BANNER |
     * AD_INTERSTITIAL is 5 and enables banner and interstitial. The other methods here use the 0
     * to 5 index read by getAdType instead.
     */
    public final static int AD_BANNER = 1;
    public final static int AD_RECT = 2;
    public final static int AD_INTERSTITIAL = 4;
    public final static int AD_CORSSPROMO = 8;
    public final static int AD_REWARDED = 16;
    public final static int AD_NATIVEBANNER = 32;

    /**
     * Alias equal to AD_REWARDED, so either name sets the same bit 16.
     */
    @Deprecated
    public final static int AD_REWAREDE = AD_REWARDED;

    /**
     * Created by the first getInstance call; nothing in this class clears it.
     */
    private static AdsManager instance;

    /**
     * Context from the first getInstance call; setup passes it to each ad singleton's getInstance.
     */
    private Context context;
    /**
     * Target for event messages; when null, every callback only logs.
     */
    private UnityMessageListener unityMessageListener;

    /**
     * Unity game object name passed as the first argument of each sendMessage; null until
     * setGameObjName is called.
     */
    private String gameObjName;

    private static final String TAG = "AdsManager";

    private AdsManager(Context context)
    {
        this.context = context;
    }

    /**
     * Lazily creates the single instance; the context argument is used only on that first call and
     * ignored afterwards.
     */
    public static AdsManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AdsManager(context);
        }
        return instance;
    }

    /**
     * Each flag in adType is tested separately, so one call can configure several kinds; a mask of
     * 0 configures none. Debug mode is set on every selected kind.
     */
    public void setup(@NonNull int adType, @NonNull boolean bDebugMode, @Nullable String... activitiesPkgNames)
    {
        // Neither Android nor Unity3D: configures the Jni bridges, which get debug mode only, with
        // no listener and no package registration.
        if (!AppPlateform.isAndroid() && !AppPlateform.isUnity3D())
        {
            if ((adType & AD_BANNER) == AD_BANNER)
            {
                BannerAdsJni.getInstance(context).setDebugMode(bDebugMode);
            }

            if ((adType & AD_RECT) == AD_RECT)
            {
                RectAdsJni.getInstance(context).setDebugMode(bDebugMode);
            }

            if ((adType & AD_INTERSTITIAL) == AD_INTERSTITIAL)
            {
                InterstitialAdsJni.getInstance(context).setDebugMode(bDebugMode);
            }

            if ((adType & AD_CORSSPROMO) == AD_CORSSPROMO)
            {
                CrosspromoAdsJni.getInstance(context).setDebugMode(bDebugMode);
            }

            if ((adType & AD_REWARDED) == AD_REWARDED)
            {
                RewardedAdsJni.getInstance(context).setDebugMode(bDebugMode);
            }

            if ((adType & AD_NATIVEBANNER) == AD_NATIVEBANNER)
            {
                NativeBannerAdsJni.getInstance(context).setDebugMode(bDebugMode);
            }
        }
        else
        {
            // Package names are registered only on Android; under Unity3D they are ignored, and a
            // null varargs array is skipped.
            if (activitiesPkgNames != null && AppPlateform.isAndroid())
            {
                for (String pkg : activitiesPkgNames)
                {
                    AdsTools.addActivitiesPkgs(pkg);
                }
            }

            if ((adType & AD_BANNER) == AD_BANNER)
            {
                // getInstance(context) creates the BannerAds singleton here if needed, which the
                // later no-argument getInstance calls in this class rely on.
                BannerAds.getInstance(context).setDebugMode(bDebugMode);

                // Only under Unity3D does this object become the listener, so its callbacks relay
                // events to Unity; on plain Android no listener is set here.
                if (AppPlateform.isUnity3D())
                {
                    BannerAds.getInstance(context).setAdsListener(this);
                }
            }

            if ((adType & AD_RECT) == AD_RECT)
            {
                RectAds.getInstance(context).setDebugMode(bDebugMode);

                if (AppPlateform.isUnity3D())
                {
                    RectAds.getInstance(context).setAdsListener(this);
                }
            }

            if ((adType & AD_INTERSTITIAL) == AD_INTERSTITIAL)
            {
                InterstitialAds.getInstance(context).setDebugMode(bDebugMode);
                if (AppPlateform.isUnity3D())
                {
                    InterstitialAds.getInstance(context).setAdsListener(this);
                }
            }

            if ((adType & AD_CORSSPROMO) == AD_CORSSPROMO)
            {
                CrosspromoAds.getInstance(context).setDebugMode(bDebugMode);
                if (AppPlateform.isUnity3D())
                {
                    CrosspromoAds.getInstance(context).setAdsListener(this);
                }
            }

            if ((adType & AD_REWARDED) == AD_REWARDED)
            {
                RewardedAds.getInstance(context).setDebugMode(bDebugMode);
                if (AppPlateform.isUnity3D())
                {
                    RewardedAds.getInstance(context).setAdsListener(this);
                }
            }

            if ((adType & AD_NATIVEBANNER) == AD_NATIVEBANNER)
            {
                NativeBannerAds.getInstance(context).setDebugMode(bDebugMode);
                if (AppPlateform.isUnity3D())
                {
                    NativeBannerAds.getInstance(context).setAdsListener(this);
                }
            }
        }
    }

    public UnityMessageListener getUnityMsgLister()
    {
        return unityMessageListener;
    }

    public void setUnityMsgLister(UnityMessageListener unityMsgLister)
    {
        this.unityMessageListener = unityMsgLister;
    }

    /**
     * Preloads each kind whose singleton already exists; kinds never set up are skipped, with
     * their getInstance logging a notice.
     */
    public void preloadAll()
    {
        if (BannerAds.getInstance() != null)
        {
            BannerAds.getInstance().preload();
        }
        if (RectAds.getInstance() != null)
        {
            RectAds.getInstance().preload();
        }
        if (InterstitialAds.getInstance() != null)
        {
            InterstitialAds.getInstance().preload();
        }
        if (CrosspromoAds.getInstance() != null)
        {
            CrosspromoAds.getInstance().preload();
        }
        if (RewardedAds.getInstance() != null)
        {
            RewardedAds.getInstance().preload();
        }

        if (NativeBannerAds.getInstance() != null)
        {
            NativeBannerAds.getInstance().preload();
        }
    }

    /**
     * adType is an index, not a setup flag: 0 banner, 1 rect, 2 interstitial, 3 crosspromo, 4
     * rewarded, 5 native; any other value falls back to banner in getAdType.
     */
    public void preloadAd(int adType)
    {
        switch (getAdType(adType))
        {
            case AdTypeBannerAds:
            {
                if (BannerAds.getInstance() != null)
                {
                    BannerAds.getInstance().preload();
                }
            }
            break;
            case AdTypeRectAds:
            {
                if (RectAds.getInstance() != null)
                {
                    RectAds.getInstance().preload();
                }
            }
            break;
            case AdTypeInterstitialAds:
            {
                if (InterstitialAds.getInstance() != null)
                {
                    InterstitialAds.getInstance().preload();
                }
            }
            break;
            case AdTypeCrosspromoAds:
            {
                if (CrosspromoAds.getInstance() != null)
                {
                    CrosspromoAds.getInstance().preload();
                }
            }
            break;
            case AdTypeRewardedAds:
            {
                if (RewardedAds.getInstance() != null)
                {
                    RewardedAds.getInstance().preload();
                }
            }
            break;
            case AdTypeNativeAds:
            {
                if (NativeBannerAds.getInstance() != null)
                {
                    NativeBannerAds.getInstance().preload();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Uses the same index as preloadAd; for example showAd(2) shows the interstitial if its
     * singleton exists, and showAd(9) shows the banner.
     */
    public void showAd(int adType)
    {
        switch (getAdType(adType))
        {
            case AdTypeBannerAds:
            {
                if (BannerAds.getInstance() != null)
                {
                    BannerAds.getInstance().show();
                }
            }
            break;
            case AdTypeRectAds:
            {
                if (RectAds.getInstance() != null)
                {
                    RectAds.getInstance().show();
                }
            }
            break;
            case AdTypeInterstitialAds:
            {
                if (InterstitialAds.getInstance() != null)
                {
                    InterstitialAds.getInstance().show();
                }
            }
            break;
            case AdTypeCrosspromoAds:
            {
                if (CrosspromoAds.getInstance() != null)
                {
                    CrosspromoAds.getInstance().show();
                }
            }
            break;
            case AdTypeRewardedAds:
            {
                if (RewardedAds.getInstance() != null)
                {
                    RewardedAds.getInstance().show();
                }
            }
            break;
            case AdTypeNativeAds:
            {
                if (NativeBannerAds.getInstance() != null)
                {
                    NativeBannerAds.getInstance().show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Calls onDestroy on the banner, rect, interstitial, crosspromo and rewarded singletons that
     * exist. BannerAds.onDestroy also clears its static instance, so later banner calls here do
     * nothing until setup runs again.
     */
    public void destory()
    {
        if (BannerAds.getInstance() != null)
        {
            BannerAds.getInstance().onDestroy();
        }
        if (RectAds.getInstance() != null)
        {
            RectAds.getInstance().onDestroy();
        }
        if (InterstitialAds.getInstance() != null)
        {
            InterstitialAds.getInstance().onDestroy();
        }
        if (CrosspromoAds.getInstance() != null)
        {
            CrosspromoAds.getInstance().onDestroy();
        }
        if (RewardedAds.getInstance() != null)
        {
            RewardedAds.getInstance().onDestroy();
        }

        if (NativeBannerAds.getInstance() != null)
        {
        }
    }

    /**
     * Only banner, rect and native kinds have a remove step; indexes 2, 3 and 4 do nothing.
     */
    public void removeAd(int adType)
    {
        switch (getAdType(adType))
        {
            case AdTypeBannerAds:
            {
                if (BannerAds.getInstance() != null)
                {
                    BannerAds.getInstance().remove();
                }
            }
            break;
            case AdTypeRectAds:
            {
                if (RectAds.getInstance() != null)
                {
                    RectAds.getInstance().remove();
                }
            }
            break;
            case AdTypeNativeAds:
            {
                if (NativeBannerAds.getInstance() != null)
                {
                    NativeBannerAds.getInstance().remove();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * bHidden is inverted because the ad classes take a visibility flag: setHidden(0, true) calls
     * BannerAds.setVisible(false). Interstitial, crosspromo and rewarded indexes are ignored.
     */
    public void setHidden(int adType, boolean bHidden)
    {
        switch (getAdType(adType))
        {
            case AdTypeBannerAds:
            {
                if (BannerAds.getInstance() != null)
                {
                    BannerAds.getInstance().setVisible(bHidden ? false : true);
                }
            }
            break;
            case AdTypeRectAds:
            {
                if (RectAds.getInstance() != null)
                {
                    RectAds.getInstance().setVisible(bHidden ? false : true);
                }
            }
            break;
            case AdTypeNativeAds:
            {
                if (NativeBannerAds.getInstance() != null)
                {
                    NativeBannerAds.getInstance().setVisible(bHidden ? false : true);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * bannerPosition is passed through unchanged, so it should be one of the BannerAds.LAYOUT_TYPE
     * values; for the banner, other values keep its previous gravity. Only banner and native
     * indexes are handled.
     */
    public void setBannerPosition(int adType, int bannerPosition)
    {
        switch (getAdType(adType))
        {
            case AdTypeBannerAds:
            {
                if (BannerAds.getInstance() != null)
                {
                    BannerAds.getInstance().setLayout(bannerPosition);
                }
            }
            break;
            case AdTypeNativeAds:
            {
                if (NativeBannerAds.getInstance() != null)
                {
                    NativeBannerAds.getInstance().setLayout(bannerPosition);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * adType is not read; the size always comes from BannerAds and is 0 when its singleton does
     * not exist. The height getter below works the same way.
     */
    public int getAdBannerWidth(int adType)
    {
        return BannerAds.getInstance() != null ? BannerAds.getInstance().getAdViewWidth() : 0;
    }

    public int getAdBannerHeight(int adType)
    {
        return BannerAds.getInstance() != null ? BannerAds.getInstance().getAdViewHeight() : 0;
    }

    /**
     * Reads the ad id from each wrapper's platform object through its package-visible field;
     * crosspromo and rewarded leave it empty.
     */
    public String getAdid(int adType)
    {
        String id = "";
        switch (getAdType(adType))
        {
            case AdTypeBannerAds:
            {
                if (BannerAds.getInstance() != null)
                {
                    id = BannerAds.getInstance().mBanner.getAdId();
                }
            }
            break;
            case AdTypeRectAds:
            {
                if (RectAds.getInstance() != null)
                {
                    id = RectAds.getInstance().mRect.getAdId();
                }
            }
            break;
            case AdTypeInterstitialAds:
            {
                if (InterstitialAds.getInstance() != null)
                {
                    id = InterstitialAds.getInstance().mInterstitial.getAdId();
                }
            }
            break;
            case AdTypeCrosspromoAds:
            {
                if (CrosspromoAds.getInstance() != null)
                {
                }
            }
            break;
            case AdTypeRewardedAds:
            {
                if (RewardedAds.getInstance() != null)
                {
                }
            }
            break;
            case AdTypeNativeAds:
            {
                if (NativeBannerAds.getInstance() != null)
                {
                    id = NativeBannerAds.getInstance().mNative.getAdId();
                }
            }
            break;
            default:
                break;
        }

        // A null id from the platform becomes an empty string, so callers never receive null.
        if (id == null)
        {
            id = "";
        }

        return id;
    }

    /**
     * Maps the external index to AdType in the enum's ordinal order, so getAdType(n).ordinal()
     * equals n for 0 to 5; for example 4 gives AdTypeRewardedAds, while 6 or -1 give
     * AdTypeBannerAds.
     */
    private AdType getAdType(int adType)
    {
        return adType == 0 ? AdType.AdTypeBannerAds
                : adType == 1 ? AdType.AdTypeRectAds
                : adType == 2 ? AdType.AdTypeInterstitialAds
                : adType == 3 ? AdType.AdTypeCrosspromoAds
                : adType == 4 ? AdType.AdTypeRewardedAds
                : adType == 5 ? AdType.AdTypeNativeAds
                : AdType.AdTypeBannerAds;
    }

    /**
     * The refresh interval applies only to banners; any other index does nothing, except
     * out-of-range values, which getAdType maps to banner.
     */
    public void setRefreshInterval(int adType, int interval)
    {
        if (getAdType(adType) == AdType.AdTypeBannerAds)
        {
            if (BannerAds.getInstance() != null)
            {
                BannerAds.getInstance().setRefreshInterval(interval);
            }
        }
    }


    public String getGameObjName()
    {
        return gameObjName;
    }

    public void setGameObjName(String gameObjName)
    {
        this.gameObjName = gameObjName;
    }

    /**
     * The event is sent only when a message listener is set; the payload is
     * {"ad_type":"<ordinal>"}, e.g. {"ad_type":"0"} for a banner click, delivered to method
     * OnAdsClicked on the named game object.
     */
    @Override
    public void onAdsClicked(AdType adType)
    {
        Log.d(AdsManager.TAG, "call back onAdsClicked----");

        if (unityMessageListener != null)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // The ordinal is sent as a string, and it matches the index that preloadAd and
                // showAd accept.
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
            }
            catch (JSONException e)
            {
                // If put fails the message still goes out, carrying an empty JSON object.
                e.printStackTrace();
            }
            String msg = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsClicked", msg);
        }
    }

    /**
     * Same payload as onAdsClicked, delivered to OnAdsCollapsed.
     */
    @Override
    public void onAdsCollapsed(AdType adType)
    {
        Log.d(AdsManager.TAG, "call back onAdsCollapsed----");

        if (unityMessageListener != null)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            String msg = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsCollapsed", msg);
        }
    }

    /**
     * Same payload, delivered to OnAdsExpanded.
     */
    @Override
    public void onAdsExpanded(AdType adType)
    {
        Log.d(AdsManager.TAG, "call back onAdsExpanded----");

        if (unityMessageListener != null)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            String msg = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", msg);
        }
    }

    /**
     * Same payload, delivered to OnAdsLoaded; for an interstitial the message is {"ad_type":"2"}.
     */
    @Override
    public void onAdsLoaded(AdType adType)
    {
        Log.d(AdsManager.TAG, "call back onAdsLoaded----");

        if (unityMessageListener != null)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            String msg = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsLoaded", msg);
        }
    }

    /**
     * Adds error_msg from errorCode.toString() next to ad_type; both puts share one try block, so
     * a failure on the second still sends ad_type alone.
     */
    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode errorCode)
    {
        Log.d(AdsManager.TAG, "call back onAdsFailed----");

        if (unityMessageListener != null)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
                jsonObject.put("error_msg", errorCode.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            String msg = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsFailed", msg);
        }
    }

    /**
     * Unlike the other callbacks, the send is inside the try, so a JSON failure sends nothing.
     * amount is sent as a string and isSkipped as "1" or "0": amount 10, not skipped, gives
     * {"item_name":unitId,"amount":"10","isskipped":"0"}.
     */
    @Override
    public void onRewarded(String unitId, int amount, boolean isSkipped)
    {
        Log.d(AdsManager.TAG, "call back onRewarded----");
        if (unityMessageListener != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("item_name", unitId);
                jsonObject.put("amount", String.valueOf(amount));
                jsonObject.put("isskipped", String.valueOf(isSkipped ? 1 : 0));
                String msg = jsonObject.toString();
                unityMessageListener.sendMessage(getGameObjName(), "OnRewarded", msg);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
