/*
 * Robolectric tests that drive the ad SDK through load, show, click and close for banner,
 * interstitial, cross-promotion, rewarded and native ads, then check what the SDK reported back.
 * Inside the game activity the reports are read from TestSupport.nativeCalls as native bridge
 * calls, for plain activities from heard through the Java listener, and on the Unity path from the
 * messages sent to a named game object. setUp prepares the process before every test, and the
 * Unity test calls freshProcess again midway to play a second app. Full-screen ads are followed
 * into the activity they start, which the test builds, rotates and closes as a user would.
 */
package com.common.android.ads.platform;

import static com.zentalia.TestSupport.await;
import static com.zentalia.TestSupport.later;
import static com.zentalia.TestSupport.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.BannerAds;
import com.common.android.ads.CrosspromoAds;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.NativeAds;
import com.common.android.ads.NativeViewBinder;
import com.common.android.ads.R;
import com.common.android.ads.RewardedAds;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.admob.MkBannerAdmob;
import com.common.android.ads.platform.admob.MkRewardedAdmob;
import com.common.android.ads.platform.fan.MkBannerFAN;
import com.common.android.ads.platform.fan.MkBannerNativeFAN;
import com.common.android.ads.platform.fan.MkFsNativeFANActivity;
import com.common.android.ads.platform.fan.MkInterstitialFAN;
import com.common.android.ads.platform.fan.MkInterstitialNativeFAN;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.zentalia.TestSupport;
import com.zentalia.game.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private Application app;
	/**
	 * Listener events in arrival order, such as "loaded AdTypeBannerAds" or "rewarded gems 3
	 * false"; tests clear it between phases so a later wait cannot match an earlier event.
	 */
	private final List<String> heard = new ArrayList<String>();

	/** A Java listener as a plain Android app or a test hands one in. */
	private final AdsListenerWithRewarded listener = new AdsListenerWithRewarded() {
		@Override
		public void onAdsLoaded(AdType type) {
			heard.add("loaded " + type);
		}

		@Override
		public void onAdsFailed(AdType type, AdsErrorCode error) {
			heard.add("failed " + type + " " + error);
		}

		@Override
		public void onAdsExpanded(AdType type) {
			heard.add("expanded " + type);
		}

		@Override
		public void onAdsCollapsed(AdType type) {
			heard.add("collapsed " + type);
		}

		@Override
		public void onAdsClicked(AdType type) {
			heard.add("clicked " + type);
		}

		@Override
		public void onRewarded(String currency, int amount, boolean skipped) {
			heard.add("rewarded " + currency + " " + amount + " " + skipped);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Runs before every test; JUnit also makes a new instance per test, so heard and screens
		// start empty.
		TestSupport.freshProcess();
		TestSupport.pointAtStandIn();
		app = RuntimeEnvironment.getApplication();
	}

	private MainActivity game() {
		// setup runs create, start and resume, so whatever those callbacks do has happened before
		// the test goes on.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Activity plainActivity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The shadow ConnectivityManager reports wifi as disconnected or connected; tests go offline
	 * to force a failure report and back online to see a later load succeed.
	 */
	private void offline(boolean offline) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(offline
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Controllers of the screens shownScreen built, kept so close can rotate and destroy the very
	 * instance it was given.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/** Builds the full-screen activity that the last ad started, as the system would. */
	private Activity shownScreen(Class<? extends Activity> type) {
		// Skips started intents for other classes until one targets the requested activity; if the
		// queue runs dry the assertion below fails with the class name.
		Intent started = shadowOf(app).getNextStartedActivity();
		while (started != null && !started.getComponent().getClassName().equals(type.getName())) {
			started = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no " + type.getSimpleName() + " started", started);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, started).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The user turns the device while a full-screen ad shows, then closes it with BACK. */
	private void close(Activity screen) {
		for (ActivityController<? extends Activity> controller : screens) {
			if (controller.get() == screen) {
				// Landscape becomes portrait and any other orientation becomes landscape, so the
				// turn always changes the configuration.
				Configuration turned = new Configuration(screen.getResources().getConfiguration());
				turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
				controller.configurationChange(turned);
				// The same object after the change shows the screen handled the rotation itself
				// instead of being recreated.
				assertTrue(controller.get() == screen);
				assertTrue(TestSupport.pressBack(screen));
				controller.pause().stop().destroy();
			}
		}
	}

	private static View child(ViewGroup group, Class<? extends View> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void bannerOnTheNativePathLoadsShowsMovesClicksAndGoes() throws Exception {
		MainActivity activity = game();
		BannerAds banner = BannerAds.getInstance();
		banner.preload();
		// Loading is asynchronous, so the test waits for the loaded report before showing.
		await(() -> nativeCalls().contains("BannerAdsJni.nativeOnBannerLoaded()"));
		banner.show();
		await(() -> nativeCalls().contains("BannerAdsJni.nativeOnBannerExpanded()"));

		View panel = banner.getAdView();
		assertTrue(panel.getParent() == activity.findViewById(android.R.id.content));
		assertEquals(View.VISIBLE, panel.getVisibility());
		banner.setLayout(BannerAds.LAYOUT_TYPE.kLayoutTopLeft);
		await(() -> true);
		// The top-left layout keeps the banner at full width, with gravity TOP|LEFT and width
		// MATCH_PARENT.
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) panel.getLayoutParams()).gravity);
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, panel.getLayoutParams().width);

		AdsManager.getInstance(activity).setHidden(0, true);
		await(() -> true);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		AdsManager.getInstance(activity).setHidden(0, false);
		await(() -> true);
		((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(0).performClick();
		// The click above lands on the innermost first view inside the panel, and the SDK must
		// report it on the native path.
		assertTrue(nativeCalls().contains("BannerAdsJni.nativeOnBannerClicked()"));
		// Slot 0 is the banner in every AdsManager call here: setHidden, getAdid and removeAd.
		assertEquals("ca-app-pub-zentalia/banner", AdsManager.getInstance(activity).getAdid(0));

		AdsManager.getInstance(activity).removeAd(0);
		await(() -> true);
		assertTrue(nativeCalls().contains("BannerAdsJni.nativeOnBannerCollapsed()"));
		assertNull(panel.getParent());
	}

	@Test
	public void bannerFailureRetriesUntilItLoads() throws Exception {
		game();
		offline(true);
		MkBannerAdmob banner = MkBannerAdmob.getInstance(app);
		// Shortens the wait between reloads so the retry after the failure falls within the test's
		// waits.
		banner.mReloadInterval = 50;
		banner.preload();
		await(() -> nativeCalls().contains("BannerAdsJni.nativeOnBannerFailed(NETWORK_NO_FILL)"));
		offline(false);
		Thread.sleep(200);
		await(() -> nativeCalls().contains("BannerAdsJni.nativeOnBannerLoaded()"));
	}

	@Test
	public void interstitialShowsInAdmobsScreenAndReloadsWhenClosed() throws Exception {
		game();
		InterstitialAds interstitial = InterstitialAds.getInstance();
		// show returns false while nothing is loaded; no preload is called, yet the next line
		// waits for a load.
		assertFalse(interstitial.show());
		await(() -> nativeCalls().contains("InterstitialAdsJni.nativeOnInterstitialLoaded()"));
		assertTrue(interstitial.show());
		await(() -> true);
		Activity screen = shownScreen(com.google.android.gms.ads.AdActivity.class);
		assertTrue(nativeCalls().contains("InterstitialAdsJni.nativeOnInterstitialExpanded()"));
		((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(nativeCalls().contains("InterstitialAdsJni.nativeOnInterstitialClicked()"));

		close(screen);
		later(400);
		assertTrue(nativeCalls().contains("InterstitialAdsJni.nativeOnInterstitialCollapsed()"));
		// Two loaded reports: the first load and the reload that follows closing the screen.
		assertEquals(2, nativeCalls().stream().filter(c -> c.equals("InterstitialAdsJni.nativeOnInterstitialLoaded()")).count());
	}

	@Test
	public void crossPromotionShowsInChartboostsScreen() throws Exception {
		game();
		offline(true);
		CrosspromoAds.getInstance().preload();
		// Offline, the cross promotion fails as NETWORK_TIMEOUT, whereas the banner's offline
		// failure is NETWORK_NO_FILL.
		await(() -> nativeCalls().contains("CrosspromoAdsJni.nativeOnCrosspromoFailed(NETWORK_TIMEOUT)"));
		offline(false);
		CrosspromoAds.getInstance().preload();
		await(() -> nativeCalls().contains("CrosspromoAdsJni.nativeOnCrosspromoLoaded()"));

		assertTrue(CrosspromoAds.getInstance().show());
		await(() -> true);
		Activity screen = shownScreen(com.chartboost.sdk.CBImpressionActivity.class);
		assertTrue(nativeCalls().contains("CrosspromoAdsJni.nativeOnCrosspromoExpanded()"));
		((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		close(screen);
		later(400);
		// Click and collapse are checked only after the screen has closed and 400 more have
		// passed.
		assertTrue(nativeCalls().contains("CrosspromoAdsJni.nativeOnCrosspromoClicked()"));
		assertTrue(nativeCalls().contains("CrosspromoAdsJni.nativeOnCrosspromoCollapsed()"));
	}

	@Test
	public void emptyAppIdsCountAsMissing() throws Exception {
		// Empty strings are set before the game starts; the cross promotion must report a failure
		// and the rewarded ad must still not be loaded after 3000.
		TestSupport.setMetaData("Crosspromotion AppID", "");
		TestSupport.setMetaData("Rewarded AppID", "");
		game();
		CrosspromoAds.getInstance().preload();
		RewardedAds.getInstance().preload();
		await(() -> nativeCalls().stream().anyMatch(c -> c.startsWith("CrosspromoAdsJni.nativeOnCrosspromoFailed")));
		later(3000);
		assertFalse(RewardedAds.getInstance().isPreloaded());
		assertFalse(nativeCalls().contains("RewardedAdsJni.nativeOnRewardedLoaded()"));
	}

	@Test
	public void rewardedVideoWatchedToItsEndRewardsAndClosedEarlyIsSkipped() throws Exception {
		game();
		// The rewarded network's resume is logged when the game activity resumes.
		assertTrue(TestSupport.logs("MkRewardedAdcolony").contains("onActivityResumed->AdColony.resume()"));
		RewardedAds rewarded = RewardedAds.getInstance();
		rewarded.preload();
		await(() -> nativeCalls().contains("RewardedAdsJni.nativeOnRewardedLoaded()"));
		assertTrue(rewarded.show());
		await(() -> true);
		Activity screen = shownScreen(com.jirbo.adcolony.AdColonyOverlay.class);
		assertTrue(nativeCalls().contains("RewardedAdsJni.nativeOnRewardedExpanded()"));
		// Waiting 3100 lets the video play to its end, which pays "coins, 10, false".
		later(3100);
		assertTrue(nativeCalls().contains("RewardedAdsJni.nativeOnRewarded(coins, 10, false)"));
		close(screen);
		later(400);
		assertTrue(nativeCalls().contains("RewardedAdsJni.nativeOnRewardedCollapsed()"));

		await(() -> rewarded.isPreloaded());
		rewarded.show();
		await(() -> true);
		Activity early = shownScreen(com.jirbo.adcolony.AdColonyOverlay.class);
		later(1000);
		close(early);
		// Closed after 1000 the reward is skipped, with empty currency and -1, and the coins
		// reward stays at one.
		assertTrue(nativeCalls().contains("RewardedAdsJni.nativeOnRewarded(, -1, true)"));
		assertEquals(1, nativeCalls().stream().filter(c -> c.startsWith("RewardedAdsJni.nativeOnRewarded(coins")).count());
	}

	@Test
	public void unityHearsJsonMessagesAndAndroidAppsTheirListener() throws Exception {
		Activity unity = plainActivity();
		// On UNITY3D events go as JSON messages to the named game object, not as native calls.
		AppPlateform.setPlateform(AppPlateform.UNITY3D);
		List<String> messages = new ArrayList<String>();
		AdsManager ads = AdsManager.getInstance(unity);
		ads.setUnityMsgLister((object, method, message) -> messages.add(object + "." + method + " " + message));
		ads.setGameObjName("AdsBridge");
		ads.setup(AdsManager.AD_BANNER | AdsManager.AD_INTERSTITIAL, false);
		ads.preloadAd(0);
		ads.showAd(0);
		await(() -> messages.contains("AdsBridge.OnAdsExpanded {\"ad_type\":\"0\"}"));
		assertTrue(messages.contains("AdsBridge.OnAdsLoaded {\"ad_type\":\"0\"}"));
		offline(true);
		ads.preloadAd(2);
		// A failure message adds error_msg to the ad_type JSON.
		await(() -> messages.contains("AdsBridge.OnAdsFailed {\"ad_type\":\"2\",\"error_msg\":\"NETWORK_NO_FILL\"}"));

		// Starts again as a second app, a plain Android one, whose banner reports through the Java
		// listener.
		TestSupport.freshProcess();
		offline(false);
		Activity android = plainActivity();
		AppPlateform.setPlateform(AppPlateform.ANDROID);
		AdsManager.getInstance(android).setup(AdsManager.AD_BANNER, false, "android.app");
		// The package passed to setup joins the list AdsTools keeps of activity packages.
		assertTrue(AdsTools.getActivitiesPkg().contains("android.app"));
		BannerAds.getInstance().setAdsListener(listener);
		BannerAds.getInstance().preload();
		await(() -> heard.contains("loaded AdTypeBannerAds"));
	}

	@Test
	public void adsReportAnalyticsAndTearDown() throws Exception {
		MainActivity activity = game();
		BannerAds banner = BannerAds.getInstance();
		List<HashMap<String, Object>> events = new ArrayList<HashMap<String, Object>>();
		BannerAds.getInstance().setAdsAnalyticsListener(events::add);
		BannerAds.getInstance().preload();
		BannerAds.getInstance().show();
		// Preload and show give three analytics events in order: request, load and impression, the
		// impression labelled banner.
		await(() -> events.size() == 3);
		assertEquals("request", events.get(0).get("Action"));
		assertEquals("load", events.get(1).get("Action"));
		assertEquals("impression", events.get(2).get("Action"));
		assertEquals("banner", events.get(2).get("Label"));
		assertTrue(AdsTools.getVersion().startsWith("AdsSDK:ads_sdk-android-kids-lib-v1.0.4|Chartboost:"));

		View panel = BannerAds.getInstance().getAdView();
		// Destroying the manager detaches the banner panel, yet MkBannerAdmob still returns an
		// instance and BannerAds hands a new activity a new object.
		AdsManager.getInstance(activity).destory();
		await(() -> true);
		assertNull(panel.getParent());
		assertNotNull(MkBannerAdmob.getInstance(activity));
		assertTrue(BannerAds.getInstance(plainActivity()) != banner);
	}

	@Test
	public void anAppWithoutMetaDataReadsEveryKeyAsMissing() throws Exception {
		// With no metadata at all, each key reads as null and the store code as 0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		assertNull(AdsTools.getMetaData(app, "Phone Banner"));
		assertEquals(0, AdsTools.getStoreCode(app));
	}

	private NativeViewBinder binder() {
		// Maps the layout's ids to the native ad's parts; the test inflates a fresh binder each
		// time it needs a view.
		NativeViewBinder binder = new NativeViewBinder(R.layout.fan_native_ad_layout_diy_phone);
		binder.mediaLayoutId = R.id.native_ad_layout;
		binder.titleId = R.id.native_ad_title;
		binder.textId = R.id.native_ad_text;
		binder.callToActionId = R.id.native_cta;
		binder.iconImageId = R.id.native_ad_icon_image;
		binder.privacyInformationIconImageId = R.id.native_privacy_information_icon_image;
		return binder;
	}

	@Test
	public void nativeAdFillsTheAppsLayoutInTheContentRoot() throws Exception {
		Activity activity = plainActivity();
		NativeAds ads = NativeAds.getInstace(activity);
		// Inflating from the binder puts the ad view in the content root at once, before any load.
		ads.layoutInflatorFormViewBinder(binder());
		ads.setAdsListener(listener);
		View view = ads.getAdView();
		assertTrue(view.getParent() == activity.findViewById(android.R.id.content));
		ads.loadAds();
		await(() -> heard.contains("loaded AdTypeNativeAds"));
		heard.clear();
		// A second load must report loaded again and still leave exactly one MediaView in the
		// media layout.
		ads.loadAds();
		await(() -> heard.contains("loaded AdTypeNativeAds"));
		ViewGroup media = view.findViewById(R.id.native_ad_layout);
		assertEquals(1, IntStream.range(0, media.getChildCount()).filter(i -> media.getChildAt(i) instanceof com.facebook.ads.MediaView).count());
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("fan-zentalia-native", ((TextView) view.findViewById(R.id.native_ad_title)).getText().toString());
		assertEquals("Open fan-zentalia-native", ((Button) view.findViewById(R.id.native_cta)).getText().toString());
		view.findViewById(R.id.native_cta).performClick();
		assertTrue(heard.contains("clicked AdTypeNativeAds"));
		ads.destory();
		assertNull(view.getParent());

		// Without the "Phone Native" key the next load fails with NETWORK_NO_FILL.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("Phone Native");
		ads.layoutInflatorFormViewBinder(binder());
		ads.setAdsListener(listener);
		ads.loadAds();
		await(() -> heard.contains("failed AdTypeNativeAds NETWORK_NO_FILL"));
	}

	@Test
	public void facebookBannersReportLoadShowAndClicks() throws Exception {
		Activity activity = plainActivity();
		MkBannerFAN banner = MkBannerFAN.getInstance(activity);
		banner.setAdsListener(listener);
		banner.preload();
		await(() -> heard.contains("loaded AdTypeBannerAds"));
		// show is called twice from a thread other than the UI thread, and the banner must still
		// expand.
		Thread gameThread = new Thread(() -> {
			banner.show();
			banner.show();
		});
		gameThread.start();
		gameThread.join();
		await(() -> heard.contains("expanded AdTypeBannerAds"));
		ViewGroup adView = (ViewGroup) ((ViewGroup) banner.getAdView()).getChildAt(0);
		adView.getChildAt(0).performClick();
		assertTrue(heard.contains("clicked AdTypeBannerAds"));
		View wrapper = banner.getAdView();
		destroyOffTheUiThread(banner);
		assertNull(wrapper.getParent());

		heard.clear();
		MkBannerNativeFAN nativeBanner = MkBannerNativeFAN.getInstance(activity);
		nativeBanner.setAdsListener(listener);
		nativeBanner.preload();
		await(() -> heard.contains("loaded AdTypeBannerAds"));
		nativeBanner.show();
		await(() -> true);
		assertTrue(heard.contains("expanded AdTypeBannerAds"));
		assertEquals("ca-app-pub-zentalia/banner", ((TextView) nativeBanner.getAdView().findViewById(R.id.native_ad_title)).getText().toString());
		nativeBanner.getAdView().findViewById(R.id.native_cta).performClick();
		assertTrue(heard.contains("clicked AdTypeBannerAds"));
		View nativeView = nativeBanner.getAdView();
		destroyOffTheUiThread(nativeBanner);
		assertNull(nativeView.getParent());
	}

	/** The game's thread drops a banner; the removal it posts then runs on the UI thread. */
	private static void destroyOffTheUiThread(BaseBanner banner) throws Exception {
		// destory runs on another thread; the removal it posts runs only during the await.
		Thread gameThread = new Thread(banner::destory);
		gameThread.start();
		gameThread.join();
		await(() -> true);
	}

	@Test
	public void facebookInterstitialsShowExpandClickAndCollapse() throws Exception {
		plainActivity();
		Activity activity = plainActivity();
		MkInterstitialFAN interstitial = MkInterstitialFAN.getInstance(activity);
		interstitial.setAdsListener(listener);
		interstitial.preload();
		await(() -> heard.contains("loaded AdTypeInterstitialAds"));
		assertTrue(interstitial.show());
		await(() -> true);
		Activity screen = shownScreen(com.facebook.ads.InterstitialAdActivity.class);
		((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		close(screen);
		later(400);
		assertTrue(heard.containsAll(List.of("expanded AdTypeInterstitialAds", "clicked AdTypeInterstitialAds", "collapsed AdTypeInterstitialAds")));

		heard.clear();
		MkInterstitialNativeFAN fullScreen = MkInterstitialNativeFAN.getInstance(activity);
		fullScreen.setAdsListener(listener);
		fullScreen.preload();
		await(() -> heard.contains("loaded AdTypeInterstitialAds"));
		later(400);
		assertTrue(fullScreen.show());
		await(() -> true);
		Activity nativeScreen = shownScreen(MkFsNativeFANActivity.class);
		assertTrue(heard.contains("expanded AdTypeInterstitialAds"));
		nativeScreen.findViewById(R.id.native_cta).performClick();
		// This screen closes through its own close button, not through close, so it is never
		// rotated.
		nativeScreen.findViewById(R.id.native_ad_close).performClick();
		later(400);
		assertTrue(heard.containsAll(List.of("clicked AdTypeInterstitialAds", "collapsed AdTypeInterstitialAds")));
	}

	@Test
	public void admobRewardedVideoRewardsWhenWatched() throws Exception {
		Activity activity = plainActivity();
		MkRewardedAdmob rewarded = MkRewardedAdmob.getInstance(activity);
		rewarded.setAdsListener(listener);
		rewarded.setAdId("ca-app-pub-zentalia/rewarded");
		rewarded.preload();
		await(() -> heard.contains("loaded AdTypeRewardedAds"));
		// A second preload while an ad is loaded must not stop show from succeeding.
		rewarded.preload();
		await(() -> true);
		assertTrue(rewarded.show());
		await(() -> true);
		Activity screen = shownScreen(com.google.android.gms.ads.AdActivity.class);
		later(3100);
		close(screen);
		later(400);
		// A video watched for 3100 pays 3 gems, not skipped, before the collapse.
		assertTrue(heard.containsAll(List.of("expanded AdTypeRewardedAds", "rewarded gems 3 false", "collapsed AdTypeRewardedAds")));
	}
}
