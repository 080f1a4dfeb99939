package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What a wrapper and an inline ad both hold: impressions and creatives. */
public abstract class AdDefinition implements Serializable {
	private final List<Impression> impressions = new ArrayList<Impression>();
	private final Creatives creatives;

	AdDefinition(Element element) {
		for (Element impression : Xml.children(element, "Impression")) {
			impressions.add(new Impression(Xml.text(impression)));
		}
		Element c = Xml.child(element, "Creatives");
		creatives = c == null ? null : new Creatives(c);
	}

	public List<Impression> getImpressions() {
		return impressions;
	}

	public Creatives getCreatives() {
		return creatives;
	}

	/** The linear creative's video clicks, or null when it has none. */
	public VideoClicks getLinearCreativeVideoClicks() {
		Linear linear = linear();
		return linear == null ? null : linear.getVideoClicks();
	}

	/** The linear creative's tracking events, or null when it has none. */
	public TrackingEvents getLinearCreativeTrackingEvents() {
		Linear linear = linear();
		return linear == null ? null : linear.getTrackingEvents();
	}

	private Linear linear() {
		Creative creative = creatives == null ? null : creatives.getLinearCreative();
		return creative == null ? null : creative.getLinear();
	}
}
