/*
 * Keeps one lazily created shared instance that holds in-memory state: a playing flag, an int
 * value that defaults to 5000, a banner flag, an ad video counter and a RevMob reference. That
 * state lasts only as long as the instance does. Its other methods read and write named keys in
 * the private "gmsettings" SharedPreferences file, so those values persist across launches. Each
 * setter writes with commit(). Each getter supplies its own default when its key has never been
 * stored.
 */
package com.renveto.wallet_bellachess.chss;

import android.content.Context;
import android.content.SharedPreferences;

import com.revmob.RevMob;

public class IsPlayingStt{
	
	private boolean isplaying = false;
    private boolean getshow = false;
    private static IsPlayingStt instnc;
    /**
     * Returned by getdvalue until setdvalue replaces it; nothing here checks its range.
     */
    private int value = 5000;
    private boolean showBanner = false;
    /**
     * Starts at 1 and only grows by one per setAdsVideoCounter call; nothing here resets it.
     */
    private int adsvideocounter = 1;
    private RevMob myrevmob;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller shares the in-memory fields.
	 */
	public static IsPlayingStt getinstnc() { //no parameteres
			        if(null == instnc) {
			        	instnc = new IsPlayingStt();
			        }
			        return instnc;
	}

	public void setisplaying(boolean isplyng) {
			        isplaying = isplyng;
	}
	
	public boolean getisplaying() { //no parameteres
	        return isplaying;
	}
	
	public boolean getshwd(final Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences("gmsettings", Context.MODE_PRIVATE);
		// An install that has never stored "show" reads true.
		boolean show = prefs.getBoolean("show", true); 
		return show;
	}
	
	public void setshwd(boolean s, final Context context) {
		
			SharedPreferences settings = context.getSharedPreferences("gmsettings", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editornew = settings.edit();
	        editornew.putBoolean("show", s);
	        // commit() writes synchronously and returns whether it succeeded; that result is
	        // ignored here.
	        editornew.commit();
	}	
	
	public void setdvalue(int v) {
        value = v;
	}
		
	public int getdvalue() { 
        return value;
	}

	public boolean getdfromdialog(final Context context) {
			 
		 SharedPreferences prefs = context.getSharedPreferences("gmsettings", Context.MODE_PRIVATE);
         // Defaults to true until setdfromdialog stores a value.
         boolean dfrmdlg_ = prefs.getBoolean("dfromdialog", true); 
         return dfrmdlg_;
	 }
	
	public void setdfromdialog(boolean s, final Context context) {
				
		SharedPreferences settings = context.getSharedPreferences("gmsettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editornew = settings.edit();
        editornew.putBoolean("dfromdialog", s);
        editornew.commit();
	}
	
	public String checkblackwhite(final Context context) {
		 
		 SharedPreferences prefs = context.getSharedPreferences("gmsettings", Context.MODE_PRIVATE);
         // Reads "on" until setblackwhite stores a value; any string can be stored, and none is
         // checked.
         String show = prefs.getString("justsomemagic", "on"); 
		 return show;
	}
		
	public void setblackwhite(String s, final Context context) {
			
			SharedPreferences settings = context.getSharedPreferences("gmsettings", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editornew = settings.edit();
	        editornew.putString("justsomemagic", s);
	        editornew.commit();
	}
	
	
	public void setmpeers(String s, final Context context){
		SharedPreferences mPrefs = context.getSharedPreferences("gmsettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
	    editor.putString("aps", s);
	    editor.commit();
	}
	
	public String getmpeers(final Context context){
		SharedPreferences mPrefs = context.getSharedPreferences("gmsettings", Context.MODE_PRIVATE);
	    // Returns an empty string when "aps" has never been written.
	    String peers = mPrefs.getString("aps", "");
	    return peers;
	}
	
	public void setMyRevMob(RevMob v) {
        myrevmob = v;
	}
	public RevMob getMyRevMob() { //no parameteres
        return myrevmob;
	}

	public void setShowBanner(boolean v) {
        showBanner = v;
	}
	public boolean getShowBanner() { //no parameteres
        return showBanner;
	}
	
	public void setAdsVideoCounter() {
        // Called once per event; the counter is never reset here.
        ++adsvideocounter;
	}
	
	public int getAdsVideoCounter() {
        return adsvideocounter;	
	}

}
