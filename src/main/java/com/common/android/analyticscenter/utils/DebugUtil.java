/*
 * Writes a readable trace of analytics calls to the log under one tag and, in debug mode, shows it
 * as a toast; no SDK receives anything here. Each method logs one generic line, then walks the SDK
 * ids and logs the line each matching SDK would get. Ids match AnalyticsCenter constants plus a
 * literal 8 handled as Quantcast; the default case skips other ids.
 */
package com.common.android.analyticscenter.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.AnalyticsCenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DebugUtil {

	public static final String SDK_NATIVE_NANLYTICS = "NativeAnalytics";
	public static final String SDK_FLURRY = "Flurry";
	public static final String SDK_GA = "GoogleAnalytics";
	public static final String SDK_COMSCORE = "ComScore";
	public static final String SDK_QUANTCAST = "Quantcast";
	public static final String SDK_FIREBASE = "Firebase";

	public static final String CATEGORY_USER = "UserEvent";

	public static final String SEND_SCREEN_EVENT = "SendScreenEvent";
	public static final String SEND_EVENT = "SendEvent";
	
	/**
	 * Field prefixes for category, action, label, map and value in traced lines, e.g. c:UserEvent.
	 */
	public static final String C = "c:";
	public static final String A = "a:";
	public static final String L = "l:";
	public static final String M = "m:";
	public static final String V = "v:";
	
	private static final String TAG = "AnalysticsDebug";

	/**
	 * Example: category null, action "tap", label "btn", value 3 logs
	 * SendEvent(c:UserEvent,a:tap,l:btn). The native line is
	 * NativeAnalytics:SendEvent(c:UserEvent,a:tap,l:btn,v:3), and Flurry gets c:UserEvent_tap with
	 * a map of label and value.
	 */
	public static void logEvent(Context mContext, List<Integer> sdks, boolean isDebug, String category, String action, String label, long value) {
		if (sdks == null || sdks.isEmpty()) {
			return;
		}
		if (category == null || category.length() < 1) {
			category = CATEGORY_USER;
		}
		// An empty action is already "", so in effect only null is replaced here; the same holds
		// for label below.
		if (action == null || action.length() < 1) {
			action = "";
		}
		if (label == null) {
			label = "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(SEND_EVENT).append("(").append(C + category + ",").append(A + action + ",").append(L + label).append(")");
		String event = sb.toString();
		Log.d(TAG, event);
		if(isDebug){
			showToast(mContext, event);
		}
		for (Integer sdk : sdks) {
			switch (sdk) {
			case AnalyticsCenter.SDK_NATIVE:
				// The app/retention event gets no native line; continue moves on to the next id.
				if ("app".equals(category) && "retention".equals(action)) {
					continue;
				}
				sb = new StringBuffer();
				sb.append(SDK_NATIVE_NANLYTICS).append(":").append(SEND_EVENT).append("(").append(C + category + ",").append(A + action + ",").append(L + label + ",").append(V + value + ")");
				Log.d(TAG, sb.toString());
				break;
			case AnalyticsCenter.SDK_FLURRY:
				sb = new StringBuffer();
				sb.append(SDK_FLURRY).append(":").append(SEND_EVENT).append("(").append(C).append(category + "_" + action);
				// 自定义事件参数
				if (label != null && label.length() > 0) {
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("label", label);
					// A negative value is left out of the map, so it never appears in the Flurry
					// line.
					if(value>=0)
						dataMap.put("value", value+"");
					sb.append(", " + dataMap.toString() + ")");
				} else {
					sb.append(")");
				}
				Log.d(TAG, sb.toString());
				break;
			case AnalyticsCenter.SDK_GA:
				// Only session pause, end and resume produce a GA line; every other event reaches
				// break with nothing logged.
				if ("session".equals(category) && ("pause".equals(action) || "end".equals(action) || "resume".equals(action))) {
					sb = new StringBuffer();
					sb.append(SDK_GA).append(":").append(SEND_EVENT).append("(").append(C + category + ",").append(A + action + ",").append(L + label);
					if(value>=0)
						sb.append(","+V+value+")");
					else
						sb.append(")");
					Log.d(TAG, sb.toString());
				}
				break;
			// Traced only when action and label are both non-empty, joining category and action
			// with an underscore, e.g. c:level_start.
			case 8: // Quantcast
				if (action != null && action.length() > 0 && label != null && label.length() > 0) {
					sb = new StringBuffer();
					String temp = category + "_" + action;
					sb.append(SDK_QUANTCAST).append(":").append(SEND_EVENT).append("(").append(C + temp + ",").append(L + label + ")");
					Log.d(TAG, sb.toString());
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * The generic line always uses UserEvent and the map's toString. The category argument appears
	 * only in per-SDK lines, and GA has no case here.
	 */
	public static void logEvent(Context mContext, List<Integer> sdks, boolean isDebug, String category, Map<String, String> values) {
		if (sdks == null || sdks.isEmpty()) {
			return;
		}
		if (values == null || values.isEmpty()) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(SEND_EVENT).append("(").append(C + CATEGORY_USER + ",").append(M + values.toString() + ")");
		String event = sb.toString();
		Log.d(TAG, event);
		if(isDebug){
			showToast(mContext, event);
		}
		Iterator<Map.Entry<String, String>> itr = values.entrySet().iterator();
		// Flattens the map into key:value pairs, each ended by a bar, in iteration order; lvl=3
		// then mode=hard gives lvl:3|mode:hard|.
		StringBuilder label = new StringBuilder();
		while (itr.hasNext()) {
			Map.Entry<String, String> e = itr.next();
			String k = e.getKey();
			String v = e.getValue();
			label.append(k).append(":").append(v).append("|");
		}
		for (Integer sdk : sdks) {
			switch (sdk) {
			case AnalyticsCenter.SDK_NATIVE:
				sb = new StringBuffer();
				sb.append(SDK_NATIVE_NANLYTICS).append(":").append(SEND_EVENT).append("(").append(CATEGORY_USER + ",").append(category + ",").append(label.toString() + ")");
				Log.d(TAG, sb.toString());
				break;
			case AnalyticsCenter.SDK_FLURRY:
				sb = new StringBuffer();
				sb.append(SDK_FLURRY).append(":").append(SEND_EVENT).append("(").append(CATEGORY_USER + ",").append(category + ",").append(values.toString() + ")");
				Log.d(TAG, sb.toString());
				break;
			case 8: // Quantcast
				sb = new StringBuffer();
				sb.append(SDK_QUANTCAST).append(":").append(SEND_EVENT).append("(").append(category + ",").append(label.toString() + ")");
				Log.d(TAG, sb.toString());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * screenName is not checked, so a null name is appended as the text null.
	 */
	public static void logScreenEvent(Context mContext, List<Integer> sdks, boolean isDebug, String screenName) {
		if (sdks == null || sdks.isEmpty()) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(SEND_SCREEN_EVENT).append(":").append(screenName);
		Log.d(TAG, sb.toString());
		if(isDebug){
			showToast(mContext, sb.toString());
		}
		for (Integer sdk : sdks) {
			switch (sdk) {
			case AnalyticsCenter.SDK_NATIVE:
				sb = new StringBuffer();
				sb.append(SDK_NATIVE_NANLYTICS).append(":").append(SEND_SCREEN_EVENT).append("(").append(screenName + ")");
				Log.d(TAG, sb.toString());
				break;
			case AnalyticsCenter.SDK_FLURRY:
				sb = new StringBuffer();
				sb.append(SDK_FLURRY).append(":").append(SEND_SCREEN_EVENT).append("(").append(screenName + ")");
				Log.d(TAG, sb.toString());
				break;
			case AnalyticsCenter.SDK_GA:
				sb = new StringBuffer();
				sb.append(SDK_GA).append(":").append(SEND_SCREEN_EVENT).append("(").append(screenName + ")");
				Log.d(TAG, sb.toString());
				break;
			case 8: // Quantcast
				sb = new StringBuffer();
				sb.append(SDK_QUANTCAST).append(":").append(SEND_SCREEN_EVENT).append("(").append(screenName + ")");
				Log.d(TAG, sb.toString());
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Builds one multi-line summary with the value AdsTools.getMetaData returns for each SDK's
	 * meta-data key. It then logs the summary once and toasts it in debug mode. The native SDK has
	 * no key, so only its name is listed.
	 */
	public static void checkSdkInitInfo(Context mContext, List<Integer> sdks, boolean isDebug) {
		if (sdks == null || sdks.isEmpty() || mContext == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (Integer sdk : sdks) {
			switch (sdk) {
			case AnalyticsCenter.SDK_NATIVE:
				sb.append(SDK_NATIVE_NANLYTICS).append("\n");
				break;
			case AnalyticsCenter.SDK_FLURRY:
				sb.append(SDK_FLURRY).append(":").append(AdsTools.getMetaData(mContext, "Analytics Platform1")).append("\n");
				break;
			case AnalyticsCenter.SDK_GA:
				sb.append(SDK_GA).append(":").append(AdsTools.getMetaData(mContext, "Analytics Platform2")).append("\n");
				break;
			case 8: // Quantcast
				sb.append(SDK_QUANTCAST).append(":").append(AdsTools.getMetaData(mContext, "Analytics Platform4")).append("\n");
				break;
			default:
				break;
			}
		}
		Log.d(TAG, sb.toString());
		if(isDebug){
			showToast(mContext, sb.toString());
		}
	}
	
	/**
	 * Returns without a toast unless the context is an Activity; runOnUiThread puts the toast on
	 * that Activity's UI thread whichever thread calls this.
	 */
	public static void showToast(final Context context,final String msg){
		if(context==null || !(context instanceof Activity))
			return;
		
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
