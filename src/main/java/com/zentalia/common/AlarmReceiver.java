/*
 * Turns the JSON notice that Cocos2dxAlarmManager put into the alarm's broadcast into a posted
 * notification. The notice's id is used both as the PendingIntent request code and as the
 * notification id, so a later notice with the same id replaces the one shown, and cancelNotify can
 * remove it by that id.
 */
package com.zentalia.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zentalia.game.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the notification of a Cocos2dxAlarmManager alarm; tapping it opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Channel id for notices from Android O on; it is created again on every alarm, which keeps an
	 * existing channel rather than adding a second one.
	 */
	private static final String CHANNEL = "game_notices";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject notice = new JSONObject(intent.getStringExtra("json"));
			int id = notice.getInt("id");
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// From Android O a notification must name a channel, so the channel exists before the
			// builder that refers to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL);
			} else {
				builder = new Notification.Builder(context);
			}
			// Tapping the notification starts the launcher activity of the package named in the
			// notice.
			Intent open = context.getPackageManager().getLaunchIntentForPackage(notice.getString("packageName"));
			builder.setSmallIcon(R.drawable.notification_icon)
					.setTicker(notice.optString("ticker"))
					.setContentTitle(notice.optString("title"))
					.setContentText(notice.optString("text"))
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			manager.notify(id, builder.build());
		} catch (JSONException e) {
			// A notice without id or packageName ends here, and nothing is posted.
			Log.e("AlarmReceiver", "bad notice: " + e);
		}
	}
}
