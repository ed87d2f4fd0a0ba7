/*
 * Shows the settings loaded from the preferencesn XML. The player-colour and time-limit entries
 * are locked, with a different summary, while IsPlayingStt reports a game in progress. On creation
 * it may first copy a difficulty value stored elsewhere into the time-limit entry.
 */
package org.belmetro.cuckoochess;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renveto.wallet_bellachess.chss.IsPlayingStt;

import de.jalnevan.wallet_ltc.R;

public class Preferences extends SherlockPreferenceActivity {

	ListPreference timeLimitPref;
	CheckBoxPreference playerWhitePref;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencesn);

		playerWhitePref = (CheckBoxPreference) findPreference("playerWhite");
		timeLimitPref = (ListPreference) findPreference("timeLimit");

		setdifficulty(this);
		enableprfrncs();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The summaries and the enabled state both follow the same playing flag, which
	 * ChessSingle.onDestroy clears.
	 */
	public void enableprfrncs() {

		if (IsPlayingStt.getinstnc().getisplaying()) {
			playerWhitePref.setSummary(R.string.dlg_csh_out);
			timeLimitPref.setSummary(R.string.dlg_csh_out);
		} else {
			playerWhitePref.setSummary(R.string.playwhiteblack);
			timeLimitPref.setSummary(R.string.thinkingtime);
		}

		playerWhitePref.setEnabled(!IsPlayingStt.getinstnc().getisplaying());
		timeLimitPref.setEnabled(!IsPlayingStt.getinstnc().getisplaying());
	}

	/**
	 * Checked again on each resume because the playing flag may change while this screen is in the
	 * background.
	 */
	@Override
	public void onResume() {
		super.onResume();
		enableprfrncs();
	}
	

	/**
	 * ListPreference stores string values, so the number is turned into a string. The marker is
	 * then cleared so the value is applied only once and later choices are kept.
	 */
	private void setdifficulty(Context context) {
		if (IsPlayingStt.getinstnc().getdfromdialog(context)) {
			String value = "" + IsPlayingStt.getinstnc().getdvalue();
			timeLimitPref.setValue(value);
			IsPlayingStt.getinstnc().setdfromdialog(false, context);
		}
	}

}
