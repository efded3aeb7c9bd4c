/*
 * Drives DownDialog from TestActivity against the server that ServerCase starts. A url the server
 * has ends at 100 percent with the done title and the file saved byte for byte. A url it lacks
 * shows the failure title and a retry button that starts the download again, and cancel closes the
 * dialog and calls the close listener.
 */
package com.pridebex.LighthouseDA.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pridebex.LighthouseDA.R;
import com.pridebex.LighthouseDA.ServerCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DownDialogTest extends ServerCase {

	/**
	 * A field initializer, so JUnit builds a fresh activity for each test instance.
	 */
	private TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
	private boolean closed;

	private Dialog open(String url) {
		DownDialog dialog = new DownDialog(screen, url);
		// closed records that the close listener ran.
		dialog.setOnDownDialogClose(() -> closed = true);
		dialog.show();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void aDownloadEndsAt100AndDone() throws Exception {
		Dialog dialog = open("http://apk-host.example/creative/collage.apk");
		waitFor(() -> text(dialog, R.id.tv_vl_downdialog_title).equals("下載完成。"));
		assertEquals("100", text(dialog, R.id.tv_vl_downdialog_percent));
		// apk() gives the path where the app stores downloads by file name, so the saved
		// collage.apk is compared with the bytes the server serves.
		assertServed("creative/collage.apk", apk("collage.apk"));
	}

	@Test
	public void aFaultOffersRetryAndCancelClosesAndTells() {
		Dialog dialog = open("http://apk-host.example/creative/none.apk");
		waitFor(() -> text(dialog, R.id.tv_vl_downdialog_title).equals("下載失敗，請重試"));
		View retry = dialog.findViewById(R.id.btn_vl_downdialog_reset);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		assertEquals("正在下載", text(dialog, R.id.tv_vl_downdialog_title));
		// Waits for the retried download to fail again before pressing cancel.
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		dialog.findViewById(R.id.btn_vl_downdialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(closed);
	}
}
