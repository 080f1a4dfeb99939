package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A VAST 2.0 document. Malformed XML is an IllegalArgumentException.
 */
public class VAST implements Serializable {
	private final Ad ad;

	public VAST(String xml) {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Malformed VAST XML: " + e.getMessage(), e);
		}
		org.w3c.dom.Element element = Xml.child(document.getDocumentElement(), "Ad");
		ad = element == null ? null : new Ad(element);
	}

	/** The document's ad, or null when it has none. */
	public Ad getAd() {
		return ad;
	}
}
