/*
 * Holds the first Linear child of a Creative element, or null when there is none.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

public class Creative implements Serializable {
	private final Linear linear;

	Creative(Element element) {
		Element l = Xml.child(element, "Linear");
		linear = l == null ? null : new Linear(l);
	}

	public Linear getLinear() {
		return linear;
	}
}
