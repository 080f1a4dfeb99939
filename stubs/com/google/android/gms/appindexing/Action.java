/*
 * Stand-in for Play services App Indexing (not served): it logs what it would report.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
	private final String description;

	private Action(String description) {
		this.description = description;
	}

	public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
		return new Action(type + " \"" + title + "\" " + webUrl + " " + appUri);
	}

	@Override
	public String toString() {
		return description;
	}
}
