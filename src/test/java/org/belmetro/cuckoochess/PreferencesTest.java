package org.belmetro.cuckoochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.renveto.wallet_bellachess.chss.IsPlayingStt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void lockedWhileAGameIsInProgressAndUnlockedAfter() {
		IsPlayingStt.getinstnc().setisplaying(true);
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
		Preference white = controller.get().findPreference("playerWhite");
		Preference time = controller.get().findPreference("timeLimit");
		assertFalse(white.isEnabled());
		assertFalse(time.isEnabled());
		assertEquals("Locked while a game is in progress", white.getSummary().toString());

		IsPlayingStt.getinstnc().setisplaying(false);
		controller.pause().resume();
		assertTrue(white.isEnabled());
		assertTrue(time.isEnabled());
		assertEquals("Play with the white pieces", white.getSummary().toString());
	}

	@Test
	public void copiesThePickedDifficultyOnce() {
		IsPlayingStt.getinstnc().setisplaying(false);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("timeLimit", "1000").commit();

		Preferences first = Robolectric.buildActivity(Preferences.class).setup().get();
		ListPreference time = (ListPreference) first.findPreference("timeLimit");
		assertEquals("" + IsPlayingStt.getinstnc().getdvalue(), time.getValue());
		time.setValue("10000");
		first.finish();

		Preferences second = Robolectric.buildActivity(Preferences.class).setup().get();
		assertEquals("10000", ((ListPreference) second.findPreference("timeLimit")).getValue());
	}
}
