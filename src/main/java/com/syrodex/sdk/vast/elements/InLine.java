package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

/** An inline ad: the creatives to play and their trackers. */
public class InLine extends AdDefinition {
	InLine(Element element) {
		super(element);
	}
}
