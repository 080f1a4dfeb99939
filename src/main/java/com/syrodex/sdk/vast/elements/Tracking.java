/*
 * Holds one Tracking element's trimmed URL, stored by TrackingEvents under its event name.
 */
package com.syrodex.sdk.vast.elements;

import java.io.Serializable;

public class Tracking implements Serializable {
	private final String trackingUrl;

	Tracking(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}
}
