/*
 * Shows a list of tournaments fetched from a server and lets the user register for one, or enter
 * its games, by clicking a row. A loader runs on a background thread to pull the JSON room list
 * for the address given to setaddress, and its callbacks refill the array adapter. The adapter's
 * row views work out a status label from the current time, the row's start time and the tournament
 * id that TournamentApi has stored. A row click uses those same values to choose a branch:
 * register through an AsyncTask, fetch a game id and open the chess screen, or mark the tournament
 * skipped. A successful registration stops the pass service, starts the watch service and reloads
 * the list.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.renveto.wallet_bellachess.chss.MultiPlayerUtils;
import com.renveto.wallet_bellachess.ui.AbstractWalletActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.belmetro.cuckoochess.TournamentChessSingle;

public final class Tournamentfragment_ extends SherlockListFragment {
	private AbstractWalletActivity activity;
	/**
	 * The same loader id is used by initLoader and restartLoader, so a restart replaces the one
	 * loader rather than adding a second.
	 */
	private static final int ID_GAME_LOADER = 5;
	private static final long REFRESH_MS = 3600L;
	
	private final Handler handler = new Handler();
	final int req_frequency = 7, req_period = 5000, INVITE_TIMEOUT = 35 * 1000;
	private ArrayAdapter<Tournament_inforamtion> adapter;
	private InvitesManager invatesmanager;
	private LoaderManager loaderManager;
	private TimerTask invites_listener_;
	private BlurProgressBarDialog progressbardialog_;
	
	private String address ;
	
	private static String staticaddress ;
	
	private Timer timer = new Timer();
	private Intent GameServiceIntentTournament;
	private Intent GameServiceIntentTournament2;
	
	/**
	 * Static so that the static nested loader can read it; it is refreshed from TournamentApi in
	 * onCreate, in every getView and on every row click.
	 */
	private static boolean isTournamenStart = false;
	private int counter = 0;
	/**
	 * When true, rows are drawn with the tournament background colour; it is cleared when a
	 * tournament is skipped and when the chess screen is opened.
	 */
	private boolean isBlinkView = false;
	
	private boolean isRegistrationStarted = true;
	
	public void startWaitOnTournamentService2() {
		getActivity().startService(GameServiceIntentTournament2);
	}

	

	public void stopWaitOnTournamentService2() {
		getActivity().stopService(GameServiceIntentTournament2);
	}
	
	/**
	 * Reports through MultiPlayerUtils whether TournamentPassService is running, and prints the
	 * answer.
	 */
	public boolean tournamentServiceSwitcher2 (Context con) {
		boolean res = MultiPlayerUtils.isMyServiceRunning(TournamentPassService.class,con);
			System.out.println("Service running: " + res);
			return res;
		}
	
	public void startWaitOnTournamentService() {
		getActivity().startService(GameServiceIntentTournament);
	}

	public void stopWaitOnTournamentService() {
		getActivity().stopService(GameServiceIntentTournament);
		
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must be an AbstractWalletActivity or this cast throws
		// ClassCastException.
		this.activity = (AbstractWalletActivity) activity;
		// Saved here because onAttach runs before onCreate, which needs the loader manager to
		// start the first load.
		loaderManager = getLoaderManager();
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setEmptyText(getString(R.string.mp_list_emptyT));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("We create the fragment");
		
		isTournamenStart = TournamentApi.getinstance().getIsTournamentStarted(activity);
		
		System.out.println("isTournamenStart1 " + isTournamenStart);
		
		GameServiceIntentTournament2 = new Intent(getActivity(), TournamentPassService.class);
		GameServiceIntentTournament = new Intent(getActivity(), TournamentWatchService.class);
	
	
	  // Layout id 0 is passed because getView inflates its own layout, so the adapter never uses
	  // the constructor's resource.
	  adapter = new ArrayAdapter<Tournament_inforamtion>(activity, 0) {
		  
			@Override
			public View getView(final int position, View row,
					final ViewGroup parent) {
				
				isTournamenStart = TournamentApi.getinstance().getIsTournamentStarted(activity);
				
				System.out.println("isTournamenStart " + isTournamenStart);
				
				// Inflates only when the list gives no recycled row; recycled rows are rebound
				// below.
				if (row == null)
					row = getLayoutInflater(null).inflate(de.jalnevan.wallet_ltc.R.layout.request_coins_fragment, null);
				
				if (isBlinkView) row.setBackgroundColor(activity.getResources().getColor(R.color.bg_list_tournament));
				else row.setBackgroundColor(activity.getResources().getColor(R.color.bg_list));

				final Tournament_inforamtion game_available = getItem(position);

				final TextView rowName = (TextView) row.findViewById(R.id.mp_nameT);
				final TextView rowSTime = (TextView) row.findViewById(R.id.mp_start_timeT);
				final TextView rowTTime = (TextView) row.findViewById(R.id.mp_ttimeT);
				final TextView rowStartFrom = (TextView) row.findViewById(R.id.mp_startFromT);
				final TextView rowPlayers = (TextView) row.findViewById(R.id.mp_playersT);
				final TextView rowTstatus = (TextView) row.findViewById(R.id.tournament_status);

				final String name=game_available.getName();
				long stime = TournamentUtils.fromStoL(game_available.getStartime());
				String date_strng = TournamentUtils.toDate(stime);
				final String startFrom =TournamentUtils.isFinalTitle_(game_available.getPc(),activity);
				final int ttime_=game_available.getTime();
				final String players=game_available.getPlayers();
				final String str=TournamentUtils.toTheRightAlignment(players);
				final int pc = game_available.getPc();
				
				final String  mp_list_players = getString(R.string.title_TName_a);

				rowName.setText(name);
				rowSTime.setText(date_strng);
				rowTTime.setText(getString(R.string.mp_list_seconds,ttime_));
				rowStartFrom.setText(startFrom);
				rowPlayers.setText(str);
				// The status is set by overwriting, so the last matching rule wins: code 1 by
				// default, 3 if this row is the joined tournament, and 7 once the start time is
				// reached. For a start of 1000 s and a current time of 1000 s, the row shows 7
				// even if it was joined.
				rowTstatus.setText(getTStatus(1));
				long timestamp1 = System.currentTimeMillis() / 1000;
				long timestart1 = TournamentUtils.fromStoL(game_available.getStartime());
				if (TournamentApi.getinstance().get_tournament_id(activity) == game_available.getId())
				rowTstatus.setText(getTStatus(3));
				if (timestamp1 >= timestart1)  rowTstatus.setText(getTStatus(7));
				
				
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						System.out.println("we are here-1");
						// Both values are compared in whole seconds, because currentTimeMillis is
						// divided by 1000.
						long timestamp = System.currentTimeMillis() / 1000;
						long timestart = TournamentUtils.fromStoL(game_available.getStartime());
						
						// entryWindow is the 125 seconds after the start in which a joined player
						// may still enter. thirtySeconds closes registration 30 seconds before the
						// start.
						long entryWindow = 125L;
						int thirtySeconds = 30;
						
						isTournamenStart = TournamentApi.getinstance().getIsTournamentStarted(activity);
						int isNextStage = TournamentApi.getinstance().getStageOfGame(activity);
						
						// Branches are tried in order; take a start of 1000. A started tournament
						// past stage 1 opens chess at once. For the joined tournament, a time of
						// 1050 enters (within 1000..1125), 1200 skips, and 990 gives "already
						// joined". For any other row, 1000 refuses, 975 declines (975+30 ≥ 1000),
						// and 900 registers.
						if (isTournamenStart && isNextStage > 1)  { 
							System.out.println("we are here1.5service2");
							startChessActivity("",""); }
						
						else if (TournamentApi.getinstance().get_tournament_id(activity) == game_available.getId()) {
							if  (timestamp >= timestart && timestamp <= timestart + entryWindow)
							{	
								System.out.println("we are here1.0");									
								// The unClicked flag lets only the first click in the entry window
								// fetch a game id; later clicks get a toast. It is set back to
								// true on a skip, on a late click and after registration is sent.
								if (TournamentApi.getinstance().getUnClicked(activity)) {
									TournamentApi.getinstance().setUnClicked(false, activity);
								    getMyGameID(TournamentApi.getinstance().get_tournament_id(activity),
								    		TournamentApi.getinstance().getTournamentStartStage_v2(activity));
								}
									else showNewToast(
									"You are currently being through tournament, pls press skip to join new tournament");
								
							}
							
							else if (timestamp >= timestart + entryWindow) 
							{
								
							    isBlinkView = false;
							    isTournamenStart = false;
								TournamentApi.getinstance().setIsTournamentStarted(false,activity);
								TournamentApi.getinstance().setUnClicked(true, activity);
								// v is the clicked row, so only that row's colour changes until
								// the list next redraws it.
								v.setBackgroundColor(activity.getResources().getColor(R.color.bg_list_tournament_skip));
								showNewToast(getString(R.string.title_tourn_skiped));
				
							}
							
								else showNewToast(getString(R.string.title_tourn_already_joined));
						}
						
						
						else if (timestamp >= timestart) {
							System.out.println("we are here-2");
							showNewToast(getString(R.string.title_tourn_can_not_join_time));
							TournamentApi.getinstance().setUnClicked(true, activity);
						} else if (timestamp + thirtySeconds >= timestart) {
							
							showNewToast("Tournament registration is declined due tournament begins");
						}
						
						else {
							System.out.println("we are here-3");
						    // Registration sends the instance address; the loader uses the static
						    // copy of the same value.
						    join_tournament_task2(address,game_available);
						    TournamentApi.getinstance().setUnClicked(true, activity);	
						    rowTstatus.setText(getTStatus(3));
						    }
						
					}	
				});
				
				
				return row;
			}
			
			@Override
			public boolean isEnabled(final int pos) {
				
				// Returning false stops the list treating rows as selectable items; clicks arrive
				// only through the listener that getView sets on each row.
				return false;
			}
		};
		
		    
		setListAdapter(adapter);	
		// forceLoad is needed because this loader's onStartLoading only calls super, which does
		// not start a load by itself.
		loaderManager.initLoader(ID_GAME_LOADER, null, availableGamesLoaderCallbacksTournamentAPI).forceLoad();
		
		
	}
	

	
	/**
	 * restartLoader drops the old loader's results and starts a fresh load. The null check covers
	 * calls made before onAttach has set the manager.
	 */
	public void start_loadingT() {
		if (loaderManager != null) {
			loaderManager.restartLoader(ID_GAME_LOADER, null, availableGamesLoaderCallbacksTournamentAPI).forceLoad();
		}
			
	}

	private static class GamesLoaderT extends AsyncTaskLoader<List<Tournament_inforamtion>> {
		  
		/**
		 * One list is reused and cleared at the start of each load, so every delivery returns the
		 * same list instance.
		 */
		private List<Tournament_inforamtion> list_ = new ArrayList<Tournament_inforamtion>();
		private Context context;

		private GamesLoaderT(Context context) {
			super(context);
			// Keeps the application context rather than the activity, since the loader can outlive
			// the fragment.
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
		public List<Tournament_inforamtion> loadInBackground() {
			
			list_.clear();
			
			// This is the locally stored tournament; the branch below may use it in place of the
			// server rows.
			Tournament_inforamtion ti_2 = TournamentApi.getinstance().getTournamentData(context);
			
			try {
				final HttpWorker get_init = new HttpWorker();
				final JSONObject get_data = get_init.getJSONFromUrl("https://chess-server.example/mpdataT.php?getrooms=" + staticaddress);
				// A null response returns an empty list, so the adapter falls back to the empty
				// text.
				if (get_data == null)
					return list_;
				
				final JSONArray get_data_array_ = get_data.getJSONArray("alldata");
				
				for (int i = 0; i < get_data_array_.length(); i++) {
					final JSONObject game = get_data_array_.getJSONObject(i);
					final String  id = game.getString("id");
					final String  o = game.getString("start_time");
					// The time control is fixed at 30 and is not read from the JSON.
					final int     tt = 30;
					final String  players_ = game.getString("descr_");
					final String  pl_c = game.getString("pl_count");
					Tournament_inforamtion ti_ = new Tournament_inforamtion(Integer.parseInt(id),o,tt,players_,Integer.parseInt(pl_c));
					
					// While a tournament is started, each server entry adds the stored ti_2
					// instead of its own row, so three rooms give three copies of ti_2.
					if (isTournamenStart) {
					list_.add(ti_2);
					} else {
					list_.add(ti_);
					}
				}
				
			} catch (JSONException e) {
				
			}
		
			// A JSONException ends parsing early and returns the rows added before the failing
			// entry.
			return list_;
		
				
				
		}
	}

	
	private final LoaderManager.LoaderCallbacks<List<Tournament_inforamtion>> availableGamesLoaderCallbacksTournamentAPI = new LoaderManager.LoaderCallbacks<List<Tournament_inforamtion>>() {
		@Override
		public Loader<List<Tournament_inforamtion>> onCreateLoader(final int id, final Bundle args) {
			return new GamesLoaderT(activity);
		}
		
		@Override
		public void onLoadFinished(final Loader<List<Tournament_inforamtion>> loader, final List<Tournament_inforamtion> games_info) {
			// The adapter is cleared before refilling so it shows only the latest load; a null
			// result leaves it empty.
			adapter.clear();
			if (games_info != null)
				for (final Tournament_inforamtion game_info : games_info) {
					
					adapter.add(game_info);
					System.out.println("game_info_id_tournament " + game_info.getId());
				}
			
		

			adapter.notifyDataSetChanged();
		}
		
		@Override
		public void onLoaderReset(final Loader<List<Tournament_inforamtion>> loader) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	};
	
	public void setaddress(String b) {
		this.address = b;
		// The static copy is what the static loader class reads for its query.
		staticaddress = b;
	}
	
	public void setBlinkViewToTournamentRow(boolean b) {
		isBlinkView = b;
	}
	
	public void setServiceRun(boolean b) {
		System.out.println("Call from service2"); 
	}
	
	@Override
	public void onResume() {
		
		// A load starts only when none is running, so an in-flight request is not thrown away by a
		// restart.
		if (!loaderManager.hasRunningLoaders()) start_loadingT();
	
		super.onResume();
	}

	@Override
	public void onPause() {
		// Removes every pending callback and message on this fragment's handler.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}
	
	
	public void join_tournament_task2(final String address_, final Tournament_inforamtion ti) {
	    new AsyncTask<Void, Void, Void>() {		
			
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				
				 // join_gameT fills TournamentApi.result, which onPostExecute reads on the main
				 // thread.
				 TournamentApi.getinstance().join_gameT(address_, ti.getId());
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				isRegistrationStarted = false;
				
				// Result 1 saves the tournament, reloads the list and swaps the pass service for
				// the watch service. 2 reports more than eight players, 0 reports failure, and any
				// other value shows nothing.
				if ( TournamentApi.getinstance().result == 1 ) {
						TournamentApi.getinstance().save_tournament_init_data(ti,activity);
						
						start_loadingT();
						showNewToast(getString(R.string.title_tourn_succes_joined));
						// The pass service is stopped before the watch service starts, so they do
						// not run together after a join.
						stopWaitOnTournamentService2();
					    startWaitOnTournamentService();
						
						
				} else if ( TournamentApi.getinstance().result == 2 ) {
					showNewToast(getString(R.string.title_tourn_more_than_eight));
				} else if ( TournamentApi.getinstance().result == 0 ) {
					showNewToast(getString(R.string.title_tourn_can_not_join));
				}
				
					super.onPostExecute(result);
			}
		}.execute();
	}
	
	
	public void getMyGameID(final int tid, final String stage) {
		
		    new AsyncTask<Void, Void, Void>() {	
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected Void doInBackground(Void... arg0) {
					 System.out.println("tid/stage " + tid + " " + stage);
					 TournamentApi.getinstance().get_game_idT(tid,stage);
					 return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					
					// A resultID of 0 means no game id came back; any other value is saved before
					// the chess screen opens.
					if (TournamentApi.getinstance().resultID != 0) { 
						
						TournamentApi.getinstance().set_gameID(TournamentApi.getinstance().resultID,activity);
						
						startChessActivity("","");
					}
					else {
						
						showNewToast("Please, try to enter the tournament again in a while");
						
					}
					
					super.onPostExecute(result);
					
				}
			}.execute();
			
			
	}
		
	public void startChessActivity(final String putExtra, final String extraData) {
		isBlinkView = false;
		
		Intent tournamentActivity = new Intent(activity, TournamentChessSingle.class);
		
		// An empty key means no extra is added; every call in this fragment passes empty strings.
		if (!putExtra.equals("")) { 
			tournamentActivity.putExtra(putExtra, extraData);
		}
		
		activity.startActivity(tournamentActivity);
		
	}
	
	
	public void showNewToast(String s) {
		
		Toast.makeText(this.activity,s,Toast.LENGTH_LONG).show();
	
	}
	
	/**
	 * Maps status codes 1 to 7 to their label strings; any other code returns an empty string.
	 */
	public String getTStatus(int s) {
		String res = "";
		switch(s){
	    case 1:  res = getString(R.string.title_TName_a);
	             break;
	    case 2:  res = getString(R.string.title_TName_aa); 
	             break;
	    case 3:  res = getString(R.string.title_TName_b);
	             break;
	    case 4:  res = getString(R.string.title_TName_c); 
	             break;
	    case 5:  res = getString(R.string.title_TName_d);
	             break;
	    case 6:  res = getString(R.string.title_TName_e); 
	             break;
	    case 7:  res = getString(R.string.title_TName_b1);
	             break;
	           
	}
		return res;
		
	}

	


	
}
