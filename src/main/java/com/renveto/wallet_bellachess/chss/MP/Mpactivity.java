/*
 * Shows a fixed layout under an action bar with the Up arrow turned on, closes itself when that
 * arrow is pressed and passes every other menu item to the base class.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renveto.wallet_bellachess.ui.AbstractWalletActivity;

import de.jalnevan.wallet_ltc.R;

public final class Mpactivity extends AbstractWalletActivity {
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.report_issue_dialog);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			// Finishing returns to whatever activity lies below on the back stack, not to a
			// declared parent.
			finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

}
