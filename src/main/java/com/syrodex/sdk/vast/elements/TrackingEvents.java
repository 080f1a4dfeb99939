package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A creative's tracking, one per event name (the first of a name counts). */
public class TrackingEvents implements Serializable {
	private final Map<String, Tracking> trackings = new HashMap<String, Tracking>();

	TrackingEvents(Element element) {
		for (Element tracking : Xml.children(element, "Tracking")) {
			String event = tracking.getAttribute("event").trim();
			if (!trackings.containsKey(event)) {
				trackings.put(event, new Tracking(Xml.text(tracking)));
			}
		}
	}

	/** The tracking of an event, such as "start" or "midpoint", or null. */
	public Tracking getTrackingMapByType(String event) {
		return trackings.get(event);
	}
}
