/*
 * Shows the stored score totals per category and overall, and lets the user request a cashout. A
 * touch on the layout opens a confirm dialog, at most once per minute. Confirming runs a
 * background task. If the device is reachable and the total is above zero, that task sends
 * total/1000, the device id and a hashed key through GetScores. On success it zeroes the local
 * totals, stores the key returned by the server and refreshes the views. scores_all_ is opened in
 * onCreate and closed in onDestroy.
 */
package com.renveto.wallet_bellachess.chss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import de.jalnevan.wallet_ltc.R;

import java.util.List;

public class ScoreActivity extends SherlockFragmentActivity{
    
   private TextView total_score, score_easy, score_normal, score_medium, score_hard, score_insane,score_sprntrl, score_tournament, score_mp;
   private GetScores request_to_server_;
   private ScoresManager scores_all_;
   private Context appcntxt;
   private String ttlscrtxt;
   private LinearLayout ll;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.send_coins_popup_message);
       
       ActionBar actionBar = getSupportActionBar();
       actionBar.setDisplayHomeAsUpEnabled(true);
       
       ttlscrtxt=getString(R.string.difficulty_easy,1.0);
       
     //score manager
       scores_all_ = new ScoresManager(this, "scores_chss");
      //score update
       request_to_server_ = new GetScores(getApplicationContext());
       
       score_easy = (TextView)findViewById(com.renveto.wallet_bela.R.id.apeer_list_row_height);
       score_normal = (TextView)findViewById(com.renveto.wallet_bela.R.id.bpeer_list_row_height);
       score_medium = (TextView)findViewById(com.renveto.wallet_bela.R.id.cpeer_list_row_height);
       score_hard = (TextView)findViewById(com.renveto.wallet_bela.R.id.dpeer_list_row_height);
       score_insane = (TextView)findViewById(com.renveto.wallet_bela.R.id.fpeer_list_row_height);
       score_sprntrl = (TextView)findViewById(com.renveto.wallet_bela.R.id.gpeer_list_row_height);
       total_score = (TextView)findViewById(com.renveto.wallet_bela.R.id.ttl_scr_txt_vw);
       score_mp = (TextView)findViewById(com.renveto.wallet_bela.R.id.mpeer_list_row_height);
       score_tournament = (TextView)findViewById(com.renveto.wallet_bela.R.id.tmpeer_list_row_height);
       
       ll = (LinearLayout)findViewById(com.renveto.wallet_bela.R.id.linear1);
       
       // Only ACTION_DOWN is consumed, and it returns true; all other actions return false.
       ll.setOnTouchListener(new View.OnTouchListener() {
          public boolean onTouch(View view, MotionEvent event) {
              boolean isOnTouch = false;
              if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                  
            	  //show the cashout dialog at most once per minute
            	  long currentTime = System.currentTimeMillis();
                  // Example: if a dialog was shown at t=100000 and the user touches again at
                  // t=130000, then 30000 < 60000 and a toast appears. The timestamp is not updated
                  // on that path, so the minute counts from the last dialog actually shown.
                  if (currentTime - lastCashoutDialogTime < 60000) {
                      Toast.makeText(getApplicationContext(),getString(com.renveto.wallet_bela.R.string.mp_min_period), Toast.LENGTH_SHORT).show();
                  } else {
                      lastCashoutDialogTime = currentTime;
                      show_dialog_cashout();
                  }
                  isOnTouch = true;
              }
              return isOnTouch;
          }
      });
       
       set_views();
       
       // recieve_scores reads appcntxt. It is set before onCreate returns, and that happens before
       // any touch can open the dialog.
       appcntxt=getApplicationContext();
       
   }
   
   /**
    * Starts at 0, so the first touch always passes the one-minute check. A recreated activity
    * starts again at 0.
    */
   private long lastCashoutDialogTime = 0;//Time the cashout dialog was last shown (ms)
   @Override
   public void onBackPressed() {
       super.onBackPressed();
   }
   
   private void receive_scores_task(){
       // Moves recieve_scores off the UI thread. That method reads the GetScores response straight
       // after setrequest and queries storage, so both must not block the UI.
       new AsyncTask<Void, Void, Void>() {
           @Override
           protected Void doInBackground(final Void... args) {
               recieve_scores();
               return null;
           }
       }.execute();
   }
   
   public void recieve_scores() {
	   if(scores_all_==null)
		   return;
        // Nothing is sent when unreachable; case 2 tells the user to enable the connection.
        if (ConnectionDetector.isreachable(appcntxt)){
           long scorea = 0;
           long scoreb = 0;
           long scorec = 0;
           long scored = 0;
           long scoree = 0;
           long scoref = 0;
           long scoremp = 0;
           long scoreTourn = 0;
           
           // Sums every row returned. The table is created with a single row, but any number is
           // handled.
           List <ScoresDO> allscores_ = scores_all_.getscores();
           for(ScoresDO alls : allscores_){
                 scorea += alls.get_scoresa();
                 scoreb += alls.get_scoresb();
                 scorec += alls.get_scoresc();
                 scored += alls.get_scoresd();
             	 scoree += alls.get_scorese();
             	 scoref += alls.get_scoresf();
             	 scoremp += alls.get_scoresmp();
                 scoreTourn += alls.get_scores_tournament();
             }
           
           long ttl_ = scorea + scoreb + scorec + scored +scoree+ scoref + scoremp + scoreTourn;

	            if(ttl_>0){//scorep which remains withdrawal
	                // The raw total is divided by 1000 before sending; for example, a total of
	                // 2500 is sent as 2.5.
	                double ttlscr_ = (double)ttl_ / 1000;
		            request_to_server_.setrequest(ttlscr_,getdeviceid(),getkeyn());
					
		            // The local scores are zeroed before the returned key is stored, and only when
		            // the response reports success.
		            if(request_to_server_.getresponse()){//true with success, reset scr
						set_scores_to_null();
						//update scor with zeroo
						runOnUiThread(new Runnable() {
			            	public void run() {
			            		UIthreadForAll(3);
			            	}
			            });
						
		            	savekeyn(request_to_server_.getresponsekeyn());
		            }
		            // Checked separately from success, so this toast can follow a success refresh.
		            if (request_to_server_.getresponsetryitlater()){
		            	runOnUiThread(new Runnable() {
			            	public void run() {
			            		UIthreadForAll(1);
			            	}
			            });
		            }
	            }
	            else{//score is 0
		            // Called from the background thread; UIthreadForAll posts its work to the UI
		            // thread itself.
		            UIthreadForAll(0);
	            }
           } else{
	       		UIthreadForAll(2);
           }
       }
   
   //action bar home button
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
   		case android.R.id.home:
   			// app icon in action bar clicked; go home
			finish();
			return true;
   		default:
   			return super.onOptionsItemSelected(item);
   		}
   }
   
   /**
    * Reads the current per-category sums and passes their negatives. With the additive updates
    * used in ScoresDB, a stored 120 plus -120 gives 0. The multiplayer and tournament negatives go
    * both to endLevel and to their own update calls.
    */
   public void set_scores_to_null() {
	   if(scores_all_==null)
		   return;
       long scorea = 0;
       long scoreb = 0;
       long scorec = 0;
       long scored = 0;
       long scoree = 0;
       long scoref = 0;
       long scoremp = 0; 
       long scoreTourn = 0;
       List <ScoresDO> allscores_ = scores_all_.getscores();
       for(ScoresDO alls : allscores_){
             scorea += alls.get_scoresa();
             scoreb += alls.get_scoresb();
             scorec += alls.get_scoresc();
             scored += alls.get_scoresd();
         	 scoree += alls.get_scorese();
         	 scoref += alls.get_scoresf();
         	 scoremp += alls.get_scoresmp();
             scoreTourn += alls.get_scores_tournament();
         }
       scorea = (-1) * scorea;
       scoreb = (-1) * scoreb;
       scorec = (-1) * scorec;
       scored = (-1) * scored;
       scoree = (-1) * scoree;
       scoref = (-1) * scoref;
       scoremp = (-1) * scoremp;
       scoreTourn = (-1) * scoreTourn;
       scores_all_.endLevel(scorea,scoreb,scorec,scored,scoree,scoref,scoremp,scoreTourn);
       scores_all_.updateMPscore(scoremp);
       scores_all_.updateTRNscore(scoreTourn);
   }
   
   public void set_views() {
	   if(scores_all_==null)
		   return;
       // Dividing by 1.0 turns each long into a double for display; for example, 150 shows as
       // "150.0".
       double dvdr = 1.0;
       long scorea = 0;
       long scoreb = 0;
       long scorec = 0;
       long scored = 0;
       long scoree = 0;
       long scoref = 0;
       long scoremp = 0;
       long scoreTourn = 0;
       List <ScoresDO> allscores_ = scores_all_.getscores();
       for(ScoresDO alls : allscores_){
             scorea += alls.get_scoresa();
             scoreb += alls.get_scoresb();
             scorec += alls.get_scoresc();
             scored += alls.get_scoresd();
         	 scoree += alls.get_scorese();
         	 scoref += alls.get_scoresf();
         	 scoremp += alls.get_scoresmp();
             scoreTourn += alls.get_scores_tournament();
         }
       long ttlscr = scorea + scoreb + scorec + scored + scoree + scoref + scoremp + scoreTourn;
       score_easy.setText("" + scorea / dvdr);
       score_normal.setText("" + scoreb / dvdr);
       score_medium.setText("" + scorec / dvdr);
       score_hard.setText("" + scored / dvdr);
       score_insane.setText("" + scoree / dvdr);
       score_sprntrl.setText("" + scoref / dvdr);
       score_mp.setText("" + scoremp / dvdr);
       score_tournament.setText("" + scoreTourn / dvdr);
       // The total is formatted through a string resource that takes a double argument.
       total_score.setText(getString(R.string.difficulty_easy, ttlscr / dvdr));
   }

   /**
    * Gets the unique id of the device
    */
    public String getdeviceid() {
    	// Builds the id from DeviceUuidFactory's UUID each call, using appcntxt, so this needs
    	// onCreate to have finished.
    	final DeviceUuidFactory uuid = new DeviceUuidFactory(appcntxt);
    	String str_deviceid = uuid.getDeviceUuid().toString();
    	return str_deviceid;
	}
    
   public String getkeyn(){
	   if(scores_all_==null)
		   return null;
       // If the key list is empty, an empty string is what gets hashed.
       String keyn_ = "";
       //the last keyn is the one used
       int i = 0;
       List <KDO> keys = scores_all_.getdatakyes();
       for(KDO key_ : keys){
             keyn_ = key_.getkyn_();
             ++i;
       }
       
       // Writes the chosen key and the row count to standard output.
       System.out.println("keyn_and_i " + keyn_ + " " + i);
       // The value sent to the server is the result of convert_to_hash on that key, not the key
       // itself.
       keyn_ = Data_Submit.getinstance().convert_to_hash(keyn_);
	   return keyn_;
   }
   
   public void savekeyn(String keyn_){
	   if(scores_all_==null)
		   return;
       // Passes the key returned by the server to scores_all_ through rcvdkey4.
       scores_all_.rcvdkey4(keyn_);
   }
   
   @Override
   public void onResume() {
       super.onResume();
       // Refreshes the totals each time the screen returns to the foreground.
       set_views();
   }
   
   
   @Override
   public void onDestroy() {
       super.onDestroy();
       if(scores_all_==null)
		   return;
       // Closes the score store opened in onCreate.
       scores_all_.close();
   }

   private void lowscore_(){
		Toast.makeText(appcntxt, "Unsuccessful, current score is 0",Toast.LENGTH_SHORT).show();	
   }

   private void tryitlater_(){
		Toast.makeText(appcntxt, "Try it later",Toast.LENGTH_SHORT).show();	
   }
   
   public void checkinternetavailable_(){
		Toast.makeText(appcntxt, "Enable your internet connection to complete the withdrawal",Toast.LENGTH_SHORT).show();		   
   }

   /**
    * Codes: 0 means the total is zero, 1 means try later, 2 means no connection, and 3 refreshes
    * the views; any other value does nothing. runOnUiThread runs the switch at once when already
    * on the UI thread and posts it otherwise, so callers on the background thread can use it.
    */
   public void UIthreadForAll(int k){
		final int knew = k;
		ScoreActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				switch (knew) {
				case 0:
					lowscore_();
					break;
				case 1:
					tryitlater_();
					break;
				case 2:
					checkinternetavailable_();
					break;
				case 3:
					set_views();
					break;
				}
			}
		});
	}

	/**
	 * Builds a cancelable confirm dialog. The positive button starts the background cashout; the
	 * negative button only cancels.
	 */
	private void show_dialog_cashout(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	// set title
	    alertDialogBuilder.setTitle(getString(com.renveto.wallet_bela.R.string.mp_withdrwl));
	     
	    // set dialog message
	    alertDialogBuilder
	        .setMessage(R.string.help_wallet)
	        .setPositiveButton(getString(com.renveto.wallet_bela.R.string.mp_cashout), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog,int id) {
		    		// Runs the cashout on a background task rather than in the click handler.
		    		receive_scores_task();
		    	}
		    });
	    	alertDialogBuilder.setCancelable(true)
		    .setNegativeButton(getString(R.string.button_cancel),new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog,int id) {
	    			dialog.cancel();
	    		}
	    	});
	     
	        // create alert dialog
	        AlertDialog alertDialog = alertDialogBuilder.create();
	         
	        // show it
	        alertDialog.show();
	}

}
