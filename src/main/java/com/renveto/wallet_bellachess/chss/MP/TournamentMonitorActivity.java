/*
 * Shows two lists in a swipeable pager with tabs: the player's multiplayer games on page 0 and
 * tournaments on page 1. If the layout has no pager, it shows both fragments from the layout
 * instead. Launch extras from the tournament services pick the tournament page and are passed to
 * its fragment. Selecting a tab sets isTournament, which decides what the menu items show and do.
 * The new-game dialog checks the bet against the local score total, creates the game on the server
 * off the UI thread, and then opens the chess screen.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.bitcoin.core.Wallet;
import com.renveto.wallet_bellachess.WalletApplication;
import com.renveto.wallet_bellachess.chss.MultiPlayerUtils;
import com.renveto.wallet_bellachess.chss.ScoresDO;
import com.renveto.wallet_bellachess.chss.ScoresManager;
import com.renveto.wallet_bellachess.ui.AbstractWalletActivity;
import com.renveto.wallet_bellachess.util.ViewPagerTabs;

import de.jalnevan.wallet_ltc.R;

import java.util.List;

import org.belmetro.cuckoochess.ChessSingle;

public final class TournamentMonitorActivity extends AbstractWalletActivity
{
	
	/**
	 * Intent for TournamentWatchService, built in onCreate; the start, stop and running-check
	 * calls below all go through it.
	 */
	private Intent GameServiceIntentTournament;
	private WalletApplication application;
	private TextView myTextView;
	private Context appContext;
	private String address;
	
	
	private Wallet wallet;
	private Menu menu_;
	private ViewPager pager;
	private MPlistfragment gamesListFragment;
	private Tournamentfragment_ tournamentListFragment;
	StartMultiplayerGameBuilder start_multiplayer_game;
	

	
	/**
	 * True while the tournament page (position 1) is selected. Only onPageChangeListener_ sets it;
	 * the menu code reads it to choose between the tournament and multiplayer actions.
	 */
	private boolean isTournament = false;
	/**
	 * Set in onCreate when the launch intent carries the first service's extra; it only affects
	 * which page opens and the row highlight.
	 */
	private boolean isActivityStartedByService = false;
	/**
	 * Set when the launch intent carries the second service's extra. Unlike the first flag, it is
	 * also passed to the tournament fragment through setServiceRun.
	 */
	private boolean isActivityStartedByService2 = false;
	private String intentDataKey = "fromService";
	private String intentDataValue = "BellaChessServiceTournament";
	
	/**
	 * TournamentPassService puts this key with its service_tag into its notification intent, so
	 * tapping that notification sets isActivityStartedByService2.
	 */
	private String intentDataKey2 = "fromService2";
	private String intentDataValue2 = "BellaChessServiceTournament2";
	
	// ServiceBox
	public void startWaitOnTournamentService(){
	    startService(GameServiceIntentTournament);
		}
	
	public void stopWaitOnTournamentService(){
	    stopService(GameServiceIntentTournament);
		}
	
	
	/**
	 * The result drives the tournament menu toggle: true makes the next press stop the watch
	 * service, false makes it start the service.
	 */
	public boolean tournamentServiceSwitcher(Context con){
	   boolean res = MultiPlayerUtils.isMyServiceRunning(TournamentWatchService.class,con);
	   System.out.println("Service running: "+ res);
	   return res;
	}
	

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		System.out.println("TMA_onCreate");
		setContentView(R.layout.score_mntr_onpn);
		Intent myIntent = getIntent(); // gets the previously created intent
		//Get Key Values From The Intent
		String intentData  = myIntent.getStringExtra(intentDataKey);
		// A flag is set only when the extra exists and exactly equals the expected value; a
		// missing or different extra leaves it false.
		if (intentData!=null){ //Starting Activity From Service1
			if (intentData.equals(intentDataValue)) {
			   System.out.println("StartFromService1"); 
			   isActivityStartedByService  = true;
			   
		 	    }}
		String intentData2  = myIntent.getStringExtra(intentDataKey2);
		if (intentData2!=null){ //Starting Activity From Service2
			if (intentData2.equals(intentDataValue2)) {
			   System.out.println("StartFromService2");
			   isActivityStartedByService2  = true;
			   
		 	    }}
		
		
		GameServiceIntentTournament = new Intent(getApplicationContext(), TournamentWatchService.class);
		
		
		// The set*ViewPart methods write to this label, so it must be found before the options
		// menu is created.
		myTextView = (TextView) findViewById(com.renveto.wallet_bela.R.id.bottom_text_mp);
		application = (WalletApplication) getApplicationContext();
        // Uses the application's selected address; the same string goes to TournamentApi and to
        // both fragments.
        address = application.determineSelectedAddress().toString();
        appContext = getApplicationContext();
        TournamentApi.getinstance().setMyAddress(address, appContext);
		
		/* Setup actionbar fragment control */
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// call ViewPager.
		pager = (ViewPager) findViewById(com.renveto.wallet_bela.R.id.network_monitor_pager2);
	
		FragmentManager fm = getSupportFragmentManager();
		// check if we're using viewpager.
		if (pager != null)
		{
			ViewPagerTabs pagerTabs = (ViewPagerTabs) findViewById(
			        com.renveto.wallet_bela.R.id.network_monitor_pager_tabs2);
			pagerTabs.addTabLabels(R.string.help_send_coins, R.string.symbol_internal);
			pagerTabs.setPageListener(onPageChangeListener_);
			// PagerAdapter.getItem returns the gamesListFragment and tournamentListFragment fields. They
			// must be assigned before the pager first lays out its pages; after a recreation
			// instantiateItem points them at the restored fragments.
			PagerAdapter pagerAdapter = new PagerAdapter(fm);
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(pagerTabs);
			pager.setPageMargin(2);
			pager.setPageMarginDrawable(com.renveto.wallet_bela.R.color.bg_less_bright);
			// If activity started by SERVICE.... load Tournament list
		    if (isActivityStartedByService || isActivityStartedByService2) {pager.setCurrentItem(1);} else {pager.setCurrentItem(0);}
		    gamesListFragment = new MPlistfragment();
		    tournamentListFragment = new Tournamentfragment_();
		    gamesListFragment.setaddress(address);
	        tournamentListFragment.setaddress(address);
		    tournamentListFragment.setBlinkViewToTournamentRow(isActivityStartedByService || isActivityStartedByService2);
		    tournamentListFragment.setServiceRun(isActivityStartedByService2);
		}
		else
		{
			// handle fragment if not using viewpager.
			gamesListFragment = (MPlistfragment) fm.findFragmentById(com.renveto.wallet_bela.R.id.games_list_fragment);
			tournamentListFragment = (Tournamentfragment_) fm.findFragmentById(com.renveto.wallet_bela.R.id.tournament_list_fragment);
			gamesListFragment.setaddress(address);
	        tournamentListFragment.setaddress(address);
	        tournamentListFragment.setBlinkViewToTournamentRow(isActivityStartedByService || isActivityStartedByService2);
	        tournamentListFragment.setServiceRun(isActivityStartedByService2);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.request_coins_activity_options, menu);
		// Kept so tab changes can update item visibility later; until the menu exists, the
		// set*ViewPart methods skip the menu part.
		menu_ = menu;
		// Brings the new menu in line with the tab that is already selected, for example after the
		// service launch opened page 1.
		if (isTournament) setTournamentViewPart(); else setMultiplayerViewPart();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		case com.renveto.wallet_bela.R.id.item_reshesh_list:
			// Refresh reloads only the list on the visible page.
			if (isTournament){ tournamentListFragment.start_loadingT(); } else { gamesListFragment.start_loading(); }
			break;
		case com.renveto.wallet_bela.R.id.item_new_mgame:
			if (isTournament){ 
				
				// Works as a toggle. If TournamentWatchService is running, the press stops it;
				// otherwise the press starts it.
				if (tournamentServiceSwitcher(appContext)) { stopWaitOnTournamentService(); showToast("Stop1");} 
				else { startWaitOnTournamentService(); showToast("Start"); }
				 
				} else {
		          start_multiplayer_game =  new StartMultiplayerGameBuilder(this);
		          start_multiplayer_game.show();
			      }
			break;
		// Sign-out is consumed with no action, so the method still returns true.
		case com.renveto.wallet_bela.R.id.item_sign_out:
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
		
	}
	
	
	@Override
    public void onResume()
	{
	  System.out.println("TMA_onResume");
	  super.onResume();
	}
    
 
	@Override
    public void onPause() 
	{ 
	  System.out.println("TMA_onPause");
	  super.onPause();
	}
	
	
	@Override
	public void onDestroy() {
		System.out.println("TMA_onDestroy");
		super.onDestroy();
    }
	
	@Override
	public void onBackPressed() {
		
	   super.onBackPressed();
	   
	}
	
	
	public void showToast(String m){
		Toast.makeText(getApplicationContext(), m, Toast.LENGTH_LONG).show();
		}
	
	/**
	 * Opens the "scores_chss" store, reads every row and closes it before summing getAllScores. An
	 * empty store gives 0.
	 */
	private long totalScore(Context c){
		
		long total = 0;
		ScoresManager scoreschss = new ScoresManager(c,"scores_chss");
		List<ScoresDO> allscores = scoreschss.getscores();
		scoreschss.close();
		for (ScoresDO score : allscores) {
		   total = total + score.getAllScores();
		   }
		return total;
		
	}
	
	/**
	 * Maps spinner position 0, 1 or 2 to 30, 60 or 120. Any other position falls back to 30.
	 */
	public int getTimeFromPos(int pos){
		int res = 30;
		if (pos == 0) { res = 30; }
		if (pos == 1) { res = 60; }
		if (pos == 2) { res = 120; }
		return res;
		}
	
	/**
	 * Reads the store again through totalScore. For example, a total of 40 with a bet of 45
	 * returns false.
	 */
	public boolean checkBet(Context c,int bet){
		long score = totalScore(c);
		return bet <= score;
	}
	
	public double stringToDouble(String number){
		return Double.parseDouble(number);
		}
	
	/**
	 * Turns seek bar progress into a bet. Progress 0 becomes 1 so a bet is never zero; otherwise
	 * the value is multiplied by 5, so progress 3 gives 15.
	 */
	public int progressConvertor(int progress){
		return (progress==0)? 1 : progress*5;
		}
	
	/**
	 * The divider is 1, so the text equals progressConvertor's value with two decimals in the
	 * default locale. For example, progress 3 gives "15.00".
	 */
	public String progresToDouble(int progress){
		
			  double c1 = progressConvertor(progress);
			  int divider_ =1;
			  double c2 = c1/divider_;
			  return doubleToStringFormat(c2);
			}
	
	public String doubleToString(double number){
			return String.valueOf(number);
			}
	
	public String doubleToStringFormat(double number){
			return String.format("%.2f", number);
			}
	
	/**
	 * create_game runs on a background thread, and onPostExecute reads MPapi's res on the UI
	 * thread. A nonzero res is saved with the time, bet and address, the state is set to
	 * "waiting", and ChessSingle is opened. A zero res does nothing and shows no message.
	 */
	public void init_app_data_task(final Context con, final int bet_, final int ttime){
    	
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
            	 MPapi.getinstance().create_game(address, bet_,ttime);
            	 return null;
              }

              @Override
              protected void onPostExecute(final Void r)
              { 
            	  if (MPapi.getinstance().res != 0){
            	  
            	  MPapi.getinstance().save_game_init_data(MPapi.getinstance().res, ttime, bet_, true, con, address);
            	  MPapi.getinstance().set_gamestate("waiting",con);
            	  // LAUNCH GAME WINDOW WITH PARAMS
            	  final Intent i = new Intent(con, ChessSingle.class);
                  con.startActivity(i);
                  }
                  super.onPostExecute(r);
              }
          }.execute();
          
        
          
    }
	
	/* Set Window View And Change Global Color On Buttons After Change Tabs */
	
	public void setMultiplayerViewPart(){
		if (menu_ != null){
	    menu_.getItem(1).setVisible(true);
	    menu_.getItem(1).setIcon(appContext.getResources().getDrawable(R.drawable.spinner_background));
	    menu_.getItem(2).setVisible(false);
			}
        myTextView.setText(getString(com.renveto.wallet_bela.R.string.join_the_room_description));
		}
	
	/**
	 * Does the reverse of setMultiplayerViewPart. It hides item 1 and swaps its icon so the icon
	 * is ready the next time the item is shown.
	 */
	public void setTournamentViewPart(){
		if (menu_ != null){
	    menu_.getItem(1).setVisible(false);
	    menu_.getItem(1).setIcon(appContext.getResources().getDrawable(R.drawable.stat_sys_peers_3));
	    menu_.getItem(2).setVisible(true);
			}
		myTextView.setText(getString(com.renveto.wallet_bela.R.string.join_the_room_description2));
		}
	 
	/**
	 * Only positions 0 and 1 change state; the pager has just these two pages.
	 */
	private ViewPagerTabs.onPageChangedListener onPageChangeListener_ = new ViewPagerTabs.onPageChangedListener()
	{
		@Override
		public void onChanged(final int pos)
		{
			/* Set Window View And Change Global Color On Buttons After Change Tabs */
			if (pos == 0){isTournament = false ; setMultiplayerViewPart();}
			if (pos == 1){isTournament = true ; setTournamentViewPart();}
		
		}
	};
			
	/**
	 * Dialog for choosing a bet and a thinking time. It relies on the outer activity's conversion,
	 * score and task helpers, so it only works inside this activity.
	 */
	class StartMultiplayerGameBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener{
			
	private  int selector_value;	
	private Context context_;
	private TextView betSelected;
	private SeekBar bet_selector;
	private Spinner spinner_time;
		
	/* Dialog for choosing the bet and thinking time of a new multiplayer game */
	
	public StartMultiplayerGameBuilder(final Activity context){
			
		super(context);
		// Starts at 0, so confirming without touching the seek bar bets progressConvertor(0) = 1.
		selector_value = 0;
		context_ = context;
		final View view = LayoutInflater.from(context).inflate(R.layout.scrunitc, null);
		final TextView messageText = ((TextView) view.findViewById(com.renveto.wallet_bela.R.id.new_mutiplayergame_message));
		messageText.setText(com.renveto.wallet_bela.R.string.mp_release_mode_setting3);
        
		betSelected = ((TextView) view.findViewById(com.renveto.wallet_bela.R.id.fdfdfd));
		spinner_time = (Spinner) view.findViewById(com.renveto.wallet_bela.R.id.thinking_time);
		bet_selector = (SeekBar) view.findViewById(com.renveto.wallet_bela.R.id.seekBar1);
		
		bet_selector.setOnSeekBarChangeListener(changeListener);
		
	    setInverseBackgroundForced(true);
		setTitle(getString(com.renveto.wallet_bela.R.string.mp_new_game));
		setView(view);
		setPositiveButton(com.renveto.wallet_bela.R.string.button_apply, this);
		setNegativeButton(R.string.button_cancel, this);
		}
	
	
	/**
	 * Keeps selector_value and the label in step with the seek bar during a drag and when the drag
	 * ends.
	 */
	SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
		  selector_value = progresValue;
		  betSelected.setText(progresToDouble(selector_value) + " mBELA");
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			  selector_value = bet_selector.getProgress();
			  betSelected.setText(progresToDouble(selector_value) + " mBELA");

		}
	};

	// CREATING NEW OPPONENT GAME
	@Override
	public void onClick(final DialogInterface dialog, final int which){
	      
		// The outcome depends on the score total. A total of 0 or less shows the bela_ysiz
		// message. A bet above the total shows the total next to the bet text. Otherwise the game
		// is created: for example, total 100 and progress 10 give a bet of 50, which passes.
		if (which == DialogInterface.BUTTON_POSITIVE){	
			// Get current score and check available the bet
			long currentScore = totalScore(context_);
			int bet_value = progressConvertor(selector_value);
			int ttime_value = getTimeFromPos(spinner_time.getSelectedItemPosition());
			if (currentScore > 0){
			   if (checkBet(context_, bet_value)){
			       init_app_data_task(context_, bet_value, ttime_value);
			    } else {
			    	String message = getString(com.renveto.wallet_bela.R.string.mp_score_lower,(double)currentScore,progresToDouble(selector_value));
			    	showToast(message);
				    }
			   }else{
			   showToast(getString(com.renveto.wallet_bela.R.string.bela_ysiz));
			   }
		}
		// Cancel only closes the dialog.
		if (which == DialogInterface.BUTTON_NEGATIVE) dialog.cancel();
	    }
				
	} //  end class

	
	/**
	 * Fixed two-page adapter: 0 is the games list and 1 is the tournament list.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter
	{

		public PagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns the fragment instances created in onCreate, not new ones, so the fields and
			// the pages refer to the same objects.
			return position == 0 ? gamesListFragment : tournamentListFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// After a recreation the adapter hands back the restored fragments instead of calling
			// getItem: the fields then point at them, and they get the address and flags.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			if (position == 0 && f != gamesListFragment) {
				gamesListFragment = (MPlistfragment) f;
				gamesListFragment.setaddress(address);
			}
			if (position == 1 && f != tournamentListFragment) {
				tournamentListFragment = (Tournamentfragment_) f;
				tournamentListFragment.setaddress(address);
				tournamentListFragment.setBlinkViewToTournamentRow(isActivityStartedByService || isActivityStartedByService2);
				tournamentListFragment.setServiceRun(isActivityStartedByService2);
			}
			return f;
		}
	}
	
	
}
