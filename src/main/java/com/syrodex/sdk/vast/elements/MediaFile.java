package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

/** One video file: delivery, MIME type, size in pixels and bitrate in kbit/s. */
public class MediaFile implements Serializable {
	private final String delivery;
	private final String type;
	private final int width;
	private final int height;
	private final int bitrate;
	private final String videoUrl;

	MediaFile(Element element) {
		delivery = element.hasAttribute("delivery") ? element.getAttribute("delivery").trim() : null;
		type = element.getAttribute("type").trim();
		width = Xml.number(element, "width");
		height = Xml.number(element, "height");
		bitrate = Xml.number(element, "bitrate");
		videoUrl = Xml.text(element);
	}

	/** Null when the file has no delivery attribute. */
	public String getDelivery() {
		return delivery;
	}

	public String getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** 0 when the file has no bitrate. */
	public int getBitrateAsInt() {
		return bitrate;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
