/*
 * Checks that each launcher activity of the manifest, started through Robolectric, shows a known
 * text and its own title among its visible text views. The server property is set only for the
 * length of the test and is cleared in a finally block so later tests in the same JVM do not
 * inherit it. Expected texts are keyed by the activity's simple class name, and texts gathers the
 * visible text recursively from the decor view.
 */
package com.renveto.wallet_bellachess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each launcher entry of the manifest starts its activity, which shows its own content. The server
 * is pointed at a closed local port, so nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreensTest {

	@Test
	public void eachLauncherScreenShowsItsContent() throws Exception {
		System.setProperty("chess.server", "http://127.0.0.1:9");
		try {
			startEach();
		} finally {
			System.clearProperty("chess.server");
		}
	}

	private void startEach() throws Exception {
		// A launcher entry missing from this map fails either the size check or the contains
		// check, since get then returns null.
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("ScoreActivity", "Total: 0.0 points");
		expected.put("Preferences", "Play white");
		expected.put("OnlineGames", "No open rooms. Start a new game from the menu.");
		expected.put("TournamentMonitorActivity", "Tap a room to join it, or start a new game from the menu.");
		// Read from resources so the check follows whatever that string holds.
		expected.put("Mpactivity", RuntimeEnvironment.getApplication().getString(de.jalnevan.wallet_ltc.R.string.about_text));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// Requiring equal counts makes an added or removed launcher entry fail here.
		assertEquals(expected.size(), entries.size());
		for (ResolveInfo entry : entries) {
			Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
			Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// the lists load on background threads; give them a moment, then run what they post
			for (int i = 0; i < 20 && !texts(activity.getWindow().getDecorView()).contains(expected.get(type.getSimpleName())); i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			List<String> shown = texts(activity.getWindow().getDecorView());
			assertTrue(type.getSimpleName() + " shows " + shown, shown.contains(expected.get(type.getSimpleName())));
			assertTrue(shown.contains(activity.getTitle().toString()));
		}
	}

	private static List<String> texts(View view) {
		List<String> all = new ArrayList<String>();
		// isShown leaves out views that are hidden or inside a hidden parent. Button and EditText
		// are counted too, being subclasses of TextView.
		if (view instanceof TextView && view.isShown())
			all.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return all;
	}
}
