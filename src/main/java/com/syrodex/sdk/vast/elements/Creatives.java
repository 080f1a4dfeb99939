/*
 * Collects each direct Creative child in document order.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Creatives implements Serializable {
	private final List<Creative> creatives = new ArrayList<Creative>();

	Creatives(Element element) {
		for (Element creative : Xml.children(element, "Creative")) {
			creatives.add(new Creative(creative));
		}
	}

	/** The first creative with a linear part, or null. */
	public Creative getLinearCreative() {
		// Scans in document order, so when several creatives have a Linear part, the earliest one
		// wins. AdDefinition reads video clicks and tracking only from this one.
		for (Creative creative : creatives) {
			if (creative.getLinear() != null) {
				return creative;
			}
		}
		return null;
	}
}
