/*
 * Holds one multiplayer game's listing data (its id, owner string, thinking time and bet), each
 * readable and replaceable through a getter and setter pair.
 */
package com.renveto.wallet_bellachess.chss.MP;

public class Game_inforamtion {
    private int id;
    private String owner;
    private int tt;
    private int bet;

    /**
     * thinking_time is kept in tt and exposed as getTime and setTime.
     */
    public Game_inforamtion(int id_, String owner, int thinking_time, int bet) {
        this.id = id_;
        this.owner = owner;
        this.tt = thinking_time;
        this.bet = bet;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int gid) {
        this.id = gid;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(String owner_) {
        this.owner = owner_;
    }

    public int getTime() {
        return this.tt;
    }

    public void setTime(int tt_) {
        this.tt = tt_;
    }

    public int getBet() {
        return this.bet;
    }

    public void setBet(int bet_) {
        this.bet = bet_;
    }
}
