/*
 * Holds one Impression element's trimmed URL text. AdDefinition keeps one per Impression child.
 */
package com.syrodex.sdk.vast.elements;

import java.io.Serializable;

public class Impression implements Serializable {
	private final String impressionUrl;

	Impression(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}
}
