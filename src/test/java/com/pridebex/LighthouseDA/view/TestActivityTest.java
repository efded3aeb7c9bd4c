/*
 * Robolectric tests for TestActivity's download buttons: each click should show the loading
 * dialog, fetch an APK, close the dialog and start an installer intent for the saved file.
 * downloadWith holds that shared sequence and returns the intent for the caller to check. The
 * download finishes off the main thread, so results are awaited with waitFor rather than read at
 * once.
 */
package com.pridebex.LighthouseDA.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.pridebex.LighthouseDA.R;
import com.pridebex.LighthouseDA.ServerCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TestActivityTest extends ServerCase {

	/**
	 * JUnit makes a new instance per test, so each test gets a freshly set-up activity.
	 */
	private TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
	/**
	 * A field, not a local, because the waitFor lambda assigns it and lambdas cannot assign
	 * locals.
	 */
	private Intent started;

	/** Clicks the button, sees the loading dialog, and returns the installer intent that follows. */
	private Intent downloadWith(int button) {
		screen.findViewById(button).performClick();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.T_Alert_Message_LoadingResource), shadowOf(loading).getMessage());
		// Polls until the activity starts something, keeping that intent in started.
		waitFor(() -> (started = shadowOf(screen).getNextStartedActivity()) != null);
		assertFalse(loading.isShowing());
		assertEquals("application/vnd.android.package-archive", started.getType());
		return started;
	}

	@Test
	public void aTypedUrlIsDownloadedOnceThenOpenedAtOnce() throws Exception {
		((EditText) screen.findViewById(R.id.et_al_test_url)).setText("http://apk-host.example/life/bus.apk");
		assertEquals(Uri.fromFile(apk("bus.apk")), downloadWith(R.id.btn_al_test_downloadurl).getData());
		assertServed("life/bus.apk", apk("bus.apk"));
		// The same URL again is expected to start the installer with no wait, so the saved file is
		// reused.
		screen.findViewById(R.id.btn_al_test_downloadurl).performClick();
		assertEquals(Uri.fromFile(apk("bus.apk")), shadowOf(screen).getNextStartedActivity().getData());
	}

	@Test
	public void theFixedButtonsDownloadTheirApks() throws Exception {
		assertEquals(Uri.fromFile(apk("sample_apk6.apk")), downloadWith(R.id.btn_al_test_download).getData());
		assertServed("child/sample_apk6.apk", apk("sample_apk6.apk"));
		assertEquals(Uri.fromFile(apk("CyberTest.apk")), downloadWith(R.id.btn_al_test_download2).getData());
		assertServed("test/CyberTest.apk", apk("CyberTest.apk"));
	}

	@Test
	public void anEmptyOrUnknownUrlIsTold() {
		// The field is still empty here, so only a toast is expected and no dialog.
		screen.findViewById(R.id.btn_al_test_downloadurl).performClick();
		assertTrue(ShadowToast.showedToast("apk的url不能為空"));
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) screen.findViewById(R.id.et_al_test_url)).setText("http://apk-host.example/life/none.apk");
		screen.findViewById(R.id.btn_al_test_downloadurl).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowToast.showedToast("文件不存在，請重新下載"));
		assertFalse(loading.isShowing());
		// A failed download must leave no file behind.
		assertFalse(apk("none.apk").exists());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
