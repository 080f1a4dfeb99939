/*
 * Stand-in for Play services App Indexing (not served): it logs what it would report.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
	public static final Api API = new Api("AppIndex.API");
	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	public static final class AppIndexApi {
		/**
		 * Only logs and returns nothing; the library returns a pending result.
		 */
		public void start(GoogleApiClient client, Action action) {
			Log.i("AppIndex", "start(" + action + ")" + (client.isConnected() ? "" : " while not connected"));
		}

		public void end(GoogleApiClient client, Action action) {
			Log.i("AppIndex", "end(" + action + ")" + (client.isConnected() ? "" : " while not connected"));
		}
	}
}
