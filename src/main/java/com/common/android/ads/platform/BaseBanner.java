/*
 * Base for banner-style ad views that subclasses load, show and place in an Activity's content
 * view. It keeps the ad's Context and container, a visibility flag applied on the UI thread, and
 * listener references held for subclasses; analytics events go out as a Category/Action/Label map.
 * When an app-owned Activity is created or resumed, reset moves the ad view into that Activity's
 * content view. A one-shot Timer, rearmed through resetReloadTimer, posts MSG_RELOAD_BANNER to a
 * Handler a subclass supplies, so the subclass can reload.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.BannerAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RectAdsListener;
import com.common.android.ads.tools.AdsTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseBanner {
	
	public static final String PHONE_NATIVE_KEY = "";
	public static final String TABLET_NATIVE_KEY = "";

	public static final String PHONE_RECT_KEY = "";
	public static final String TABLET_RECT_KEY = "";
	
	public static final String PHONE_BANNER_KEY = "Phone Banner";
	public static final String TABLET_BANNER_KEY = "Pad Banner";

    /**
     * Fired from setVisible only when the ad view's visibility really changes, and it receives the
     * new visibility value.
     */
    public interface VisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    protected Context context;

    protected String adId;
	/**
	 * Read through isLoad; there is no setter here, so subclasses keep it current.
	 */
	protected boolean isLoad;
	protected boolean isDebug;
	protected boolean isAutoShow;
	
	protected int loadingCounter = 0;

	protected RelativeLayout adViewPanel;

	protected FrameLayout.LayoutParams adViewLayoutParams;
	protected ViewGroup adViewContainer;
	/**
	 * Last value asked for through setVisible; the UI-thread runnable reads this field when it
	 * runs rather than the argument, so a later call wins over an earlier one still queued.
	 */
	protected boolean bVisible;
	private static final String TAG = "BaseBanner";
	private static Map<Activity, ViewGroup> adViewContainerMap = new HashMap<Activity, ViewGroup>();
	
	protected BannerAdsListener bannerAdsListener;
	protected RectAdsListener rectAdsListener;
	protected NativeAdsListener nativeAdsListener;
	protected AdsAnalyticsListener adsAnalyticsListener;
    protected AdsListener adsListener;
	protected boolean bNeedShow = false;
	protected VisibilityChangedListener adsViewVisibilityChangedListener;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}
	
	public boolean isLoad() {
		return isLoad;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean isAutoShow() {
		return isAutoShow;
	}

	public void setAutoShow(boolean isAutoShow) {
		this.isAutoShow = isAutoShow;
	}

	public BannerAdsListener getBannerAdsListener() {
		return bannerAdsListener;
	}

	public void setBannerAdsListener(BannerAdsListener bannerAdsListener) {
		this.bannerAdsListener = bannerAdsListener;
	}

	public AdsAnalyticsListener getAdsAnalyticsListener() {
		return adsAnalyticsListener;
	}

	public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
		this.adsAnalyticsListener = adsAnalyticsListener;
	}

	public FrameLayout.LayoutParams getAdViewLayoutParams() {
		return adViewLayoutParams;
	}

	public RectAdsListener getRectAdsListener() {
		return rectAdsListener;
	}

	public void setRectAdsListener(RectAdsListener rectAdsListener) {
		this.rectAdsListener = rectAdsListener;
	}
	
	public NativeAdsListener getNativeAdsListener() {
		return nativeAdsListener;
	}

	public void setNativeAdsListener(NativeAdsListener nativeAdsListener) {
		this.nativeAdsListener = nativeAdsListener;
	}

	public AdsListener getAdsListener() {
		return adsListener;
	}

	public void setAdsListener(AdsListener adsListener) {
		this.adsListener = adsListener;
	}

	public VisibilityChangedListener getAdsViewVisibilityChangedListener() {
		return adsViewVisibilityChangedListener;
	}

	public void setAdsViewVisibilityChangedListener(VisibilityChangedListener adsViewVisibilityChangedListener) {
		this.adsViewVisibilityChangedListener = adsViewVisibilityChangedListener;
	}
	
	/**
	 * Builds a fresh map per event with Category, Action and Label keys; with no analytics
	 * listener set, the event is dropped.
	 */
	protected void adsActionAnalystics(String category, String action, String label) {
		if (adsAnalyticsListener != null) {
			HashMap<String, Object> tmpMap = new HashMap<String, Object>();
			tmpMap.put("Category", category);
			tmpMap.put("Action", action);
			tmpMap.put("Label", label);
			adsAnalyticsListener.onAdsAnalytics(tmpMap);
		}
	}
	
	public abstract void preload();
	
	public abstract void show();
	
	public abstract void destory();
	
	public abstract void remove();
	
	protected abstract void initBanner();
	
	public abstract View getAdView();
	
	/**
	 * Both flags are written before any checks, so reset sees isActive even when no Activity is at
	 * hand; the view change itself is posted to the UI thread and skipped when context is null or
	 * not an Activity.
	 */
	public void setVisible(boolean bVisible) {
		isActive = bVisible;
		this.bVisible = bVisible;
		if(context == null || !(context instanceof Activity))
			return;
		((Activity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int visibility = BaseBanner.this.bVisible ? View.VISIBLE : 4;
				// Comparing with the current visibility means calling setVisible(true) twice
				// changes the view and notifies the listener once.
				if (getAdView() != null && getAdView().getVisibility() != visibility) {
					getAdView().setVisibility(visibility);
					if(adsViewVisibilityChangedListener != null)
						adsViewVisibilityChangedListener.onVisibilityChanged(visibility);
				}
			}
		});
	}
    public boolean isbVisible() {
        return bVisible;
    }
	
	/**
	 * Measured sizes stay 0 until the view has been through a measure pass; a null ad view also
	 * gives 0.
	 */
	public int getAdViewWidth(){
		int iwidth = 0;
		if( getAdView() != null )
			iwidth = getAdView().getMeasuredWidth();
		Log.d( TAG,"Banner width = " + iwidth );
		return iwidth;
	}
	public int getAdViewHeight(){
		int iheight = 0;
		if( getAdView() != null )
			iheight = getAdView().getMeasuredHeight();
		Log.d( TAG,"Banner width = " + iheight );
		return iheight;
	}
	public abstract void setLayout(FrameLayout.LayoutParams lp);
	
    /**
     * Written together with bVisible by setVisible; reset re-adds the ad view to a new Activity
     * only while this is true.
     */
    protected boolean isActive;

	/**
	 * Returns false for a null activity or null context; otherwise decides whether the activity's
	 * class belongs to the app by substring match on its fully qualified class name.
	 */
	public boolean isAppOwnerActivity(Activity activity){
		boolean bret = false;
		if (activity == null || context == null)
			return bret;
		String cls_name = activity.getClass().getName();
		String pkg_name = context.getPackageName();
		List<String> app_acts = AdsTools.getActivitiesPkg();
		// With entries from AdsTools, any entry contained in the class name is enough, e.g. entry
		// "x.y.ui" matches "x.y.ui.MainActivity"; the package-name check is used only when that
		// list is null or empty.
		if (app_acts != null && !app_acts.isEmpty()) {
			for (String tar : app_acts) {
				if (cls_name.contains(tar)) {
					bret = true;
					break;
				}
			}
		} else {
			// the activity belongs to this app's package
			if (cls_name != null && pkg_name != null && cls_name.contains(pkg_name)) {
				bret = true;
			}
		}
		return bret;
	}

    /**
     * Moves the ad view to a different Activity; a null context or the same Activity leaves
     * everything untouched, so repeated calls for one activity do no work.
     */
    private void reset(Activity activity) {
        if (context == null) {
            return;
        }
        if (context == activity) {
            return;
        }
        context = activity;
        View adview = getAdView();
        // The view must leave its old parent first, because ViewGroup.addView throws
        // IllegalStateException for a view that still has a parent.
        if (adview != null && adview.getParent() != null) {
            Log.d(TAG, "adview.getParent() ->" + adview.getParent() + " removeview <-> adview =" + adview);
            ((ViewGroup) (adview.getParent())).removeView(adview);
        }
        // The new activity's content frame becomes the container; after a null check, the
        // indexOfChild guard stops the same view being added twice.
        adViewContainer = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (adview != null && adViewContainer != null && adViewContainer.indexOfChild(adview) < 0) {
            if (isActive) {
                Log.d(TAG, "adViewContainer ->" + adViewContainer + " addview <-> adview =" + adview);
                adViewContainer.addView(adview);
            }
        }

    }
	
	//begin refresh ad.
	protected int mRefreshInterval = 60001;
	/**
	 * Interval fields held for subclasses; this class reads neither and exposes only the refresh
	 * interval through its getter and setter.
	 */
	protected int mReloadInterval  = 10000;
	/**
	 * Receives MSG_RELOAD_BANNER from the timer thread; while it is null, timer firings are only
	 * logged.
	 */
	protected Handler mReloadHandler = null;
	protected Timer mTimer = null;

	/**
	 * Purge drops cancelled tasks, cancel ends the timer thread, and clearing the field marks no
	 * reload as pending; with no timer the call does nothing.
	 */
	public void cancelReloadTimer() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Each call replaces any pending reload: arming 60000 at time 0 and again 60000 at 30 s fires
	 * once, at 90 s. The task runs once, so a subclass must call again to keep refreshing.
	 */
	protected synchronized void resetReloadTimer(final int delayDuration) {
		cancelReloadTimer();
		mTimer = new Timer();
		Log.d(TAG, "Create a new timer for banner reloading......<--->");
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own background thread; sending through the Handler moves the
				// reload onto that Handler's looper thread.
				if (mReloadHandler != null) {
					mReloadHandler.sendEmptyMessage(AdsMsg.MSG_RELOAD_BANNER);
				}
				Log.d(TAG, "Send a msg for banner reloading......<--->");
			}
		}, delayDuration);
	}
	/**
	 * Only activities accepted by isAppOwnerActivity move the ad view, so any other activity
	 * leaves it where it is.
	 */
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (isAppOwnerActivity(activity)) {
			Log.d(TAG, this + " ==>onActivityCreated->" + activity);
			reset(activity);
		}
	}

	public void onActivityStarted(Activity activity) {

	}

	/**
	 * Resume repeats the move so the view follows whichever app activity comes to the front; reset
	 * returns at once when that activity already holds it.
	 */
	public void onActivityResumed(Activity activity) {
		if (isAppOwnerActivity(activity)) {
			Log.d(TAG, this + " ==>onActivityResumed->" + activity);
			reset(activity);
		}
	}

	public void onActivityPaused(Activity activity) {

	}

	public void onActivityStopped(Activity activity) {

	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	public void onActivityDestroyed(Activity activity) {

	}

    /**
     * The constructor casts context to Activity, so a Context that is not an Activity throws
     * ClassCastException here.
     */
    public BaseBanner(Context context){
		this.context = context;
		isDebug = false;
        adViewContainer = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
	}
	
	public int getRefreshInterval() {
		return mRefreshInterval;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setRefreshInterval(int mRefreshRate) {
		this.mRefreshInterval = mRefreshRate;
	}
}
