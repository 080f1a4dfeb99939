/*
 * Robolectric tests that drive analytics sessions and events, then check what leaves the app: GET
 * requests recorded by a local server under /cds/, the cache file written when sending fails,
 * broadcasts, and log lines captured per SDK tag. setUp resets process state and points the
 * library at the local server. It also records how many /cds/ requests the server already holds,
 * so newRequests returns only the ones made during the test. Each test calls startSession, which
 * sets debug mode and platform, before sending any event.
 */
package com.common.android.analytics;

import static com.zentalia.TestSupport.await;
import static com.zentalia.TestSupport.logs;
import static com.zentalia.TestSupport.pointAtStandIn;
import static com.zentalia.TestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsCenterJni;
import com.common.android.analyticscenter.utils.AndriodUUIDHelper;
import com.zentalia.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private Application app;
	private StandInServer server;
	/**
	 * Number of /cds/ requests held before this test began; newRequests slices from this index, so
	 * earlier traffic never counts.
	 */
	private int seen;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		app = RuntimeEnvironment.getApplication();
		server = pointAtStandIn();
		seen = requests(server, "/cds/").size();
	}

	/**
	 * Debug mode and platform are set before startSession, so the session starts with both in
	 * place.
	 */
	private void startSession(boolean debug) {
		AnalyticsCenterJni.getInstace().setDebugMode(debug);
		AnalyticsCenterJni.getInstace().setPlateform(32);
		AnalyticsCenterJni.getInstace().startSession(app, 7);
	}

	/**
	 * subList is a view from index seen to the end; when nothing new arrived, seen equals the size
	 * and the view is empty, which the offline test relies on.
	 */
	private List<String> newRequests() {
		List<String> all = requests(server, "/cds/");
		return all.subList(seen, all.size());
	}

	@Test
	public void queuedEventGoesOutAsOneGetOnceTheIdIsKnown() throws Exception {
		startSession(false);
		AnalyticsCenter.getInstace().sendEvent("session", "pause", "level 1", 5);

		// The send happens off the calling thread, so the test waits for it. The filter on "pause"
		// keeps other session requests out, and the count of exactly one checks the queued event
		// went out a single time.
		await(() -> newRequests().stream().anyMatch(r -> r.contains("pause")));
		List<String> sent = newRequests();
		String event = sent.stream().filter(r -> r.contains("pause")).findFirst().get();
		assertEquals(1, sent.stream().filter(r -> r.contains("pause")).count());
		assertTrue(event, event.startsWith("GET /cds/1x1.png?&platform=gp&"));
		// The label "level 1" arrives form-encoded as level+1. The trailing space is the gap
		// before the HTTP version in the request line, so event_value must be the last parameter.
		assertTrue(event, event.contains("&event_category=session&event_action=pause&event_label=level+1&event_value=5 "));
		// gaid must be exactly 32 lowercase hex digits, surrounded by other parameters.
		assertTrue(event, event.matches(".*&gaid=[0-9a-f]{32}&.*"));
		assertTrue(AndriodUUIDHelper.isGPServiceAviable());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Together these require at least one broadcast with the receiver action and limit every
		// such broadcast to this app's package.
		assertTrue(broadcasts.stream().anyMatch(i -> AnalyticsReceiver.STR_ANALYTICSRECEIVER.equals(i.getAction())));
		assertTrue(broadcasts.stream().filter(i -> AnalyticsReceiver.STR_ANALYTICSRECEIVER.equals(i.getAction()))
				.allMatch(i -> app.getPackageName().equals(i.getPackage())));

		// Besides the HTTP request, the same event must reach each SDK as log lines under its tag;
		// one SDK gets category and action joined by an underscore.
		assertTrue(logs("Flurry").contains("onStartSession(zentalia-flurry-key)"));
		assertTrue(logs("Flurry").contains("logEvent(session_pause, {label=level 1, value=5})"));
		assertTrue(logs("GoogleAnalytics").contains(
				"send(UA-0000000-1, {action=pause, category=session, label=level 1, type=event, value=5})"));
	}

	@Test
	public void offlineEventIsCachedAndSentOnTheNextStart() throws Exception {
		// The current network is kept so it can be restored after the offline part.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A disconnected Wi-Fi network makes the device count as offline, so the event should be
		// written to the cache file instead of sent.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		startSession(false);
		AnalyticsCenter.getInstace().sendEvent("app", "offline", "", -1);

		File cache = new File(app.getCacheDir(), "MkAnalyticsCache.txt");
		await(() -> cache.exists() && cache.length() > 0);
		// Checked after the cache is written, so zero requests means the event was cached rather
		// than sent.
		assertEquals(0, newRequests().size());

		shadowOf(cm).setActiveNetworkInfo(network);
		// After a fresh process with the network back, the next startSession must send the cached
		// event, and the cache file is then deleted.
		TestSupport.freshProcess();
		startSession(false);
		// The trailing space makes offline the last parameter in the request line.
		await(() -> newRequests().stream().anyMatch(r -> r.contains("&event_action=offline ")));
		await(() -> !cache.exists());
	}

	@Test
	public void eventTheServerNeverAnsweredIsCached() throws Exception {
		// Port 0 asks the OS for a free port; closing the socket right away leaves a port nothing
		// listens on, so connections to it are refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// With the base URL on that closed port, the send fails and the event has to end up in the
		// cache file.
		TestSupport.setMetaData("ServerBaseUrl", "http://127.0.0.1:" + closedPort);
		startSession(false);
		AnalyticsCenter.getInstace().sendEvent("app", "unanswered", "", -1);

		File cache = new File(app.getCacheDir(), "MkAnalyticsCache.txt");
		await(() -> cache.exists() && cache.length() > 0);
		assertTrue(new String(Files.readAllBytes(cache.toPath())).contains("&event_action=unanswered"));
	}

	@Test
	public void endSessionEndsItInEachSdk() throws Exception {
		startSession(false);
		AnalyticsCenter.getInstace().endSession();

		// endSession also sends a session end event over HTTP; the values are matched with the
		// following & so partial values do not match.
		await(() -> newRequests().stream().anyMatch(r -> r.contains("=session&") && r.contains("=end&")));
		assertTrue(logs("Flurry").contains("onEndSession(zentalia-flurry-key)"));
		assertTrue(logs("GoogleAnalytics").contains("send(UA-0000000-1, {action=end, category=session, type=event})"));
	}

	@Test
	public void debugModeLogsThroughDebugUtilAndSendsNothing() throws Exception {
		startSession(true);
		AnalyticsCenter.getInstace().sendEvent("game", "win", "lvl1", 3);
		AnalyticsCenter.getInstace().endSession();
		// The sleep gives any background send time to happen, so zero new requests and an empty
		// SDK log below show that debug mode sent nothing.
		Thread.sleep(300);
		await(() -> true);

		// In debug mode the event is written under the debug tag: once plain, and once in the
		// per-SDK form with category and action joined by an underscore.
		assertTrue(logs("AnalysticsDebug").contains("SendEvent(c:game,a:win,l:lvl1)"));
		assertTrue(logs("AnalysticsDebug").contains("Flurry:SendEvent(c:game_win, {label=lvl1, value=3})"));
		assertEquals(0, newRequests().size());
		assertTrue(logs("Flurry").isEmpty());
	}

	@Test
	public void wifiFlagFollowsTheNetwork() throws Exception {
		startSession(false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The connectivity broadcast makes the library read the network again; for a connected
		// Wi-Fi network the wifi field in the shared base data becomes "1".
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> "1".equals(Analytics.analytics.baseData.getWifi()));
	}
}
