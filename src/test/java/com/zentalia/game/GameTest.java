/*
 * Tests the game's MainActivity and its static Helper bridge under Robolectric, reading what
 * reached the native side and the analytics calls from log lines through nativeCalls() and logs().
 * Each test resets statics and points the app's meta-data at the server, and tests that call
 * Helper start MainActivity first. Much of the work is posted to the main looper, so tests call
 * await, and await(() -> true) just runs the pending work once. Camera, storage, alarms,
 * notifications, media player and package manager are arranged through Robolectric shadows before
 * the call under test.
 */
package com.zentalia.game;

import static com.zentalia.TestSupport.await;
import static com.zentalia.TestSupport.logs;
import static com.zentalia.TestSupport.nativeCalls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentalia.TestSupport;
import com.zentalia.common.Helper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Holds the images and save paths each test writes; JUnit deletes it after every test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		TestSupport.pointAtStandIn();
		app = RuntimeEnvironment.getApplication();
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static byte[] asset(Context context, String name) throws Exception {
		try (InputStream in = context.getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void startSetsUpAdsAnalyticsNativeSideAndThePak() throws Exception {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = game.get();
		// The in-app purchase setup report comes last among the startup calls, so waiting for it
		// lets the other startup checks run.
		await(() -> nativeCalls().contains("SSCIAPHelper.NativeSetupFinished(true)"));

		assertTrue(nativeCalls().containsAll(List.of("BannerAdsJni.nativeInit()", "InterstitialAdsJni.nativeInit()",
				"CrosspromoAdsJni.nativeInit()", "RewardedAdsJni.nativeInit()", "SystemFunction.nativeInit()",
				"MoreGamesJni.nativeInit()", "SSCIAPHelper.nativeInit()")));
		// The content view's first child is a FrameLayout whose first child must be the GL surface
		// view.
		FrameLayout frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(frame.getChildAt(0) instanceof LuaGLSurfaceView);
		// The pak copied into the files directory must match the bundled asset byte for byte.
		assertArrayEquals(asset(activity, "assets.pak"), Files.readAllBytes(new File(activity.getFilesDir(), "assets.pak").toPath()));
		assertTrue(logs("Flurry").contains("onStartSession(zentalia-flurry-key)"));
		assertTrue(logs("GoogleApiClient").contains("connect([AppIndex.API])"));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The lifecycle broadcast's action and extra key are matched as the app spells them.
		assertTrue(broadcasts.stream().anyMatch(i -> "com.ssc.broadcast.life_cricle".equals(i.getAction())
				&& "onResume".equals(i.getStringExtra("life_circle"))));

		// Pausing and stopping must end the analytics session and disconnect the API client;
		// destroy then finalizes the native side.
		game.pause().stop();
		assertTrue(logs("GoogleApiClient").contains("disconnect([AppIndex.API])"));
		assertTrue(logs("Flurry").contains("onEndSession(zentalia-flurry-key)"));
		game.destroy();
		assertTrue(nativeCalls().containsAll(List.of("SystemFunction.nativeDestroy()", "SSCIAPHelper.nativeFinalize()")));
	}

	/**
	 * The pak is copied only when the stored version differs from the package's lastUpdateTime:
	 * with 100 and 100 nothing is copied, and at 200 it is copied and the stored version becomes
	 * 200.
	 */
	@Test
	public void pakIsCopiedAgainOnlyAfterAnUpdate() throws Exception {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("RiosPAKVersion", 100).commit();
		info.lastUpdateTime = 100;
		File pak = new File(app.getFilesDir(), "assets.pak");
		start();
		assertFalse(pak.exists());

		info.lastUpdateTime = 200;
		start();
		assertTrue(pak.exists());
		assertEquals(200, PreferenceManager.getDefaultSharedPreferences(app).getLong("RiosPAKVersion", 0));
	}

	@Test
	public void deepLinkDataReachesNativeOnce() throws Exception {
		Intent launch = new Intent(app, MainActivity.class).setData(Uri.parse("zentalia://level/3"));
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// Restarting with the same launch intent must not send its data again, so the link is
		// counted once.
		game.pause().stop().restart().start().resume();
		assertEquals(1, nativeCalls().stream().filter(c -> c.equals("JniAppIndexing.sendInfo(zentalia://level/3)")).count());

		game.pause().stop();
		// A new intent with new data is sent once the activity resumes.
		game.newIntent(new Intent(app, MainActivity.class).setData(Uri.parse("zentalia://shop")));
		game.restart().start().resume();
		assertTrue(nativeCalls().contains("JniAppIndexing.sendInfo(zentalia://shop)"));
	}

	@Test
	public void dialogButtonsReachNative() throws Exception {
		start();
		Helper.showDialog("Quit?", "Leave the salon?", "Yes", "No");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button reports -2, the value of DialogInterface.BUTTON_NEGATIVE; the
		// positive button below reports -1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> nativeCalls().contains("Helper.nativeDialogOnClick(-2)"));

		Helper.showMessageBox("Saved", "Your look is saved.", "OK");
		// getLatestAlertDialog still returns the old dialog until the message box opens, hence the
		// wait for a different instance.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		// A message box has a single button, so the negative one must not be visible.
		assertFalse(box.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> nativeCalls().contains("Helper.nativeDialogOnClick(-1)"));
	}

	/**
	 * Writes a blank PNG of the given size into the temporary folder and returns its path, for
	 * Helper calls that take file paths.
	 */
	private String image(String name, int width, int height) throws Exception {
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Checks the first four bytes of the PNG signature (0x89 then "PNG"), and the file must be
	 * more than 8 bytes long.
	 */
	private static boolean isPng(File file) throws Exception {
		byte[] head = Files.readAllBytes(file.toPath());
		return head.length > 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
	}

	/**
	 * The photo overlay is the first RelativeLayout directly under the content view; null means it
	 * has been closed.
	 */
	private RelativeLayout overlay(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof RelativeLayout) {
				return (RelativeLayout) content.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Direct children only, in child order; the button indices used below rely on this order.
	 */
	private static <T extends View> List<T> children(ViewGroup group, Class<T> type) {
		List<T> found = new java.util.ArrayList<T>();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) {
				found.add(type.cast(group.getChildAt(i)));
			}
		}
		return found;
	}

	@Test
	public void takePhotoOverlayTakesSwitchesAndReturns() throws Exception {
		// Needs the camera feature, mounted storage and two camera2 cameras, one facing back and
		// one facing front.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		android.hardware.camera2.CameraManager cameras = (android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
		shadowOf(cameras).addCamera("0", back);
		shadowOf(cameras).addCamera("1", front);
		MainActivity activity = start();
		String savePath = new File(folder.getRoot(), "photo.png").getAbsolutePath();
		List<ShadowMediaPlayer> clickSounds = new ArrayList<ShadowMediaPlayer>();
		// Every player gets 100 ms of media, and each created player's shadow is collected to
		// count the click sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> clickSounds.add(shadow));

		Helper.takePhoto(40, 30, 1f, 0f, 0f, 0f, image("take.png", 20, 20), 0, 50, image("switch.png", 20, 20), 50, 50,
				image("return.png", 20, 20), -50, 50, 1f, image("frame.png", 100, 80), 0, 0, savePath);
		await(() -> overlay(activity) != null);
		RelativeLayout layout = overlay(activity);
		List<ImageButton> buttons = children(layout, ImageButton.class);
		assertEquals(3, buttons.size());
		CameraTextureView camera = children(layout, CameraTextureView.class).get(0);
		assertEquals(140, camera.getLayoutParams().width);
		// No real surface exists, so the texture-available callback is fired by hand to let the
		// camera start.
		camera.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 140, 110);
		await(() -> true);

		Helper.changeTakePhotoFrame(image("frame2.png", 60, 40));
		// Waits until the frame view, the one ImageView that is not a button, shows a bitmap 60
		// wide, the width of frame2.png.
		await(() -> ((BitmapDrawable) children(layout, ImageView.class).stream().filter(v -> !(v instanceof ImageButton))
				.findFirst().get().getDrawable()).getBitmap().getWidth() == 60);

		// The test treats button 1 as switch and button 0 as take, in line with the order of the
		// image arguments.
		buttons.get(1).performClick();
		await(() -> true);
		buttons.get(0).performClick();
		await(() -> true);
		assertTrue(logs("CameraTextureView").contains("takePhoto: capture requested"));
		// 200 ms passes the 100 ms sound length, so both click players reach END.
		TestSupport.later(200);
		assertEquals(2, clickSounds.size());
		assertTrue(clickSounds.stream().allMatch(sound -> sound.getState() == ShadowMediaPlayer.State.END));

		// Delivers JPEG bytes as if the capture returned; this must save the file, close the
		// overlay and report true.
		camera.savePhoto(jpeg(8, 6));
		await(() -> nativeCalls().contains("Helper.nativeTakePhoto(true)"));
		assertNull(overlay(activity));
		assertTrue(new File(savePath).length() > 0);
	}

	@Test
	public void returningFromTheOverlayReportsNoPhoto() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = start();
		Helper.takePhoto(40, 30, 1f, 0f, 0f, 0f, image("take.png", 20, 20), 0, 50, image("switch.png", 20, 20), 50, 50,
				image("return.png", 20, 20), -50, 50, 1f, image("frame.png", 100, 80), 0, 0, folder.getRoot() + "/p.png");
		await(() -> overlay(activity) != null);
		// Index 2 is the return button; closing this way reports false with no photo saved.
		children(overlay(activity), ImageButton.class).get(2).performClick();
		assertNull(overlay(activity));
		assertTrue(nativeCalls().contains("Helper.nativeTakePhoto(false)"));
	}

	@Test
	public void cameraBytesBecomeAPngOrFalse() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = start();
		File saved = new File(folder.getRoot(), "still.png");
		Helper.takePhoto(40, 30, 1f, 0f, 0f, 0f, image("take.png", 20, 20), 0, 50, image("switch.png", 20, 20), 50, 50,
				image("return.png", 20, 20), -50, 50, 1f, image("frame.png", 100, 80), 0, 0, saved.getAbsolutePath());
		await(() -> overlay(activity) != null);

		Helper.takePhotoResult(jpeg(8, 6), true);
		assertTrue(isPng(saved));
		assertTrue(nativeCalls().contains("Helper.nativeTakePhoto(true)"));

		// With invalid image data disallowed, BitmapFactory rejects the text bytes, so they fail
		// like null bytes, giving two false reports.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Helper.takePhotoResult("not a picture".getBytes(), false);
		Helper.takePhotoResult(null, false);
		assertEquals(2, nativeCalls().stream().filter(c -> c.equals("Helper.nativeTakePhoto(false)")).count());
	}

	@Test
	public void galleryPickSavesAPngOrReportsCancel() throws Exception {
		MainActivity activity = start();
		File saved = new File(folder.getRoot(), "picked.png");
		Helper.pickPhoto(saved.getAbsolutePath());
		await(() -> true);
		// pickPhoto must start an ACTION_PICK activity for a result; feeding back a file Uri with
		// RESULT_OK saves a PNG and reports true.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Intent chosen = new Intent().setData(Uri.fromFile(new File(image("gallery.png", 30, 20))));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, chosen);
		assertTrue(isPng(saved));
		assertTrue(nativeCalls().contains("Helper.nativePickPhoto(true)"));

		Helper.pickPhoto(saved.getAbsolutePath());
		await(() -> true);
		// A cancelled pick with no data reports false.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(nativeCalls().contains("Helper.nativePickPhoto(false)"));
	}

	@Test
	public void imageIsSavedToTheGalleryAndShared() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = start();
		String picture = image("look.png", 10, 10);

		Helper.copyImageToGallery(picture);
		// The copy goes into a SalonGame folder under public Pictures, and the media scanner is
		// given its path.
		File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SalonGame");
		assertEquals(1, gallery.listFiles().length);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gallery.listFiles()[0].getPath()));
		assertTrue(nativeCalls().contains("Helper.nativeOnImageSavedToGallery(true)"));
		// A missing source file reports false instead of throwing.
		Helper.copyImageToGallery(folder.getRoot() + "/missing.png");
		assertTrue(nativeCalls().contains("Helper.nativeOnImageSavedToGallery(false)"));

		Helper.shareImage(picture);
		// Sharing starts a chooser that wraps an ACTION_SEND intent whose stream is a file named
		// SalonGame_share.jpg.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("SalonGame_share.jpg"));
	}

	@Test
	public void urlsAndStorePagesOpenWithTheirFallbacks() throws Exception {
		MainActivity activity = start();
		Helper.openURL("https://zentalia.example/help");
		assertEquals("https://zentalia.example/help", shadowOf(activity).getNextStartedActivity().getDataString());

		Helper.rateUsGP();
		assertEquals("market://details?id=com.zentalia.game", shadowOf(activity).getNextStartedActivity().getDataString());

		// From here startActivity fails for intents that nothing resolves, so a browser is
		// registered for the store web URL and the unknown scheme then ends in the "Oops!" dialog.
		shadowOf(app).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.zentalia.game")), browser);
		Helper.rateUsAmazon();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.zentalia.game", shadowOf(activity).getNextStartedActivity().getDataString());
		Helper.openURL("zentalia-nothing://x");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Oops!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		String more = Helper.getMoreGamesURL();
		assertTrue(more, more.startsWith("http://services.zentalia.com/more/game/en/"));
		assertTrue(more, more.contains("&bundleID=com.zentalia.game"));
	}

	@Test
	public void notificationIsScheduledPostedAndCancelled() throws Exception {
		start();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		long before = System.currentTimeMillis();
		// A delay of 60 means seconds: the trigger must fall between before+60000 and now+60000
		// ms, and an interval of 0 makes it one-shot.
		Helper.addNoticfy("Your salon", "Clients are waiting", 60, "7", 0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
		assertEquals(0, alarm.getIntervalMs());

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// Broadcasting the alarm's saved intent by hand stands in for the alarm firing; id "7"
		// becomes notification 7.
		app.sendBroadcast(fired);
		await(() -> true);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(notices).getNotification(7);
		assertEquals("Your salon", notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Clients are waiting", notice.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// 86400000 ms is one day, so this alarm repeats daily.
		Helper.addNoticfy("Daily", "Daily bonus", 10, "8", 86400000);
		assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.getIntervalMs() == 86400000));
		// Removing id 7 cancels both its notification and its alarm, leaving only the daily alarm.
		Helper.removeNoticfy("7");
		assertNull(shadowOf(notices).getNotification(7));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void flurryAnalyticsAndAppIndexingReport() throws Exception {
		start();
		Helper.flurryStartSession("game-key");
		Helper.startWithTrackId("UA-42");
		Helper.sendScreenName("Salon");
		Helper.sendEvent("ui", "tap");
		AppIndexingManager.startViewAction("Salon", "https://zentalia.example/salon", "android-app://com.zentalia.game/zentalia/salon");
		AppIndexingManager.endViewAction("Salon", "https://zentalia.example/salon", "android-app://com.zentalia.game/zentalia/salon");

		assertTrue(logs("Flurry").contains("init(game-key)"));
		assertTrue(logs("GoogleAnalytics").contains("send(UA-42, {screen=Salon, type=screenview})"));
		assertTrue(logs("GoogleAnalytics").contains("send(UA-42, {action=tap, category=ui, screen=Salon, type=event})"));
		// The view action is logged as the schema type, the quoted title, the web URL and the app
		// URI, separated by spaces.
		String action = "http://schema.org/ViewAction \"Salon\" https://zentalia.example/salon android-app://com.zentalia.game/zentalia/salon";
		assertTrue(logs("AppIndex").contains("start(" + action + ")"));
		assertTrue(logs("AppIndex").contains("end(" + action + ")"));
		assertNotNull(AppIndexingManager.getInstance());
	}
}
