/*
 * Runs one news blast: it checks the stop flag and the network, fetches JSON from a url built from
 * the app's package, version, language and platform, parses it into a NewsBean and shows it. Every
 * error and either button sets the stop flag, so later blasts do nothing until continueNews clears
 * it. Errors reach the listener through error, which posts to the UI thread.
 */
package com.common.android.newsblast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.tools.AdsTools;
import com.common.android.analytics.AnalyticsUtils;
import com.common.android.system.SystemFunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the news from the news service (meta-data "NewsBlastService"), shows it in a dialog
 * whose button opens the news's link, and tells the listener what happened. The fetch runs on a
 * worker thread; the listener and the dialog run on the UI thread.
 */
public class NewsBlast {
	private static final String TAG = "NewsBlast";

	private final Activity mActivity;
	private final int mPlatformCode;
	private NewsBlastListener mListener;
	/** Set once the news was answered or closed; continueNews lets the blast run again. */
	private boolean mStopped;

	public NewsBlast(Activity activity, int platformCode) {
		mActivity = activity;
		mPlatformCode = platformCode;
	}

	public void registerListener(NewsBlastListener listener) {
		mListener = listener;
	}

	public void continueNews() {
		mStopped = false;
	}

	/**
	 * Fetches and shows the news, whether or not it was shown before.
	 */
	public void doNewsBlast_always() {
		// A stopped blast returns without telling the listener.
		if (mStopped) {
			return;
		}
		// The network check runs on the calling thread, before any request is made.
		if (!AnalyticsUtils.checkNetwork(mActivity)) {
			error(ErrorCode.networkError);
			return;
		}
		final String url = newsUrl();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer;
				try {
					answer = request(url);
				} catch (IOException e) {
					Log.w(TAG, "news request failed: " + e);
					error(ErrorCode.networkError);
					return;
				}
				final NewsBean news = parse(answer);
				if (news == null) {
					// An answer that is not JSON, or that has no message, is reported as
					// unknowError.
					error(ErrorCode.unknowError);
					return;
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						show(news);
					}
				});
			}
		}).start();
	}

	private String newsUrl() {
		String pkg = mActivity.getPackageName();
		// Stays empty if the package info can't be read.
		String version = "";
		try {
			version = mActivity.getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// For example, package a.b.puzzle, version 1.2, language en and platform 32 give the
		// service value followed by
		// /news/puzzle/en/?bundleID=a.b.puzzle&bundleVer=1.2&platform=32.
		return AdsTools.getMetaData(mActivity, SystemFunction.STR_NEWSBLAST_SERVICE) + "/news/"
				+ pkg.substring(pkg.lastIndexOf('.') + 1) + "/"
				+ mActivity.getResources().getConfiguration().locale.getLanguage()
				+ "/?bundleID=" + pkg + "&bundleVer=" + version + "&platform=" + mPlatformCode;
	}

	private static String request(String url) throws IOException {
		Log.d(TAG, "news url:" + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting is limited to 5 seconds; a non-200 answer throws, and the caller reports it
		// as a network error.
		conn.setConnectTimeout(5000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		StringBuilder answer = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		String line;
		// Joins the lines without their line breaks.
		while ((line = reader.readLine()) != null) {
			answer.append(line);
		}
		reader.close();
		return answer.toString();
	}

	/**
	 * Returns null when the answer holds no news.
	 */
	private static NewsBean parse(String answer) {
		try {
			JSONObject object = new JSONObject(answer);
			NewsBean news = new NewsBean();
			news.id = object.optInt("id");
			news.title = object.optString("title");
			// message is the only required field; the others default to 0 or an empty string.
			news.message = object.getString("message");
			news.url = object.optString("url");
			return news;
		} catch (JSONException e) {
			Log.w(TAG, "no news in the answer: " + e);
			return null;
		}
	}

	private void show(final NewsBean news) {
		// The dialog is not cancelable, so only its buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
				.setTitle(news.title)
				.setMessage(news.message)
				.setCancelable(false)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mStopped = true;
						if (mListener != null) {
							mListener.onClose();
						}
					}
				});
		// The OK button is added only when the news has a link.
		if (!TextUtils.isEmpty(news.url)) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Either button stops the blast until continueNews is called.
					mStopped = true;
					try {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.url)));
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, "no app opens " + news.url);
					}
					if (mListener != null) {
						mListener.onRedirectAndClose();
					}
				}
			});
		}
		builder.show();
		// onMessage comes after show, so the listener hears of the news once the dialog is up.
		if (mListener != null) {
			mListener.onMessage(news);
		}
	}

	private void error(final ErrorCode code) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is set on the UI thread, like the buttons' writes.
				mStopped = true;
				if (mListener != null) {
					mListener.onError(code);
				}
			}
		});
	}
}
