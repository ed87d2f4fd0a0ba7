package com.renveto.wallet_bellachess.chss;

import android.content.Context;

/** SKELETON */
public class MultiPlayerUtils {
	public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) { return false; }
}
