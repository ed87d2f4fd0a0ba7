/*
 * Returns true only when the system reports an active network that is connected; a missing
 * ConnectivityManager or no active network gives false.
 */
package com.renveto.wallet_bellachess.chss;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is connected.
 */
public class ConnectionDetector {
	public static boolean isreachable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
