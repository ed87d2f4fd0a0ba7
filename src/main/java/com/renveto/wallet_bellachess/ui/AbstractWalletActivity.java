package com.renveto.wallet_bellachess.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base activity of the wallet's screens.
 */
public abstract class AbstractWalletActivity extends SherlockFragmentActivity {
}
