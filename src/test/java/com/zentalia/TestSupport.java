package com.zentalia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

import com.zentalia.game.MainActivity;

/** What the tests share: the servers' stand-in, waiting for other threads, and the native log. */
public final class TestSupport {

	private TestSupport() {
	}

	private static Map<Field, Object> initialStatics;
	private static final List<Field> emptyAtStart = new ArrayList<Field>();

	/**
	 * Puts the program's static state (singletons, flags, the stand-ins' registries) back as a new
	 * process has it, as each test is a new start of the app. The servers' stand-in keeps running.
	 */
	public static void freshProcess() throws Exception {
		if (initialStatics == null) {
			initialStatics = new HashMap<Field, Object>();
			Path classes = Paths.get("target/classes");
			List<Path> files;
			try (Stream<Path> walk = Files.walk(classes)) {
				files = new ArrayList<Path>();
				walk.filter(f -> f.toString().endsWith(".class")).forEach(files::add);
			}
			for (Path file : files) {
				String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
				if (name.startsWith("standin.StandInServer") || name.endsWith(".R") || name.contains(".R$")) {
					continue;
				}
				Class<?> type = Class.forName(name, true, TestSupport.class.getClassLoader());
				for (Field field : type.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) && !field.isSynthetic() && !field.getType().isPrimitive() || Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
						field.setAccessible(true);
						Object initial = field.get(null);
						initialStatics.put(field, initial);
						if (initial instanceof Collection && ((Collection<?>) initial).isEmpty()
								|| initial instanceof Map && ((Map<?, ?>) initial).isEmpty()) {
							emptyAtStart.add(field);
						}
					}
				}
			}
		}
		for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
			Field field = entry.getKey();
			Object initial = entry.getValue();
			if (!Modifier.isFinal(field.getModifiers())) {
				field.set(null, initial);
			}
			if (emptyAtStart.contains(field)) {
				if (initial instanceof Collection) {
					((Collection<?>) initial).clear();
				} else {
					((Map<?, ?>) initial).clear();
				}
			}
		}
	}

	/** A new start of the game: fresh statics, the servers' stand-in, MainActivity created and resumed. */
	public static ActivityController<MainActivity> startGame() throws Exception {
		freshProcess();
		pointAtStandIn();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Starts the servers' stand-in and points the app's server meta-data (services, news) at it. */
	public static StandInServer pointAtStandIn() throws Exception {
		StandInServer server = StandInServer.get();
		setMetaData("ServerBaseUrl", server.baseUrl());
		setMetaData("NewsBlastService", server.baseUrl());
		return server;
	}

	public static void setMetaData(String key, String value) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString(key, value);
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

	/** Lets the main looper's clock run on, for work posted with a delay. */
	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** The user presses BACK in the activity; true when that closes it. */
	public static boolean pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return screen.isFinishing();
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
