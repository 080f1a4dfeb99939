/*
 * Holds one ClickTracking element's trimmed URL text, which VideoClicks collects in document
 * order.
 */
package com.syrodex.sdk.vast.elements;

import java.io.Serializable;

public class ClickTracking implements Serializable {
	private final String clickTrackingUrl;

	ClickTracking(String clickTrackingUrl) {
		this.clickTrackingUrl = clickTrackingUrl;
	}

	public String getClickTrackingUrl() {
		return clickTrackingUrl;
	}
}
