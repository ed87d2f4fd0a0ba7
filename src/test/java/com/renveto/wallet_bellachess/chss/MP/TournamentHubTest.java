/*
 * Exercises TournamentMonitorActivity's two tabs, games and tournaments, against the StandInServer
 * rule. Tests switch the ViewPager and check the bottom text and which options-menu items are
 * visible. They find tournament rows by walking the view tree for the mp_nameT labels, and they
 * drive the refresh and new-game menu actions, which on the tournament tab start or stop
 * TournamentWatchService. Further tests cover a recreated screen, opening from a tournament
 * notification, entering a started tournament's game only within its time window, and the watch
 * service's start with four players.
 */
package com.renveto.wallet_bellachess.chss.MP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.renveto.wallet_bela.R;
import com.renveto.wallet_bellachess.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.belmetro.cuckoochess.TournamentChessSingle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** TournamentMonitorActivity and its Tournamentfragment_ list against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TournamentHubTest {

	@Rule
	public final StandInServer server = new StandInServer();
	private final Context app = RuntimeEnvironment.getApplication();
	private final TournamentApi api = TournamentApi.getinstance();
	/**
	 * Set by open or by the test itself; every helper below reads it, so it must be assigned
	 * first.
	 */
	private TournamentMonitorActivity activity;

	@Before
	public void setUp() {
		// Runs each AsyncTask on the calling thread, so a started fetch has already run when the
		// call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(TournamentMonitorActivity.class, intent).setup().get();
		// Runs what setup posted to the main looper before the test inspects the screen.
		ShadowLooper.idleMainLooper();
	}

	/** The rows of the tournament list, waiting for the list to load them. */
	private List<View> rows(int count) throws InterruptedException {
		List<View> rows = new ArrayList<View>();
		// Up to 50 tries 100 ms apart, about 5 s; the rows are collected afresh each try, and the
		// loop stops when exactly count are found, so the assert reports the last count seen.
		for (int i = 0; i < 50 && rows.size() != count; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			rows.clear();
			findRows(activity.getWindow().getDecorView(), rows);
		}
		assertEquals(count, rows.size());
		return rows;
	}

	private static void findRows(View view, List<View> rows) {
		// The view two levels above each mp_nameT label is taken as its row, the view whose click
		// and background the tests use; every descendant is visited.
		if (view.getId() == R.id.mp_nameT)
			rows.add((View) view.getParent().getParent());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				findRows(((ViewGroup) view).getChildAt(i), rows);
	}

	private View row(int tournamentId) throws InterruptedException {
		// Always waits for two rows, so the tests calling it have added exactly two tournaments.
		for (View row : rows(2))
			if (((TextView) row.findViewById(R.id.mp_nameT)).getText().toString().equals("Tournament " + tournamentId))
				return row;
		throw new AssertionError("no row of tournament " + tournamentId);
	}

	private String bottomText() {
		return ((TextView) activity.findViewById(R.id.bottom_text_mp)).getText().toString();
	}

	private int color(View row) {
		// The row background must be a ColorDrawable for the marked and skipped colour checks.
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	/**
	 * LEGACY mode keeps drawn text in ShadowCanvas in drawing order, so event 0 is the first tab's
	 * label.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the drawn labels are read from the canvas
	public void tabsSwitchTextMenuAndActions() throws Exception {
		server.addTournament(600);
		open(new Intent());
		// the options menu as the window makes it (the action bar shows only part of it)
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888));
		activity.findViewById(R.id.network_monitor_pager_tabs2).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		assertEquals("Games", drawn.getDrawnTextEvent(0).text);
		assertEquals("Tournaments", drawn.getDrawnTextEvent(1).text);
		assertEquals(activity.getString(R.string.join_the_room_description), bottomText());

		((ViewPager) activity.findViewById(R.id.network_monitor_pager2)).setCurrentItem(1);
		assertEquals(activity.getString(R.string.join_the_room_description2), bottomText());
		// On the tournament tab item 1 is hidden and item 2 shown; the games tab reverses this.
		assertFalse(menu.getItem(1).isVisible());
		assertTrue(menu.getItem(2).isVisible());
		rows(1);
		// The second tournament appears only after the refresh action reloads the list.
		server.addTournament(900);
		shadowOf(activity).clickMenuItem(R.id.item_reshesh_list);
		rows(2);

		// New-game on the tournament tab toggles TournamentWatchService: it is started while the
		// ActivityManager lists no running instance, and stopped once the shadow reports it
		// running.
		shadowOf(activity).clickMenuItem(R.id.item_new_mgame);
		assertEquals(TournamentWatchService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new android.content.ComponentName(app, TournamentWatchService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		shadowOf(activity).clickMenuItem(R.id.item_new_mgame);
		assertEquals(TournamentWatchService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

		((ViewPager) activity.findViewById(R.id.network_monitor_pager2)).setCurrentItem(0);
		assertEquals(activity.getString(R.string.join_the_room_description), bottomText());
		assertTrue(menu.getItem(1).isVisible());
		assertFalse(menu.getItem(2).isVisible());
		// Back on the games tab the same item opens the new-game dialog instead.
		shadowOf(activity).clickMenuItem(R.id.item_new_mgame);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(activity.getString(R.string.mp_new_game), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aScreenMadeAgainRefreshesTheListItShows() throws Exception {
		server.addTournament(600);
		ActivityController<TournamentMonitorActivity> controller = Robolectric.buildActivity(TournamentMonitorActivity.class).setup();
		// recreate destroys and rebuilds the activity, and the refresh has to reach the list the
		// new instance shows.
		controller.recreate();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
		((ViewPager) activity.findViewById(R.id.network_monitor_pager2)).setCurrentItem(1);
		rows(1);
		server.addTournament(900);
		shadowOf(activity).clickMenuItem(R.id.item_reshesh_list);
		rows(2);
	}

	@Test
	public void aTournamentNotificationOpensTheMarkedRow() throws Exception {
		int id = server.addTournament(600);
		// Saving this tournament as this player's is what lets its row be marked with
		// bg_list_tournament.
		api.save_tournament_init_data(new Tournament_inforamtion(id, "" + (System.currentTimeMillis() / 1000 + 600), 30, "", 0), app);
		// With the fromService extra, the screen opens on the tournament tab, as the checks below
		// show.
		open(new Intent().putExtra("fromService", "BellaChessServiceTournament"));
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.network_monitor_pager2)).getCurrentItem());
		assertEquals(activity.getString(R.string.join_the_room_description2), bottomText());
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertFalse(menu.getItem(1).isVisible());
		assertTrue(menu.getItem(2).isVisible());
		shadowOf(activity).clickMenuItem(R.id.item_new_mgame);
		assertEquals(TournamentWatchService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(activity.getResources().getColor(R.color.bg_list_tournament), color(rows(1).get(0)));
	}

	@Test
	public void theGameIsEnteredInsideTheWindowOnly() throws Exception {
		// The first row starts a game and the second is refused with the time toast, so the entry
		// window closes somewhere between 10 and 200 s after the start.
		int inWindow = server.addTournament(-10);
		int late = server.addTournament(-200);
		api.save_tournament_init_data(new Tournament_inforamtion(inWindow, "", 30, "", 1), app);
		open(new Intent());
		((ViewPager) activity.findViewById(R.id.network_monitor_pager2)).setCurrentItem(1);

		row(inWindow).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(TournamentChessSingle.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Entering also fetches and saves the stage game's id.
		assertTrue(api.get_gameid(app) != 0);

		row(late).performClick();
		assertEquals(activity.getString(R.string.title_tourn_can_not_join_time), ShadowToast.getTextOfLatestToast());

		// Once late is saved and marked started, clicking it skips the tournament: the started
		// flag is cleared and the row gets the skip colour.
		api.save_tournament_init_data(new Tournament_inforamtion(late, "", 30, "", 1), app);
		api.setIsTournamentStarted(true, app);
		View row = row(late);
		row.performClick();
		assertEquals(activity.getString(R.string.title_tourn_skiped), ShadowToast.getTextOfLatestToast());
		assertFalse(api.getIsTournamentStarted(app));
		assertEquals(activity.getResources().getColor(R.color.bg_list_tournament_skip), color(row));
	}

	@Test
	public void theWatchServiceStartsTheTournament() {
		// With four players and the start 20 s past, the check begins at the semifinal, this side
		// plays white, and D is named as the opponent.
		api.save_tournament_init_data(new Tournament_inforamtion(7, "" + (System.currentTimeMillis() / 1000 - 20), 30, "A B ME D", 2), app);
		api.setPlayersCount(4, app);
		// checkTournament is called once directly on a service that has only been created.
		Robolectric.buildService(TournamentWatchService.class).create().get().checkTournament();
		assertTrue(api.getIsTournamentStarted(app));
		assertEquals("semifinal", api.getTournamentStartStage(app));
		assertEquals("semifinal2", api.getTournamentStartStage_v2(app));
		assertTrue(api.getMyColor(app));
		assertEquals(10, api.get_bet_tourn(app));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.mp_opponent_readyT, "semifinal", "D"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
