/*
 * Opens the image popup twice on TestActivity with the same local PNG, and checks that the second
 * call dismisses the first popup, that the new popup shows the decoded image, and that its close
 * button dismisses it.
 */
package com.pridebex.LighthouseDA.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pridebex.LighthouseDA.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void theImagePopupShowsTheLocalImageReplacesTheLastOneAndCloses() {
		TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
		View anchor = screen.findViewById(R.id.et_al_test_url);
		// An absolute path to a PNG on disk, so the popup decodes a local file and needs no
		// network.
		String image = new File("stubs/appserver/files/dist_app/icons/ledger.png").getAbsolutePath();
		screen.showMyImagePW(anchor, image);
		// Holds on to the first popup so the test can check that showing a second one dismissed
		// it.
		PopupWindow first = screen.pw_imageview;
		screen.showMyImagePW(anchor, image);
		PopupWindow popup = screen.pw_imageview;
		assertFalse(first.isShowing());
		assertTrue(popup.isShowing());
		assertNotNull(((ImageView) popup.getContentView().findViewById(R.id.iv_vl_pw_showmyimage_im)).getDrawable());
		popup.getContentView().findViewById(R.id.btn_vl_pw_showmyimage_close).performClick();
		assertFalse(popup.isShowing());
	}
}
