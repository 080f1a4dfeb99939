/*
 * Routes the three issue-upload broadcasts to an RFMIssueUploadListener, dropping any intent whose
 * broadcast id differs from the one this receiver was created with.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class RFMIssueUploadProgressBroadcastReceiver extends BaseBroadcastReceiver {
	public static final String ON_AD_ISSUE_UPLOAD_STARTED = "on_ad_issue_upload_started";
	public static final String ON_AD_ISSUE_UPLOAD_SUCCESS = "on_ad_issue_upload_success";
	public static final String ON_AD_ISSUE_UPLOAD_FAILURE = "on_ad_issue_upload_failure";
	private final RFMIssueUploadListener uploadListener;
	/**
	 * Shared across instances and built once on first use, like the mediator receiver's filter.
	 */
	private static IntentFilter intentFilter;

	public RFMIssueUploadProgressBroadcastReceiver(RFMIssueUploadListener listener, long broadcastIdentifier) {
		super(broadcastIdentifier);
		uploadListener = listener;
		// Builds the shared filter now; the returned value is discarded.
		getIntentFilter();
	}

	@Override
	public IntentFilter getIntentFilter() {

		if (intentFilter == null) {

			intentFilter = new IntentFilter();
			intentFilter.addAction(ON_AD_ISSUE_UPLOAD_STARTED);
			intentFilter.addAction(ON_AD_ISSUE_UPLOAD_SUCCESS);
			intentFilter.addAction(ON_AD_ISSUE_UPLOAD_FAILURE);

		}
		return intentFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null listener or another receiver's id makes onReceive a no-op; actions outside the
		// three constants are ignored as well.
		if (uploadListener != null && isOwnBroadcast(intent)) {
			String action = intent.getAction();

			if (ON_AD_ISSUE_UPLOAD_STARTED.equals(action)) {
				uploadListener.onIssueUploadStarted();
			} else if (ON_AD_ISSUE_UPLOAD_SUCCESS.equals(action)) {
				uploadListener.onIssueUploadSuccess();
			} else if (ON_AD_ISSUE_UPLOAD_FAILURE.equals(action)) {
				uploadListener.onIssueUploadFailed();
			}
		}
	}
}
