/*
 * Helpers that every VAST element class uses to find direct children by name and read trimmed text
 * or integer attributes.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/** Reading a VAST document's elements: direct children by name and trimmed texts. */
final class Xml {
	private Xml() {
	}

	static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				// Only direct children are matched. Deeper descendants are skipped, so every
				// element class must walk the tree level by level.
				if (node instanceof Element && name.equals(node.getNodeName())) {
					found.add((Element) node);
				}
			}
		}
		return found;
	}

	static Element child(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	static String text(Element element) {
		return element == null ? null : element.getTextContent().trim();
	}

	static int number(Element element, String attribute) {
		try {
			// Any value that does not parse gives 0. For example, "640 " gives 640, while "12.5"
			// or a missing attribute gives 0.
			return Integer.parseInt(element.getAttribute(attribute).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
