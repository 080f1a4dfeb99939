/*
 * Collects each direct MediaFile child in document order. The list is empty, not null, when there
 * are no MediaFile children.
 */
package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaFiles implements Serializable {
	private final List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

	MediaFiles(Element element) {
		for (Element file : Xml.children(element, "MediaFile")) {
			mediaFiles.add(new MediaFile(file));
		}
	}

	public List<MediaFile> getMediaFileList() {
		return mediaFiles;
	}
}
