/*
 * Runs as a started service that polls the server every four seconds for an opponent in the game
 * whose id MPapi has stored. When one appears, it posts an ongoing notification that opens the
 * chess screen. Each start command cancels the earlier timer task and schedules a new one on the
 * shared Timer, and each tick starts an AsyncTask whose background work asks InvitesManager for
 * invites. A reply that is neither empty nor "invite" stops polling and is shown as the opponent's
 * name. LocalBinder lets a bound client reach the instance.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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

import org.belmetro.cuckoochess.ChessSingle;

 public class WaitOpponentService extends Service {

	 	private NotificationManager nm;
	    private boolean mRunning;
	    private static String service_tag = "BellaChessService";
	    /**
	     * The delay in milliseconds between polls; the first poll runs at once, since it is
	     * scheduled with delay 0.
	     */
	    private final int requestPeriod = 4000;
	    /**
	     * One Timer serves the whole lifetime of the service. Once onDestroy cancels it, the Timer
	     * cannot schedule again.
	     */
	    private Timer timer = new Timer();
	    private TimerTask invitesListenerServiceTask;
	    private InvitesManager incomingIvitesManager = new InvitesManager();
	    private static final int NOTIFICATION_ID_CONNECTED = 0;

	    public class LocalBinder extends Binder { 
	        public WaitOpponentService getService() {
	            return WaitOpponentService.this;
	        }
	    }
	    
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
       	this.mRunning = false;
        super.onCreate();
        Log.d(service_tag, "onCreateService");
        nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        if (!mRunning)
	        {
	            
	            this.mRunning = true;
	            
	        }
	        int wait_opponent_gameid = MPapi.getinstance().get_gameid(getApplicationContext()); 
	        // Each start command replaces the earlier task with one for the stored game.
	        ii_listener_start(wait_opponent_gameid);
	        // START_STICKY asks the system to recreate the service after it is killed; the game id
	        // comes from MPapi rather than the intent, so a restart still knows which game to
	        // poll.
	        return START_STICKY;
	    }

	    @Override
	    public void onDestroy() {
	    	this.mRunning = false;
	        ii_listener_cancel();
	        timer.cancel();
	        super.onDestroy();
	        Log.d(service_tag, "onDestroyService");
	    }
	    
	    public void ii_listener_start(final int createdgame_id) {
	    	
	 	   // The old task is cancelled first, so only one polling task runs at a time.
	 	   ii_listener_cancel();
	 	   invitesListenerServiceTask = new TimerTask() {
	              @Override
	              public void run() {
	           	   checkInvitesAsync(createdgame_id);
	              }
	      };
	      
	      timer.schedule(invitesListenerServiceTask,0,requestPeriod);
	   }

	   public void ii_listener_cancel() {
	          if (invitesListenerServiceTask!=null)
	          {
	         	 invitesListenerServiceTask.cancel();
	          }
	      }
		    
	    public void restoreForeground(String player2) {
	    		Intent ChessGame = new Intent(this, ChessSingle.class);
	       	    ChessGame.putExtra("fromService",service_tag);
	    	
	        	NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
	          	notification.setSmallIcon(R.drawable.coinbase);
	          	notification.setContentTitle(getString(com.renveto.wallet_bela.R.string.app_name));
	          	notification.setContentText(getString(com.renveto.wallet_bela.R.string.mp_opponent_ready, player2));
	              
	          	// Tapping the notification opens ChessSingle with the fromService extra set to the
	          	// service tag.
	          	notification.setContentIntent(PendingIntent.getActivity(this, 0,
	            			ChessGame, 0));
	          	notification.setWhen(System.currentTimeMillis());
	          	notification.setOngoing(true);
	          	notification.setAutoCancel(true);
	          	notification.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.solemn_));
	            notification.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
	            // A fixed notification id means each new notice replaces the previous one instead
	            // of stacking.
	            nm.notify(NOTIFICATION_ID_CONNECTED, notification.getNotification());
	    
	    }
	    
	    public void checkInvites(int gameId) {
			
	    	System.out.print("s_");
	    	
	    	incomingIvitesManager.get_invites_from_server(gameId);
	    	
			// An empty reply or the literal "invite" means no opponent yet and polling continues;
			// any other value is taken as the opponent's name.
			if ((!incomingIvitesManager.RES_GETINVITES.equals("")) && (!incomingIvitesManager.RES_GETINVITES.equals("invite")))
			{
				// Polling stops before the notification is posted, so the same opponent does not
				// trigger repeated notices.
				ii_listener_cancel();
				restoreForeground(incomingIvitesManager.RES_GETINVITES);
			}
		}
	    
	    public void checkInvitesAsync(final int game_id) {
	    	
	            	
	      new AsyncTask<Void, Void, Void>() {		
	      	
	       	@Override
	      	protected void onPreExecute() {
	      		super.onPreExecute();
	      		
	      	}
	      	
	      	@Override
	          protected Void doInBackground(Void... arg0) {
	      		  // The network call runs in doInBackground, off both the timer thread and the
	      		  // main thread.
	      		  checkInvites(game_id);	
	      		return null;
	      	}
	      	
	      	@Override
	          protected void onPostExecute(Void result) {
	      	
	      		
	      		super.onPostExecute(result);
	      	}

	          }.execute();
	    }
}
