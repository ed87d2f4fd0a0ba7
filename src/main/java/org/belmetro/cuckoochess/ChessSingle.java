/*
 * Hosts a networked two-player chess game on Android: it finds the board and text views, hands
 * control to an MPChessContorller and implements GUIInterfaceMP so that controller can call back
 * to update text, ask for a promotion piece, show invites and show toasts. Board input becomes a
 * move only on the human's turn and only once the opponent is ready. Position history (start FEN,
 * moves, undo count) is saved on pause and on state save, and restored from the saved-state bundle
 * in onCreate. While white waits for an opponent, the waiting moves between an in-activity invite
 * listener and WaitOpponentService as the screen pauses and resumes. Leaving an unfinished game
 * needs a confirmation that sets user_exit_game, which onPause and onDestroy read.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renveto.wallet_bellachess.WalletApplication;
import com.renveto.wallet_bellachess.chss.ConnectionDetector;
import com.renveto.wallet_bellachess.chss.Data_Submit;
import com.renveto.wallet_bellachess.chss.DeviceUuidFactory;
import com.renveto.wallet_bellachess.chss.IsPlayingStt;
import com.renveto.wallet_bellachess.chss.KDO;
import com.renveto.wallet_bellachess.chss.MP.MPapi;
import com.renveto.wallet_bellachess.chss.MP.WaitOpponentService;
import com.renveto.wallet_bellachess.chss.MultiPlayerUtils;
import com.renveto.wallet_bellachess.chss.ScoresManager;

import de.jalnevan.wallet_ltc.R;

import guibase.GUIInterfaceMP;
import guibase.MPChessContorller;

import java.util.ArrayList;
import java.util.List;

public class ChessSingle extends SherlockFragmentActivity implements GUIInterfaceMP {

	ChessBoard cb;
	TextView status, thinking;
	TextView moveList;
	ScrollView moveListScroll;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int PROMOTE_DIALOG = 0;
	static final int CLIPBOARD_DIALOG = 1;

	boolean mShowThinking;
	int mTimeLimit;
	boolean playerWhite;
	static final int ttLogSize = 16;

	SharedPreferences settings;
	String addresstxt;
	private Context appcontext;
	MPChessContorller mpcntrler;
	WalletApplication applicationnew;
	private Intent GameServiceIntent;
	/**
	 * Set to true only by the Exit button of the leave dialog, just before finish(). onPause reads
	 * it to skip the service hand-off, and onDestroy reads it to tell the server and stop the
	 * service.
	 */
	private boolean user_exit_game;
	AlertDialog onInviteDialog;
	
	/**
	 * Reads no stored preferences: it sets fixed values (thinking shown, a 5000 time limit, font
	 * size 12) and tells the controller to pick up the time limit. It needs the three text views
	 * and mpcntrler to exist, so onCreate calls it only after both are set up.
	 */
	private void readPrefs() {
		
		mShowThinking = true;
		mTimeLimit = 5000;
		mpcntrler.setTimeLimit();
		String fontSizeStr = "12";
		int fontSize = Integer.parseInt(fontSizeStr);
		status.setTextSize(fontSize);
		moveList.setTextSize(fontSize);
		thinking.setTextSize(fontSize);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.settings = PreferenceManager.getDefaultSharedPreferences(this);

		appcontext = this;
		user_exit_game = false;
		
		setContentView(R.layout.scan_activity);
	       
	    // Network calls are made on the main thread
	    if (Build.VERSION.SDK_INT > 9) {
	     	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	     	StrictMode.setThreadPolicy(policy);
	    }
		
		this.status = (TextView) findViewById(com.renveto.wallet_bela.R.id.statusmp);
		this.moveListScroll = (ScrollView) findViewById(com.renveto.wallet_bela.R.id.scrollViewmp);
		this.moveList = (TextView) findViewById(com.renveto.wallet_bela.R.id.moveListmp);
		this.thinking = (TextView) findViewById(com.renveto.wallet_bela.R.id.thinkingmp);
		this.cb = (ChessBoard) findViewById(com.renveto.wallet_bela.R.id.chessboardmp);
		
		
		status.setFocusable(false);
		moveListScroll.setFocusable(false);
		moveList.setFocusable(false);
		thinking.setFocusable(false);

		mShowThinking = true;
		// The activity is passed both as the context and as the GUI callback target.
		mpcntrler = new MPChessContorller(this, this);
		mpcntrler.setThreadStackSize(32 * 1024);

		// The colour comes from the multiplayer API, and the board is flipped for black so each
		// player's own pieces are at the bottom.
		playerWhite = MPapi.getinstance().get_player1_color(appcontext);
		cb.setFlipped(!playerWhite);
		readPrefs();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Typeface chessFont = Typeface.createFromAsset(getAssets(), "casefont.ttf");
		cb.setFont(chessFont);

		cb.setFocusable(true);
		cb.requestFocus();

		cb.setClickable(true);

		boolean isStartFormService = false;
	    Intent myIntent = getIntent();
	    Bundle extras = myIntent.getExtras();
	    if (extras != null){                                                                                                                     
	        // True only when the activity was started with the service marker; in that case white
	        // does not start the invite listener below.
	        isStartFormService = extras.getString("fromService").equals("BellaChessService");
	    }
		
		// Order matters: a fresh game is created, then the saved history (if any) is applied to
		// it, and only then is the game started.
		mpcntrler.newGame(playerWhite, ttLogSize, false);

		// The defaults are used when nothing was saved, with "0" as the undo count. The list order
		// (FEN, moves, undo count) matches indexes 0 to 2 in onSaveInstanceState and onPause.
		String fen = "", moves = "", numUndo = "0";
        if (savedInstanceState != null) {
            String tmp = savedInstanceState.getString("startFEN_MP");
            if (tmp != null) fen = tmp;
            tmp = savedInstanceState.getString("moves_MP");
            if (tmp != null) moves = tmp;
            tmp = savedInstanceState.getString("numUndo_MP");
            if (tmp != null) numUndo = tmp;
        }
        List<String> posHistStr = new ArrayList<String>();
        posHistStr.add(fen);
        posHistStr.add(moves);
        posHistStr.add(numUndo);
	    

        mpcntrler.setPosHistory(posHistStr);
		mpcntrler.startGame();

		// Black moves second, so it starts at once to listen for the opponent's move and to run
		// the time-limit timer, and it shows the opponent's name in the thinking line.
		if (!playerWhite) {
			mpcntrler.move_listener_start();
			mpcntrler.limit_timer_start();
			setThinkingString(mpcntrler.com2 + MPapi.getinstance().get_opponent(appcontext));
		}
		
		// White, when not started by the service, polls for an invite for the current game id.
		if (playerWhite && !isStartFormService)	
			mpcntrler.ii_listener_start(getGameId());
		
		final String opponent_not_ready = getString(com.renveto.wallet_bela.R.string.mp_opponet_not_ready);
		
		cb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on finger release during the human's turn. Returning false lets the
				// view's own touch handling, including long-click detection, still run.
				if (mpcntrler.humansTurn() && (event.getAction() == MotionEvent.ACTION_UP)) {
					if (mpcntrler.isOpponentReady()) {
						int sq = cb.eventToSquare(event);
						// A null move means the tap only selected or deselected a square.
						Move m = cb.mousePressed(sq);
						if (m != null) {
							mpcntrler.humanMove(m);
						}
					} else {
						show_message_callback(opponent_not_ready);
					}
				}
				return false;
			}
		});
		cb.setOnTrackballListener(new ChessBoard.OnTrackballListener() {
			public void onTrackballEvent(MotionEvent event) {
				if (mpcntrler.humansTurn()) {
					if (mpcntrler.isOpponentReady()) {
						Move m = cb.handleTrackballEvent(event);
						if (m != null) {
							mpcntrler.humanMove(m);
						}
					} else {
						show_message_callback("Opponent is not ready");
					}
				}
			}
		});
		cb.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The clipboard dialog is offered only while the controller is not computing.
				if (!mpcntrler.computerThinking()) {
					showDialog(CLIPBOARD_DIALOG);
				}
				return true;
			}
		});
		
		applicationnew = (WalletApplication) getApplicationContext();
		// The selected wallet address is what getAddress returns and what exit_game_task sends to
		// the server.
		addresstxt = applicationnew.determineSelectedAddress().toString();
		
		// The same Intent is used by startWaitOnGame and stopWaitOnGame.
		GameServiceIntent = new Intent(getApplicationContext(), WaitOpponentService.class);
	
		System.out.println("ChessSingle_onCreateNow");
		
	}

	public void showserverresponse(String p) {
		Toast.makeText(appcontext, p, android.widget.Toast.LENGTH_LONG).show();
	}

	public boolean checkinternet() {
		return ConnectionDetector.isreachable(appcontext);
	}

	public void showcheckintenet() {
		Toast.makeText(appcontext,
				"Warning, failed attempt to save game data and finish the game. Check your internet connection to complete the new game",
				android.widget.Toast.LENGTH_LONG).show();
	}
	
	public String getdeviceid() {
		return (new DeviceUuidFactory(appcontext)).getDeviceUuid().toString();
	}

	/**
	 * Only the key of the last entry returned by getdatakyes is kept, because each pass of the
	 * loop overwrites key. That value is then hashed by convert_to_hash.
	 */
	public String getkey() {
		ScoresManager scores = new ScoresManager(appcontext, "scores_chss");
		String key = "";
		List<KDO> keys = scores.getdatakyes();
		scores.close();

		int i = 0;
		for (KDO kdo : keys) {
			key = kdo.getky_();
			i++;
		}
		return Data_Submit.getinstance().convert_to_hash(key);
	}

	public void savekey(String key) {
		ScoresManager scores = new ScoresManager(appcontext, "scores_chss");
		scores.rcvdkey3(key);
		scores.close();
	}
	
	public void startWaitOnGame() {
		this.startService(GameServiceIntent);
	}
	
	public void stopWaitOnGame() {
		stopService(GameServiceIntent);
	}
	
	/**
	 * Reverses the hand-off made in onPause: if white is still waiting and the service is running,
	 * the service is stopped and the in-activity invite listener polls again.
	 */
	public void onResume() {
		System.out.println("ChessSingle_onResumeNow");
		
		super.onResume();
		boolean flag = MPapi.getinstance().get_gamestate(appcontext).equals("waiting");
		System.out.println("playerWhite: " + playerWhite + " flag: " + flag + " isMyServiceRunning: " + MultiPlayerUtils.isMyServiceRunning(WaitOpponentService.class, appcontext));
		if	(playerWhite && flag && MultiPlayerUtils.isMyServiceRunning(WaitOpponentService.class, appcontext)) {
			stopWaitOnGame();
			mpcntrler.ii_listener_start(getGameId());
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Indexes 0 to 2 hold the start FEN, the moves and the undo count, in the order built in
        // onCreate.
        List<String> posHistStr = mpcntrler.getPosHistory();
        outState.putString("startFEN_MP", posHistStr.get(0));
        outState.putString("moves_MP", posHistStr.get(1));
        outState.putString("numUndo_MP", posHistStr.get(2));      
    }
	
	@Override
    protected void onPause() {
		System.out.println("ChessSingle_onPauseNow");
		
		// The history is also written to shared preferences under the same keys as the bundle.
		// commit() writes it at once, before super.onPause. onCreate itself restores only from the
		// bundle.
		List<String> posHistStr = mpcntrler.getPosHistory();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("startFEN_MP", posHistStr.get(0));
        editor.putString("moves_MP", posHistStr.get(1));
        editor.putString("numUndo_MP", posHistStr.get(2));
        editor.commit();
        
        super.onPause();
        

    	boolean flag = MPapi.getinstance().get_gamestate(appcontext).equals("waiting");

		// Hand waiting for an opponent over to the background service
		if	(playerWhite && flag && !user_exit_game)  {
			System.out.println("here_fdfd");
			// The in-activity listener is cancelled before the service starts, so the waiting is
			// not done twice.
			mpcntrler.ii_listener_cancel();
			startWaitOnGame();
		}
		
    }
	
	@Override
    protected void onDestroy() {
		
		// The polls end with this screen; one made again (a configuration change) starts its own.
		mpcntrler.stopListeners();
		// The server is told about the exit only when the user left the game, neither side has won
		// and the server's state is not already a game-over state.
		if (user_exit_game && !mpcntrler.checkWhiteWin(mpcntrler.getCurrentGameState()) && 
			!mpcntrler.checkBlackWin(mpcntrler.getCurrentGameState()) &&
			!isgameover(MPapi.getinstance().get_gamestate(appcontext))) {
			exit_game_task(getAddress(), getGameId());
		}
		
		System.out.println("ChessSingle_onDestroyNow");
		// Clears the playing flag; Preferences reads it to unlock the colour and time-limit
		// settings.
		IsPlayingStt.getinstnc().setisplaying(false);
		
		super.onDestroy();
	
		// Runs after super.onDestroy. The service is stopped when the opponent has joined or the
		// user exited; otherwise a service started in onPause keeps waiting.
		if (mpcntrler.getIsOpponentReady() || user_exit_game) stopWaitOnGame();

    }

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	/**
	 * The home and cancel items act the same way: if the game is not over, ask first, otherwise
	 * close. Any other item returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (!isgameover(MPapi.getinstance().get_gamestate(appcontext))) {
				leave_the_game_dialog();
			} else {
				finish();
			}
			return true;
		case com.renveto.wallet_bela.R.id.item_cancel:
			if (!isgameover(MPapi.getinstance().get_gamestate(appcontext))) {
				leave_the_game_dialog();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 reapplies the settings and the human's colour.
		if (requestCode == 0) {
			readPrefs();
			mpcntrler.setHumanWhite(playerWhite);
		}
	}

	public void setPosition(Position pos) {
		cb.setPosition(pos);
		// Every position update sets the human's colour on the controller again.
		mpcntrler.setHumanWhite(playerWhite);
	}

	public void setSelection(int sq) {
		cb.setSelection(sq);
	}

	public void setStatusString(String str) {
		status.setText(str);
	}

	public void setMoveListString(String str) {
		moveList.setText(str);
		// Scrolls to the bottom so the newest move stays visible.
		moveListScroll.fullScroll(View.FOCUS_DOWN);
	}

	/**
	 * Posted to the UI thread so the controller can call it from background threads.
	 * setStatusString and setMoveListString set the views directly, so they must be called on the
	 * UI thread.
	 */
	public void setThinkingString(final String str) {
		runOnUIThread(new Runnable() {
			public void run() {
				thinking.setText(str);
			}
		});
	}

	public int timeLimit() {
		return mTimeLimit;
	}

	public boolean randomMode() {
		// -1 would mean random mode; in this class mTimeLimit is only ever set to 5000.
		return mTimeLimit == -1;
	}

	public boolean showThinking() {
		return mShowThinking;
	}

	/**
	 * Builds the dialogs for showDialog; an unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case PROMOTE_DIALOG: {
			final CharSequence[] items = { "Queen", "Rook", "Bishop", "Knight" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Promote pawn to?");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The index 0 to 3 follows the items array (Queen, Rook, Bishop, Knight) and
					// is passed unchanged to the controller.
					mpcntrler.reportPromotePiece(item);
				}
			});
			dialog = builder.create();
			break;
		}
		case CLIPBOARD_DIALOG: {
			final CharSequence[] items2 = { "Copy Game", "Copy Position" };
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("Clipboard");
			builder2.setItems(items2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0: {
						String pgn = mpcntrler.getPGN();
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(pgn);
						break;
					}
					case 1: {
						// The FEN gets a trailing newline; the PGN is copied as it is.
						String fen = mpcntrler.getFEN() + "\n";
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(fen);
						break;
					}
					}
				}
			});
			dialog = builder2.create();
			break;
		}
		}
		return dialog;
	}

	/**
	 * showDialog must run on the UI thread, so the call is posted there.
	 */
	public void requestPromotePiece() {
		runOnUIThread(new Runnable() {
			public void run() {
				showDialog(PROMOTE_DIALOG);
			}
		});
	}

	public void reportInvalidMove(Move m) {
		String msg = String.format("Invalid move %s-%s", TextIO.squareToString(m.from), TextIO.squareToString(m.to));
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/** Run code on UI thread. */
	public void runOnUIThread(Runnable runnable) {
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

	public int getGameId() {
		return MPapi.getinstance().get_gameid(appcontext);
	}

	/**
	 * Only a match in the gameover list sets true. A match in the playing list leaves false, and
	 * so does any state found in neither list. For example, "user2limit" gives true, while
	 * "waiting" or an unknown state gives false.
	 */
	private boolean isgameover(String gamestate_) {
		boolean res = false;
		String[] gameover = { "whitemates", "blackmates", "user1exit", "user2exit", "user1limit", "user2limit", "user1noresponse", "user2noresponse" };
		String[] playing = { "", "waiting", "playing" };
		for (int i = 0; i < playing.length; i++) {
			if (gamestate_.equals(playing[i])) {
				res = false;
				break;
			}
		}
		for (int j = 0; j < gameover.length; j++) {
			if (gamestate_.equals(gameover[j])) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Back leaves at once only when the game is over; otherwise the confirmation dialog is shown.
	 */
	public void onBackPressed() {
		if (!isgameover(MPapi.getinstance().get_gamestate(appcontext))) {
			leave_the_game_dialog();
		} else {
			super.onBackPressed();
		}
	}

	public void leave_the_game_dialog() {
		boolean isOpponentReady = mpcntrler.getIsOpponentReady();

		String title_ = getString(com.renveto.wallet_bela.R.string.mp_cancel_game);
		String title2 = getString(com.renveto.wallet_bela.R.string.mp_cancel_game2);
		// The message differs depending on whether the opponent has already joined.
		String s = isOpponentReady ? title_ : title2;
		String exit_ = getString(com.renveto.wallet_bela.R.string.mp_exit);
		String cancel_ = getString(com.renveto.wallet_bela.R.string.mp_cancel);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(com.renveto.wallet_bela.R.string.mp_leave_game);
		alertDialogBuilder.setMessage(s).setPositiveButton(exit_, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Set before finish() so that onPause and onDestroy see the user's exit.
				user_exit_game = true;
				finish();
			}
		});
		alertDialogBuilder.setCancelable(true).setNegativeButton(cancel_, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * The server call runs off the UI thread. Listeners are stopped first so that no poll runs
	 * after the exit is sent.
	 */
	public void exit_game_task(final String address_, final int id_) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				mpcntrler.stopListeners();
				MPapi.getinstance().exit_game(address_, id_);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (MPapi.getinstance().exit_res != 0) {}
				super.onPostExecute(result);
			}

		}.execute();
	}
	

	/**
	 * Must run on the UI thread. The dialog is kept in onInviteDialog so on_invite_dialog_cancelUI
	 * can close it. Each button cancels the response-timeout listener before confirming or
	 * refusing asynchronously.
	 */
	public void on_invite_dialogUI(final int gameid, final String opponnent) {
		String joinTheGame_ = getString(com.renveto.wallet_bela.R.string.mp_join_the_game_);
		String confirm_ = getString(com.renveto.wallet_bela.R.string.mp_confirm);
		String refuse_ = getString(com.renveto.wallet_bela.R.string.mp_refuse);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(joinTheGame_);
		alertDialogBuilder.setMessage(getString(com.renveto.wallet_bela.R.string.mp_join_to_owner, opponnent))
				.setPositiveButton(confirm_, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mpcntrler.response_timeout_listener_cancel();
						mpcntrler.conf_invite_async(opponnent, gameid);
					}
				});
		alertDialogBuilder.setCancelable(true).setNegativeButton(refuse_, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mpcntrler.response_timeout_listener_cancel();
				mpcntrler.ref_invite_async(opponnent, gameid);
			}
		});
		onInviteDialog = alertDialogBuilder.create();
		onInviteDialog.show();
	}
	
	/**
	 * Can be called from any thread; it posts the dialog building to the UI thread.
	 */
	public void on_invite_dialog(final int gameid, final String opponnent) {
		runOnUIThread(new Runnable() {
            public void run() { on_invite_dialogUI(gameid, opponnent); }
        });
	}
	
	public void on_invite_dialog_cancelUI(final String m) {
		runOnUIThread(new Runnable() {
            public void run() { 
            	// The message is shown only when the invite dialog is showing; otherwise the
            	// cancel and its message are dropped.
            	if(onInviteDialog != null && onInviteDialog.isShowing()) {
            		onInviteDialog.hide();
            		onInviteDialog.dismiss();
            		show_message_callback(m);
            	}
            }
        });	
	}
	
	/**
	 * Just forwards; the posting to the UI thread happens inside on_invite_dialog_cancelUI.
	 */
	public void on_invite_dialog_cancel(final String m){
		on_invite_dialog_cancelUI(m);
	}
	
	public void show_message_callback(final String m) {
		runOnUIThread(new Runnable() {
            public void run() { Toast.makeText(appcontext, m, android.widget.Toast.LENGTH_LONG).show(); }
        });
	}
	
	/**
	 * Always returns true, whatever the real pause state.
	 */
	public boolean getOnPauseState() {
		return true;
	}
	
}
