/*
 * Stand-in for Play services App Indexing (not served): it logs what it would report.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
	private final List<Api> apis;
	private boolean connected;

	private GoogleApiClient(List<Api> apis) {
		this.apis = apis;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Connects at once and synchronously, where the library connects asynchronously and reports
	 * through callbacks.
	 */
	public void connect() {
		connected = true;
		Log.i("GoogleApiClient", "connect(" + apis + ")");
	}

	public void disconnect() {
		connected = false;
		Log.i("GoogleApiClient", "disconnect(" + apis + ")");
	}

	public static final class Builder {
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(apis);
		}
	}
}
