package com.zentalia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the tests share: the servers' stand-in, waiting for other threads, and the native log. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the servers' stand-in and points the app's ServerBaseUrl meta-data at it. */
	public static StandInServer pointAtStandIn() throws Exception {
		StandInServer server = StandInServer.get();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("ServerBaseUrl", server.baseUrl());
		return server;
	}

	/** Runs the main looper until the condition holds, for work that other threads hand back. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The requests that the stand-in server saw for paths that start with the prefix. */
	public static List<String> requests(StandInServer server, String prefix) {
		List<String> found = new ArrayList<String>();
		for (String line : server.requests()) {
			if (line.startsWith("GET " + prefix) || line.startsWith("POST " + prefix)) {
				found.add(line);
			}
		}
		return found;
	}

	/** The messages logged under a tag, oldest first. */
	public static List<String> logs(String tag) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			found.add(item.msg);
		}
		return found;
	}

	/** What the game's native side received, as the stand-in library logged it. */
	public static List<String> nativeCalls() {
		return logs("cocos2dlua");
	}
}
