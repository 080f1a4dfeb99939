package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/** A wrapper ad: trackers of its own, and the address of the next VAST document. */
public class Wrapper extends AdDefinition {
	private final String vastAdTagUri;

	Wrapper(Element element) {
		super(element);
		vastAdTagUri = Xml.text(Xml.child(element, "VASTAdTagURI"));
	}

	public String getVASTAdTagUri() {
		return vastAdTagUri;
	}
}
