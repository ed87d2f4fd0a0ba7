/*
 * Compares the class's full name with the class name of each service ActivityManager lists as
 * running and returns on the first match; an empty list gives false.
 */
package com.renveto.wallet_bellachess.chss;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells whether a service of a given class is running, from ActivityManager's running services.
 */
public class MultiPlayerUtils {
	public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
}
