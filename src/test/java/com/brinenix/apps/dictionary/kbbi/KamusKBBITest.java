/*
 * Robolectric tests of the launch flow through the KamusKBBI splash activity and of the expired
 * path in SplashScreen. The first test starts from the package's launch intent and waits until the
 * splash stores a first-run time under KAMUSKBBI1. It then runs the main looper so that the posted
 * start of MainActivity happens, and relaunches to check that the splash now skips its layout. The
 * second test uses Expired, whose expiry is already past, and checks that a tap closes it without
 * starting anything.
 */
package com.brinenix.apps.dictionary.kbbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinenix.apps.Config;
import com.brinenix.apps.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KamusKBBITest {

	/**
	 * The expiry lies one millisecond in the past, so the splash treats the app as expired. start
	 * would open MainActivity, and the test asserts that this never happens.
	 */
	public static class Expired extends SplashScreen {
		@Override
		public void init() {
			setAppName("Expired");
			expiredOn(System.currentTimeMillis() - 1);
		}

		@Override
		public void start() {
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Test
	public void launchShowsSplashThenMainAndRelaunchGoesStraightOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher entry must be the splash, not MainActivity.
		assertEquals(KamusKBBI.class.getName(), launch.getComponent().getClassName());

		KamusKBBI splash = Robolectric.buildActivity(KamusKBBI.class, launch).setup().get();
		assertEquals("Kamus KBBI", ((TextView) splash.findViewById(R.id.app_name)).getText().toString());
		// Right after setup nothing has been started yet, so the splash waits before moving on.
		assertNull(shadowOf(splash).getNextStartedActivity());

		Config config = new Config(app);
		// Polled rather than read once: up to 100 tries 100 ms apart, about 10 seconds, until the
		// first-run time appears.
		for (int i = 0; i < 100 && config.getLong("KAMUSKBBI1", 0) == 0; i++)
			Thread.sleep(100);
		assertTrue(config.getLong("KAMUSKBBI1", 0) > 0);
		// Runs the main-thread work the splash posted, which includes starting MainActivity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertNotNull(Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.search));

		KamusKBBI again = Robolectric.buildActivity(KamusKBBI.class, launch).setup().get();
		// KAMUSKBBI1 is already set within this test, so the relaunch shows no splash layout and
		// goes straight to MainActivity.
		assertNull(again.findViewById(R.id.app_name));
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void pastExpiryShowsPleaseUpdateAndTapCloses() {
		Expired app = Robolectric.buildActivity(Expired.class).setup().get();
		ViewGroup content = (ViewGroup) app.findViewById(android.R.id.content);
		// The only child of the content view carries the R.string.update text.
		assertEquals(app.getString(R.string.update), ((TextView) content.getChildAt(0)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(app.isFinishing());

		// A tap anywhere on the content finishes the activity and starts nothing.
		content.performClick();
		assertTrue(app.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
