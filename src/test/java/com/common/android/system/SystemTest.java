/*
 * Robolectric tests for the game's system bridge: mail and share intents, dialogs and toasts,
 * store and URL links, device queries, the rate-us flow, news popups, the Unity entry point, and
 * the more-games list with its downloaded icons. setUp resets process state, points the library at
 * the local server and builds MainActivity before any call goes through
 * SystemFunction.getInstance. Started activities are read back from the activity's shadow, and
 * server traffic is checked through requests recorded per path. The more-games tests seed a cached
 * JSON config in shared preferences and start a fresh process to see how the cache and failed
 * downloads are handled.
 */
package com.common.android.system;

import static com.zentalia.TestSupport.await;
import static com.zentalia.TestSupport.logs;
import static com.zentalia.TestSupport.nativeCalls;
import static com.zentalia.TestSupport.requests;
import static com.zentalia.TestSupport.setMetaData;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.android.InternalInterfaceManager;
import com.common.android.moregame.MoreGamesActivityForJNI;
import com.common.android.moregame.MoreGamesJni;
import com.common.android.newsblast.ErrorCode;
import com.common.android.newsblast.NewsBean;
import com.common.android.newsblast.NewsBlast;
import com.common.android.newsblast.NewsBlastListener;
import com.zentalia.TestSupport;
import com.zentalia.game.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
	private Application app;
	private StandInServer server;
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		server = TestSupport.pointAtStandIn();
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private SystemFunction system() {
		return SystemFunction.getInstance();
	}

	/**
	 * getNextStartedActivity removes the start it returns, so repeated calls walk the started
	 * activities in order and give null when none is left.
	 */
	private Intent started() throws InterruptedException {
		await(() -> true);
		return shadowOf(game).getNextStartedActivity();
	}

	/**
	 * Makes a disconnected Wi-Fi network the active one, so network checks report offline.
	 */
	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Reads the given stream to the end and closes it, even when reading fails.
	 */
	private static byte[] read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	@Test
	public void mailsCarryTheirTextAndPictures() throws Exception {
		system().sendMailByIntent("My salon", "Look at this");
		Intent chooser = started();
		// The mail is wrapped in a chooser titled "Send mail with"; the actual mail intent is the
		// chooser's EXTRA_INTENT.
		assertEquals("Send mail with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look at this", mail.getStringExtra(Intent.EXTRA_TEXT));

		// The store link is appended to the text after a newline, and the asset is shared through
		// the app's content provider URI; reading that URI must give exactly the asset's bytes.
		system().sendEmailAndAssetPic("My salon", "Look", "assets.pak");
		await(() -> true);
		// The asset and file mails are started for a result, so they are taken from the for-result
		// queue rather than through started().
		Intent assetMail = shadowOf(game).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look\nplay.google.com/store/apps/details?id=com.zentalia.game", assetMail.getStringExtra(Intent.EXTRA_TEXT));
		Uri picture = assetMail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.zentalia.game.AssetContentProvider/assets.pak", picture.toString());
		assertArrayEquals(read(app.getAssets().open("assets.pak")), read(app.getContentResolver().openInputStream(picture)));

		system().sendEmailAndFilePic("My salon", "Look", "/sdcard/look.png");
		await(() -> true);
		Intent fileMail = shadowOf(game).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file:///sdcard/look.png", fileMail.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		system().contactUs();
		Intent contact = started().getParcelableExtra(Intent.EXTRA_INTENT);
		// The contact mail goes to one support address, and its body carries app name and version
		// lines, each ending in a newline.
		assertArrayEquals(new String[] { "support@zentalia.example" }, contact.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(contact.getStringExtra(Intent.EXTRA_TEXT).contains("App Name:Zentalia\n"));
		assertTrue(contact.getStringExtra(Intent.EXTRA_TEXT).contains("App Version:1.0\n"));
	}

	@Test
	public void alertToastUrlAndStorePages() throws Exception {
		system().popAlertDialog("Saved to your album");
		await(() -> true);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved to your album", shadowOf(alert).getMessage().toString());
		assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		system().makeToast("Hello");
		await(() -> true);
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());

		system().openUrl("https://zentalia.example");
		assertEquals("https://zentalia.example", started().getDataString());
		system().rating();
		assertEquals("market://details?id=com.zentalia.game", started().getDataString());
		// setup with 33 switches the instance to the Amazon platform, so store links use the
		// Amazon web address; the later setup with 32 switches back.
		SystemFunction.setup(game, 33).go2MarketDetail("com.zentalia.bakery");
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.zentalia.bakery&showAll=1", started().getDataString());

		SystemFunction.setup(game, 32);
		// checkActivities(true) makes starting an activity with no matching handler fail, so
		// rating shows the no-market toast instead.
		shadowOf(app).checkActivities(true);
		system().rating();
		await(() -> true);
		assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void queriesAnswerFromTheDevice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With external storage mounted the SD card path is its directory; when unmounted it falls
		// back to the app's files directory.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), system().getSdCardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(game.getFilesDir().getAbsolutePath(), system().getSdCardPath());
		assertTrue(system().checkNetworkAvailable());
		assertFalse(system().isTablet());
		assertEquals(1f, system().densityScale(), 0f);
		assertEquals(0, system().getScreenRotation());
		// The result is the number of entries listed under sfx/common in the test assets, here 1.
		assertEquals(1, system().listAssetFiles("sfx/common"));

		// The media scanner broadcast carries the given path as a file URI.
		system().refreshDCIM("/sdcard/DCIM/look.png");
		await(() -> true);
		Intent scan = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
		assertEquals("file:///sdcard/DCIM/look.png", scan.getDataString());
		offline();
		assertFalse(system().checkNetworkAvailable());
	}

	@Test
	public void rateUsDialogRatesOrWaitsAndCanBeSkipped() throws Exception {
		system().rateUs();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Later logs Cancel as the grading label and leaves isRate false.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> true);
		assertTrue(logs("AnalysticsDebug").contains("SendEvent(c:app,a:grading,l:Cancel)"));
		assertFalse(system().isRate());

		system().rateUs();
		// Waits until a new dialog replaces the first; its positive button opens the store page,
		// sets isRate and logs OK.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> true);
		assertEquals("market://details?id=com.zentalia.game", started().getDataString());
		assertTrue(system().isRate());
		assertTrue(logs("AnalysticsDebug").contains("SendEvent(c:app,a:grading,l:OK)"));

		// A third dialog is shown and then closed from code through dismissRateUs.
		system().rateUs();
		await(() -> true);
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		system().dismissRateUs();
		await(() -> true);
		assertFalse(third.isShowing());

		// With the dialog turned off, rateUs goes straight to the store page and also sends the
		// rate-us broadcast.
		system().setNeedRateUsDlg(false);
		system().rateUs();
		assertEquals("market://details?id=com.zentalia.game", started().getDataString());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> SystemFunction.ACTION_INTENT_RATEUS.equals(i.getAction())));

		// With no activity able to handle the store link, rateUs falls back to the no-market
		// toast.
		shadowOf(app).checkActivities(true);
		system().rateUs();
		await(() -> true);
		assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsIsFetchedShownAndOpened() throws Exception {
		system().newsBlast();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New levels", shadowOf(news).getTitle().toString());
		assertEquals("Twenty new levels are out now.", shadowOf(news).getMessage().toString());
		assertTrue(system().isNewsShowing);
		// The news request carries bundle id, version and platform as query parameters.
		assertTrue(requests(server, "/news/game/en/").get(0).contains("?bundleID=com.zentalia.game&bundleVer=1.0&platform=32"));
		// The positive button opens the news page under the server's base URL and clears
		// isNewsShowing.
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(server.baseUrl() + "/news/page.html", started().getDataString());
		assertFalse(system().isNewsShowing);
	}

	@Test
	public void newsErrorsReachTheListener() throws Exception {
		List<Object> heard = new ArrayList<Object>();
		NewsBlastListener listener = new NewsBlastListener() {
			@Override
			public void onMessage(NewsBean news) {
				heard.add(news.title);
			}

			@Override
			public void onRedirectAndClose() {
				heard.add("redirect");
			}

			@Override
			public void onError(ErrorCode error) {
				heard.add(error);
			}

			@Override
			public void onClose() {
				heard.add("close");
			}
		};
		// The order in heard is what the test asserts: the news title, close from the negative
		// button, then the two error codes.
		NewsBlast news = new NewsBlast(game, 32);
		news.registerListener(listener);
		news.doNewsBlast_always();
		await(() -> heard.contains("New levels"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> heard.contains("close"));
		// This attempt adds nothing to heard, as the final list shows; continueNews is called
		// before each further attempt.
		news.doNewsBlast_always();
		news.continueNews();

		// With the service pointed at the /more path the listener gets unknowError, and with the
		// /cds path it gets networkError.
		setMetaData("NewsBlastService", server.baseUrl() + "/more");
		news.doNewsBlast_always();
		await(() -> heard.contains(ErrorCode.unknowError));
		news.continueNews();
		setMetaData("NewsBlastService", server.baseUrl() + "/cds");
		news.doNewsBlast_always();
		await(() -> heard.contains(ErrorCode.networkError));
		assertEquals(List.of("New levels", "close", ErrorCode.unknowError, ErrorCode.networkError), heard);
	}

	@Test
	public void endSessionEndsTheAnalyticsSession() throws Exception {
		system().endSession();
		await(() -> true);
		assertTrue(logs("Flurry").contains("onEndSession(zentalia-flurry-key)"));
	}

	@Test
	public void unityReachesTheSameCallsAndHearsTheShareResult() throws Exception {
		InternalInterfaceManager unity = InternalInterfaceManager.getInstance(game);
		List<String> messages = new ArrayList<String>();
		unity.setUnityMessageListener((object, method, message) -> messages.add(object + "." + method + " " + message));
		unity.setGameObjectName("SystemBridge");
		unity.makeToast("From Unity");
		await(() -> true);
		assertEquals("From Unity", ShadowToast.getTextOfLatestToast());
		assertEquals(1, unity.listAssetFiles("sfx/common"));
		assertFalse(unity.isRated());
		// A successful result for REQ_CODE_SEND is reported to Unity as OnShareSuccessed with
		// share_type 0, and it is the only message sent.
		unity.handleActivityResult(SystemFunction.REQ_CODE_SEND, Activity.RESULT_OK, null);
		assertEquals(List.of("SystemBridge.OnShareSuccessed {\"share_type\":\"0\"}"), messages);
		unity.showMoreGame();
		assertEquals(MoreGamesActivityForJNI.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void moreGamesAreFetchedCachedAndTheirIconsDownloaded() throws Exception {
		MoreGamesJni moreGames = MoreGamesJni.getInstance();
		moreGames.init();
		await(() -> nativeCalls().contains("MoreGamesJni.nativeMoreGamesIconDownloaded()"));
		// The more-games request carries bundle id and platform; the reply lists two apps, whose
		// icons are downloaded in list order.
		assertTrue(requests(server, "/more/game/en/").get(0).contains("bundleID=com.zentalia.game&platform=32"));
		assertEquals(2, moreGames.getIconsPath().size());
		assertTrue(moreGames.getIconsPath().get(0).endsWith("garden.png"));
		assertTrue(moreGames.getButtonImagePath().endsWith("more_button.png"));
		assertTrue(moreGames.getSmallButtonImagePath().endsWith("more_button_small.png"));
		assertTrue(moreGames.getDefaultAppIconPath().endsWith("default_icon.png"));
		assertTrue(moreGames.getFirstAppIconPath().endsWith("garden.png"));
		// The fetched config is kept in shared preferences under the key json.
		assertTrue(app.getSharedPreferences("MOREGAME_PICTURE_CONFIG", 0).getString("json", "").contains("Zentalia Bakery"));
	}

	@Test
	public void cachedConfigIsUsedAndAMissingSmallButtonIsNotReportedDone() throws Exception {
		// The seeded config points secondary_btn_img at gone.png, an image the server does not
		// have.
		String config = "{\"btn_img\":\"" + server.baseUrl() + "/more/img/more_button.png\","
				+ "\"default_app_icon\":\"" + server.baseUrl() + "/more/img/default_icon.png\","
				+ "\"secondary_btn_img\":\"" + server.baseUrl() + "/more/img/gone.png\",\"apps\":[{\"id\":1,\"name\":\"Garden\","
				+ "\"bundle_id\":\"com.zentalia.garden\",\"url\":\"u\",\"url_scheme\":\"s\",\"click_callback\":\"c\","
				+ "\"icon\":\"" + server.baseUrl() + "/more/img/garden.png\"}]}";
		app.getSharedPreferences("MOREGAME_PICTURE_CONFIG", 0).edit().putString("json", config).commit();
		// The base URL moves to the /cds path before a fresh process, so the image downloads
		// follow the cached config.
		setMetaData("ServerBaseUrl", server.baseUrl() + "/cds");
		TestSupport.freshProcess();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoreGamesJni.getInstance().init();
		// Waiting for the one gone.png request, then sleeping, lets the failed download finish;
		// the small button path stays empty and icons-downloaded is never reported.
		await(() -> requests(server, "/more/img/gone.png").size() == 1);
		Thread.sleep(300);
		await(() -> true);
		assertEquals("", MoreGamesJni.getInstance().getSmallButtonImagePath());
		assertFalse(nativeCalls().contains("MoreGamesJni.nativeMoreGamesIconDownloaded()"));
	}

	@Test
	public void aCutResponseKeepsTheCachedConfigAndBadIconsFail() throws Exception {
		// Real PNG bytes, served by the hand-written server for .jpeg paths.
		byte[] png = java.nio.file.Files.readAllBytes(new File("stubs/www/more/img/garden.png").toPath());
		// Hand-written server: .jpeg paths get the PNG bytes and other .png paths get text that is
		// not an image, both with a Content-Length. Paths under /more/ are sent chunked as one
		// chunk holding the start of a JSON object with no final zero-length chunk, so the
		// response is cut.
		ServerSocket cutting = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread serving = new Thread(() -> {
			while (!cutting.isClosed()) {
				// Each connection gets one answer and is closed; IO errors are swallowed, and the
				// loop ends once the listening socket is closed.
				try (Socket client = cutting.accept()) {
					String path = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine().split(" ")[1];
					byte[] body = path.endsWith(".jpeg") ? png : path.endsWith(".png") ? "not a picture".getBytes() : "c\r\n{\"btn_img\":\n\r\n".getBytes();
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + (path.startsWith("/more/") ? "Transfer-Encoding: chunked" : "Content-Length: " + body.length) + "\r\n\r\n").getBytes());
					client.getOutputStream().write(body);
				} catch (IOException e) {
				}
			}
		});
		serving.setDaemon(true);
		serving.start();
		String cut = "http://127.0.0.1:" + cutting.getLocalPort();
		String config = "{\"btn_img\":\"" + server.baseUrl() + "/more/img/more_button.png\","
				+ "\"default_app_icon\":\"" + cut + "/img/bad.png\","
				+ "\"secondary_btn_img\":\"" + cut + "/img/small.jpeg\",\"apps\":[]}";
		app.getSharedPreferences("MOREGAME_PICTURE_CONFIG", 0).edit().putString("json", config).commit();
		setMetaData("ServerBaseUrl", cut);
		// Invalid image data now fails to decode, so the text served as bad.png is rejected.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		TestSupport.freshProcess();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoreGamesJni.getInstance().init();
		await(() -> requests(server, "/more/img/more_button.png").size() == 1);
		Thread.sleep(500);
		await(() -> true);
		cutting.close();

		// The cut response leaves the stored config exactly as seeded, bad.png is never saved, and
		// both the default icon and small button paths stay empty.
		assertEquals(config, app.getSharedPreferences("MOREGAME_PICTURE_CONFIG", 0).getString("json", ""));
		assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "bad.png").exists());
		assertEquals("", MoreGamesJni.getInstance().getDefaultAppIconPath());
		assertEquals("", MoreGamesJni.getInstance().getSmallButtonImagePath());
	}

	@Test
	public void moreGamesScreenListsTheGamesAndOpensOne() throws Exception {
		MoreGamesJni moreGames = MoreGamesJni.getInstance();
		moreGames.init();
		await(() -> nativeCalls().contains("MoreGamesJni.nativeMoreGamesIconDownloaded()"));
		// The number passed to show reaches the started activity as the int extra "an".
		moreGames.show(1);
		Intent show = started();
		assertEquals(1, show.getIntExtra("an", -1));
		Activity screen = Robolectric.buildActivity(MoreGamesActivityForJNI.class, show).setup().get();
		// The screen's content is a ScrollView holding a LinearLayout with one row per app; the
		// second child of a row is the app name.
		LinearLayout list = (LinearLayout) ((ScrollView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(2, list.getChildCount());
		assertEquals("Zentalia Garden", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());

		// An app that is not installed opens its store page; once the bakery package is installed,
		// its row opens the app's URL scheme instead, and no further activity is started.
		list.getChildAt(0).performClick();
		assertEquals("market://details?id=com.zentalia.garden", shadowOf(screen).getNextStartedActivity().getDataString());
		PackageInfo bakery = new PackageInfo();
		bakery.packageName = "com.zentalia.bakery";
		shadowOf(app.getPackageManager()).installPackage(bakery);
		list.getChildAt(1).performClick();
		assertEquals("zentaliabakery://open", shadowOf(screen).getNextStartedActivity().getDataString());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The second app's icon was downloaded to the path the list reports.
		assertTrue(new File(moreGames.getIconsPath().get(1)).exists());
	}
}
