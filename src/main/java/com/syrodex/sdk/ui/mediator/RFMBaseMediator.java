/*
 * reportAdIssue broadcasts a start action, then posts the report on a new thread and broadcasts
 * success or failure under the same broadcast id. Receivers can therefore match each report's
 * start with its result. The nested RFMMediatorListener declares the callbacks for a mediator's
 * load, display, full-screen, browser, resize, gesture and video events.
 */
package com.syrodex.sdk.ui.mediator;

import android.content.Context;
import android.util.Pair;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;
import com.syrodex.sdk.BaseBroadcastReceiver;
import com.syrodex.sdk.RFMAdRequest;
import com.syrodex.sdk.RFMIssueUploadProgressBroadcastReceiver;
import com.syrodex.util.RFMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands between a shown ad and its publisher: a report of a bad ad is posted to the ad server as
 * POST {server}/adissue/{app id}, and the upload's start and result are broadcast under the
 * report's id.
 */
public class RFMBaseMediator implements RFMAdForensicsTouchGesture {
	private final Context context;
	private final RFMAdRequest request;
	private final String requestUrl;
	private final long issueBroadcastId;

	public RFMBaseMediator(Context context, RFMAdRequest request, String requestUrl, long issueBroadcastId) {
		// Only the application context is kept, because the worker thread uses it for its
		// broadcast after reportAdIssue has returned.
		this.context = context.getApplicationContext();
		this.request = request;
		this.requestUrl = requestUrl;
		this.issueBroadcastId = issueBroadcastId;
	}

	@Override
	public void reportAdIssue() {
		// The start is sent on the caller's thread before the worker thread starts, so it always
		// goes out before that report's result.
		BaseBroadcastReceiver.broadcastAction(context, issueBroadcastId, RFMIssueUploadProgressBroadcastReceiver.ON_AD_ISSUE_UPLOAD_STARTED);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Pair> report = new ArrayList<Pair>();
				report.add(new Pair<String, String>("requrl", requestUrl));
				RFMUrlConnection connection = new RFMUrlConnection(null);
				// Starts as success. Any exception, including the IOException for a status of 400
				// or more, switches it to failure. The response body is discarded.
				String result = RFMIssueUploadProgressBroadcastReceiver.ON_AD_ISSUE_UPLOAD_SUCCESS;
				try {
					connection.getHttpResponseForURL(request.getRFMServer() + "/adissue/" + request.getRFMAppId(),
							RFMNetworkConnector.HTTPMETHOD.POST, report, null);
				} catch (Exception e) {
					RFMLog.e("RFMBaseMediator", "adissue", "Failed to report the ad: " + e);
					result = RFMIssueUploadProgressBroadcastReceiver.ON_AD_ISSUE_UPLOAD_FAILURE;
				} finally {
					// Disconnects whether the post succeeded or failed.
					connection.close();
				}
				// Each report ends with exactly one result broadcast, sent after the connection
				// has been closed.
				BaseBroadcastReceiver.broadcastAction(context, issueBroadcastId, result);
			}
		}).start();
	}

	/**
	 * What the mediator's broadcasts tell (RFMBroadcastReceiver turns them into these calls).
	 */
	public interface RFMMediatorListener {
		void OnMediatorDidFailToLoadAd(String errorMessage, boolean isFatal);

		void OnMediatorDidFinishLoadingAd(String mediationType);

		void OnMediatorDidDisplayedAd(String mediationType);

		void OnMediatorDidFailedToDisplayAd(String errorMessage, boolean isFatal);

		void OnMediatorWillPresentFullScreenAd(boolean isModal);

		void OnMediatorDidPresentFullScreenAd(boolean isModal);

		void OnMediatorWillDismissFullScreenAd(boolean isModal);

		void OnMediatorDidDismissFullScreenAd(boolean isModal);

		void OnMediatorWillDismissInterstitialAd();

		void OnMediatorDidDismissInterstitialAd();

		void OnBrowserDismissed();

		void OnBrowserDisplay();

		void OnMediatorDidResized(int width, int height);

		void OnMediatorResizedAdDismissed();

		void OnMediatorResizedAdFailed(String errorMessage);

		void OnMediatorResponseMessage(String message);

		void onAdTouched();

		void onGestureDetected();

		void onAutoRedirectBlocked(String url);

		void onVideoAdStarted();

		void onVideoAdComplete();
	}
}
