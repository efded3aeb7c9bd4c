package com.pridebex.LighthouseDA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric with the stand-in server as its HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(0, new File("stubs/appserver"));
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Where the app saves a downloaded file of that name. */
	public static File apk(String name) {
		return new File(Environment.getExternalStorageDirectory(), "data/com.pridebex.lighthouseda/" + name);
	}

	/** Asserts that the saved file holds the bytes that the stand-in serves at that path. */
	public static void assertServed(String path, File saved) throws Exception {
		assertArrayEquals(Files.readAllBytes(new File("stubs/appserver/files/" + path).toPath()),
				Files.readAllBytes(saved.toPath()));
	}

	/** Runs what the app's threads post to the main thread until done holds, for 10 seconds at most. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
