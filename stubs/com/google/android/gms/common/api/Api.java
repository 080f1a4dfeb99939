/*
 * Stand-in for Play services App Indexing (not served): it logs what it would report.
 */
package com.google.android.gms.common.api;

public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
