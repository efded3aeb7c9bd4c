package com.pridebex.LighthouseDA;

import static com.pridebex.LighthouseDA.view.HomeActivityTest.shown;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pridebex.LighthouseDA.widget.HorizontalListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: starts the app from its manifest's launcher under Robolectric, against
 * the stand-in server, and prints what the home screen shows ("+icon": the app's icon arrived).
 */
public class StartHome extends ServerCase {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		HorizontalListView life = (HorizontalListView) home.findViewById(R.id.activity_home_layout_list_life);
		HorizontalListView creative = (HorizontalListView) home.findViewById(R.id.activity_home_layout_list_creative);
		waitFor(() -> arrived(shown(life)) && arrived(shown(creative)));
		System.out.println("life row:     " + shown(life));
		System.out.println("creative row: " + shown(creative));
	}

	private static boolean arrived(List<String> row) {
		return !row.isEmpty() && row.stream().allMatch(item -> item.endsWith("+icon"));
	}
}
