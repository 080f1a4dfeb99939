package com.syrodex.sdk.ui.mediator;

/**
 * Told when the user makes the gesture that reports a bad ad.
 */
public interface RFMAdForensicsTouchGesture {
	void reportAdIssue();
}
