/*
 * Singleton that forwards icon-download completion from MoreGames to native code. setup builds the
 * one instance, which registers itself as its own listener and calls nativeInit.
 * onMoreGameIconDowloaded then calls the native download hook. A missing native link is caught and
 * ignored at every native call.
 */
package com.common.android.moregame;

import android.content.Context;
import android.util.Log;

public class MoreGamesJni extends MoreGames implements MoreGameListener {

	private static final String TAG = "MoreGamesJni";
	public static final String EVENT_MOREGAME = "more_game_served";
	
	public static void setup(Context ctx, int platform) {
		// The platform is overwritten on every call, but an instance that already exists is kept
		// and not rebuilt.
		mPlatform = platform;
		if (instance == null) {
			instance = new MoreGamesJni(ctx);
		}
	}

	public static MoreGamesJni getInstance() {
		if (instance == null) {
			Log.i(TAG, "more game JNI instance has not initialized, please call MoreGamesJni.setup(context) at first");
		}
		// Returns null if setup was never called.
		return (MoreGamesJni) instance;
	}

	private MoreGamesJni(Context ctx) {
		super(ctx);
		setListener(this);
		try {
			nativeInit();
		} catch (UnsatisfiedLinkError e) {
		}
	}

	private MoreGamesJni(Context ctx, int platform) {
		super(ctx, platform);
		setListener(this);
		try {
			nativeInit();
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public native void nativeInit();
	public native void nativeMoreGamesIconDownloaded();
	@Override
	public void onMoreGameIconDowloaded() {
		try {
			nativeMoreGamesIconDownloaded();
		} catch (UnsatisfiedLinkError e) {
		}
	}
}
