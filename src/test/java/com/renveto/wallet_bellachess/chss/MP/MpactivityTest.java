/*
 * Builds Mpactivity through its full start-up and sends it the action bar's up item, an
 * ActionBarSherlock ActionMenuItem with the id android.R.id.home, then checks that the activity is
 * finishing.
 */
package com.renveto.wallet_bellachess.chss.MP;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MpactivityTest {

	@Test
	public void upClosesTheScreen() {
		ActivityController<Mpactivity> controller = Robolectric.buildActivity(Mpactivity.class).setup();
		Mpactivity activity = controller.get();
		activity.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(activity, 0, android.R.id.home, 0, 0, "up"));
		assertTrue(activity.isFinishing());
	}
}
