/*
 * Runs HomeActivity against the server that ServerCase starts. It checks the two rows of apps and
 * their icons; that a tap downloads the APK and opens the installer; the toasts for no network and
 * for failed calls; a broken download; the question the progress dialog asks on cancel; and the
 * back key. HeldApk keeps an APK answer half sent, so a test can act while the progress dialog is
 * showing.
 */
package com.pridebex.LighthouseDA.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridebex.LighthouseDA.R;
import com.pridebex.LighthouseDA.ServerCase;
import com.pridebex.LighthouseDA.widget.HorizontalListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends ServerCase {

	/**
	 * The MIME type the installer intent must carry.
	 */
	private static final String INSTALLER = "application/vnd.android.package-archive";
	private HomeActivity home;
	private Intent started;

	/** Each item of the row as its name, with "+icon" once its icon arrived. */
	public static List<String> shown(HorizontalListView row) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			View item = row.getChildAt(i);
			ImageView icon = (ImageView) item.findViewById(R.id.app_item_layout_appicon);
			// An icon counts as arrived once its drawable no longer comes from
			// R.drawable.bg_default.
			boolean arrived = shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.bg_default;
			items.add(((TextView) item.findViewById(R.id.app_item_layout_appname)).getText() + (arrived ? "+icon" : ""));
		}
		return items;
	}

	private HorizontalListView row(int id) {
		return (HorizontalListView) home.findViewById(id);
	}

	private void openHome() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Children in the creative row mean the app list answer has been read and the rows have
		// been built.
		waitFor(() -> row(R.id.activity_home_layout_list_creative).getChildCount() > 0);
	}

	private void tap(int rowId, int index) {
		HorizontalListView row = row(rowId);
		View item = row.getChildAt(index);
		// Taps the middle of the item at y 10, with down and up 50 ms apart, which the row's
		// GestureDetector reports as a single tap.
		float x = (item.getLeft() + item.getRight()) / 2f;
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
	}

	private Intent installer() {
		// getNextStartedActivity takes each intent off the queue only once, so each call waits for
		// a new start; the lambda stores it in the field because it cannot assign a local.
		waitFor(() -> (started = shadowOf(home).getNextStartedActivity()) != null);
		return started;
	}

	/** An APK answer that sends 4096 bytes, waits for a permit, then sends 4096 more or breaks off. */
	static class HeldApk implements HttpHandler {
		/**
		 * No permits at first: the handler blocks after the first 4096 bytes until the test
		 * releases one, and a permit released before the request lets it run straight through.
		 */
		final Semaphore permits = new Semaphore(0);
		volatile boolean breakOff;

		public void handle(HttpExchange exchange) throws IOException {
			// A length of 0 makes the answer chunked, so the client does not know the full size in
			// advance.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[4096]);
			// Flushing pushes the first half to the client, and onto disk, while the handler
			// waits.
			out.flush();
			permits.acquireUninterruptibly();
			if (breakOff) {
				// Throwing ends the exchange without the second half, so the client's read breaks
				// off partway through the file.
				throw new IOException("broken off");
			}
			out.write(new byte[4096]);
			out.close();
		}
	}

	private HeldApk holdLedger() {
		HeldApk held = new HeldApk();
		// Answers with this HeldApk for ledger.apk, the file that a tap on the life row's first
		// item downloads.
		server.http.createContext("/life/ledger.apk", held);
		return held;
	}

	private ProgressDialog progressOnceStarted() {
		// Waits until the first half is on disk and a progress dialog is showing, so the download
		// is underway and held.
		waitFor(() -> apk("ledger.apk").length() >= 4096 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void rowsShowTheAppsOfTheirCategoryWithIcons() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Expected names in each row, in the server's order, each with its icon arrived.
		List<String> life = Arrays.asList("每日記賬+icon", "天氣預報+icon", "公交查詢+icon");
		List<String> creative = Arrays.asList("塗鴉畫板+icon", "拼貼相冊+icon");
		waitFor(() -> shown(row(R.id.activity_home_layout_list_life)).equals(life)
				&& shown(row(R.id.activity_home_layout_list_creative)).equals(creative));
	}

	@Test
	public void tapInEitherRowSavesTheApkAndStartsTheInstaller() throws Exception {
		openHome();
		tap(R.id.activity_home_layout_list_life, 1);
		// Intent does not override equals, so the two intents are compared by their toUri text.
		assertEquals(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk("weather.apk")), INSTALLER)
				.toUri(0), installer().toUri(0));
		assertServed("life/weather.apk", apk("weather.apk"));
		tap(R.id.activity_home_layout_list_creative, 0);
		assertEquals(Uri.fromFile(apk("paint.apk")), installer().getData());
		assertServed("creative/paint.apk", apk("paint.apk"));
	}

	@Test
	public void noNetworkAndNoServerAreToldByToasts() {
		Context app = RuntimeEnvironment.getApplication();
		// No active network should give the not-connected toast, and port 1 makes the list
		// requests fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		System.setProperty("http.proxyPort", "1");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The not-connected toast is checked right after setup, while the failed-download toast is
		// waited for because it follows the background call.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.network_not_connected)));
		waitFor(() -> ShadowToast.showedToast("下載軟件信息失敗"));
	}

	@Test
	public void aBrokenDownloadIsToldAndLeavesNoFile() {
		HeldApk held = holdLedger();
		// Setting breakOff and releasing a permit before the tap lets the answer break right after
		// the first 4096 bytes without waiting.
		held.breakOff = true;
		held.permits.release();
		openHome();
		tap(R.id.activity_home_layout_list_life, 0);
		waitFor(() -> ShadowToast.showedToast("下载軟件失败"));
		assertFalse(apk("ledger.apk").exists());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Cancels the progress dialog as its back key does, and answers the question that follows. */
	private static void cancelAndAnswer(ProgressDialog progress, int button) {
		// idle runs the work posted by cancel, so the question dialog exists before its button is
		// clicked.
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cancellingAsksFirstThenSureStopsAndCancleGoesOn() {
		HeldApk held = holdLedger();
		openHome();
		tap(R.id.activity_home_layout_list_life, 0);
		// The positive answer stops the download; once the held answer is released, the partial
		// file is removed and no installer starts.
		cancelAndAnswer(progressOnceStarted(), AlertDialog.BUTTON_POSITIVE);
		held.permits.release();
		waitFor(() -> !apk("ledger.apk").exists());
		assertNull(shadowOf(home).getNextStartedActivity());

		tap(R.id.activity_home_layout_list_life, 0);
		ProgressDialog progress = progressOnceStarted();
		// The negative answer goes on: the progress dialog stays, and once released the download
		// completes with both halves, 8192 bytes.
		cancelAndAnswer(progress, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(progress.isShowing());
		held.permits.release();
		assertEquals(Uri.fromFile(apk("ledger.apk")), installer().getData());
		assertEquals(8192, apk("ledger.apk").length());
	}

	@Test
	public void aProgressTickQueuedBehindTheEndIsHarmless() throws Exception {
		HeldApk held = holdLedger();
		openHome();
		tap(R.id.activity_home_layout_list_life, 0);
		progressOnceStarted();
		held.permits.release();
		// The main thread waits while the download ends and the timer ticks once more behind it.
		Thread.sleep(1500);
		// The installer still starts, so a progress tick that runs after the end neither throws
		// nor stops it.
		assertEquals(Uri.fromFile(apk("ledger.apk")), installer().getData());
	}

	@Test
	public void backClosesTheProgressFirstThenEveryActivity() {
		// Opened first, so the second back must finish this activity as well as home.
		TestActivity other = Robolectric.buildActivity(TestActivity.class).setup().get();
		HeldApk held = holdLedger();
		openHome();
		tap(R.id.activity_home_layout_list_life, 0);
		ProgressDialog progress = progressOnceStarted();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only dismisses the progress dialog; home keeps running.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(progress.isShowing());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
		// The download goes on after both backs, and once released it still completes and starts
		// the installer.
		held.permits.release();
		installer();
	}
}
