/*
 * Mutable holder for one tournament's id, display name, start-time string, thinking time,
 * space-separated player list and player count; the watch service builds one from each server
 * entry.
 */
package com.renveto.wallet_bellachess.chss.MP;

public class Tournament_inforamtion {
	private final String titleTournament;
	private int id;
	private String TournamentName;
	private String StartTime;
    private int tt;
    private String PayersTournament;
    private int players_count;
	
	public Tournament_inforamtion( int id_,String stime, int thinking_time, String players_, int pl_count)
	{
	    // The name is built once, e.g. id 7 gives "Tournament 7"; setId later does not rename it.
	    titleTournament = "Tournament ";
	    
	    this.id = id_;
		this.TournamentName = titleTournament+this.id;
		this.StartTime = stime;
		// tt holds the thinking time that getTime returns.
		this.tt = thinking_time;
		this.PayersTournament = players_;
		this.players_count = pl_count;
		
	};
	
	//ID METHODS
	public int getId() {
		return id;
	}
	public void setId(int id_) {
		this.id = id_;
	}
	
	//NAME METHODS
	public String getName() {
		return TournamentName;
	}
	public void setName(String name) {
		this.TournamentName = name;
	}
	
	//TIME METHODS
	public int getTime() {
		return tt;
	}
	public void setTime(int time) {
		this.tt = time;
	}
	
	//STARTTIME METHODS
	public String getStartime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		this.StartTime = startTime;
	}
	
	//Players METHODS
	public String getPlayers() {
		return PayersTournament;
	}
	public void setPlayers(String players) {
		this.PayersTournament = players;
	}
	
	//Players_count METHODS
	public int getPc() {
		return players_count;
	}
	public void setPc(int pc) {
		this.players_count = pc;
	}
	
	
}
