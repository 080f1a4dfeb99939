/*
 * Shared by the ad networks' stand-ins (Google Mobile Ads, Facebook Audience Network, Chartboost,
 * AdColony), which are not rebuilt here: the network check every load makes, the plain
 * placeholder that an ad shows, the main thread that callbacks arrive on, and the rewards that
 * the stand-ins' settings (rewards.properties) give for a zone or ad unit.
 */
package standin;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class StandInAds {
	/** How long a stand-in video plays before it counts as watched to its end. */
	public static final long VIDEO_MILLIS = 3000;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private StandInAds() {
	}

	public static boolean online(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void post(Runnable runnable) {
		MAIN.post(runnable);
	}

	public static void postDelayed(Runnable runnable, long millis) {
		MAIN.postDelayed(runnable, millis);
	}

	/** A solid block of the network's colour with the ad's label in readable white text. */
	public static TextView placeholder(Context context, int color, String label) {
		TextView view = new TextView(context);
		view.setBackgroundColor(color);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setText(label);
		return view;
	}

	/** The reward name and amount set for a zone or ad unit, or null when none is set. */
	public static String[] reward(String id) {
		Properties settings = new Properties();
		try (InputStream in = StandInAds.class.getResourceAsStream("rewards.properties")) {
			settings.load(in);
		} catch (IOException e) {
			return null;
		}
		String value = id == null ? null : settings.getProperty(id);
		return value == null ? null : value.split(",");
	}
}
