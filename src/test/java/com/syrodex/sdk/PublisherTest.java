/*
 * Drives the ad SDK's public entry points (interstitial ads, ad issue reports, rewarded video and
 * fast-lane prefetch) against a local HTTP server under Robolectric, and checks both the callbacks
 * delivered and the requests the server logged. Each test first resets static state with
 * freshProcess and then notes the server's request count in seen. Every listener appends a short
 * tag to heard. Tests poll heard with await, which runs the main looper, because the SDK hands
 * results back from other threads. Showing an ad starts RFMActivity from the host activity, and
 * adScreen picks that intent up and builds the screen so the test can drive its lifecycle by hand.
 */
package com.syrodex.sdk;

import static com.zentalia.TestSupport.await;
import static com.zentalia.TestSupport.later;
import static com.zentalia.TestSupport.pressBack;
import static com.zentalia.TestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrodex.sdk.adissue.AdIssueReportProgressDialog;
import com.syrodex.sdk.ui.mediator.MRDCreativeView;
import com.syrodex.util.RFMCacheManager;
import com.zentalia.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The ad SDK as a publisher app calls it, against the servers' stand-in as its ad server. */
@RunWith(RobolectricTestRunner.class)
public class PublisherTest {
	private StandInServer server;
	private Activity app;
	/**
	 * Shared event log for every listener in this class, in arrival order; tests clear it between
	 * phases so exact-list assertions only see the current phase.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * The server keeps one request log across tests, so the rewarded-video test slices requests()
	 * from this index to count only hits made after this setup.
	 */
	private int seen;

	@Before
	public void setUp() throws Exception {
		// Statics are reset before the server is looked up and before any SDK class runs, so
		// singletons such as the cache manager start empty for this test.
		TestSupport.freshProcess();
		server = TestSupport.pointAtStandIn();
		seen = server.requests().size();
		// setup() takes the host through create, start and resume; the SDK gets it as its context
		// and starts RFMActivity from it.
		app = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The server answers according to the app id in the request path, so a known id yields an ad
	 * and "no-such-app" yields a failure.
	 */
	private RFMAdRequest request(String appId) {
		RFMAdRequest request = new RFMAdRequest();
		request.setRFMParams(server.baseUrl(), appId);
		return request;
	}

	/**
	 * Consumes the host's next started intent, so it must follow exactly one successful show();
	 * building with that same intent hands RFMActivity whatever extras the SDK put there.
	 */
	private ActivityController<RFMActivity> adScreen() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(RFMActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(RFMActivity.class, started).setup();
	}

	/**
	 * Despite its name, this only loads: it registers the listener, requests, and waits for either
	 * outcome, and callers call show() themselves; a failed load still returns the ad.
	 */
	private RFMInterstitialAd shownInterstitial(String appId) throws Exception {
		RFMInterstitialAd ad = new RFMInterstitialAd(app);
		ad.setRFMInterstitialAdListener(new RFMInterstitialAdViewListener() {
			@Override
			public void onAdRequested(RFMAdView view, String url, boolean ok) {
				// Strips the base URL so expectations do not depend on the server's port, e.g.
				// base plus "/ads/no-such-app" is logged as "requested /ads/no-such-app".
				heard.add("requested " + url.substring(server.baseUrl().length()));
			}

			@Override
			public void onAdReceived(RFMAdView view) {
				heard.add("received");
			}

			@Override
			public void onAdFailed(RFMAdView view) {
				heard.add("failed");
			}

			@Override
			public void onAdStateChangeEvent(RFMAdView view, RFMAdViewListener.RFMAdViewEvent event) {
			}

			@Override
			public void onAdResized(RFMAdView view, int width, int height) {
			}

			@Override
			public void didDisplayAd(RFMAdView view) {
				heard.add("displayed");
			}

			@Override
			public void didFailedToDisplayAd(RFMAdView view, String message) {
				heard.add("display failed");
			}

			@Override
			public void onInterstitialAdWillDismiss(RFMAdView view) {
			}

			@Override
			public void onInterstitialAdDismissed(RFMAdView view) {
				heard.add("dismissed");
			}
		});
		assertTrue(ad.requestRFMAd(request(appId)));
		await(() -> heard.contains("received") || heard.contains("failed"));
		return ad;
	}

	/**
	 * Relies on RFMActivity's layout: the view with id 100, its first child, then that child's
	 * first child is the creative; another layout gives a cast error or null pointer.
	 */
	private static MRDCreativeView creative(Activity screen) {
		ViewGroup container = (ViewGroup) ((ViewGroup) screen.findViewById(100)).getChildAt(0);
		return (MRDCreativeView) container.getChildAt(0);
	}

	/**
	 * Depth-first, in child order; TextView subclasses such as buttons are included, other leaf
	 * views add nothing.
	 */
	private static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	@Test
	public void interstitialIsRequestedShownAndDismissed() throws Exception {
		RFMInterstitialAd ad = shownInterstitial("zentalia-interstitial");
		assertTrue(ad.show());
		ActivityController<RFMActivity> screen = adScreen();
		await(() -> heard.contains("displayed"));
		// finish() alone only marks the activity as finishing; the controller then runs pause,
		// stop and destroy, after which the dismissed callback is awaited.
		screen.get().finish();
		screen.pause().stop().destroy();
		await(() -> heard.contains("dismissed"));
		assertEquals(List.of("requested /ads/zentalia-interstitial", "received", "displayed", "dismissed"), heard);
		// A shown and dismissed interstitial cannot be shown again, so show() is expected to
		// return false.
		assertFalse(ad.show());

		heard.clear();
		shownInterstitial("no-such-app");
		assertEquals(List.of("requested /ads/no-such-app", "failed"), heard);
	}

	@Test
	public void issueReportShowsProgressThenSentOrFailed() throws Exception {
		shownInterstitial("zentalia-interstitial").show();
		ActivityController<RFMActivity> screen = adScreen();
		creative(screen.get()).performLongClick();
		// A long press on the creative opens the report dialog; it then changes its text from
		// progress to "Report Sent" after one request to /adissue/ for this app id.
		await(() -> ShadowDialog.getLatestDialog() instanceof AdIssueReportProgressDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		await(() -> texts(dialog.getWindow().getDecorView()).contains("Report Sent"));
		assertEquals(1, requests(server, "/adissue/zentalia-interstitial").size());

		heard.clear();
		assertTrue(shownInterstitial("zentalia-banner").show());
		ActivityController<RFMActivity> other = adScreen();
		creative(other.get()).performLongClick();
		// getLatestDialog still returns the first dialog until a new one opens, so the test waits
		// for a different instance before reading its text.
		await(() -> ShadowDialog.getLatestDialog() != dialog);
		Dialog failed = ShadowDialog.getLatestDialog();
		await(() -> texts(failed.getWindow().getDecorView()).contains("Report Failed"));
	}

	private final RFMRewardedVideo.LoadRewardedVideoListener load = new RFMRewardedVideo.LoadRewardedVideoListener() {
		@Override
		public void onRewardedVideoAdLoadSuccess(String appId) {
			heard.add("loaded " + appId);
		}

		@Override
		public void onRewardedVideoAdLoadFailure(String appId, String message) {
			heard.add("load failed " + appId);
		}
	};

	private final RFMRewardedVideo.ShowRewardedVideoListener show = new RFMRewardedVideo.ShowRewardedVideoListener() {
		@Override
		public void onRewardedVideoAdStarted(String appId) {
			heard.add("started");
		}

		@Override
		public void onRewardedVideoAdPlaybackError(String appId, String message) {
			// A null message is concatenated as "null", which is what the failing-playback test
			// looks for.
			heard.add("error " + appId + ": " + message);
		}

		@Override
		public void onRewardedVideoAdCompleted(String appId, String message) {
			heard.add("completed: " + message);
		}

		@Override
		public void onRewardedVideoAdClosed(String appId) {
			heard.add("closed " + appId);
		}
	};

	/**
	 * Media info must be keyed by the exact disk-cache path of the video URL, the location the
	 * test expects playback to read from.
	 */
	private DataSource cachedVideo() {
		return DataSource.toDataSource(app, Uri.parse(RFMCacheManager.instance(app).getFilePathDiskCache(server.baseUrl() + "/media/video.mp4")));
	}

	@Test
	public void rewardedVideoLoadsPlaysRewardsAndCloses() throws Exception {
		String media = server.baseUrl() + "/media/video.mp4";
		// MediaInfo(4000, 0) means a 4000 ms clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(cachedVideo(), new ShadowMediaPlayer.MediaInfo(4000, 0));

		assertTrue(RFMRewardedVideo.requestAd(app, request("zentalia-rewarded"), load));
		await(() -> heard.contains("loaded zentalia-rewarded"));
		assertTrue(RFMCacheManager.instance(app).contains(media, RFMCacheManager.VIDEO));

		assertTrue(RFMRewardedVideo.show("zentalia-rewarded", show));
		ActivityController<RFMActivity> screen = adScreen();
		await(() -> heard.contains("started"));
		// Back is ignored while the video plays, so the screen stays open.
		assertFalse(pressBack(screen.get()));
		// Advances the main looper clock 4100 ms, just past the 4000 ms clip, so playback reaches
		// its end and the reward and close callbacks fire.
		later(4100);
		await(() -> heard.contains("closed zentalia-rewarded"));
		assertTrue(heard.contains("completed: Video ad watched to its end"));
		assertTrue(screen.get().isFinishing());

		// Each tracker from the wrapper and inline levels must be hit exactly once since setup;
		// matching "GET path " with the trailing space keeps "/track/start" from also matching
		// longer paths.
		for (String event : List.of("/track/wrapper-impression", "/track/impression?ad=inline-1", "/track/start", "/track/wrapper-start",
				"/track/firstQuartile", "/track/midpoint", "/track/thirdQuartile", "/track/complete")) {
			await(() -> server.requests().subList(seen, server.requests().size()).stream()
					.filter(r -> r.startsWith("GET " + event + " ")).count() == 1);
		}

		heard.clear();
		// An app id with no loaded ad makes show() return false and report through the
		// playback-error callback rather than the load listener.
		assertFalse(RFMRewardedVideo.show("never-requested", show));
		assertEquals(List.of("error never-requested: RFM Ad request missing"), heard);
	}

	@Test
	public void adScreenWithoutAStoredAdClosesAtOnce() throws Exception {
		ActivityController<RFMActivity> screen = Robolectric.buildActivity(RFMActivity.class,
				new Intent(app, RFMActivity.class)).setup();
		// With no stored ad the screen finishes during setup, so back reports it as already
		// closing.
		assertTrue(screen.get().isFinishing());
		assertTrue(pressBack(screen.get()));
	}

	@Test
	public void rewardedVideoThatFailsToOpenOrPlayClosesOnBackWithoutReward() throws Exception {
		ShadowMediaPlayer.MediaInfo failsAfterASecond = new ShadowMediaPlayer.MediaInfo(4000, 0);
		// Schedules a player error (what 1, extra 0) at 1000 ms into playback.
		failsAfterASecond.scheduleErrorAtOffset(1000, 1, 0);
		for (Runnable broken : List.<Runnable>of(() -> ShadowMediaPlayer.addException(cachedVideo(), new IOException("unreadable")),
				() -> ShadowMediaPlayer.addMediaInfo(cachedVideo(), failsAfterASecond))) {
			heard.clear();
			assertTrue(RFMRewardedVideo.requestAd(app, request("zentalia-rewarded"), load));
			await(() -> heard.contains("loaded zentalia-rewarded"));
			// Clears media info from the load and any earlier iteration, so each broken case only
			// sees its own player setup.
			ShadowMediaPlayer.resetStaticState();
			broken.run();
			assertTrue(RFMRewardedVideo.show("zentalia-rewarded", show));
			ActivityController<RFMActivity> screen = adScreen();
			// 1100 ms passes the 1000 ms error offset; the open-failure case has failed by then
			// too.
			later(1100);
			assertTrue(heard.contains("error zentalia-rewarded: null"));
			assertTrue(pressBack(screen.get()));
			assertFalse(heard.toString(), heard.stream().anyMatch(h -> h.startsWith("completed")));
		}
	}

	@Test
	public void fastLanePrefetchAnswersItsMapOrFails() throws Exception {
		RFMFastLane fastLane = new RFMFastLane(app);
		List<Object> answers = new ArrayList<Object>();
		RFMFastLane.RFMFastLaneAdListener listener = new RFMFastLane.RFMFastLaneAdListener() {
			@Override
			public void onAdReceived(Map<String, String> data) {
				answers.add(data);
			}

			@Override
			public void onAdFailed(String errorMessage) {
				answers.add(errorMessage);
			}
		};
		fastLane.preFetchAd(request("zentalia-interstitial"), listener);
		await(() -> answers.size() == 1);
		assertEquals(Map.of("ad_type", "interstitial", "creative_type", "MRAID", "width", "320", "height", "480",
				"app_id", "zentalia-interstitial"), answers.get(0));
		fastLane.preFetchAd(request("no-such-app"), listener);
		await(() -> answers.size() == 2);
		assertTrue(((String) answers.get(1)).startsWith("Fast lane prefetch failed"));
	}
}
