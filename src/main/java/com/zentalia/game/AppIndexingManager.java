/*
 * Wraps one shared Google API client set up for the App Indexing API and reports view actions
 * through it. setup builds the client once, and connect, disconnect, startViewAction and
 * endViewAction all use that static client, so setup must run before any of them or the field is
 * still null. The start and end calls each build a schema.org ViewAction from a title, a web URL
 * and an app URI.
 */
package com.zentalia.game;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexingManager
{
	private static final String LOG_TAG = "Rios";

	private static AppIndexingManager mInstance;
	private static GoogleApiClient mGoogleApiClient;

	public static AppIndexingManager getInstance()
	{
		return mInstance;
	}

	public static void setup(Context context)
	{
		// Repeat calls keep the first instance and its client, so a later context has no effect.
		if(mInstance == null)
		{
			mInstance = new AppIndexingManager(context);
		}
	}

	private AppIndexingManager(Context context)
	{
		mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(AppIndex.API).build();
	}

	public static void connect()
	{
		mGoogleApiClient.connect();
		Log.i(LOG_TAG, "GoogleApiClient - connect");
	}

	public static void disconnect()
	{
		mGoogleApiClient.disconnect();
		Log.i(LOG_TAG, "GoogleApiClient - disconnect");
	}

	public static void startViewAction(String title, String web_url, String app_uri)
	{
		Log.i(LOG_TAG, "GoogleApiClient - startViewAction");
		Action viewAction = Action.newAction("http://schema.org/ViewAction", title, Uri.parse(web_url), Uri.parse(app_uri));
		AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);
	}

	public static void endViewAction(String title, String web_url, String app_uri)
	{
		Log.i(LOG_TAG, "GoogleApiClient - endViewAction");
		Action viewAction = Action.newAction("http://schema.org/ViewAction", title, Uri.parse(web_url), Uri.parse(app_uri));
		AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
	}
}
