package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

/** An ad: either a wrapper that points to another document, or an inline ad. */
public class Ad implements Serializable {
	private final Wrapper wrapper;
	private final InLine inLine;

	Ad(Element element) {
		Element w = Xml.child(element, "Wrapper");
		Element i = Xml.child(element, "InLine");
		wrapper = w == null ? null : new Wrapper(w);
		inLine = i == null ? null : new InLine(i);
	}

	public boolean isWrapper() {
		return wrapper != null;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	public InLine getInLine() {
		return inLine;
	}
}
