package com.renveto.wallet_bellachess.chss;

import android.content.Context;

/** SKELETON */
public class ConnectionDetector {
	public static boolean isreachable(Context context) { return false; }
}
