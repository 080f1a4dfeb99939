package com.zentalia.common;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications for the game: an alarm that posts the notification (AlarmReceiver) when it
 * fires, once or repeating, and its cancellation by the same id.
 */
public class Cocos2dxAlarmManager {
	private static final String TAG = "Cocos2dxAlarmManager";

	/**
	 * json is what Helper.addNoticfy builds: ticker, title, text, id, packageName, triggerOffset,
	 * and tag "once" or intervalAtMillis. triggerOffset is in seconds (the game's delay before the
	 * first notice); intervalAtMillis is in milliseconds.
	 */
	public static void alarmNotify(Context context, String json) {
		try {
			JSONObject notice = new JSONObject(json);
			long triggerAt = System.currentTimeMillis() + notice.getLong("triggerOffset") * 1000L;
			PendingIntent alarm = alarmIntent(context, notice.getInt("id"), json);
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if ("once".equals(notice.optString("tag"))) {
				alarms.set(AlarmManager.RTC_WAKEUP, triggerAt, alarm);
			} else {
				alarms.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, notice.getLong("intervalAtMillis"), alarm);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad notice " + json + ": " + e);
		}
	}

	public static void cancelNotify(Context context, int id) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(alarmIntent(context, id, null));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	private static PendingIntent alarmIntent(Context context, int id, String json) {
		Intent intent = new Intent(context, AlarmReceiver.class).putExtra("json", json);
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
