/*
 * Polls every 30 seconds until a stored tournament start time has passed, then works out the
 * player's first-round stage, colour, opponent and bet, and posts a notification. onStartCommand
 * schedules the TimerTask once, and each tick runs checkTournament on an AsyncTask.
 * checkTournament loads the start time, player count, own seat and tournament id from
 * TournamentApi into shared fields. Before the start time, it fetches fresh tournament data from
 * the server and saves it through TournamentApi so that later ticks read the update. Once the
 * start time has passed, it cancels the task, stops the service and stores the computed stage
 * data.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renveto.wallet_bellachess.chss.HttpWorker;

import de.jalnevan.wallet_ltc.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentWatchService extends Service  {
	
		private static final int NOTIFICATION_ID_CONNECTED = 1;
		private static String service_tag = "BellaChessServiceTournament";
		
    	/**
    	 * Period in milliseconds; the first run is scheduled with no delay.
    	 */
    	private final int requestPeriod_ = 30*1000;
    	/**
    	 * One Timer per service instance; after onDestroy cancels it, it takes no new tasks.
    	 */
    	private Timer timer = new Timer();
    	private TimerTask tournamentListenerTimerTask;
    	private InvitesManager incomingIvitesManager = new InvitesManager();
    	
    	
    	private NotificationManager nm;
    	private int myNumberInTournament;
    	private int tournamentPlayersCount;
    	private String startTime;
    	private long timestamp, start_time;
    	private int tournament_ID;
        
	    private boolean mRunning;
	    
	    private final IBinder mBinder = new LocalBinder();
	    
	    @Override
	    public IBinder onBind(Intent intent) {
	        Log.d(service_tag, "onBindService");
	        return mBinder;
	    }
	    
	    @Override
	    public boolean onUnbind(Intent intent) {
	        Log.d(service_tag, "onUnbindService");
	        return super.onUnbind(intent);
	    }

	    @Override
	    public void onCreate() {
	        mRunning = false;
	        super.onCreate();
	        Log.d(service_tag, "We create ServiceTournament");
	        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    }
	    
	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        // START_STICKY asks the system to recreate the service if it is killed.
	        // A start while the polling task runs adds no second one.
	        if (!mRunning) {
	            mRunning = true;
	            tournament_watcher_start_timer(MPapi.getinstance().get_gameid(getApplicationContext())  );
	        }
	        
	         return START_STICKY;
	    }

	    @Override
	    public void onDestroy() {
	        mRunning = false;
	        tournament_watcher_timer_cancel();   
	        // Cancelling the Timer as well as its task also ends the Timer's background thread.
	        timer.cancel();
	        super.onDestroy();
	        Log.d(service_tag, "We destroy ServiceTournament");
	    }
	    
	    int runCount = 0;
	    public void tournament_watcher_start_timer(final int createdgame_id)
        {
        	// Runs on the Timer's thread; each tick bumps runCount, which is only logged, and
        	// hands the check to checkTournamentAsync.
        	tournamentListenerTimerTask = new TimerTask() {         
	        		@Override
	        		public void run() {
	        		runCount++;
	        		checkTournamentAsync();
	        		System.out.println("we_do_run_this_thing "+runCount);
	        		}
	        };
	        timer.schedule(tournamentListenerTimerTask,0,requestPeriod_);
        }
	    
	    public void tournament_watcher_timer_cancel()
	    {
	    	if(tournamentListenerTimerTask!=null){ tournamentListenerTimerTask.cancel(); } 
	    }
	    
	    public void restoreForeground_v1(String myTitle) 
	    {
	 	    NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
	    	nb.setSmallIcon(R.drawable.coinbase);
	    	nb.setContentTitle(getString(com.renveto.wallet_bela.R.string.app_name));
	        nb.setContentText(myTitle);
	       
	        nb.setWhen(System.currentTimeMillis());
	        // With auto-cancel and no content intent, tapping this notice only dismisses it.
	        nb.setOngoing(false);
	        nb.setAutoCancel(true);
	        
	        nb.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.solemn_));
	        // Android vibration patterns alternate wait and vibrate durations in milliseconds,
	        // starting with a wait: here a 1 s pause, 1 s buzz, 1 s pause, 1 s buzz and 1 s pause.
	        long[] pattern = {1000,1000,1000, 1000, 1000};
	        nb.setVibrate(pattern);
	      
	        // Both notice methods use the same id, so a newer notice replaces the previous one.
	        nm.notify(NOTIFICATION_ID_CONNECTED, nb.getNotification());
	    };
        
	    public void restoreForeground(String title) 
	    {
	    	Intent ChessGameMonitor = new Intent(this, TournamentMonitorActivity.class);
	    	ChessGameMonitor.putExtra("fromService", service_tag); 
	    	
	 	    NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
	    	nb.setSmallIcon(R.drawable.coinbase);
	    	nb.setContentTitle(getString(com.renveto.wallet_bela.R.string.app_name));
	  	    nb.setContentText(title);
	  	    
	    	// Tapping opens TournamentMonitorActivity with the service tag under the key
	    	// fromService; request code and flags are both 0.
	    	nb.setContentIntent(PendingIntent.getActivity(this, 0, ChessGameMonitor, 0)); 
	    	
	  	    
	        nb.setWhen(System.currentTimeMillis());
	        nb.setOngoing(false);
	        nb.setAutoCancel(true);
	      

	        nb.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.solemn_));
	        long[] pattern = {1000,1000,1000, 1000, 1000};
	        nb.setVibrate(pattern);

	        nm.notify(NOTIFICATION_ID_CONNECTED, nb.getNotification());
	    };
	    
	    
		private void getMyTourbnamentDataToVariables(Context context)
		{
			startTime = TournamentApi.getinstance().get_start_time(context);
			start_time = TournamentUtils.fromStoL(startTime);
			// Current time in seconds, matching start_time; an unparsable stored start time
			// becomes 0, which makes the start condition true at once.
			timestamp = System.currentTimeMillis()/1000;
			tournamentPlayersCount = TournamentApi.getinstance().get_players_count(context);
			myNumberInTournament = TournamentApi.getinstance().get_my_tournament_number(context);
			tournament_ID = TournamentApi.getinstance().get_tournament_id(context);
		};
		
		public void checkTournament()
		{
			Context context = getApplicationContext();
			
		    getMyTourbnamentDataToVariables(context);
		    
			// Start the tournament once its start time has passed by a few seconds
			if ( (timestamp-start_time) >= 12)
			{
			  // For example, with start_time 1000, a tick at timestamp 1011 refreshes the data and
			  // a tick at 1012 starts the tournament; the task is cancelled before stopSelf so
			  // that polling ends.
			  tournament_watcher_timer_cancel();
			  stopSelf();
			  
			  // With one player or none, no pairing is computed and only a cannot-start notice is
			  // posted.
			  if (tournamentPlayersCount <= 1)
			  {
				  restoreForeground_v1(getString(com.renveto.wallet_bela.R.string.mp_cannot_start));
			  }
			  else if (!TournamentUtils.isMyTournamentNumberAuthentic(myNumberInTournament,tournamentPlayersCount))
			  {
				  // The message format takes the player's seat number and the player count as
				  // arguments.
				  restoreForeground_v1(getString(com.renveto.wallet_bela.R.string.mp_cannot_start_within, myNumberInTournament , tournamentPlayersCount));
			  }
			  else
			  {
			  		
				  // For example, 4 players and seat 3 give semifinal, white, "semifinal2", the
				  // fourth listed player as opponent, and a bet of 10.
				  String getStage = TournamentUtils.getTournamentStage(tournamentPlayersCount);
				  boolean getMyColor = TournamentUtils.doIPlayWhite(myNumberInTournament);
				  String getStage2 = TournamentUtils.getMyTournamentStagePos (myNumberInTournament, getStage);
				  
				  TournamentApi.getinstance().setTournamentStartStage(getStage,context);
				  TournamentApi.getinstance().setTournamentStartStage_v2(getStage2,context);
				  TournamentApi.getinstance().setMyColor(getMyColor,context);
  			  
				  String tPlayers = TournamentApi.getinstance().getTournamentPlayers(context);
				  TournamentApi.getinstance().setIsTournamentStarted(true,context);
				  System.out.println("I am in tournament is \n1. NUMBER "+ myNumberInTournament+"\n2. PLAYERS "+ tPlayers +"\n3. TOTAL COUNT " + tournamentPlayersCount + "\n" + getStage + "\n"+ getMyColor + "\n stage2 " + getStage2);
			
			  	
				  // getMyOpponent reads this stored list as space-separated names in seat order.
				  String myOpponent = TournamentUtils.getMyOpponent (myNumberInTournament, tPlayers);
				  int myBet = TournamentUtils.getBetDependOnStage(getStage);
				  System.out.println("opponent + bet "+ myOpponent + " " +  myBet);
				  TournamentApi.getinstance().set_bet_tourn(myBet,context);
				  
				  String mytext = getString(com.renveto.wallet_bela.R.string.mp_opponent_readyT, getStage, myOpponent);
				  restoreForeground(mytext);
			  }
			   
			}
			else
			{
				// The fetch runs asynchronously, so this tick has already used the values saved
				// before it.
				resfresh_data_task(tournament_ID); 
			}

		}
		
		public void checkTournamentAsync() {
	        AsyncTask<Void, Void, Void> tsk= new AsyncTask<Void, Void, Void>() {
	            @Override
	            protected void onPreExecute()
	            {
	                super.onPreExecute();
	                
	            }
	            @Override
	            protected Void doInBackground(Void... arg0)
	            {
	            	// The whole check runs on the background thread, including the notification
	            	// calls and the nested data refresh.
	            	checkTournament();
	       
	                
	                return null;
	                 
	            }
	            @Override
	            protected void onPostExecute(Void result)
	            {
	                super.onPostExecute(result);
	            }
	        };
	        tsk.execute();
	    }
		
		
		public void resfresh_data_task(final int tID)
		{
			AsyncTask<Void, Void, Void> get_data_task = new AsyncTask<Void, Void, Void>() {

				private Tournament_inforamtion ti_;
		    	JSONObject get_data;
		    	JSONArray myCurrentTournament;
		    	
		    	@Override
		    	protected void onPreExecute()
		    	{
		    		super.onPreExecute();
		    	    
		    	}
		    	@Override
		    	protected Void doInBackground(Void... arg0)
		    	
		    	{
		    		HttpWorker get_init = new HttpWorker();
		    		// The fetched object is read in onPostExecute, where a null result only logs a
		    		// message.
		    		get_data = get_init.getJSONFromUrl("https://tournaments.example/mpdataT.php?get_tournament_data="+ tID);
		    		
		    		return null;
		    	}
		    	 
		    	@Override
		    	protected void onPostExecute(Void result)
		    	{
		    	 	try {
		    	 		
		    	    		if (get_data != null)
		    	    		{
		    	    			myCurrentTournament = get_data.getJSONArray("alldata");
		    	    			
		    	    			if (myCurrentTournament != null && myCurrentTournament.length()!=0 )
		    	    			{
		    	    				// ti_ is replaced on each pass, so only the last entry of
		    	    				// alldata is saved.
		    	    				for (int i = 0; i < myCurrentTournament.length(); i++) 
		    	    				{
		    	    						JSONObject game = myCurrentTournament.getJSONObject(i);
		    	    						
		    	    						String id = game.getString("id");
		    	    						String startTime = game.getString("start_time");
		    	    						// The thinking time is not read from the response; it
		    	    						// is set to 30.
		    	    						int personal_time = 30;
		    	    						String players_ = game.getString("descr_");
		    	    						String pl_c = game.getString("pl_count");
		    	    						
		    	    						 ti_ = new Tournament_inforamtion(Integer.parseInt(id), startTime, personal_time,players_, Integer.parseInt(pl_c));
		    	    						System.out.println("We are going to start tournament "+ players_ + ", "+ pl_c);
                              			}
		    	    				
		    	    				String myAddress = TournamentApi.getinstance().getMyAddress(getApplicationContext());
		    	    				// The player's new seat comes from matching the stored address
		    	    				// against the fetched player list, and defaults to 1 when the
		    	    				// address is absent.
		    	    				int myNewPos = TournamentUtils.getMyPosFromTournament(ti_.getPlayers(), myAddress);
			    	    			TournamentApi.getinstance().save_tournament_init_data_v2(ti_, getApplicationContext(), myNewPos);
			    	    				
		    	    			}
		    	    			else
		    	    			{
		    	    				System.out.println("Warning. The data array is empty!");
		    	    				
		    	    			}
		    	    		}
		    	    		else
		    	    		{
		    	    			System.out.println("I can not load data related to current tournament from server at this moment");
		    	
		    	    		}
		    	    		
		    	    	}
			    	    catch (JSONException e) {
		    	    	// Missing keys or wrong value types in the response land here, and nothing
		    	    	// is saved on that tick.
		    	    	System.out.println("I can not load data related to current tournament from server at this moment");
						} 
		    	    
		    	    super.onPostExecute(result);
		    	}	
			};
			get_data_task.execute((Void) null);
		}
		
	    	    
	    /**
	     * Gives clients that bind in-process this service instance directly.
	     */
	    public class LocalBinder extends Binder {
	        public TournamentWatchService getService() {
	            // Return this service so clients can call public methods
	            return TournamentWatchService.this;
	        }
	    }
	    
}
