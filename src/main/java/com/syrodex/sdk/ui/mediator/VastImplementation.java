/*
 * Plays a VAST linear video ad in an activity. The constructor reads the broadcast id and a
 * serialized RFMVastInfo from the intent extras. createAdView builds a VASTLinearCreativeView,
 * attaches a listener and adds the view to creativeViews, and load and show then pass the VAST
 * data to every listed view and start display. The listener turns playback milestones into
 * background fetches of the tracking URLs from the VAST XML info, and turns load, display and
 * completion into broadcast actions on broadcastId. destroy resets the views and cancels the
 * latest tracking fetch.
 */
package com.syrodex.sdk.ui.mediator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.syrodex.sdk.AdState;
import com.syrodex.sdk.BaseBroadcastReceiver;
import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.elements.ClickTracking;
import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.Tracking;
import com.syrodex.sdk.vast.elements.TrackingEvents;
import com.syrodex.sdk.vast.elements.VideoClicks;
import com.syrodex.sdk.vast.views.VASTLinearCreativeView;
import com.syrodex.util.FetchURLTask;
import com.syrodex.util.RFMExecutorService;
import com.syrodex.util.RFMLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * VastImplementation.java
 */
public class VastImplementation implements AdImplementation {

    final private String logTag = "VastImplementation";

    /**
     * Never null after construction, because readVastInfo falls back to an empty RFMVastInfo;
     * getVASTXMLInfo may still return null, which every tracking path checks.
     */
    private RFMVastInfo vastInfo;

    /**
     * createAdView appends to this list, so calling it twice leaves both views here, and load and
     * show drive both of them.
     */
    private List<VASTCreativeView> creativeViews = new ArrayList<>(3);
    private VASTLinearCreativeView creativeView;
    /**
     * Holds only the most recently submitted tracking fetch, since each fireTrackingUrl call
     * overwrites it.
     */
    private Future trackingFuture = null;

    private Context context;
    private long broadcastId = -1;
    private AdState.AdStateRO adState;


    public VastImplementation(@NonNull Context ctx, @NonNull AdState.AdStateRO adState, @NonNull Bundle intentExtras) {
        this.context = ctx;
        this.adState = adState;
        broadcastId = intentExtras.getLong("broadcastid", -1);
        vastInfo = readVastInfo(intentExtras);
    }


    @Override
    public View createAdView() {
        createCreativeView();
        return creativeView;
    }


    private void createCreativeView() {
        creativeView = new VASTLinearCreativeView(context, null, null, adState);
        registerCreativeListener();
        if(creativeView!=null) {
            creativeView.setVisibility(View.VISIBLE);
        }
        creativeViews.add(creativeView);
    }


    @Override
    public void load() {
        // Does nothing until createAdView has added a view.
        for (VASTCreativeView creativeView : creativeViews) {
            creativeView.loadAdContent(vastInfo);
        }
    }

    @Override
    public void show() {
        for (VASTCreativeView creativeView : creativeViews) {
            creativeView.displayCreative();
        }
    }

    @Override
    public void destroy() {
        resetAdViews();
        // Only the field is cleared; the list keeps its entries, which resetAdViews has already
        // reset.
        if (creativeView != null) {
            creativeView = null;
        }
    }


    void resetAdViews() {
        for (VASTCreativeView creativeView : creativeViews) {
            if (creativeView != null) {
                creativeView.resetAdView();
            }
        }//each iteration

        try {
            if (trackingFuture != null) {
                // cancel(true) interrupts that fetch if it is still running; any exception is
                // printed only under verbose logging.
                trackingFuture.cancel(true);
            }
        } catch (Exception e) {
            if(RFMLog.canLogVerbose()){
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the RFMVastInfo stored under the extra key, or a fresh empty one when the bundle is
     * null, the key is missing or the value has another type, so the caller never receives null.
     */
    private RFMVastInfo readVastInfo(Bundle intentExtra) {
        if (null != intentExtra) {
            Serializable serializable = intentExtra.getSerializable("RFMVastInfo");
            if (serializable != null && serializable instanceof RFMVastInfo) {
                vastInfo = (RFMVastInfo) serializable;
                return vastInfo;
            }
        }

        return new RFMVastInfo();
    }


    private void registerCreativeListener() {
        if (creativeView != null) {
            creativeView.setVASTCreativeViewListener(new VASTCreativeView.VASTCreativeViewListener() {

                @Override
                public void onAdLoaded() {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_finish_loading_ad");
                }

                @Override
                public void onAdLoadFailed(String errMsg, boolean backendFailure) {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_fail_to_load_ad");
                }

                @Override
                public void onAdFailedToDisplay(String errMsg, boolean backendFailure) {
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_failed_to_display_ad");
                }


                /***
                 * VAST protocol related tracking events.
                 */
                @Override
                public void onCreativeViewEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "adEvent", "VAST onCreativeViewEvent triggered");
                    // Each milestone fires only the tracking URLs registered under its VAST event
                    // name; fireTrackingEvents explains the lookup.
                    fireTrackingEvents("creativeView");
                }

                @Override
                public void onImpressionEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "adEvent", "VAST onImpressionEvent triggered");
                    //Fire all impression URLs.
                    if(vastInfo != null && vastInfo.getVASTXMLInfo() != null) {
                        // Impression URLs live in their own list rather than among the tracking
                        // events, and each one is fetched as a separate task.
                        for (Impression impression : vastInfo.getVASTXMLInfo().getImpressions()) {
                            fireTrackingUrl(impression.getImpressionUrl());
                        }
                    }
                }

                @Override
                public void onStartEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "adEvent", "VAST onStartEvent triggered");
                    fireTrackingEvents("start");
                    // The start milestone both fires tracking and tells the broadcast owner that
                    // the video began.
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_video_ad_started");
                }

                @Override
                public void onFirstQuartileEvent() {
                     if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "adEvent", "VAST onFirstQuartileEvent triggered");
                    fireTrackingEvents("firstQuartile");
                }

                @Override
                public void onMidpointEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "adEvent", "VAST onMidpointEvent triggered");
                    fireTrackingEvents("midpoint");
                }

                @Override
                public void onThirdQuartileEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "adEvent", "VAST onThirdQuartileEvent triggered");
                    fireTrackingEvents("thirdQuartile");
                }

                @Override
                public void onCompleteEvent(boolean playComplete) {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "adRequestStatus", "VAST onCompleteEvent triggered");
                    // Complete tracking fires whether or not playback reached the end. The
                    // video-complete broadcast needs playComplete, and the displayed broadcast is
                    // always sent.
                    fireTrackingEvents("complete");
                    if (playComplete)
                        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_video_ad_complete");

                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_displayed_ad");

                }

                @Override
                public void onPauseEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "userinteraction", "VAST onPauseEvent triggered");
                    fireTrackingEvents("pause");
                }

                @Override
                public void onResumeEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "userinteraction", "VAST onResumeEvent triggered");
                    fireTrackingEvents("resume");
                }

                @Override
                public void onExpandEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "userinteraction", "VAST onExpandEvent triggered");
                    fireTrackingEvents("expand");
                }

                @Override
                public void onCollapseEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "userinteraction", "VAST onCollapseEvent triggered");
                    fireTrackingEvents("collapse");

                }

                @Override
                public void onVideoClickEvent() {
                    if(RFMLog.canLogVerbose())
                        RFMLog.v(logTag, "userinteraction", "VAST onVideoClickEvent triggered");

                    // Every click-tracking URL fires, but only the last non-empty click-through
                    // opens. For example, click-throughs "A" then "" open A, while "A" then "B"
                    // open B.
                    String clickUrl = null;
                    if(vastInfo != null && vastInfo.getVASTXMLInfo() != null) {
                        List<VideoClicks> videoClickList = vastInfo.getVASTXMLInfo().getVideoClicks();
                        for (VideoClicks vc : videoClickList) {
                            //Fire the click tracking URLs
                            List<ClickTracking> list = vc.getClickTrackingList();
                            for (ClickTracking clickTracking : list) {
                                fireTrackingUrl(clickTracking.getClickTrackingUrl());
                            }
                            String url = vc.getClickThroughUrl();
                            if (url != null && !url.isEmpty()) {
                                clickUrl = url;
                            }
                        }//Iterate through video click list
                        if (clickUrl != null && !clickUrl.isEmpty()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity
                            // context. A failure such as no app handling the URI is logged instead
                            // of being thrown.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                RFMLog.e(logTag, "error", "Failed to launch browser from vast ad" + e.getLocalizedMessage());
                            }
                        }
                    }//if this is a valid VAST
                }//on Video click event

                @Override
                public void onInterstitialAdWillDismiss() {
                }

                @Override
                public void onInterstitialAdDismissed() {
                    // Tells the ad's owner, then finishes the hosting activity; a context that is
                    // not an Activity throws here, and the exception is caught.
                    BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_dismiss_interstitial_ad");
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        if(RFMLog.canLogVerbose()){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * Looks up the event name in every TrackingEvents entry. For example, two entries that each
     * hold a "midpoint" tracking fire two URLs for midpoint, and entries without that name are
     * skipped.
     */
    private void fireTrackingEvents(String eventName) {
        if( vastInfo != null && vastInfo.getVASTXMLInfo() != null) {
            List<TrackingEvents> trackingEvents = vastInfo.getVASTXMLInfo().getTrackingEvents();
            for (TrackingEvents event : trackingEvents) {
                Tracking tracking = event.getTrackingMapByType(eventName);
                if (tracking != null) {
                    fireTrackingUrl(tracking.getTrackingUrl());
                }
            }//VAST tracking events
        }
    }


    /***
     * Start fetching the tracking url.
     */
    @SuppressLint("NewApi")
    private void fireTrackingUrl(String trackingUrl) {
        if(RFMLog.canLogDebug())
            RFMLog.d(logTag, "adTracking", "Fire tracking URL" + trackingUrl);
        // The fetch is fire-and-forget: its result is never read, and only the Future is kept so
        // it can be cancelled.
        FetchURLTask trackingTask = new FetchURLTask(trackingUrl, null, null);
        try {
            // If the shared executor rejects or fails the submission, the error is logged and that
            // URL is not fetched.
            trackingFuture = RFMExecutorService.instance().getExecutorService().submit(trackingTask);
        } catch (Exception e) {
            RFMLog.e(logTag, "adTracking", "Failed to firing tracking URLs" + e.getMessage() + e.getCause());
        }
    }


    void notifyLoadFailed(String errMessage) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_fail_to_load_ad");
    }

    @Override
    public boolean allowBackPress() {
        // Back press is allowed when no view exists yet or when the view reports that the video
        // may be closed.
        return creativeView==null || creativeView.canCloseVideo();
    }
}
