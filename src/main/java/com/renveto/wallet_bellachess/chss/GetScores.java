package com.renveto.wallet_bellachess.chss;

import android.content.Context;

/** SKELETON */
public class GetScores {
	public GetScores(Context context) { }
	public void setrequest(double amount, String deviceId, String keyn) { }
	public boolean getresponse() { return false; }
	public boolean getresponsetryitlater() { return false; }
	public String getresponsekeyn() { return ""; }
}
