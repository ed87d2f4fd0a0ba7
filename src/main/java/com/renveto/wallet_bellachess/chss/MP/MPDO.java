/*
 * Pairs an int id with a long multiplayer score, with a getter and setter for each; the score
 * getter is gempscore.
 */
package com.renveto.wallet_bellachess.chss.MP;

public class MPDO {

    private int id;
    private long mpscore;

    public MPDO(int id_, long mpscore_) {
        this.id = id_;
        this.mpscore = mpscore_;
    }

    /**
     * Sets the id to -1 when only a score is given.
     */
    public MPDO(long mpscore_) {
        this.id = -1;
        this.mpscore = mpscore_;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id_) {
        this.id = id_;
    }

    public void setmpscore(long s) {
        this.mpscore = s;
    }

    public long gempscore() {
        return this.mpscore;
    }
}
