/*
 * Tests the points screen's cash-out end to end against StandInServer. Points are seeded through
 * ScoresManager, ScoreActivity's points are tapped and the dialog confirmed, and the outcome is
 * read back from the database and from toasts. Each helper opens and closes its own ScoresManager
 * on the scores_chss database, so its reads see what the activity wrote. Further tests cover
 * HttpWorker's empty-object fallback, GetScores' refusal flags and the upgrade of a version 1
 * database.
 */
package com.renveto.wallet_bellachess.chss;

import static com.renveto.wallet_bellachess.chss.MP.ServerClientsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renveto.wallet_bellachess.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Cash-out from the points screen, and the server access it rests on, against the game server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutTest {

	@Rule
	public final StandInServer server = new StandInServer();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void cashOutZeroesThePointsAndStoresTheNewKey() {
		// 1500 easy plus 1000 multiplayer points give the total of 2500.0, shown below through the
		// difficulty_easy format string.
		addPoints(1500, 1000);
		ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		TextView total = (TextView) activity.findViewById(com.renveto.wallet_bela.R.id.ttl_scr_txt_vw);
		assertEquals(activity.getString(de.jalnevan.wallet_ltc.R.string.difficulty_easy, 2500.0), total.getText().toString());

		tapAndConfirm(activity);
		// The cash-out finishes off the main thread, so the test polls for the stored key before
		// idling the looper to run the screen update.
		waitUntil(() -> key() != null);
		ShadowLooper.idleMainLooper();
		// The new key must be 32 lowercase hex digits.
		assertTrue(key().matches("[0-9a-f]{32}"));
		assertEquals(0, points());
		assertEquals(activity.getString(de.jalnevan.wallet_ltc.R.string.difficulty_easy, 0.0), total.getText().toString());
	}

	@Test
	public void cashOutOfZeroPointsIsRefused() {
		ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		tapAndConfirm(activity);
		waitUntil(() -> "Unsuccessful, current score is 0".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cashOutWithoutNetworkAsksForIt() {
		addPoints(1000, 0);
		// With no active network the cash-out must not go through, so the points stay at 1000.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		tapAndConfirm(activity);
		waitUntil(() -> "Enable your internet connection to complete the withdrawal".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1000, points());
	}

	@Test
	public void httpWorkerAsksTheServerNamedByThePropertyAndGivesAnEmptyObjectOnFailure() throws Exception {
		// The host in the URL plays no part: the path and query go to the server named by the
		// property, and starting a game yields a positive res.
		assertTrue(new HttpWorker().getJSONFromUrl("https://boardplay.example/mpdata.php?startgame=A,5,30").getInt("res") > 0);
		// An unknown path and, below, an unreachable server both give an empty JSON object rather
		// than an exception.
		assertEquals(0, new HttpWorker().getJSONFromUrl("https://boardplay.example/unknown.php?x=1").length());
		System.setProperty("chess.server", "http://127.0.0.1:1");
		assertEquals(0, new HttpWorker().getJSONFromUrl("https://boardplay.example/mpdata.php?getrooms=A").length());
	}

	@Test
	public void getScoresReportsARefusalWithoutTheEarlierKey() {
		GetScores request = new GetScores(app);
		request.setrequest(2.5, "device", "key");
		// A positive amount is accepted; zero is refused, with no retry hint and no new key.
		assertTrue(request.getresponse());
		request.setrequest(0, "device", "key");
		assertFalse(request.getresponse());
		assertFalse(request.getresponsetryitlater());
		assertEquals("", request.getresponsekeyn());
	}

	@Test
	public void aVersionOneDatabaseCountsMultiplayerPointsAfterTheUpgrade() {
		app.getDatabasePath("scores_chss").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("scores_chss"), null);
		// Builds the older table layout by hand at version 1 with 5 easy points, so opening it
		// through ScoresManager runs the upgrade.
		old.execSQL("CREATE TABLE points_chss (id INTEGER PRIMARY KEY, scoreseasy LONG, scoresnormal LONG, scoremedium LONG, scorehard LONG, scoreinsane LONG, scoresprntrl LONG, k3 TEXT, k4 TEXT)");
		old.execSQL("insert into points_chss(scoreseasy, scoresnormal, scoremedium, scorehard, scoreinsane, scoresprntrl) values (5,0,0,0,0,0)");
		old.setVersion(1);
		old.close();
		addPoints(0, 10);
		// The 5 old points plus the 10 multiplayer points added after the upgrade.
		assertEquals(15, points());
	}

	private void addPoints(long easy, long multiplayer) {
		ScoresManager scores = new ScoresManager(app, "scores_chss");
		// Only the first argument, the easy points, is non-zero.
		scores.endLevel(easy, 0, 0, 0, 0, 0, 0, 0);
		scores.updateMPscore(multiplayer);
		scores.close();
	}

	private long points() {
		ScoresManager scores = new ScoresManager(app, "scores_chss");
		long total = scores.getscores().get(0).getAllScores();
		scores.close();
		return total;
	}

	private String key() {
		ScoresManager scores = new ScoresManager(app, "scores_chss");
		String key = scores.getdatakyes().get(0).getkyn_();
		scores.close();
		return key;
	}

	/** A tap on the points opens the cash-out dialog; its positive button starts the cash-out. */
	private static void tapAndConfirm(ScoreActivity activity) {
		// A single ACTION_DOWN at (0, 0) is enough to open the cash-out dialog.
		activity.findViewById(com.renveto.wallet_bela.R.id.linear1)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper.
		ShadowLooper.idleMainLooper();
	}
}
