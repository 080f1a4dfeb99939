package com.syrodex.util;

import android.util.Pair;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;

import java.io.InputStream;
import java.util.List;

/**
 * Fetches one URL, such as a tracking pixel, with a GET; the handler, when there is one, hears the
 * response stream or the error.
 */
public class FetchURLTask implements Runnable {
	private final String url;
	private final List<Pair> params;
	private final TaskResponseHandler handler;

	public FetchURLTask(String url, List<Pair> params, TaskResponseHandler handler) {
		this.url = url;
		this.params = params;
		this.handler = handler;
	}

	@Override
	public void run() {
		RFMUrlConnection connection = new RFMUrlConnection(null);
		try {
			InputStream response = connection.getResponseAsStream(RFMUtils.decodeUrl(url), RFMNetworkConnector.HTTPMETHOD.GET, params, null);
			if (handler != null) {
				handler.onTaskCompleted(url, response, null);
			}
			response.close();
		} catch (Exception e) {
			RFMLog.e("FetchURLTask", "adTracking", "Failed to fetch " + url + ": " + e);
			if (handler != null) {
				handler.onTaskCompleted(url, null, e.toString());
			}
		} finally {
			connection.close();
		}
	}
}
