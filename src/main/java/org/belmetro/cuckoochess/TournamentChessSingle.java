/*
 * Runs one tournament chess game against a remote opponent on a touch board. onCreate builds the
 * views and the MPChessContorllerTournament, restores any saved position history, starts a game,
 * joins it on the server and starts a listener that waits for the opponent. Board taps and
 * trackball moves reach the controller only when it is the human's turn and the opponent is ready.
 * The controller calls back through GUIInterfaceMPTournament to update the board, texts, dialogs
 * and toasts. The same three history keys are written to the instance bundle and to shared
 * preferences. Leaving an unfinished game goes through a confirm dialog whose Exit button makes
 * onDestroy report the exit to the server.
 */
package org.belmetro.cuckoochess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import chess.Move;
import chess.Position;
import chess.TextIO;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renveto.wallet_bellachess.WalletApplication;
import com.renveto.wallet_bellachess.chss.ConnectionDetector;
import com.renveto.wallet_bellachess.chss.Data_Submit;
import com.renveto.wallet_bellachess.chss.DeviceUuidFactory;
import com.renveto.wallet_bellachess.chss.IsPlayingStt;
import com.renveto.wallet_bellachess.chss.KDO;
import com.renveto.wallet_bellachess.chss.MP.TournamentApi;
import com.renveto.wallet_bellachess.chss.ScoresManager;

import de.jalnevan.wallet_ltc.R;

import guibase.GUIInterfaceMPTournament;
import guibase.MPChessContorllerTournament;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the GUI interface for the controller created in onCreate. The callbacks for thinking
 * text, promotion dialog and messages post their view work through runOnUIThread. The other
 * callbacks touch views directly.
 */
public class TournamentChessSingle extends 	SherlockFragmentActivity implements GUIInterfaceMPTournament  {
	
	
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    static final int PROMOTE_DIALOG = 0;
    static final int CLIPBOARD_DIALOG = 1;
    /**
     * Passed as the second argument to newGame each time a game starts, both in onCreate and in
     * restartGameFromScratch.
     */
    static final int ttLogSize = 16;

    /**
     * Holds the activity itself. It is used for toasts, TournamentApi lookups, ScoresManager and
     * the device id.
     */
    private Context appcontext;
    private Intent GameServiceIntent;
    /**
     * Reset to false in onCreate and set to true only by the Exit button of leave_the_game_dialog.
     * onDestroy reads it to decide whether to report an exit.
     */
    private boolean user_exit_game;
    private String intentDataKey = "fromService2";
    private String intentDataValue = "service2IsWorking";
    private boolean isActivityStartedByService2 = false;
    
    TextView status;
    ScrollView moveListScroll;
    TextView moveList;
    TextView thinking;
    ChessBoard cb;

    
    MPChessContorllerTournament mpcntrler;

    SharedPreferences settings;

    boolean playerWhite;           // True if human is white
    boolean mShowThinking;         // True if thinking info should be displayed
    int mTimeLimit;              // Max thinking time for engine (milliseconds)


	/**
	 * Stays null until the end of onCreate fills it from the selected wallet address, so
	 * getAddress returns null before that point.
	 */
	String addresstxt;
	WalletApplication applicationnew;
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Written to by onPause with the position history.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
		
        appcontext  = this;
        user_exit_game = false;
        setContentView(R.layout.scan_activity);
        
        
        // On API levels above 9 this relaxes the thread policy, so disk and network work on the
        // main thread raise no StrictMode violation.
        if (Build.VERSION.SDK_INT > 9) {
  		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
  		      StrictMode.setThreadPolicy(policy);
  		    }

        
        // These ids must exist in the layout set above, or findViewById returns null and the
        // setFocusable calls below throw.
        status = (TextView)findViewById(com.renveto.wallet_bela.R.id.statusmp);
        moveListScroll = (ScrollView)findViewById(com.renveto.wallet_bela.R.id.scrollViewmp);
		moveList = (TextView)findViewById(com.renveto.wallet_bela.R.id.moveListmp);
		thinking = (TextView)findViewById(com.renveto.wallet_bela.R.id.thinkingmp);
		cb = (ChessBoard)findViewById(com.renveto.wallet_bela.R.id.chessboardmp);
		
		// The text views refuse focus so that focus and trackball events go to the board, which
		// requests focus below.
		status.setFocusable(false);  moveListScroll.setFocusable(false);
		moveList.setFocusable(false);thinking.setFocusable(false);

        mShowThinking = true;
		
        // Must be created before readPrefs, because readPrefs calls setTimeLimit on it.
        mpcntrler = new MPChessContorllerTournament(this, this);
    	// Sets a stack size of 32*1024 = 32768 bytes.
    	mpcntrler.setThreadStackSize(32*1024);

        // The player's colour comes from the tournament data, and the board is flipped when the
        // player is black.
        playerWhite = TournamentApi.getinstance().get_player1_color(appcontext);        
        cb.setFlipped(!playerWhite); 
        readPrefs(); 
        
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		
		  Typeface chessFont = Typeface.createFromAsset(getAssets(), "casefont.ttf");
	      cb.setFont(chessFont);

	      cb.setFocusable(true);
		cb.requestFocus();
		cb.setClickable(true);
        
		Intent myIntent = getIntent();
        Bundle extras = myIntent.getExtras();
        if (extras != null) {
			String fromWhere = extras.getString("fromService");
			fromWhere.equals("BellaChessService");
        }

        // The history list must hold the start FEN, the moves and the undo count in that order,
        // matching indexes 0, 1 and 2 read in onSaveInstanceState and onPause. With no bundle it
        // holds "", "" and "0". Only the bundle is consulted here.
        mpcntrler.newGame(playerWhite,ttLogSize,false);
        String fen = "";
        String moves = "";
        String numUndo = "0";
        if (savedInstanceState != null) {
            String tmp = savedInstanceState.getString("startFEN_MP");
            if (tmp != null)
                fen = tmp;
            tmp = savedInstanceState.getString("moves_MP");
            if (tmp != null)
                moves = tmp;
            tmp = savedInstanceState.getString("numUndo_MP");
            if (tmp != null)
                numUndo = tmp;
        }
        List<String> posHistStr = new ArrayList<String>();
        posHistStr.add(fen);
        posHistStr.add(moves);
        posHistStr.add(numUndo);
        mpcntrler.setPosHistory(posHistStr);
        mpcntrler.startGame();

		// The message is read once and captured by the touch listener.
		final String opponent_not_ready = getString(com.renveto.wallet_bela.R.string.mp_opponet_not_ready);
        // Acts only on ACTION_UP during the human's turn. A non-null Move from mousePressed goes
        // to humanMove. Returning false leaves the event unconsumed, so the view still detects
        // long clicks.
        cb.setOnTouchListener(new View.OnTouchListener() {
            @Override
			public boolean onTouch(View v, MotionEvent event) {
                if (mpcntrler.humansTurn()) { 
                	if (event.getAction() == MotionEvent.ACTION_UP) {
                		
                		if (mpcntrler.getIsOpponentReady()){
		                    int sq = cb.eventToSquare(event);
		                    Move m = cb.mousePressed(sq);
		                    if (m != null)
		                        	mpcntrler.humanMove(m);
                		} else {
                			show_message_callback(opponent_not_ready);
                		}
                	}
                }
                return false;
            }
        });
        // Uses the same gating as the touch listener: human's turn first, then opponent readiness.
        cb.setOnTrackballListener(new ChessBoard.OnTrackballListener() {
            @Override
			public void onTrackballEvent(MotionEvent event) {
                if (mpcntrler.humansTurn()) {
                
	                    if (mpcntrler.getIsOpponentReady()){
			                Move m = cb.handleTrackballEvent(event);
			                if (m != null)
	                            	mpcntrler.humanMove(m);
	                    } else {
	                    	show_message_callback("Opponent is not ready");
	                    }
                }
            }
        });
        // Opens the clipboard dialog unless the controller reports computerThinking. It returns
        // true to consume the long click.
        cb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
			public boolean onLongClick(View v) {
                if (!mpcntrler.computerThinking()) {
                    showDialog(CLIPBOARD_DIALOG);
                }
                return true;
            }
        });
        
        
        // The cast needs the application object to be a WalletApplication, or it throws
        // ClassCastException.
        applicationnew =  (WalletApplication)getApplicationContext(); 		
  		addresstxt = applicationnew.determineSelectedAddress().toString();
 
		
  		// Joins using the address just read, the game id and this player's tournament number.
  		// addresstxt must therefore be set before this call.
  		mpcntrler.join_stage_game_async(getAddress(),getGameId(), TournamentApi.getinstance().get_my_tournament_number(appcontext));
		
  		// waitp is a field initialised at construction, so it is already 2 here and the text reads
  		// "Waiting for the opponent until 2 minutes gone".
  		mpcntrler.twoMinListenerStart(getGameId());
  		setThinkingString("Waiting for the opponent until "+waitp+" minutes gone");
		System.out.println("TChessSingle_onCreateNow");
    }
    
    @Override
    public void restartGameFromScratch(){
    	mpcntrler.newGame(playerWhite,ttLogSize,false);
    	mpcntrler.startGame();
  		mpcntrler.twoMinListenerStart(getGameId());
  		setThinkingString("Waiting for the opponent until "+waitp+" minutes gone");
  		showserverresponse("You are now playing a rematch due draw in previous game!");
    }
    
    @Override
	public void showserverresponse(String message) {
		Toast toast = Toast.makeText(appcontext, message, Toast.LENGTH_LONG);
		toast.show();
	}
    
    @Override
    public boolean checkinternet()
    {
    	return ConnectionDetector.isreachable(appcontext);
    }
   
	
    @Override
    public void showcheckintenet(){
        // Reported through showserverresponse, so the same thread rule applies.
        String checkYourConnection="Warning, failed attempt to save game data and finish the game. Check your internet connection to complete the new game";

    	showserverresponse(checkYourConnection);   
    }
    
    
    @Override
	public String getdeviceid(){
   	 // Builds a new factory on each call and returns its UUID as a string.
   	 DeviceUuidFactory uuid_c = new DeviceUuidFactory(appcontext);   
   	 return uuid_c.getDeviceUuid().toString();
    }
    
    @Override
	public String getkey(){
        ScoresManager sm = new ScoresManager(appcontext, "scores_chss");
        String key = "";
        List<KDO> keys =  sm.getdatakyes();
        sm.close();
        int i = 0;
        for(KDO key_ : keys){
        	key = key_.getky_();
        	i++;
        }
        return Data_Submit.getinstance().convert_to_hash(key);
    }
    
    @Override
    public void savekey(String key){
    	ScoresManager sm = new ScoresManager(appcontext, "scores_chss");
    	sm.rcvdkey3(key);
    	sm.close();
    }
    
    @Override
    public void onResume() {
    	System.out.println("TChessSingle_onResumeNow");
    	super.onResume();
    	String gamestate = TournamentApi.getinstance().get_gamestate(appcontext);
    	gamestate.equals("waiting");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<String> posHistStr = mpcntrler.getPosHistory();
        outState.putString("startFEN_MP", posHistStr.get(0));
        outState.putString("moves_MP", posHistStr.get(1));
        outState.putString("numUndo_MP", posHistStr.get(2));
    }
    

    @Override
    protected void onPause() {    	
        System.out.println("TChessSingle_onPauseNow");
        List<String> posHistStr = mpcntrler.getPosHistory();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("startFEN_MP", posHistStr.get(0));
        editor.putString("moves_MP", posHistStr.get(1));
        editor.putString("numUndo_MP", posHistStr.get(2));
        editor.commit();

        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Runs before the win check, so cleanup happens on every destroy, whether or not the game
    	// ended, but for a configuration change: the screen made again goes on with the game.
    	if (isChangingConfigurations()) mpcntrler.stopListeners(); else mpcntrler.cleanUpTournament();
    	// The global playing flag is cleared on every destroy, configuration changes included.
    	IsPlayingStt.getinstnc().setisplaying(false);
        // Reports an exit to the server only if the user left the game, no side has won and the
        // server state is not over. Leaving a finished game therefore sends nothing.
        // exit_game_task stops the listeners again on its background thread.
        if (user_exit_game && !mpcntrler.checkWhiteWin(mpcntrler.getCurrentGameState()) && !mpcntrler.checkBlackWin(mpcntrler.getCurrentGameState())
        		&& !isGameOver_(TournamentApi.getinstance().get_gamestate(appcontext))){
            mpcntrler.stopListeners();
            exit_game_task(getAddress(), getGameId());
        }
        
        System.out.println("TChessSingle_onDestroyNow");
        super.onDestroy();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (!isGameOver_(TournamentApi.getinstance().get_gamestate(appcontext))){
				leave_the_game_dialog();
			} else {
				finish();
			}
			break;
		case com.renveto.wallet_bela.R.id.item_cancel:
			if (!isGameOver_(TournamentApi.getinstance().get_gamestate(appcontext))){
				leave_the_game_dialog();
			} else {
				finish();
			}
			break;
		default:
			result = false;
		}
		return result;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 0:
            readPrefs();
            mpcntrler.setHumanWhite(playerWhite); 
            break;
        }
    }

    /**
     * Each new position also reapplies playerWhite to the controller.
     */
    public void setPosition(Position pos) {
        cb.setPosition(pos);
        mpcntrler.setHumanWhite(playerWhite); 
    }
    public void setSelection(int sq) {
         cb.setSelection(sq);
    }
    public void setStatusString(String str) {
        status.setText(str);
    }
    public void setMoveListString(String str) {
        // Scrolls to the bottom so the latest move stays visible.
        moveList.setText(str);
        moveListScroll.fullScroll(View.FOCUS_DOWN);
    }
    /**
     * Safe to call from any thread because the text change is posted through runOnUIThread.
     */
    public void setThinkingString(final String str) {
        runOnUIThread(new Runnable() {
            public void run() {
                thinking.setText(str);
            }
        });
    }

    /**
     * After readPrefs this is 5 * 1000 = 5000.
     */
    public int timeLimit() {
        return mTimeLimit;
    }
    public boolean randomMode() {
        // readPrefs always sets 5000 ms, so this is false unless mTimeLimit becomes -1.
        return mTimeLimit == -1;
    }
    public boolean showThinking() {
        return mShowThinking;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {
        case PROMOTE_DIALOG: {
        	// The tapped index goes straight to reportPromotePiece, so Queen is 0, Rook 1, Bishop
        	// 2 and Knight 3.
        	final CharSequence[] items = {"Queen", "Rook", "Bishop", "Knight"};
        	builder = new AlertDialog.Builder(this);
        	builder.setTitle("Promote pawn to?");
        	builder.setItems(items, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int item) {
                    mpcntrler.reportPromotePiece(item);
        		}
        	});
        	dialog = builder.create();
        	break;
            }
        case CLIPBOARD_DIALOG: {
        	// Copy Game puts the PGN on the clipboard. Copy Position puts the FEN followed by a
        	// newline.
        	final CharSequence[] items = { "Copy Game", "Copy Position" };
        	builder = new AlertDialog.Builder(this);
        	builder.setTitle("Clipboard");
        	builder.setItems(items, new DialogInterface.OnClickListener() {
        		@Override
				public void onClick(DialogInterface dialog, int item) {
        			switch (item) {
        			case 0: {
        				String pgn = mpcntrler.getPGN();
        	            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        	            clipboard.setText(pgn);
        				break;
        			}
        			case 1: {
        				String fen = mpcntrler.getFEN() + "\n";
        	            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        	            clipboard.setText(fen);
        				break;
        			}
        			}
        		}
        	});
        	dialog = builder.create();
        	break;
            }
        default:
        	dialog = null;
        }
        return dialog;
    }
    public void requestPromotePiece() {
        // Posted to the UI thread so the controller can ask for promotion from any thread.
        runOnUIThread(new Runnable() {
        	public void run() {
        		showDialog(PROMOTE_DIALOG);
        	}
        });
    }
    public void reportInvalidMove(Move m) {
        // Squares are printed through TextIO.squareToString, for example "Invalid move e2-e5".
        String msg = String.format("Invalid move %s-%s", TextIO.squareToString(m.from),
                TextIO.squareToString(m.to));
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    public void runOnUIThread(Runnable runnable) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread, and
        // otherwise posts it.
        runOnUiThread(runnable);
    }
    @Override
	public boolean getplayerwhite() {
		return playerWhite;
	} 
    
    @Override
	public String getAddress() {
		return addresstxt;
	}
    
    /**
     * Read from TournamentApi on each call rather than cached.
     */
    public int getGameId() {
		return TournamentApi.getinstance().get_gameid(appcontext);
	}
    
	/**
	 * Returns true only for the eight listed end states. res starts false and the playing loop
	 * keeps it false, so "waiting" or any unlisted string gives false. A null gameState throws at
	 * equals.
	 */
	private boolean isGameOver_(String gameState) { 
    	final String gameover[] = { "whitemates", "blackmates","user1exit","user2exit","user1limit","user2limit","user1noresponse","user2noresponse" };
    	final String playing[] = { "", "waiting","playing" };
    	boolean res = false;
    	for (int i = 0; i < playing.length; i++) {
			if (gameState.equals(playing[i])) {
				res = false; 
				break;
			} 
    	} 
    	for (int i = 0; i < gameover.length; i++) {
			if (gameState.equals(gameover[i])) {
				res = true;
				break;
			}
    	}
		return res;
	}
	
		
	/**
	 * If the game is not over, back asks for confirmation. Otherwise it performs the normal back
	 * action.
	 */
	public void onBackPressed() {
		if(!isGameOver_(TournamentApi.getinstance().get_gamestate(appcontext))) {  
			leave_the_game_dialog();	    		
		} else {
			super.onBackPressed();
		}
	}

	 
	/**
	 * The message depends on getIsOpponentReady at the moment the dialog opens. Exit sets
	 * user_exit_game before finish so that onDestroy sees it. Cancel only closes the dialog.
	 */
	public void leave_the_game_dialog() {   
		String message;
		String title_;
		String title2;
		String exit_;
		String cancel_;
		boolean isOpponentReady_ = mpcntrler.getIsOpponentReady();
		title_ = getString(com.renveto.wallet_bela.R.string.mp_cancel_game);	
		title2 = getString(com.renveto.wallet_bela.R.string.mp_cancel_game2);
		message = isOpponentReady_ ? (title_) : (title2);

		exit_ = getString(com.renveto.wallet_bela.R.string.mp_exit); 
		cancel_ = getString(com.renveto.wallet_bela.R.string.mp_cancel); 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this);
		alertDialogBuilder.setTitle(com.renveto.wallet_bela.R.string.mp_leave_game);
		alertDialogBuilder.setMessage(message).setPositiveButton(exit_,new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,int id) {
			user_exit_game = true;
			finish();
		} });
		alertDialogBuilder
			.setCancelable(true)
			.setNegativeButton(cancel_,new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				} });
		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * Stops the listeners and sends exit_gameT on a background thread. The address and game id are
	 * captured when onDestroy makes the call.
	 */
	public void exit_game_task(final String address_, final int id_) { 
	   	new AsyncTask<Void, Void, Void>() {
				@Override
			       protected Void doInBackground(Void... arg0) {
					mpcntrler.stopListeners();
					TournamentApi.getinstance().exit_gameT(address_,id_);
			           	return null;
			       }
			       //UI Thread updates after do in background
					@Override
					protected void onPostExecute(Void result) {
						if (TournamentApi.getinstance().exit_res !=0) {
						}
						super.onPostExecute(result);
					}
		 
					
			   }.execute();
	}

	@Override
	public void show_message_callback(final String message){
		runOnUIThread(new Runnable() {
			public void run() {
				Toast.makeText(appcontext, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * All values are fixed. mTimeLimit is set before setTimeLimit is called, and the font string
	 * "12" parses to 12, applied in scaled pixels to the three text views.
	 */
	private void readPrefs() {
		mShowThinking = true;   
		int timeLimitSeconds = 5; 
		mTimeLimit = timeLimitSeconds * 1000;
		mpcntrler.setTimeLimit();
        String fontSizeStr = "12";
        int fontSize = Integer.parseInt(fontSizeStr);
        status.setTextSize(fontSize);
		moveList.setTextSize(fontSize);
		thinking.setTextSize(fontSize);
	}

	 /**
	  * Used only in the waiting text shown by onCreate and restartGameFromScratch.
	  */
	 int waitp = 2;

	 
}
