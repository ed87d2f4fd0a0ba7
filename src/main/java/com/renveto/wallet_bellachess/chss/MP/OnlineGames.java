/*
 * Hosts the list of open rooms and lets the user refresh it or create a new room. onCreate gives
 * the selected wallet address to the list fragment and restarts its load. The new-game dialog
 * turns a seek bar position into a bet and a spinner position into a thinking time, then checks
 * the bet against the locally stored score total. Room creation runs on a background thread. On
 * success the room is recorded with this device as its creator, the state is set to waiting and
 * the chess board opens.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.bitcoin.core.Wallet;
import com.renveto.wallet_bellachess.WalletApplication;
import com.renveto.wallet_bellachess.chss.ScoresDO;
import com.renveto.wallet_bellachess.chss.ScoresManager;
import com.renveto.wallet_bellachess.ui.AbstractWalletActivity;

import de.jalnevan.wallet_ltc.R;

import java.util.List;

import org.belmetro.cuckoochess.ChessSingle;

public class OnlineGames extends AbstractWalletActivity {

	private MPlistfragment MPgameslist;
	private String address;
	private WalletApplication application;
	private Wallet wallet;
	private int thinkig_time;
	private int bet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_divider);

		application = (WalletApplication) getApplicationContext();

		address = application.determineSelectedAddress().toString();
		thinkig_time = 30;
		bet = 1;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The fragment must be declared in this layout under this id; otherwise the lookup returns
		// null and setaddress on the next line throws NullPointerException.
		MPgameslist = (MPlistfragment) getSupportFragmentManager().findFragmentById(com.renveto.wallet_bela.R.id.games_list_fragment);
		MPgameslist.setaddress(address);
		// The fragment's first load started while the layout was inflated, before the address.
		MPgameslist.start_loading();
	}

	public String getaddress() {
		return "dsds";

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void showToast(String m) {
		Toast.makeText(getApplicationContext(), m, Toast.LENGTH_LONG).show();
	}

	/**
	 * Acts as the click listener for both of its own buttons; as an inner class it uses the
	 * activity's score, conversion and toast methods.
	 */
	class StartMultiplayerGameBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener {

		private TextView betSelected;
		private Spinner spinner_time;
		private SeekBar bet_selector;
		/**
		 * Raw seek bar progress; it stays 0 if the bar is never moved, which still maps to a bet
		 * of 1.
		 */
		private int selector_value = 0;
		private Context context_;


		public StartMultiplayerGameBuilder(Activity context) {
			super(context);
			this.context_= context;

			final View view = LayoutInflater.from(context).inflate (R.layout.scrunitc, null);

			((TextView) view.findViewById(com.renveto.wallet_bela.R.id.new_mutiplayergame_message)).setText(com.renveto.wallet_bela.R.string.mp_release_mode_setting3);

			betSelected =(TextView) view.findViewById(com.renveto.wallet_bela.R.id.fdfdfd);

			spinner_time = (Spinner) view.findViewById(com.renveto.wallet_bela.R.id.thinking_time);

			bet_selector = (SeekBar) view.findViewById(com.renveto.wallet_bela.R.id.seekBar1);

			// changeListener is a field initializer, which runs after super(context) and before
			// this body, so it is already set here.
			bet_selector.setOnSeekBarChangeListener(changeListener);



			setInverseBackgroundForced(true);
			setTitle(getString(com.renveto.wallet_bela.R.string.mp_new_game));
			setView(view);
			setPositiveButton(com.renveto.wallet_bela.R.string.button_apply, this);
			setNegativeButton(R.string.button_cancel, this);
		}

		SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				selector_value= progresValue;

				// Progress 3 gives 3 × 5 = 15, shown as 0.15 BELA; the decimal separator follows
				// the default locale.
				betSelected.setText(progresToDouble(selector_value) + " BELA");

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Reads the bar again on release so the stored value matches its final position.
				selector_value = bet_selector.getProgress();
				betSelected.setText(progresToDouble(selector_value) + " BELA");
			}
		};


		public void onClick(DialogInterface dialog, int which) {
if (which == DialogInterface.BUTTON_POSITIVE){
	long currentScore = totalScore(context_);
	int bet_value = progressConvertor(selector_value);
	int ttime_value = getTimeFromPos(spinner_time.getSelectedItemPosition());

	// A total of 0 or less stops here before the bet check, and checkBet then reads the store
	// again. With a total of 40 and progress 10, the bet is 50, which exceeds 40, so the toast
	// shows 0.40 against 0.50.
	if (currentScore > 0) {
		if (checkBet(context_, bet_value)) {
			init_app_data_task(context_, bet_value, ttime_value);
		} else {
					String message = getString(com.renveto.wallet_bela.R.string.mp_score_lower,currentScore/100.0,(progresToDouble(selector_value)));
					showToast(message);
		}
	} else {
				showToast("You score is 0");
	}}
			if (which == DialogInterface.BUTTON_NEGATIVE) {
	dialog.cancel();
				}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
			final MenuInflater inflater = getSupportMenuInflater();
			//This inflates your menu with all the items specified in the XML file.
			inflater.inflate(R.menu.request_coins_activity_options, menu);
			return true;

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

	switch (item.getItemId()) {
		case android.R.id.home:
		{
			finish();
			return true;
		}
		case com.renveto.wallet_bela.R.id.item_reshesh_list :
		{
			MPgameslist.start_loading();
			return true;
		}
		case com.renveto.wallet_bela.R.id.item_new_mgame: {
			StartMultiplayerGameBuilder start_multiplayer_game = new StartMultiplayerGameBuilder(this);
			start_multiplayer_game.show();
			return true;
		}
	}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Any position other than 1 or 2 gives 30 seconds.
	 */
	public int getTimeFromPos (int a){
		// 0 - 30
		// 1 - 60
		// 2 - 120

		int res = 30;

		if (a == 0){
			res = 30;
		}
		if (a == 1){
			res = 60;
		}
		if (a == 2){
			res = 120;
		}
		return res;
	}
	/**
	 * A bet equal to the score passes.
	 */
	public boolean checkBet (Context c,int bet){
		long score = totalScore(c);
		return (bet <= score);
	}
	public double stringToDouble (String number){
		return Double.parseDouble(number);
	}
	/**
	 * Position 0 maps to the minimum bet of 1, and any other position to five times its value: 20
	 * gives 100.
	 */
	public int progressConvertor(int progress){
		return ( (progress == 0) ? 1 : (progress * 5));
	}
	/**
	 * Divides the converted bet by 100 and formats it with two decimals: progress 20 gives 100,
	 * shown as 1.00.
	 */
	public String progresToDouble(int progress) {
		int divider_ = 100;
		double progress_double = (double) progressConvertor(progress) / divider_;
		return doubleToStringFormat(progress_double);
	}
	public String doubleToString (double number){
		return String.valueOf(number);
	}
	public String doubleToStringFormat (double number){
		return String.format("%.2f", number);
	}
	/**
	 * create_game runs off the main thread; onPostExecute runs back on the main thread and reads
	 * the result that MPapi left in res.
	 */
	public void init_app_data_task (final Context con,final int bet_, final int ttime) {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				MPapi.getinstance().create_game(address, bet_, ttime);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A nonzero res is the new room's id; it is saved with true as the creator flag
				// and this address as the owner. On zero the task ends without a message.
				if (MPapi.getinstance().res != 0){
					MPapi.getinstance().save_game_init_data(MPapi.getinstance().res, ttime, bet_, true, con,address);
					MPapi.getinstance().set_gamestate("waiting", con);
					Intent i = new Intent(con, ChessSingle.class);
					con.startActivity(i);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

}
