package org.belmetro.cuckoochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import chess.Move;

import com.renveto.wallet_bellachess.WalletApplication;
import com.renveto.wallet_bellachess.chss.HttpWorker;
import com.renveto.wallet_bellachess.chss.IsPlayingStt;
import com.renveto.wallet_bellachess.chss.MP.TournamentApi;
import com.renveto.wallet_bellachess.chss.MP.TournamentPassService;
import com.renveto.wallet_bellachess.chss.MP.Tournament_inforamtion;
import com.renveto.wallet_bellachess.chss.ScoresDO;
import com.renveto.wallet_bellachess.chss.ScoresManager;
import com.renveto.wallet_bellachess.StandInServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A semifinal game of TournamentChessSingle against the stand-in server; the opponent ("OPP") is
 * played by direct calls to the server. Squares: a1 = 0, h8 = 63.
 */
@RunWith(RobolectricTestRunner.class)
public class TournamentGameTest {

	@Rule
	public final StandInServer server = new StandInServer();
	private final Context app = RuntimeEnvironment.getApplication();
	private final TournamentApi api = TournamentApi.getinstance();
	private int tournamentId, gameId;
	private ActivityController<TournamentChessSingle> controller;
	private TournamentChessSingle activity;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		tournamentId = server.addTournament(-10);
		api.get_game_idT(tournamentId, "semifinal1");
		gameId = api.resultID;
		// as registration, TournamentMonitorActivity and TournamentWatchService leave it at the
		// start of a four-player tournament
		api.save_tournament_init_data(new Tournament_inforamtion(tournamentId, "", 30, "", 3), app);
		api.setMyAddress(((WalletApplication) app).determineSelectedAddress().toString(), app);
		api.setIsTournamentStarted(true, app);
		api.setTournamentStartStage("semifinal", app);
		api.setTournamentStartStage_v2("semifinal1", app);
		api.set_bet_tourn(10, app);
		api.set_gameID(gameId, app);
	}

	/** Opens the game as player number myNumber; OPP takes the other seat unless null. */
	private void open(int myNumber, String opponentNumber) {
		api.set_my_tournament_number(myNumber, app);
		if (opponentNumber != null)
			opp("mpdataT.php?joingame2=OPP," + gameId + "," + opponentNumber);
		controller = Robolectric.buildActivity(TournamentChessSingle.class).setup();
		activity = controller.get();
	}

	private JSONObject opp(String call) {
		return new HttpWorker().getJSONFromUrl(server.url() + "/" + call);
	}

	private void oppMoves(String move) {
		opp("mpdata4T.php?sendupdate=OPP," + gameId + "," + move);
		idle(3);
	}

	private void myMove(int from, int to) {
		activity.mpcntrler.humanMove(new Move(from, to, 0));
	}

	private static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	private String thinking() {
		return ((TextView) activity.findViewById(com.renveto.wallet_bela.R.id.thinkingmp)).getText().toString();
	}

	private String serverState() throws Exception {
		return opp("mpdata4T.php?getupdate=OPP," + gameId).getString("gamestate");
	}

	private long tournamentPoints() {
		ScoresManager scores = new ScoresManager(app, ScoresManager.SCORES_DATABASE_NAME);
		long points = 0;
		for (ScoresDO s : scores.getscores())
			points += s.get_scores_tournament();
		scores.close();
		return points;
	}

	private void assertNextStageStarted() {
		assertEquals(10, tournamentPoints());
		assertEquals("final", api.getTournamentStartStage(app));
		assertEquals("final", api.getTournamentStartStage_v2(app));
		assertEquals(1, api.get_my_tournament_number(app));
		assertEquals(4, api.get_bet_tourn(app));
		assertEquals(0, api.get_gameid(app));
		assertEquals(TournamentPassService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void blackMatesAndGoesToTheFinal() throws Exception {
		open(2, "1");
		idle(5);
		assertTrue(thinking().contains("OPP"));
		oppMoves("f2f3");
		myMove(52, 36); // e7e5
		oppMoves("g2g4");
		myMove(59, 31); // Qd8-h4 mate
		assertEquals("blackmates", serverState());
		assertNextStageStarted();
		controller.pause().stop().destroy();
		assertTrue(api.getIsTournamentStarted(app));

		// the pass service takes the final's game, joins it and, once OPP2 is in, notifies
		api.get_game_idT(tournamentId, "final");
		opp("mpdataT.php?joingame2=OPP2," + api.resultID + ",2");
		TournamentPassService pass = Robolectric.buildService(TournamentPassService.class).create().get();
		for (int i = 0; i < 4; i++) {
			pass.watchToGame();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(api.resultID, api.get_gameid(app));
		assertEquals(2, api.getStageOfGame(app));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Get ready to play final", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aLossEndsTheTournament() throws Exception {
		open(1, "2");
		idle(5);
		assertTrue(IsPlayingStt.getinstnc().getisplaying()); // the settings are locked
		opp("mpdata3T.php?limitgame=OPP," + gameId);
		idle(3);
		assertTrue(activity.status.getText().toString().contains("ran out of time"));
		assertFalse(IsPlayingStt.getinstnc().getisplaying());
		controller.pause().stop().destroy();
		assertEquals("user1limit", serverState());
		assertEquals(0, tournamentPoints());
		assertFalse(api.getIsTournamentStarted(app));
		assertEquals(1, api.getStageOfGame(app));
		assertEquals(0, api.get_gameid(app));
		assertTrue(api.getUnClicked(app));
	}

	@Test
	public void aDrawIsReplayedInTheSameGame() throws Exception {
		open(1, "2");
		idle(5);
		for (int i = 0; i < 2; i++) {
			myMove(6, 21); // Ng1-f3
			oppMoves("g8f6");
			myMove(21, 6);
			oppMoves("f6g8"); // the third time the start position: a draw
		}
		idle(5);
		assertEquals("", activity.moveList.getText().toString());
		assertTrue(activity.mpcntrler.getIsOpponentReady());
		assertTrue(IsPlayingStt.getinstnc().getisplaying()); // the replay is a game again
		myMove(12, 28); // e2e4 in the replay
		JSONObject update = opp("mpdata4T.php?getupdate=OPP," + gameId);
		assertEquals("e2e4", update.getString("lastmove"));
		assertEquals("OPP", update.getString("turn"));
		assertEquals(gameId, api.get_gameid(app));
	}

	@Test
	public void aScreenMadeAgainGoesOnWithTheGame() throws Exception {
		open(1, "2");
		idle(5);
		controller.recreate();
		activity = controller.get();
		idle(5);
		assertEquals("playing", serverState());
		assertTrue(api.getIsTournamentStarted(app));
		myMove(12, 28); // e2e4
		assertEquals("e2e4", opp("mpdata4T.php?getupdate=OPP," + gameId).getString("lastmove"));
	}

	@Test
	public void anAbsentOpponentLosesAfterTwoMinutes() throws Exception {
		open(1, null);
		idle(115);
		assertEquals("waiting", serverState());
		idle(10);
		assertEquals("user2noresponse", serverState());
		assertNextStageStarted();
	}
}
