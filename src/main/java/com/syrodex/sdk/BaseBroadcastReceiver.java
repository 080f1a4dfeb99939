/*
 * Provides shared plumbing for app-local broadcasts tagged with a numeric id. broadcastAction
 * sends an action with the id under the "broadcastid" extra, register and unregister attach a
 * receiver through LocalBroadcastManager, and isOwnBroadcast lets subclasses drop intents carrying
 * another id.
 */
package com.syrodex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	private final long broadcastIdentifier;

	/**
	 * Set by register and cleared by unregister; while it is null, unregister does nothing, so a
	 * second unregister call is harmless.
	 */
	private Context registeredContext;

	BaseBroadcastReceiver(final long broadcastIdentifier) {
		this.broadcastIdentifier = broadcastIdentifier;
	}

	public abstract IntentFilter getIntentFilter();

	public static void broadcastAction(Context context, long broadcastIdentifier, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("broadcastid", broadcastIdentifier);
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}

	public void register(BroadcastReceiver receiver, Context context) {
		registeredContext = context;
		LocalBroadcastManager.getInstance(registeredContext).registerReceiver(receiver, getIntentFilter());
	}

	public void unregister(BroadcastReceiver receiver) {
		if (registeredContext != null && receiver != null) {
			LocalBroadcastManager.getInstance(registeredContext).unregisterReceiver(receiver);
			registeredContext = null;
		}
	}

	boolean isOwnBroadcast(Intent intent) {
		// An intent without the extra reads as -1, so it matches only a receiver created with id
		// -1.
		long broadcastId = intent.getLongExtra("broadcastid", -1L);
		return broadcastIdentifier == broadcastId;
	}
}
