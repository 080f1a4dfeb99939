/*
 * Reads a VideoClicks element: the first ClickThrough child's text and each ClickTracking child's
 * URL, in document order.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoClicks implements Serializable {
	private final String clickThroughUrl;
	private final List<ClickTracking> clickTrackings = new ArrayList<ClickTracking>();

	VideoClicks(Element element) {
		// Xml.text returns null for a null element, so a missing ClickThrough leaves the URL null
		// instead of throwing.
		clickThroughUrl = Xml.text(Xml.child(element, "ClickThrough"));
		for (Element tracking : Xml.children(element, "ClickTracking")) {
			clickTrackings.add(new ClickTracking(Xml.text(tracking)));
		}
	}

	/** Null when there is no click-through. */
	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public List<ClickTracking> getClickTrackingList() {
		return clickTrackings;
	}
}
