package org.belmetro.cuckoochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.renveto.wallet_bellachess.chss.HttpWorker;
import com.renveto.wallet_bellachess.chss.IsPlayingStt;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/** A new process: the in-memory play state is made again on first use. */
	@Before
	public void setUp() throws Exception {
		Field instance = IsPlayingStt.class.getDeclaredField("instnc");
		instance.setAccessible(true);
		instance.set(null, null);
		System.setProperty(HttpWorker.SERVER_PROPERTY, "http://127.0.0.1:9");
	}

	@After
	public void tearDown() {
		System.clearProperty(HttpWorker.SERVER_PROPERTY);
	}

	private void assertLocked(ActivityController<Preferences> settings, boolean locked) {
		settings.pause().resume();
		Preference white = settings.get().findPreference("playerWhite");
		assertEquals(!locked, white.isEnabled());
		assertEquals(!locked, settings.get().findPreference("timeLimit").isEnabled());
		assertEquals(locked ? "Locked while a game is in progress" : "Play with the white pieces", white.getSummary().toString());
	}

	@Test
	public void lockedWhileAGameIsUnderWayOnly() {
		ActivityController<Preferences> settings = Robolectric.buildActivity(Preferences.class).setup();
		assertLocked(settings, false);

		ActivityController<ChessSingle> game = ChessSingleTest.openGame(true, "7k/8/5QK1/8/8/8/8/8 w - - 0 1", "");
		assertLocked(settings, true);
		ChessSingleTest.tap(game.get(), "f6");
		ChessSingleTest.tap(game.get(), "f7"); // stalemate: the game is over
		assertLocked(settings, false);

		game = ChessSingleTest.openGame(true, "", "");
		assertLocked(settings, true);
		game.pause().stop().destroy();
		assertLocked(settings, false);
	}

	@Test
	public void copiesThePickedDifficultyOnce() {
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
