package com.zentalia.game;

import com.zentalia.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program: MainActivity under Robolectric through create, start, resume, pause, stop
 * and destroy, with the servers' stand-in as its server, printing the app's log. README names the
 * command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		TestSupport.pointAtStandIn();
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.await(() -> true);
		Thread.sleep(1000);
		TestSupport.await(() -> true);
		game.pause().stop().destroy();
	}
}
