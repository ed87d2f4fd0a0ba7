/*
 * Turns stored tournament data (space-separated player lists, 1-based seat numbers, player counts
 * and Unix-second times) into stage names, seat colours, opponents, bets and display text. The
 * stage strings returned by getTournamentStage are the same keys that getMyTournamentStagePos,
 * getBetDependOnStage and getNextStage compare against, so all four depend on the three private
 * constants. Seats are paired as 1–2, 3–4 and so on, and a seat is halved and rounded up to find
 * its pair or next-round position.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.content.Context;

import com.renveto.wallet_bela.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TournamentUtils {

	private static String FINAL_ = "final";
	private static String SEMIFINAL_ = "semifinal";
	private static String QUARTERFINAL_ = "quarterfinal";
	
	//There are couple of helper functions that helps me to comminicate with API
	
	public static long fromStoL(String s)
	{ 
		// Any unparsable input, including null (which Long.parseLong also rejects with
		// NumberFormatException), leaves the result at 0.
		long result = 0;
	    try{
	        result = Long.parseLong(s);
	    }catch(NumberFormatException nfe){
	        System.out.println("NumberFormatException: " + nfe.getMessage());
	    }
	    return result;
	}
	
	public static String toTheRightAlignment(String players)
	{
		  // Splits on runs of whitespace and ends each token with a newline, so "a  b" becomes
		  // "a\nb\n".
		  String[] splitPlyrs = players.split("\\s+");
	      String res = "";
	      for (int i=0; i<splitPlyrs.length;i++)
	      {
	    	  res += splitPlyrs[i] + "\n";
	      }
		
		return res;
	}
	
	public static String toDate(long times)
	{
		
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		 
		/* date formatter in local timezone */
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		sdf.setTimeZone(tz);
		// The argument is in seconds, so it is scaled to milliseconds before formatting in the
		// device's default zone; for example, 0 renders as 01/01/1970 00:00 under UTC.
		String localTime = sdf.format(new Date(times*1000));
		 
		return localTime;
	}
	
	public static String isFinalTitle_(int countOfPlayers, Context con)
	{
		String res = con.getString(R.string.title_final);
		
		// Three or fewer players give the final title, exactly eight give the quarterfinal title,
		// and every other count, including counts above eight, gives the semifinal title.
		if (countOfPlayers <= 3)
			res = con.getString(R.string.title_final);
		else if (countOfPlayers == 8)
			res = con.getString(R.string.title_qfinal);
		else
			res = con.getString(R.string.title_sfinal);
		
		return res; 
	}
	
	// Rejects tournament numbers that cannot be paired for the given count of players
	public static boolean isMyTournamentNumberAuthentic(int myNumber, int countOfPlayers)
	{
		boolean res = true;
		
		// Only counts 3, 5, 6 and 7 restrict numbers: seat 3 of three is rejected, and so are
		// seats 5 to 7; any other count accepts any number.
		if (isIn(countOfPlayers, 3,5,6,7))
		{
			if (myNumber == 3 && myNumber == countOfPlayers) res=false;
			else if (isIn(myNumber,5,6,7)) res=false;
		}
		
		
		return res; 
	}
	
	public static <T> boolean isIn(T item, T... items) {
	    boolean found = false;
	    for (T element : items) {
	        // Int arguments are autoboxed, so equals compares their values.
	        if (item.equals(element)) {
	            found = true;
	            break;
	        }
	    }
	    return found;
	}
	
	public static String getTournamentStage(int countOfPlayers){
		
		String res=FINAL_;
		
		// Above eight players no branch matches, and the default final is returned.
		if (countOfPlayers <= 2) res=FINAL_;
		else if (countOfPlayers == 3) res=FINAL_;
		else if (countOfPlayers >=4 && countOfPlayers <=7) res=SEMIFINAL_;
		else if (countOfPlayers == 8) res=QUARTERFINAL_;
		
		
		return res;
	}
	
	public static boolean doIPlayWhite(int myCurrentNumber){
		// Odd seats play white: seat 3 is white and seat 4 is black.
		if (myCurrentNumber%2 != 0) return true;
		else return false;
	};
	
	public static String getMyOpponent(int myPos, String players_)
	{
		int arrayPos = myPos-1;
		String players[] = players_.split(" ");
		String res;
		// An even seat takes the name before it and an odd seat the name after it; myPos 3 maps to
		// index 2 and returns index 3, which is the fourth name.
		if (myPos%2 == 0) res = players[arrayPos-1];
		else res = players[arrayPos+1];
		
		System.out.println("My Opponent Res " + res);
		return res;

	};
	
	public static String getMyTournamentStagePos(int myCurrentNumber,  String myStage) 
	{
		String res=FINAL_;
		
		// Halving and rounding up gives the pair number, e.g. 3 → 1.5 → 2, so seat 3 in a
		// semifinal gets "semifinal2", while the final gets no suffix.
		long myStagePos = Math.round(myCurrentNumber/2.0);
		
		if (myStage.equals(FINAL_)) res=myStage;
		else if (myStage.equals(SEMIFINAL_)) res=myStage+myStagePos;
		else if (myStage.equals(QUARTERFINAL_)) res=myStage+myStagePos;
		
		
		return res;
	};
	
	public static int getBetDependOnStage(String myStage) 
	{
		int bet = 2;
		
		// Quarterfinal and any unknown stage keep the default bet of 2.
		if (myStage.equals(FINAL_)) bet=4;
		else if (myStage.equals(SEMIFINAL_)) bet=10;

		return bet;
	};
		
	public static String getNextStage(String current) 
	{
		if (current.equals(QUARTERFINAL_)) return SEMIFINAL_;
		else if (current.equals(SEMIFINAL_)) return FINAL_;
		else return SEMIFINAL_;
	}
	
	
	public static int getMyNextPos(int prev) 
	{
		// Seats 5 and 6 both move on to 3.
		long res = Math.round(prev/2.0);
		return (int)res;
	}
	
	public static int getMyPosFromTournament(String tournament_players , String address)
	{
		// Returns the 1-based index of the first exact match in the space-separated list, or 1
		// when the address is absent.
		int position = 1;
		String players_array[] = tournament_players.split(" ");
		
		for(int i=0; i<players_array.length; i++)
		{
			if (players_array[i].equals(address))
			{
				position = i+1;
				break;
			}
		}
		
		return position;
	};

}
