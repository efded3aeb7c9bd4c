/*
 * Checks that the application class is AppContext, that the manifest's launcher opens
 * HomeActivity, and that both HomeActivity and TestActivity get through setup without throwing.
 */
package com.pridebex.LighthouseDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pridebex.LighthouseDA.view.HomeActivity;
import com.pridebex.LighthouseDA.view.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsHomeActivityAndAnIntentStartsTestActivity() {
		// Sends HTTP through port 1 on this machine, so the server calls HomeActivity makes during
		// setup never go out to the network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AppContext);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start, resume and visible, so any exception thrown in those steps
		// fails the test.
		Robolectric.buildActivity(HomeActivity.class, launch).setup();
		Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup();
	}
}
