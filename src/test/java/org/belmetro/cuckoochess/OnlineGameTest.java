/*
 * Plays online games end to end in ChessSingle, with this app as one player and B played through
 * direct server calls. open registers a room as the chosen side, saves it through MPapi, puts a
 * start FEN and moves into the saved-state Bundle and builds the activity. Tests then tap squares,
 * send B's moves, and advance the main looper's clock with idle, so polls, invite timeouts and
 * thinking-time limits fire without real waiting. Each check reads both the screen and B's
 * getupdate reply, and the score shows the payout: a win adds 20, twice the bet of 10, and a draw
 * gives the 10 back.
 */
package org.belmetro.cuckoochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.renveto.wallet_bellachess.WalletApplication;
import com.renveto.wallet_bellachess.chss.HttpWorker;
import com.renveto.wallet_bellachess.chss.MP.InvitesManager;
import com.renveto.wallet_bellachess.chss.MP.MPapi;
import com.renveto.wallet_bellachess.chss.MP.WaitOpponentService;
import com.renveto.wallet_bellachess.chss.ScoresManager;
import com.renveto.wallet_bellachess.StandInServer;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Answering an invite and playing through ChessSingle and MPChessContorller: this app is one
 * player, B the other, playing through direct calls to the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

	@Rule
	public final StandInServer server = new StandInServer();
	private final Application app = RuntimeEnvironment.getApplication();
	private final String me = ((WalletApplication) app).determineSelectedAddress().toString();
	/**
	 * open replaces controller, activity and id, so tests that open twice go on with the newer
	 * game.
	 */
	private ActivityController<ChessSingle> controller;
	private ChessSingle activity;
	private String id;

	@Before
	public void setUp() {
		// AsyncTasks run on the calling thread, so each poll's fetch is done when its post runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void theOwnerLetsAnInviteTimeOutRefusesOneAndConfirmsOne() {
		// Score 10 covers the room's bet of 10, which the confirmed game takes, leaving 0.
		score(10);
		open(true, "waiting", "");
		call("mpdata3.php?sendinvite=B," + id);
		// 4 s of looper time lets the owner's poll see the invite and show the join dialog.
		idle(4000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(com.renveto.wallet_bela.R.string.mp_join_to_owner, "B"), shadowOf(dialog).getMessage().toString());
		// Another 25 s with no answer closes the dialog with the timeout toast, and B's invite
		// reads as rejected.
		idle(25000);
		assertFalse(dialog.isShowing());
		assertEquals(InvitesManager.OP_TIMEOUT_EXPIREDv2, ShadowToast.getTextOfLatestToast());
		assertEquals("{\"istate\":\"rejected\"}", call("mpdata3.php?getmyinvite=B," + id));

		assertEquals("{\"istate\":\"rejected\"}", answerInvite(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("{\"istate\":\"accepted\"}", answerInvite(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, score());
		move("e2", "e4");
		// White moves first, after which the turn passes to B.
		assertTrue(call("mpdata4.php?getupdate=B," + id).contains("\"turn\":\"B\",\"lastmove\":\"e2e4\""));
	}

	@Test
	public void movesPassOnTheirTurnsAndBlacksMateWinsTwiceTheBet() {
		open(false, "playing", "");
		move("e7", "e5"); // white has not moved yet
		// The tap is ignored, so the move list stays empty.
		assertEquals("", activity.moveList.getText().toString());
		opponent("f2f3");
		move("e7", "e5");
		assertTrue(call("mpdata4.php?getupdate=B," + id).contains("\"turn\":\"B\",\"lastmove\":\"e7e5\""));
		// While B is to move, the thinking label names B; it clears once B's move arrives.
		assertEquals("Opponent thinking: B", activity.thinking.getText().toString());
		opponent("g2g4");
		assertEquals("", activity.thinking.getText().toString());
		// After f3, e5 and g4, Qh4 mates; 3 s lets the result reach the server, and the win lifts
		// the score to 20.
		move("d8", "h4");
		idle(3000);
		assertTrue(call("mpdata4.php?getupdate=B," + id).contains("blackmates"));
		assertEquals("Game over, black mates!", activity.status.getText().toString());
		assertEquals(20, score());
	}

	@Test
	public void aPlayerWhoLeavesLoses() {
		open(true, "playing", "");
		// B cancelling a running game counts as leaving, so white wins.
		call("mpdata3.php?cancelgame=B," + id);
		idle(3000);
		assertEquals("Game over, white wins! Black left the game", activity.status.getText().toString());
		assertEquals(20, score());

		open(true, "playing", "");
		controller.recreate(); // a configuration change: the game goes on
		activity = controller.get();
		ShadowLooper.idleMainLooper();
		// Recreating must not report an exit to the server.
		assertFalse(call("mpdata4.php?getupdate=B," + id).contains("exit"));
		// Confirming the back dialog finishes the screen; after it is destroyed, B's update
		// contains user1exit, and the score stays at 20 from the first game.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(call("mpdata4.php?getupdate=B," + id).contains("user1exit"));
		assertEquals(20, score());
	}

	@Test
	public void theThinkingTimeEndsTheGameForASlowOrSilentOpponent() {
		open(true, "playing", "");
		move("e2", "e4");
		opponent("e7e5");
		move("g1", "f3");
		// 33 s passes the 30 s thinking time with B to move, so this side wins and the server
		// records user2limit.
		idle(33000);
		assertTrue(call("mpdata4.php?getupdate=B," + id).contains("user2limit"));
		assertEquals("Game over, white wins! Black ran out of time", activity.status.getText().toString());
		assertEquals(20, score());

		open(false, "playing", "");
		// As black, with white never moving, the same limit ends the game in black's favour,
		// lifting the score from 20 to 40.
		idle(33000);
		assertEquals("Game over, black wins! White stopped answering", activity.status.getText().toString());
		assertEquals(40, score());
	}

	@Test
	public void aRestoredGameTimesTheOpponentOnly() {
		open(false, "playing", "", "e2e4"); // this player (black) to move
		// With the saved move e2e4 replayed it is black's turn, and as this player's own clock is
		// not enforced the game goes on.
		idle(33000);
		assertEquals("Black's move", activity.status.getText().toString());

		open(true, "playing", "", "e2e4"); // the opponent (black) to move
		idle(33000);
		assertEquals("Game over, white wins! Black stopped answering", activity.status.getText().toString());
	}

	@Test
	public void aDrawGivesTheBetBack() {
		// A white queen on f6 and king on g6 face the black king on h8; Qf7 leaves black no legal
		// move while not in check.
		open(true, "playing", "7k/8/5QK1/8/8/8/8/8 w - - 0 1");
		move("f6", "f7");
		assertEquals("Game over, draw by stalemate!", activity.status.getText().toString());
		assertEquals(10, score());
	}

	@Test
	public void anInviteWhileTheScreenIsPausedIsNotified() {
		open(true, "waiting", "");
		// Pausing while waiting starts WaitOpponentService; Robolectric only records started
		// services, so the test builds it from that intent.
		controller.pause();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(WaitOpponentService.class.getName(), intent.getComponent().getClassName());
		call("mpdata3.php?sendinvite=B," + id);
		ServiceController<WaitOpponentService> service = Robolectric.buildService(WaitOpponentService.class, intent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits in real time, not looper time, for up to 10 s for notification 0.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(nm).getNotification(0) == null && System.currentTimeMillis() < end)
			SystemClock.sleep(50);
		service.destroy();
		assertEquals(app.getString(com.renveto.wallet_bela.R.string.mp_opponent_ready, "B"),
				String.valueOf(shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	/**
	 * A room with a bet of 10 and 30 s to think, as the app stores it: the owner's ("waiting", or
	 * "playing" with B confirmed) or B's joined by this player; ChessSingle opened on it.
	 */
	private void open(boolean white, String state, String fen) {
		open(white, state, fen, "");
	}

	/** As open(white, state, fen), the screen made again from its saved moves (UCI). */
	private void open(boolean white, String state, String fen, String moves) {
		// The room's owner is this player when white, otherwise B; the digits of the reply give
		// the room id.
		id = call("mpdata.php?startgame=" + (white ? me : "B") + ",10,30").replaceAll("\\D", "");
		// For a running white game, B's invite and its confirmation are both made on the server
		// directly.
		if (white && state.equals("playing")) {
			call("mpdata3.php?sendinvite=B," + id);
			call("mpdata3.php?confirminvite=B," + id);
		}
		// As black, this player joins B's room.
		if (!white)
			call("mpdata.php?joingame=" + me + "," + id);
		MPapi.getinstance().save_game_init_data(Integer.parseInt(id), 30, 10, white, app, white ? me : "B");
		MPapi.getinstance().set_gamestate(state, app);
		Bundle saved = new Bundle();
		// The activity is built from this saved-instance Bundle, taking its start position and UCI
		// moves from these keys.
		saved.putString("startFEN_MP", fen);
		saved.putString("moves_MP", moves);
		controller = Robolectric.buildActivity(ChessSingle.class).setup(saved);
		activity = controller.get();
		ShadowLooper.idleMainLooper();
	}

	/** B invites again; the owner answers the dialog; B's invite state. */
	private String answerInvite(int button) {
		call("mpdata3.php?sendinvite=B," + id);
		// 4 s lets the owner's poll show the join dialog before a button is pressed.
		idle(4000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return call("mpdata3.php?getmyinvite=B," + id);
	}

	/** B's move, then one poll of this side. */
	private void opponent(String move) {
		assertEquals("{\"success\":1}", call("mpdata4.php?sendupdate=B," + id + "," + move));
		// 3 s of looper time lets one poll pick the move up.
		idle(3000);
	}

	/** Taps the two squares (e.g. "e2", "e4") on the board. */
	private void move(String from, String to) {
		ChessSingleTest.tap(activity, from);
		ChessSingleTest.tap(activity, to);
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every post due by then, so 30 s
		// limits pass at once.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private void score(long points) {
		ScoresManager scores = new ScoresManager(app, "scores_chss");
		scores.updateMPscore(points);
		scores.close();
	}

	private long score() {
		ScoresManager scores = new ScoresManager(app, "scores_chss");
		// The first scores row holds the multiplayer score.
		long mp = scores.getscores().get(0).get_scoresmp();
		scores.close();
		return mp;
	}

	private static String call(String pathAndQuery) {
		return new HttpWorker().getJSONFromUrl("https://any.example/" + pathAndQuery).toString();
	}
}
