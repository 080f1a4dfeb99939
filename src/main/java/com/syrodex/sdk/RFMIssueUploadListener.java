/*
 * Declares callbacks for the start, success and failure of an issue upload.
 */
package com.syrodex.sdk;

public interface RFMIssueUploadListener {
	public void onIssueUploadStarted();

	public void onIssueUploadSuccess();

	public void onIssueUploadFailed();
}
