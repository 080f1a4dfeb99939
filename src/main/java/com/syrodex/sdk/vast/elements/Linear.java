/*
 * Reads a Linear element's media files, video clicks and tracking events. Each field is null when
 * its child is absent, so callers must check for null.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;

/** A linear (video) creative; a wrapper's has no media files. */
public class Linear implements Serializable {
	private final MediaFiles mediaFiles;
	private final VideoClicks videoClicks;
	private final TrackingEvents trackingEvents;

	Linear(Element element) {
		Element m = Xml.child(element, "MediaFiles");
		Element v = Xml.child(element, "VideoClicks");
		Element t = Xml.child(element, "TrackingEvents");
		// Only the first child of each name is read, because Xml.child returns the earliest match.
		// A second MediaFiles element, for example, is ignored.
		mediaFiles = m == null ? null : new MediaFiles(m);
		videoClicks = v == null ? null : new VideoClicks(v);
		trackingEvents = t == null ? null : new TrackingEvents(t);
	}

	public MediaFiles getMediaFiles() {
		return mediaFiles;
	}

	public VideoClicks getVideoClicks() {
		return videoClicks;
	}

	public TrackingEvents getTrackingEvents() {
		return trackingEvents;
	}
}
