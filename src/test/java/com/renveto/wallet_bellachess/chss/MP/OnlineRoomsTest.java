/*
 * Drives the online-rooms screen under Robolectric against the StandInServer rule. One test
 * creates a room through the new-game dialog and checks that a bet above the stored multiplayer
 * score is turned down. The other joins a room another player opened and follows the invite
 * through a refusal and then a confirmation. A score of 10 is seeded before each test and
 * AsyncTasks run inline; moves of the other side go straight through HttpWorker with call, and
 * waitUntil polls until the screen catches up.
 */
package com.renveto.wallet_bellachess.chss.MP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.renveto.wallet_bela.R;
import com.renveto.wallet_bellachess.StandInServer;
import com.renveto.wallet_bellachess.WalletApplication;
import com.renveto.wallet_bellachess.chss.HttpWorker;
import com.renveto.wallet_bellachess.chss.ScoresManager;

import java.util.function.BooleanSupplier;

import org.belmetro.cuckoochess.ChessSingle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A room created from OnlineGames, another's room joined from its list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineRoomsTest {

	/**
	 * JUnit builds a fresh test instance for each test, so every test gets a new StandInServer.
	 */
	@Rule
	public final StandInServer server = new StandInServer();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The wallet's selected address is this player's id in server calls and in room rows, as the
	 * getrooms check below shows.
	 */
	private final String me = ((WalletApplication) app).determineSelectedAddress().toString();

	@Before
	public void setUp() {
		// Runs every AsyncTask on the calling thread, so a task started by a click has already run
		// and posted its result before the click returns; idling the main looper then delivers it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ScoresManager scores = new ScoresManager(app, "scores_chss");
		// Score 10 is what the bet checks compare against: the first newGame is turned down, the
		// second accepted, and the join test sees the score drop to 0 once the game starts.
		scores.updateMPscore(10);
		scores.close();
	}

	@Test
	public void theNewGameDialogCreatesARoomTheScoreCovers() {
		OnlineGames activity = Robolectric.buildActivity(OnlineGames.class).setup().get();
		newGame(activity, 3); // 15 points
		// A 15-point bet over the stored 10 gives this toast, built from the same resource with
		// the formatted amounts, and no game screen is started.
		assertEquals(activity.getString(R.string.mp_score_lower, 0.1, "0.15"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		newGame(activity, 2); // 10 points
		// A bet equal to the score is accepted: the owner's game screen opens at once, waiting, as
		// white.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChessSingle.class.getName(), started.getComponent().getClassName());
		int id = MPapi.getinstance().get_gameid(app);
		assertEquals("waiting", MPapi.getinstance().get_gamestate(app));
		assertTrue(MPapi.getinstance().get_player1_color(app));
		// Asking for the rooms as B returns the new room with this player as owner and the bet of
		// 10; the thinking time comes from the dialog, as only the bet slider is moved.
		assertTrue(call("mpdata.php?getrooms=B").contains("{\"id\":\"" + id + "\",\"user1id\":\"" + me
				+ "\",\"game_thinking_time\":\"30\",\"bet\":\"10\"}"));
	}

	@Test
	public void aJoinerIsToldOfARefusalAndPlaysBlackOnceAccepted() {
		// Another player, OWNER, opens a room; stripping every non-digit from the reply leaves the
		// room id that the invites target.
		String id = call("mpdata.php?startgame=OWNER,10,60").replaceAll("\\D", "");
		OnlineGames activity = Robolectric.buildActivity(OnlineGames.class).setup().get();
		MPlistfragment rooms = (MPlistfragment) activity.getSupportFragmentManager().findFragmentById(R.id.games_list_fragment);
		// The list fills only after its fetch is delivered to the main looper, hence the wait for
		// exactly one row.
		waitUntil(() -> rooms.getListAdapter().getCount() == 1);

		sendInvite(rooms, id);
		// Acting as the owner, the test refuses the invite on the server; the joiner learns of it
		// only by polling, so the test waits for the refusal toast, then expects the progress
		// dialog closed.
		assertEquals("{\"result\":1}", call("mpdata3.php?refuseinvite=" + me + "," + id));
		waitUntil(() -> InvitesManager.OP_OPPONENT_REFUSED.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		sendInvite(rooms, id);
		assertEquals("{\"result\":1}", call("mpdata3.php?confirminvite=" + me + "," + id));
		Intent[] started = new Intent[1];
		// The array carries the intent out of the lambda, since getNextStartedActivity removes it
		// from the queue and a second call would not return it.
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(ChessSingle.class.getName(), started[0].getComponent().getClassName());
		// Starting the game takes the bet of 10 from the stored 10.
		assertEquals(0, new ScoresManager(app, "scores_chss").getscores().get(0).get_scoresmp());
		// Building ChessSingle from the same intent checks that the joiner plays black and that
		// the opponent label ends with the owner's id.
		ChessSingle game = Robolectric.buildActivity(ChessSingle.class, started[0]).setup().get();
		assertFalse(game.getplayerwhite());
		assertTrue(((TextView) game.findViewById(R.id.thinkingmp)).getText().toString().endsWith("OWNER"));
		assertEquals("playing", MPapi.getinstance().get_gamestate(app));
	}

	/** Opens the new-game dialog, sets the bet slider and applies. */
	private static void newGame(OnlineGames activity, int progress) {
		// The handler is called directly with a hand-made menu item, so no menu needs to be shown.
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.item_new_mgame, 0, 0, "new"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(progress);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Delivers what the positive button posted: the toast or the started activity the caller
		// then checks.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the room, sends the invite and sees it reach the owner under the blurred progress dialog. */
	private void sendInvite(MPlistfragment rooms, String id) {
		// getView builds a fresh row for position 0; clicking it opens the join dialog, whose
		// positive button sends the invite.
		rooms.getListAdapter().getView(0, null, rooms.getListView()).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// While the invite waits for the owner's answer the joiner shows a BlurProgressBarDialog,
		// which the refusal path later expects dismissed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof BlurProgressBarDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Polls the server as the owner would until this player's address is the room's pending
		// invite, so the owner's answer that follows has an invite to act on.
		waitUntil(() -> call("mpdata3.php?getinvites=" + id).equals("{\"invites\":\"" + me + "\"}"));
	}

	static String call(String pathAndQuery) {
		// The reply is parsed to JSON by HttpWorker and turned back into a string, so tests
		// compare raw replies.
		return new HttpWorker().getJSONFromUrl("https://any.example/" + pathAndQuery).toString();
	}

	static void waitUntil(BooleanSupplier condition) {
		// Allows 15 s instead of ServerClientsTest's default 10 s, for the invite round trips.
		ServerClientsTest.waitUntil(condition, 15000);
	}
}
