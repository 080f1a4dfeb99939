/*
 * Hosts an MRAID creative inside an activity. The constructor reads the ad's HTML, request URL,
 * size and two broadcast ids from the launching intent's extras. createAdView builds an
 * MRDCreativeView with this object as its listener, load hands it the stored content, and show
 * makes it visible. Each creative callback becomes a named broadcast action on broadcastId, so the
 * owner of that id learns of loads, resizes, full-screen changes and touches. createAdView must
 * run before load and show, which use creativeView without a null check.
 */
package com.syrodex.sdk.ui.mediator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.syrodex.sdk.AdState;
import com.syrodex.sdk.BaseBroadcastReceiver;
import com.syrodex.sdk.RFMIssueUploadListener;
import com.syrodex.sdk.RFMIssueUploadProgressBroadcastReceiver;
import com.syrodex.sdk.adissue.AdIssueReportProgressDialog;
import com.syrodex.util.RFMLog;

/**
 * MraidImplementation
 */
public class MraidImplementation implements AdImplementation, MRDCreativeView.MRDCreativeViewListener {

    // Ad variables
    private String adHtml;
    private String requestUrl;
    private int adWidth;
    private int adHeight;
    private RFMAdForensicsTouchGesture touchGesture;


    private Context context;
    /**
     * Every broadcastAction call targets this id; it stays -1 when the extra is absent.
     */
    private long broadcastId = -1;
    /**
     * Identifies the issue-upload progress broadcasts the receiver listens for; -1 when absent.
     */
    private long issueBroadcastId = -1;
    private MRDCreativeView creativeView;
    /**
     * Decides which broadcast onAdLoaded sends and is passed on to the creative view.
     */
    private boolean fullScreen = false;
    private AdState.AdStateRO adState;
    private AdIssueReportProgressDialog issueReportDialog;
    private RFMIssueUploadProgressBroadcastReceiver issueUploadReceiver;


    /**
     * Several callbacks cast the context to Activity, so it must be the hosting activity.
     */
    public MraidImplementation(@NonNull Context ctx, @NonNull AdState.AdStateRO adState, @NonNull RFMAdForensicsTouchGesture touchGesture, boolean fullScreen, @NonNull Bundle intentExtras) {
        this.context = ctx;
        this.adState = adState;
        this.touchGesture = touchGesture;
        this.fullScreen = fullScreen;
        readIntentExtras(intentExtras);
    }

    @Override
    public View createAdView() {
        createCreativeView();
        return creativeView;
    }

    @Override
    public void load() {
        // adHtml and requestUrl are null here if the intent lacked those extras, because
        // Bundle.getString returns null for a missing key.
        creativeView.loadAdContent(adHtml, requestUrl, adWidth, adHeight);
    }

    @Override
    public void show() {
        creativeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        // The view is reset before its reference is dropped. The upload receiver exists only after
        // a gesture registered it, so it is unregistered only in that case.
        resetCreativeView();
        creativeView = null;
        if (issueUploadReceiver != null) {
            issueUploadReceiver.unregister(issueUploadReceiver);
            issueUploadReceiver = null;
        }
    }


    private void createCreativeView() {
        // Passing this as the listener is what routes the view's events to the callbacks in this
        // class.
        creativeView = new MRDCreativeView(context, null, this, adState, touchGesture, fullScreen);
    }

    private void resetCreativeView() {
        if (creativeView != null) {
            creativeView.resetAdView();
        }
    }

    /**
     * Missing ids fall back to -1 and a missing size to 320 by 480; missing strings come back
     * null.
     */
    private void readIntentExtras(@NonNull final Bundle extras) {
        broadcastId = extras.getLong("broadcastid", -1);
        issueBroadcastId = extras.getLong("adissuebroadcastid", -1);
        adHtml = extras.getString("html");
        requestUrl = extras.getString("requrl");
        adWidth = extras.getInt("width", 320);
        adHeight = extras.getInt("height", 480);
    }

    private void registerIssueUploadReceiver() {
        if (issueUploadReceiver != null) {
            issueUploadReceiver.unregister(issueUploadReceiver);
        }

        // Each callback skips dialog work once the activity is finishing, since a dialog shown or
        // updated then would belong to a closing window.
        RFMIssueUploadListener issueUploadListener = new RFMIssueUploadListener() {
            @Override
            public void onIssueUploadStarted() {
                if (!((Activity) context).isFinishing()) {
                    issueReportDialog = new AdIssueReportProgressDialog(context, AdIssueReportProgressDialog.PROGRESS_TYPE);
                    issueReportDialog.setTitleText("Reporting Creative");
                    issueReportDialog.show();

                }
            }

            @Override
            public void onIssueUploadSuccess() {
                if (!((Activity) context).isFinishing()) {
                    // After the upload ends, the dialog becomes dismissible by back press or by a
                    // touch outside it.
                    issueReportDialog.setCancelable(true);
                    issueReportDialog.setCanceledOnTouchOutside(true);
                    issueReportDialog.setTitleText("Report Sent").changeAlertType(AdIssueReportProgressDialog.SUCCESS_TYPE);
                }

            }

            @Override
            public void onIssueUploadFailed() {
                if (!((Activity) context).isFinishing()) {
                    issueReportDialog.setCancelable(true);
                    issueReportDialog.setCanceledOnTouchOutside(true);
                    issueReportDialog.setTitleText("Report Failed").changeAlertType(AdIssueReportProgressDialog.ERROR_TYPE);
                }
            }
        };
        // The receiver is bound to issueBroadcastId, so it only hears progress for this ad's
        // report.
        issueUploadReceiver = new RFMIssueUploadProgressBroadcastReceiver(issueUploadListener, issueBroadcastId);
        issueUploadReceiver.register(issueUploadReceiver, context);
    }


    @Override
    public void onAdLoaded() {
        // A full-screen ad reports itself as displayed as soon as its content loads; any other ad
        // reports only that loading finished.
        if (fullScreen)
            BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_displayed_ad");
        else
            BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_finish_loading_ad");
    }

    public void onAdLoadFailed(String errMsg) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_fail_to_load_ad");
    }

    @Override
    public void onFullScreenAdWillDisplay(boolean animated) {
        //notify developer FS Ad will presented
    }

    @Override
    public void onFullScreenAdDisplayed(boolean animated) {
        //notify developer FS Ad is presented
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_present_full_screen_ad");
    }

    @Override
    public void onFullScreenAdWillDismiss(boolean asNavigation) {
        //notify developer FS Ad will dismiss
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_will_dismiss_full_screen_ad");
    }

    @Override
    public void onFullScreenAdDismissed(boolean asNavigation) {
        //notify developer FS Ad dismissed
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_dismiss_full_screen_ad");
    }

    @Override
    public void onInterstitialAdWillDismiss() {
    }

    @Override
    public void onInterstitialAdDismissed() {
        // The broadcast goes out before the activity finishes. If context is not an Activity, the
        // cast throws, and that exception is caught and printed only when verbose logging is on.
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_dismiss_interstitial_ad");
        try {
            ((Activity) context).finish();
        } catch (Exception e) {
            if (RFMLog.canLogVerbose()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBrowserIntentDismissed() {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_browser_dismissed");
    }

    @Override
    public void onBrowserIntentDisplay() {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_present_full_screen_ad");
    }

    @Override
    public void onAdResized(int width, int height) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_did_resized");
    }

    @Override
    public void onResizedAdDismissed() {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_resized_ad_dismissed");
    }

    @Override
    public void onAdResizeFailed(String errMsg) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_resized_ad_failed");
    }

    @Override
    public void storeImageToGalleryStatus(boolean status, String errMessage) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_mediator_response_message");
    }

    @Override
    public void onAdTouched() {
        //FS has been touched
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_ad_touched");
    }

    @Override
    public void onGestureDetected() {
        //A valid gesture was detected upload the report
        registerIssueUploadReceiver();//register only when report issue is uploading
        // Registering at this point means the progress receiver exists only once a report upload
        // has begun.
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_gesture_detected");
    }

    @Override
    public void onAutoRedirectBlocked(String url) {
        BaseBroadcastReceiver.broadcastAction(context, broadcastId, "on_auto_redirect_blocked");
    }


    @Override
    public boolean allowBackPress() {
        // An MRAID ad never blocks the back button.
        return true;
    }
}
