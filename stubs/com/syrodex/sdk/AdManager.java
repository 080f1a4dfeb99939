/*
 * Stand-in for the bundled ad SDK's ad manager, whose ad service is not rebuilt here: it keeps
 * the state and mediator of each shown ad under its key, and fetches the fast lane's answer from
 * the ad server (GET {server}/fastlane/{app id}, a JSON object) as a map.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;
import com.syrodex.sdk.ui.mediator.RFMBaseMediator;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdManager {
	private static AdManager instance;
	private final Map<Integer, AdState.AdStateRO> states = new HashMap<Integer, AdState.AdStateRO>();
	private final Map<Integer, RFMBaseMediator> mediators = new HashMap<Integer, RFMBaseMediator>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	void register(int adKey, AdState.AdStateRO state, RFMBaseMediator mediator) {
		states.put(adKey, state);
		mediators.put(adKey, mediator);
	}

	public AdState.AdStateRO getAdState(int adKey) {
		return states.get(adKey);
	}

	public RFMBaseMediator getMediator(int adKey) {
		return mediators.get(adKey);
	}

	public void preFetchAd(Context context, final RFMAdRequest request, final RFMFastLane.RFMFastLaneAdListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RFMUrlConnection connection = new RFMUrlConnection(null);
				try {
					JSONObject answer = new JSONObject(connection.getHttpResponseForURL(
							request.getRFMServer() + "/fastlane/" + request.getRFMAppId(), RFMNetworkConnector.HTTPMETHOD.GET, null, null));
					final Map<String, String> data = new HashMap<String, String>();
					for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
						String key = keys.next();
						data.put(key, answer.getString(key));
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdReceived(data);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdFailed("Fast lane prefetch failed: " + e.getMessage());
						}
					});
				} finally {
					connection.close();
				}
			}
		}).start();
	}
}
