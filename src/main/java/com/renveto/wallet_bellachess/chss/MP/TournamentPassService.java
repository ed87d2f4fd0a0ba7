/*
 * Started service that polls tournament state every 20 seconds on a Timer. Each tick starts an
 * AsyncTask that runs watchToGame, which performs one step based on fields and TournamentApi data.
 * The steps are: with no game id, fetch and store the id for the current stage; with an id but no
 * join yet, join that game; once joined, ask whether the opponent has connected. Once connected,
 * the service stops polling, stops itself, advances the stored stage and posts a notification that
 * opens TournamentMonitorActivity. Background tasks set counter_join and isConnected, so each
 * step's result only takes effect on a later tick.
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

import de.jalnevan.wallet_ltc.R;

import java.util.Timer;
import java.util.TimerTask;

public class TournamentPassService extends Service
{
	
	/**
	 * The period is in milliseconds. The first check runs immediately when scheduling starts.
	 */
	private final int requestPeriod_ = 20000; // 20 seconds between tournament checks
	/**
	 * Used as the log tag and as the value of the "fromService2" extra, which
	 * TournamentMonitorActivity compares against its intentDataValue2.
	 */
	private static String service_tag = "BellaChessServiceTournament2";
	/**
	 * Each notify with this id replaces the previous notification from this service.
	 */
	private static final int NOTIFICATION_ID_CONNECTED = 2;
	private NotificationManager nm;
	
	// Timer that triggers the tournament check every requestPeriod_ milliseconds.
	private Timer timer = new Timer();
	private TimerTask tournamentWatcherTimerTask;
	private boolean mRunning;
	private final IBinder mBinder = new LocalBinder();
    /**
     * Counts ticks for the log output only.
     */
    int i = 0;
    /**
     * Stays 0 until joinGame2 returns nonzero, then holds that result. Any nonzero value moves
     * watchToGame past the join step.
     */
    int counter_join = 0;
	/**
	 * Set by getOpponent; the next tick then finishes the tournament step.
	 */
	private boolean isConnected = false;
    
	
	public class LocalBinder extends Binder {
		public TournamentPassService getService() {
		   // Return this instance of TournamentPassService so clients can call public methods
		   return TournamentPassService.this;
		   }
		}
				
	@Override
	public IBinder onBind(final Intent intent) {
		Log.d(service_tag, "onBindService");
		return mBinder;
		}
	
	@Override
	public boolean onUnbind(final Intent intent) {
		Log.d(service_tag, "onUnbindService");
		return super.onUnbind(intent);
		}

	@Override
	public void onCreate()
	{
		// A restarted process gets a new instance, so a START_STICKY restart schedules polling
		// again in onStartCommand.
		mRunning = false;
		super.onCreate();
		Log.d(service_tag, "We create ServiceTournament2");
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// A start while the polling task runs adds no second one.
		if (!mRunning)
		{   
			mRunning = true;
			tournament_watcher_start_timer();
			}
		
		
		// START_STICKY asks the system to recreate the service after it is killed, which brings
		// the polling back.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		mRunning = false;
		// Cancels the task before the timer; both calls are needed for no tick to run after
		// destruction.
		tournament_watcher_timer_cancel();
		timer.cancel();
		super.onDestroy();
		Log.d(service_tag, "We destroy ServiceTournament2");
		}
	
	 
	/**
	 * Builds a new TimerTask on each call because a cancelled TimerTask cannot be scheduled again.
	 */
	public void tournament_watcher_start_timer(){
		
		tournamentWatcherTimerTask = new	TimerTask() {         
		    @Override         
		    public void run() { 
		    	i++;
		    	watchToGameAsync();
		    	System.out.println("we_do_run_this_watch_thing " + i);
		      
		         } 
		}; 
		
		// schedule the task to run starting now and then every requestPeriod_ milliseconds
		timer.schedule(tournamentWatcherTimerTask , 0l , requestPeriod_ ); 
		}
	
	/**
	 * Cancels only the current task; the Timer itself stays usable.
	 */
	public void tournament_watcher_timer_cancel(){
		if (tournamentWatcherTimerTask != null){tournamentWatcherTimerTask.cancel();}
		}
	
	public void restoreForeground_v1(String myTitle){
		}
	
	/**
	 * The notification opens TournamentMonitorActivity with the service tag as an extra. It clears
	 * itself when tapped, plays a raw sound and vibrates. The pattern is a 1 s delay, 1 s on, 1 s
	 * off, 1 s on and 1 s off.
	 */
	public void restoreForeground(String name){
		
		final NotificationCompat.Builder notification;
		Intent ChessGameMonitor = new Intent(this,TournamentMonitorActivity.class);
        ChessGameMonitor.putExtra("fromService2", service_tag);
  	    // Set up an intent so that tapping the notifications returns to this app:
  	    
  	    notification = new NotificationCompat.Builder(this);
  	  
  	    notification.setSmallIcon(R.drawable.coinbase);
  	    notification.setContentTitle(getString(com.renveto.wallet_bela.R.string.app_name));
  	    notification.setContentText(name);
  	    notification.setContentIntent(PendingIntent.getActivity(this, 0, ChessGameMonitor, 0));
  	    notification.setWhen( System.currentTimeMillis());
  	    notification.setOngoing(false);
  	    notification.setAutoCancel(true);
  	    notification.setSound(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.solemn_));
        long[] pattern = new long[]{1000,1000,1000,1000,1000};
        notification.setVibrate(pattern);
        nm.notify(NOTIFICATION_ID_CONNECTED, notification.getNotification());
		}
	
	/**
	 * Runs once per tick on an AsyncTask thread. Every value is reread from TournamentApi, so
	 * progress stored by earlier tasks is picked up here.
	 */
	public void watchToGame(){
		
		Context CONTEXT_LOCAL = getApplicationContext();
		int tId = TournamentApi.getinstance().get_tournament_id(CONTEXT_LOCAL);// Get Actual Tournament Id For Current User
		int gameId = TournamentApi.getinstance().get_gameid(CONTEXT_LOCAL); // Get GameId Of This Phase
		String myStage = TournamentApi.getinstance().getTournamentStartStage_v2(CONTEXT_LOCAL); // Get Actual Stage Of Game
		String myStageUsual = TournamentApi.getinstance().getTournamentStartStage(CONTEXT_LOCAL); // Get Actual Stage Of Game
		int myNumberT = TournamentApi.getinstance().get_my_tournament_number(CONTEXT_LOCAL);
		
		// No NextGameId.. Try To Recive ID For This Tournament Stage if first join
		if (gameId == 0){
			  System.out.println("My Game Id Retrieving: "+ gameId);
		      getMyGameID(tId, myStage); }
		else {
			  System.out.println("Next Stage Game Id: "+ gameId);
			  String address_ = TournamentApi.getinstance().getMyAddress(CONTEXT_LOCAL);
			  System.out.println("My Game Id Address: "+ address_);
			  System.out.println("My Game Pos Number: "+ myNumberT);
			  
			  // For example: the first tick after the id is known joins; after a successful join
			  // each tick checks the opponent; the tick after isConnected turns true ends polling.
			  if (counter_join == 0) { joinStageGameAsync(address_, gameId, myNumberT);     } else if 
				     (isConnected) { 
				                            // Cancelling first stops further ticks before the
				                            // service stops. The stage counter then goes up by
				                            // one, for example from 2 to 3.
				                            tournament_watcher_timer_cancel();  
				                            stopSelf();
				                            String notText = "Get ready to play " + myStageUsual;
				                            int d = TournamentApi.getinstance().getStageOfGame(CONTEXT_LOCAL);
				                            TournamentApi.getinstance().setStageOfGame((d+1), CONTEXT_LOCAL);
				                            restoreForeground(notText); } else { 
				                            								    GetOpponentAsync(gameId,address_); }
			
			 	 
			  }
		}
	
	public void watchToGameAsync(){
    	
  	  new AsyncTask<Void, Void, Void>()
        {       
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            
            @Override
            protected Void doInBackground(final Void... arg0)
            {
          	   watchToGame();
          	   
          	   return null;
            }

            
            
            @Override
            protected void onPostExecute(final Void r)
            { 
            	super.onPostExecute(r);
            }
        }.execute();
        
    }
		
	/**
	 * The parameters are captured by the anonymous task. The id is stored only if resultID is
	 * nonzero after the server call.
	 */
	public void getMyGameID(int tid, String stage){
		// Running Async Task And Receive The Game Id Of This Stage
		new AsyncTask<Void, Void, Void>()
        {     
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(final Void... arg0)
            {
                // Get the game id from the server
            	 System.out.println("tid2/stage2 "+tid+" "+stage);
                 TournamentApi.getinstance().get_game_idT(tid,stage);
          	   
          	     return null;
            }

            @Override
            protected void onPostExecute(final Void r)
            {
           	// Store the received game id
          	   if (TournamentApi.getinstance().resultID != 0){  
          		                          TournamentApi.getinstance().set_gameID(TournamentApi.getinstance().resultID,getApplicationContext());
          	} else { System.out.println("Please, try to enter the tournament again in a while");
          	}
                super.onPostExecute(r);
            }
        }.execute();
	}
	
	public void joinStageGameAsync(String a, int id, int p){
    	
  	  new AsyncTask<Void, Void, Void>()
        {       
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            
            @Override
            protected Void doInBackground(final Void... arg0)
            {
            	
            	joinTheStageGame(a,id,p); 
            	return null;
            }

            @Override
            protected void onPostExecute(final Void r)
            { 
          	  super.onPostExecute(r);
            }
        }.execute();
	}
	
	public void joinTheStageGame(String a, int id, int pos){
		// A result of 0 leaves counter_join at 0, so the next tick tries to join again. Any other
		// result is stored and ends the join step.
		int res = TournamentApi.getinstance().joinGame2(a, id, pos);
		if (res == 0){
		//failed to join tournament game!
		  System.out.println("I can not join the next tournament game :(");
		  } else { counter_join = res ; System.out.println("Joined to the next tournament game :)") ; }
		}
			
	public void GetOpponentAsync(final int game_id,final String a){
    	
    	  new AsyncTask<Void, Void, Void>()
          {       
              @Override
              protected void onPreExecute()
              {
                  super.onPreExecute();
              }
              
              @Override
              protected Void doInBackground(final Void... arg0)
              {
            	  getOpponent(game_id,a);
            	  
            	  return null;
              }
  
              @Override
              protected void onPostExecute(final Void r)
              { 
            	  super.onPostExecute(r);
              }
          }.execute();
          
        
          
    }
	
	public void getOpponent(int id, String a){
		
		// The reply "wait" or an empty string means the opponent is not there yet. Any other value
		// sets isConnected.
		TournamentApi.getinstance().get_opponent_connected(id, a);
		if (!TournamentApi.getinstance().RES_GETOPPONENT.equals("wait") && 
				!TournamentApi.getinstance().RES_GETOPPONENT.equals("")) { isConnected = true; System.out.println("We Get The Opponent! Fuck Yeah!"); }
		}

}
