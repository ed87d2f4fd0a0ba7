/*
 * Holds an int id plus two strings, ky_ and kyn_. The two-argument constructor sets the id to -1.
 * ScoresDB builds instances from the k3 and k4 columns of its single points row.
 */
package com.renveto.wallet_bellachess.chss;

public class KDO{

	private int id;
	private String ky_;
    private String kyn_;
 
    
    public KDO(String k, String s) {
            this.id = -1;
            this.ky_ = k;
            this.kyn_ = s;
    }
    
    public KDO(int id, String k, String s) {
            this.id = id;
            this.ky_ = k;
            this.kyn_ = s;
    }
    
    public int getId() {
            return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setky_(String k) {
    	this.ky_ = k;
    }
    public String getky_() {
	    return ky_;
	}
    public void setkyn_(String s) {
    	this.kyn_ = s;
    }
    public String getkyn_() {
	    return kyn_;
	}
    
    
}
