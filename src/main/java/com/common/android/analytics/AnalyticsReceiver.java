/*
 * Takes analytics broadcasts and sends their events to the server on background threads. A
 * broadcast with the cache flag resends the on-disk cache, but only while a network is available.
 * Any other broadcast adds its serialized "data" event to a list shared with AnalyticsThread and
 * starts that worker. The worker empties the list under the receiver's own lock, writes one line
 * per event and sends them through AnalyticsUtils.sendDataByGet. It caches only the lines that
 * failed, or the whole batch when offline.
 */
package com.common.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * This receiver is responsible to handle the detail info.
 */

public class AnalyticsReceiver extends BroadcastReceiver {

	public static final String STR_ANALYTICSRECEIVER = "com.common.analytics.receiver";
	public static final String STR_ANALYTICSSHAR = "AnalyticsShar";
	public static final String STR_ANALYTICS_TIMEOFFSET = "Analytics_timeOffset";
	public static final String STR_GAID_FINISHED = "getGaidFinished";
	public static final String STR_ISCACHE = "isCache";
	public static final String STR_SENDDATA = "sendData";

	private Context context;
	private List<AnalyticsBean> events;

	private long timeOffset = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		boolean isCache = intent.getBooleanExtra(STR_ISCACHE, false);
		intent.getBooleanExtra(STR_SENDDATA, false);

		if (isCache) {
			if (AnalyticsUtils.checkNetwork(context)) {
				new Thread(new CacheThread()).start();
			}
		} else {
			AnalyticsBean data = (AnalyticsBean) intent
					.getSerializableExtra("data");
			// The same lock guards the list in AnalyticsThread, so an event added here is either
			// in the batch being drained or left for the next worker, never lost in between.
			synchronized (AnalyticsReceiver.this) {
				if (events == null) {
					events = new ArrayList<AnalyticsBean>();
				}

				if (data != null) {
					events.add(data);
				}
				if (!events.isEmpty()) {
					sendAnalyticsData();
				}
			}
		}
	}

	public void sendAnalyticsData() {
		new Thread(new AnalyticsThread()).start();
	}

	class CacheThread implements Runnable {

		@Override
		public void run() {
			AnalyticsUtils.sendAndClearAnalytics(context,
					AnalyticsUtils.getAnalyticsUrl(context));
		}
	}

	class AnalyticsThread implements Runnable {

		@Override
		public void run() {
			String url = AnalyticsUtils.getAnalyticsUrl(context);

			StringBuffer sb = new StringBuffer();
			synchronized (AnalyticsReceiver.this) {
				if (events != null && !events.isEmpty()) {
					for (AnalyticsBean e : events) {
						// A timeOffset of -1 means no offset is known, so the server time is
						// written as 0. Otherwise it is the current time minus the offset.
						if (timeOffset != -1) {
							e.setServerTime(System.currentTimeMillis()
									- timeOffset);
						} else {
							e.setServerTime(0);
						}
						sb.append(e.toString());
						sb.append(System.getProperties().getProperty(
								"line.separator"));
					}

					events.clear();
					// Nulling the list makes the next onReceive allocate a fresh one.
					events = null;
				}
			}

			if (AnalyticsUtils.checkNetwork(context)) {
				StringBuffer result = AnalyticsUtils.sendDataByGet(url,
						sb.toString());
				// A non-null result holds only the lines that did not get HTTP 200, so only those
				// are cached for a later resend.
				if (result != null) {
					AnalyticsUtils.cacheAnalytics(context, result.toString());
				}
			} else {
				AnalyticsUtils.cacheAnalytics(context, sb.toString());
			}
		}
	}
}
