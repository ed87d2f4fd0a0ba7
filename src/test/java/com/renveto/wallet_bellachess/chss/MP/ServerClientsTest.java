/*
 * Tests the room list and the tournament services under Robolectric, with other players acting
 * through direct HttpWorker calls. The list test checks that this player's own room is left out
 * and that an empty list shows its empty view. The tournament tests register from the list, let
 * TournamentWatchService refresh the players and start the tournament once the stored start time
 * has passed, let TournamentPassService join the stage game, and check the server's registration
 * refusals. AsyncTasks are not made inline here, so drain and waitUntil are what bring background
 * work and its main-thread posts into step with the assertions.
 */
package com.renveto.wallet_bellachess.chss.MP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.renveto.wallet_bela.R;
import com.renveto.wallet_bellachess.StandInServer;
import com.renveto.wallet_bellachess.WalletApplication;

import com.renveto.wallet_bellachess.chss.HttpWorker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The online lists and the tournament services against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerClientsTest {

	/**
	 * A new StandInServer for every test, as JUnit makes a fresh test instance each time.
	 */
	@Rule
	public final StandInServer server = new StandInServer();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * TournamentApi is a singleton; the tests also seed its state by writing the "tournamentData"
	 * preferences directly.
	 */
	private final TournamentApi api = TournamentApi.getinstance();

	@Test
	public void onlineGamesListsTheOpenRoomsOfOthersAndSaysWhenThereAreNone() {
		// This player's own room is opened too, so the single row expected below shows that the
		// list leaves out rooms of the current address.
		call("mpdata.php?startgame=" + me() + ",5,30");
		String other = call("mpdata.php?startgame=B,5,60").replaceAll("\\D", "");
		OnlineGames activity = Robolectric.buildActivity(OnlineGames.class).setup().get();
		MPlistfragment rooms = (MPlistfragment) activity.getSupportFragmentManager().findFragmentById(R.id.games_list_fragment);
		waitUntil(() -> rooms.getListAdapter().getCount() == 1);
		View row = rooms.getListAdapter().getView(0, null, rooms.getListView());
		assertEquals("B", text(row, R.id.mp_owner_id));
		// The row shows the thinking time through mp_list_seconds and the bet as a double through
		// mp_list_coins, so the bet of 5 is formatted as 5.0.
		assertEquals(activity.getString(R.string.mp_list_seconds, 60), text(row, R.id.mp_difficulty_id));
		assertEquals(activity.getString(R.string.mp_list_coins, 5.0), text(row, R.id.mp_bet_id));

		// B cancels its room on the server; the list learns of it only on the refresh started
		// through the menu handler.
		call("mpdata3.php?cancelgame=B," + other);
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.item_reshesh_list, 0, 0, "refresh"));
		waitUntil(() -> rooms.getListAdapter().getCount() == 0);
		// With no rooms left, the list's empty view is shown with the mp_list_empty text.
		TextView empty = (TextView) rooms.getListView().getEmptyView();
		assertEquals(activity.getString(R.string.mp_list_empty), empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void tournamentListShowsTheTournamentsAndRegistersBeforeTheStart() {
		// Both tournaments start later (a negative argument, as in the refusal test, gives one
		// already started).
		int first = server.addTournament(600);
		server.addTournament(900);
		TournamentMonitorActivity activity = Robolectric.buildActivity(TournamentMonitorActivity.class).setup().get();
		ListView[] tournaments = new ListView[1];
		// The tournament list is found by searching the view tree; the array carries the found
		// ListView out of the lambda.
		waitUntil(() -> (tournaments[0] = tournamentList(activity.getWindow().getDecorView())) != null
				&& tournaments[0].getAdapter().getCount() == 2);
		View row = tournaments[0].getAdapter().getView(0, null, tournaments[0]);
		// Row 0 is the first tournament added, so the list keeps the server's order here.
		assertEquals("Tournament " + first, text(row, R.id.mp_nameT));

		// Clicking a row before the start registers; the saved tournament id changes only once the
		// join reply has been handled.
		row.performClick();
		waitUntil(() -> api.get_tournament_id(app) == first);
		assertEquals(activity.getString(R.string.title_tourn_succes_joined), ShadowToast.getTextOfLatestToast());
		// The server now lists this player's address in the tournament's data, and registering has
		// started TournamentWatchService.
		assertTrue(call("mpdataT.php?get_tournament_data=" + first).contains("\"descr_\":\"" + me() + "\""));
		assertEquals(TournamentWatchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void watchServiceRefreshesTheTournamentAndStartsIt() {
		int tid = server.addTournament(600);
		// registered as the first player, then the server lists B before A
		api.save_tournament_init_data(new Tournament_inforamtion(tid, "" + (now() + 600), 30, "A", 0), app);
		// A is the address the watch service looks for in the server's player list.
		api.setMyAddress("A", app);
		// B joins before A, so A ends up second in the server's order.
		call("mpdataT.php?joingame=B," + tid);
		call("mpdataT.php?joingame=A," + tid);

		// The start command begins the service's polling; waitUntil lets its background fetch
		// finish and land.
		ServiceController<TournamentWatchService> service = Robolectric.buildService(TournamentWatchService.class).create().startCommand(0, 1);
		waitUntil(() -> api.get_players_count(app) == 2);
		// The players are stored space-separated in server order, and this player's number is its
		// 1-based place: A in second place gives 2.
		assertEquals("B A", api.getTournamentPlayers(app));
		assertEquals(2, api.get_my_tournament_number(app));
		// Not started yet, as the start time is 600 s away.
		assertFalse(api.getIsTournamentStarted(app));

		// Moving start_time 20 s into the past makes the next check start the tournament;
		// checkTournament is called directly instead of waiting for a poll.
		app.getSharedPreferences("tournamentData", 0).edit().putString("start_time", "" + (now() - 20)).commit();
		service.get().checkTournament();
		assertTrue(api.getIsTournamentStarted(app));
		// With two players the opening stage is the final, this side is black, and notification 1
		// names B as the opponent.
		assertEquals("final", api.getTournamentStartStage(app));
		assertEquals("final", api.getTournamentStartStage_v2(app));
		assertFalse(api.getMyColor(app));
		assertEquals(4, api.get_bet_tourn(app));
		assertEquals(app.getString(R.string.mp_opponent_readyT, "final", "B"), notificationText(1));
		service.destroy();
	}

	@Test
	public void passServiceJoinsTheStageGameAndNotifiesWhenTheOpponentIsThere() throws Exception {
		// The tournament began 30 s ago; the preferences put this player, A, at number 1 in a
		// final.
		int tid = server.addTournament(-30);
		app.getSharedPreferences("tournamentData", 0).edit().putInt("id", tid).putString("start_stage", "final")
				.putString("start_stagev2", "final").putInt("myCurrentNumber", 1).putString("myaddress", "A").commit();
		TournamentPassService service = Robolectric.buildService(TournamentPassService.class).create().get();

		service.watchToGame(); // asks for the stage's game id
		waitUntil(() -> api.get_gameid(app) != 0);
		int gameId = api.get_gameid(app);
		// The game id the service saved matches what the server gives for this tournament's final.
		assertEquals("{\"resultID\":" + gameId + "}", call("mpdataT.php?getid=" + tid + ",final"));
		service.watchToGame(); // joins
		// Each watchToGame call makes one step; drain lets that step's AsyncTask finish and its
		// result reach the main looper before the next call.
		drain();
		service.watchToGame(); // the opponent is not there yet
		drain();
		service.watchToGame();
		drain();
		// No notification yet, as the opponent has not joined.
		assertEquals(0, notifications().length);
		assertEquals("{\"result\":1}", call("mpdataT.php?joingame2=B," + gameId + ",2"));
		service.watchToGame(); // sees the opponent
		drain();
		service.watchToGame(); // notifies
		drain();
		assertEquals("Get ready to play final", notificationText(2));
		// Notification 2 announces the stage, and the stage stored for the game is 2.
		assertEquals(2, api.getStageOfGame(app));
	}

	@Test
	public void aSecondStartOfAPollingServiceAddsNoSecondPoll() throws Exception {
		// Each service gets two start commands, and the second must not add a second poll loop.
		ServiceController<TournamentWatchService> watch = Robolectric.buildService(TournamentWatchService.class).create().startCommand(0, 1).startCommand(0, 2);
		ServiceController<TournamentPassService> pass = Robolectric.buildService(TournamentPassService.class).create().startCommand(0, 1).startCommand(0, 2);
		// the wait service polls the game it was started for last only
		String first = call("mpdata.php?startgame=" + me() + ",5,30").replaceAll("\\D", "");
		String second = call("mpdata.php?startgame=" + me() + ",5,30").replaceAll("\\D", "");
		// The saved game is switched to the second room between the two starts, so the invite to
		// the first room must go unseen.
		MPapi.getinstance().save_game_init_data(Integer.parseInt(first), 30, 5, true, app, me());
		ServiceController<WaitOpponentService> wait = Robolectric.buildService(WaitOpponentService.class).create().startCommand(0, 1);
		MPapi.getinstance().save_game_init_data(Integer.parseInt(second), 30, 5, true, app, me());
		wait.startCommand(0, 2);
		Thread.sleep(1000); // the polls each start made at once end before the invite
		drain();
		call("mpdata3.php?sendinvite=B," + first);
		// Waits in real time so that any extra poll would have run.
		Thread.sleep(5000);
		drain();
		// runCount must be 1 after both starts and the waits, and notification 0 must be absent.
		assertEquals(1, watch.get().runCount);
		assertEquals(1, pass.get().i);
		assertEquals(null, notificationText(0));
		watch.destroy();
		pass.destroy();
		wait.destroy();
	}

	@Test
	public void registrationIsRefusedToTheNinthToAPlayerInAlreadyAndAfterTheStart() {
		// open lies ahead; started has a negative offset, so it has already begun.
		int open = server.addTournament(600), started = server.addTournament(-1);
		// Eight distinct players register, each with result 1.
		for (int i = 1; i <= 8; i++) {
			api.join_gameT("P" + i, open);
			assertEquals(1, api.result);
		}
		api.join_gameT("P9", open);
		// A ninth player gets 2, while a player already in and any join after the start both get
		// 0, so only a full tournament has its own code.
		assertEquals(2, api.result);
		api.join_gameT("P1", open);
		assertEquals(0, api.result);
		api.join_gameT("P9", started);
		assertEquals(0, api.result);
	}

	private String me() {
		return ((WalletApplication) app).determineSelectedAddress().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The tournament tab's list: the ListView whose rows are tournaments. */
	private static ListView tournamentList(View view) {
		// A ListView matches only once its adapter has items and the first is a
		// Tournament_inforamtion, which tells it from the games list in the other tab; otherwise
		// the search goes depth-first through the children and returns null if none matches.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0
				&& ((ListView) view).getAdapter().getItem(0) instanceof Tournament_inforamtion)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = tournamentList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static long now() {
		// Seconds since the epoch, the unit the tournament start times are written in.
		return System.currentTimeMillis() / 1000;
	}

	/** A call as another player makes it, through the app's HttpWorker. */
	private static String call(String pathAndQuery) {
		return new HttpWorker().getJSONFromUrl("https://any.example/" + pathAndQuery).toString();
	}

	private Notification[] notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
	}

	private String notificationText(int id) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		// null when no notification has that id, which the poll test uses to show nothing was
		// posted.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
	static void drain() throws InterruptedException {
		// The latch task joins the serial executor behind every task already queued there, so its
		// countdown means they have run; the 10 s limit fails the test instead of hanging it.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// What the tasks posted is delivered only when the main looper is idled.
		ShadowLooper.idleMainLooper();
	}

	public static void waitUntil(BooleanSupplier condition) {
		waitUntil(condition, 10000);
	}

	/** Runs the main looper until the condition holds, failing after timeoutMs. */
	static void waitUntil(BooleanSupplier condition, long timeoutMs) {
		// Idles the looper before each check so posted results land, and sleeps 20 ms so
		// background threads can progress; past the deadline the assertion fails with "timed out".
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
