/*
 * Lists open multiplayer rooms fetched from a server and lets the user ask to join one. setaddress
 * stores the address in the instance and in a static field, and the background GamesLoader reads
 * that static field to build its rooms query, so the address must be set before a load runs.
 * onLoadFinished then refills the adapter. Tapping a row checks the locally stored score total
 * against the room's bet and opens a confirmation dialog. Confirming starts a Timer task that,
 * every req_period ms, posts to the Handler and moves the invite exchange in InvitesManager
 * forward, ending in a join, a refusal, a failure or a timeout.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.renveto.wallet_bela.R;
import com.renveto.wallet_bellachess.chss.HttpWorker;
import com.renveto.wallet_bellachess.chss.ScoresDO;
import com.renveto.wallet_bellachess.chss.ScoresManager;
import com.renveto.wallet_bellachess.ui.AbstractWalletActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.belmetro.cuckoochess.ChessSingle;

public final class MPlistfragment extends SherlockListFragment {

	/**
	 * Taken in onAttach, which runs before onCreate, so onCreate can use it without a null check.
	 */
	private LoaderManager loaderManager;
	private static final int ID_GAME_LOADER = 4;
	private AbstractWalletActivity activity;
	private ArrayAdapter<Game_inforamtion> adapter;
	private static String staticaddress;
	/**
	 * Bound to the looper of the thread that constructs the fragment; invite ticks post through it
	 * so their UI work does not run on the Timer thread.
	 */
	private final Handler handler = new Handler();
	private InvitesManager invatesmanager;
	private BlurProgressBarDialog progressbardialog_;
	private String address;
	private final int req_frequency = 7;
	private final int req_period = 5000;
	private static final long REFRESH_MS = 3600L;
	/**
	 * Polling cap in ms, compared with counter, which grows by req_period each tick: the ticks at
	 * counter 0, 5000 … 30000 poll, so seven rounds run, and the tick that sees 35000 times out.
	 */
	private final int INVITE_TIMEOUT = 35000;
	/**
	 * A single Timer serves the fragment for its whole life; once reset_timer cancels it,
	 * Timer.schedule throws IllegalStateException, so no new invite can start on this instance.
	 */
	private Timer timer = new Timer();

	private TimerTask invites_listener_;
	/**
	 * Milliseconds of invite polling so far; each join dialog resets it to 0.
	 */
	private int counter = 0;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host must be an AbstractWalletActivity, or this cast throws ClassCastException.
		this.activity = (AbstractWalletActivity) activity;
		this.loaderManager = getLoaderManager();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Reads every row of the scores_chss store, closes the manager, then sums getAllScores; an
	 * empty store gives 0. The row click compares the result directly with a room's bet.
	 */
	private long totalScore(Context c) {
		long total = 0;
		ScoresManager scoreschss = new ScoresManager(c, "scores_chss");
		List<ScoresDO> allscores = scoreschss.getscores();
		scoreschss.close();
		for (ScoresDO score : allscores) {
			total += score.getAllScores();
		}
		return total;
	}

	/**
	 * Passes the bet to ScoresManager.deleteBet on the same scores_chss store; join_game_task
	 * calls it only after the server accepts the join.
	 */
	private void getBetFromScore(Context c, int bet) {
		ScoresManager scoreschss = new ScoresManager(c, "scores_chss");
		scoreschss.deleteBet(bet);
		scoreschss.close();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.mp_list_empty));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new ArrayAdapter<Game_inforamtion>(activity, 0) {

			// Returning false stops the list from treating rows as selectable items; taps reach
			// the per-row listener set in getView instead.
			@Override
			public boolean isEnabled(int position) {
				return false;
			}

			@Override
			public View getView(int i, View row, ViewGroup parent) {

				if (row == null)
					row = getLayoutInflater(null).inflate(de.jalnevan.wallet_ltc.R.layout.request_coins_content, null);

				final Game_inforamtion game_available = getItem(i);

				final TextView rowOwner = (TextView) row.findViewById(R.id.mp_owner_id);
				String owner_ = game_available.getOwner();
				rowOwner.setText(owner_);

				final TextView rowDifficulty = (TextView) row.findViewById(R.id.mp_difficulty_id);
				int ttime_ = game_available.getTime() ;
				rowDifficulty.setText(getString(R.string.mp_list_seconds, ttime_));

				final TextView rowBet = (TextView) row.findViewById(R.id.mp_bet_id);
				double bet_ =game_available.getBet() / 1.0;
				rowBet.setText(getString(R.string.mp_list_coins, bet_));
				// Set on every bind, so a recycled row always acts on the item it currently shows.
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							long currentScore_ = totalScore(activity);
							// A bet equal to the total is allowed: with a total of 50, a bet of 50
							// opens the dialog and a bet of 51 shows the not-enough-points toast.
							if (currentScore_ >= game_available.getBet()) {

								// Each tap creates a new progress dialog and InvitesManager, so
								// every join attempt starts with fresh invite state.
								progressbardialog_ = new BlurProgressBarDialog(activity);
								invatesmanager = new InvitesManager(activity);
								join_the_game_dialog(address, game_available.getId(), game_available.getTime(),
										game_available.getBet(), game_available.getOwner());
							} else {
								showtoast_(activity.getString(R.string.mp_not_enough_points));
							}
					}
				});

				return row;
			}

		};

		setListAdapter(adapter);

		// GamesLoader.onStartLoading does not call forceLoad, so the first fetch is started
		// explicitly here.
		loaderManager.initLoader(ID_GAME_LOADER, null, availableGamesLoaderCallbacks).forceLoad();

	}

	/**
	 * restartLoader replaces any current GamesLoader with a new one, and forceLoad fetches at
	 * once; OnlineGames calls this after setting the address and from its refresh menu item.
	 */
	public void start_loading() {
		loaderManager.restartLoader(ID_GAME_LOADER, null, availableGamesLoaderCallbacks).forceLoad();
	}

	public void setaddress(String address) {
		this.address = address;
		staticaddress = address;

	}

	@Override
	public void onResume() {
		// Skips the restart while a load is in flight, so resuming does not abandon it.
		if (!loaderManager.hasRunningLoaders())
			start_loading();

		super.onResume();
	}

	@Override
	public void onPause() {
		// Drops every runnable already queued on the handler, including pending invite ticks.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private final LoaderManager.LoaderCallbacks<List<Game_inforamtion>> availableGamesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Game_inforamtion>>() {

		@Override
		public Loader<List<Game_inforamtion>> onCreateLoader(int id, Bundle args) {
			return new GamesLoader(activity);
		}

		@Override
		public void onLoadFinished(Loader<List<Game_inforamtion>> loader, List<Game_inforamtion> games_info) {
			// Cleared first so a refresh replaces the rows instead of adding to them; a null
			// result leaves the list empty and shows the empty text.
			adapter.clear();

			if (games_info != null) {
				for (Game_inforamtion game_info : games_info) {
					adapter.add(game_info);
					System.out.println("game_info_id " + game_info.getId());
				}
			}
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onLoaderReset(Loader<List<Game_inforamtion>> loader) {
			adapter.clear();
			adapter.notifyDataSetChanged();

		}
	};

	/**
	 * Static, so it holds no reference to the fragment; it keeps only the application context and
	 * gets the address through staticaddress.
	 */
	private static class GamesLoader extends AsyncTaskLoader<List<Game_inforamtion>> {
		private Context context;
		private List<Game_inforamtion> list_ = new ArrayList<Game_inforamtion>();

		private GamesLoader(Context context) {
			super(context);
			this.context = context.getApplicationContext();
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();

		}

		@Override
		protected void onStopLoading() {
			super.onStopLoading();

		}

		@Override
		public List<Game_inforamtion> loadInBackground() {
			// Clearing before the fetch means a failed fetch returns an empty list, and a
			// JSONException partway through the array returns the rooms parsed up to that point.
			list_.clear();
			try {
				HttpWorker get_init = new HttpWorker();
				JSONObject get_data = get_init
						.getJSONFromUrl("https://games.example/mpdata.php?getrooms=" + staticaddress);
				JSONArray get_data_array_ = get_data.getJSONArray("alldata");
				for (int i = 0; i < get_data_array_.length(); i++) {
					JSONObject game = get_data_array_.getJSONObject(i);
					String id = game.getString("id");
					String o = game.getString("user1id");
					String tt = game.getString("game_thinking_time");
					String b = game.getString("bet");
					// Each room becomes id, owner id, thinking time in seconds and bet.
					Game_inforamtion gi = new Game_inforamtion(Integer.parseInt(id),o, Integer.parseInt(tt), Integer.parseInt(b));
					list_.add(gi);

				}

			} catch (JSONException e) {
			}
			return list_;

		}
	}

	/**
	 * Asks MPapi to join. A nonzero result counts as success: the bet is charged, the game is
	 * saved with false as the flag that OnlineGames passes as true when it creates a room, the
	 * state becomes playing and the board opens. On zero nothing happens and no message is shown.
	 */
	public void join_game_task (final String address, final int gameId, final int time, final int bet, final String owner_){
		MPapi.getinstance().join_game(address, gameId);
		if (MPapi.getinstance().result != 0) {
			// update bet
			getBetFromScore(activity, bet);
			MPapi.getinstance().save_game_init_data(gameId, time, bet, false, activity, owner_);
			MPapi.getinstance().set_gamestate("playing", activity);
			Intent i = new Intent(activity, ChessSingle.class);

			activity.startActivity(i);
		}
	}
	/**
	 * Cancels only the current invite task; the Timer itself stays usable. It relies on
	 * invites_listener_ having been assigned by a confirmed join dialog.
	 */
	public void invite_req_pause(){
		invites_listener_.cancel();
	}
	public void join_the_game_dialog(final String address, final int gameid, final int time, final int bet, final String owner_) {
		counter = 0;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		alertDialogBuilder.setTitle(activity.getString(R.string.mp_join));

		alertDialogBuilder.setMessage(getString(R.string.mp_join_the_game, owner_))
				.setPositiveButton(activity.getString(R.string.mp_send), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						progressbardialog_.show();
						// 25 - invite still has to be sent, 1 - invite sent, 0 - invite failed
						invatesmanager.RES_SENDIVITE = 25;

						// TimerTask.run runs on the Timer's thread, so it only posts the real work
						// to the handler.
						invites_listener_ = new TimerTask() {
							@Override
							public void run() {
								handler.post(new Runnable() {
									@Override
									public void run() {

										// Checked before any request, so the tick that reaches the
										// cap sends nothing.
										if (counter >= INVITE_TIMEOUT) {
											progressbardialog_.hide();
											showtoast_(InvitesManager.OP_TIMEOUT_EXPIRED);
											invite_req_pause();
										} else {
											// The steps run in order within one tick: if the send
											// switches the state to 1, the same tick already
											// checks the invite.
											if (invatesmanager.RES_SENDIVITE == 25) {
												invatesmanager.send_invite_to_server(address, gameid);
											}

											if (invatesmanager.RES_SENDIVITE == 1) {
												invatesmanager.check_invite_state(address, gameid);// 1 - check invite state
												if (invatesmanager.RES_CHECK_INVITE_STATE.equals("accepted")) {
													progressbardialog_.hide();
													invite_req_pause();
													join_game_task(address,  gameid,time,bet, owner_);
												}
												if (invatesmanager.RES_CHECK_INVITE_STATE.equals("rejected")) {
													progressbardialog_.hide();
													showtoast_(InvitesManager.OP_OPPONENT_REFUSED);
													invite_req_pause();
												}
											}
											if (invatesmanager.RES_SENDIVITE == 0) {
												progressbardialog_.hide();
												showtoast_(InvitesManager.OP_ANOTHER_INVITE_CONFIRMED);
												invite_req_pause();
											}
										}
										// Runs after every tick, even one that has just cancelled
										// the task.
										counter = counter + req_period;
									}
								});
							}
						};

						// The first tick runs at once, then one runs every req_period ms.
						timer.schedule(invites_listener_, 0, req_period);

					}

				});
		alertDialogBuilder.setCancelable(true)
				.setNegativeButton(activity.getString(R.string.mp_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	public void showtoast_(String s){
		Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Stops the Timer for good and removes its cancelled tasks.
	 */
	public void reset_timer(){
		timer.cancel();
		timer.purge();
	}
}
