/*
 * Holds one row of the points table: an id plus eight long totals, namely six per-difficulty
 * scores, then the multiplayer and tournament scores. Both constructors take the eight scores by
 * position; the eight-argument one sets the id to -1. ScoresDB fills instances in its column
 * order, and ScoreActivity reads them through the getters to sum each category across rows.
 */
package com.renveto.wallet_bellachess.chss;

public class ScoresDO {

    private int id;
    private long score1;
    private long score2;
    private long score3;
    private long score4;
    private long score5;
    private long score6;
    private long scoremp; //multiplayer
    private long score_tournament;
 
    
    /**
     * Positions matter: score7 becomes the multiplayer total and score8 the tournament total,
     * matching the order in which ScoresDB.selectAll reads its columns.
     */
    public ScoresDO(long score1, long score2, long score3, long score4,long score5, long score6, long score7, long score8) {
            this.id = -1;
            this.score1 = score1;
            this.score2 = score2;
            this.score3 = score3;
            this.score4 = score4;
            this.score5 = score5;
            this.score6 = score6;
            this.scoremp = score7;
            this.score_tournament = score8;
    }
    
    public ScoresDO(int id, long score1, long score2, long score3, long score4,long score5, long score6, long score7, long score8) {
            this.id = id;
            this.score1 = score1;
            this.score2 = score2;
            this.score3 = score3;
            this.score4 = score4;
            this.score5 = score5;
            this.score6 = score6;
            this.scoremp = score7;
            this.score_tournament = score8;
    }
    
    public int getId() {
            return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public long get_scoresa() {
	    return score1;
	}
    public void set_scoresa(long v) {
	    score1=v;
	}
    
    public long get_scoresb() {
	    return score2;
	}
    public void set_scoresb(long v) {
	    score2=v;
	}
    
    public long get_scoresc() {
	    return score3;
	}
    public void set_scoresc(long v) {
	    score3=v;
	}
    
    public long get_scoresd() {
	    return score4;
	}
    public void set_scoresd(long v) {
	    score4=v;
	}
    
    public long get_scorese() {
	    return score5;
	}
    public void set_scorese(long v) {
	    score5=v;
	}
    
    public long get_scoresf() {
	    return score6;
	}
    public void set_scoresf(long v) {
	    score6=v;
	}
    
    public long get_scoresmp() {
	    return scoremp;
	}
    public void set_scoresmp(long v) {
	    scoremp=v;
	}
    
    public long get_scores_tournament() {
	    return score_tournament;
	}
    public void set_scores_tournament(long v) {
	    score_tournament=v;
	}
    
    /**
     * Adds all eight totals with plain long arithmetic, which wraps on overflow. For example,
     * scores 10, 20, 0, 0, 0, 0, 5, 0 give 35. Negative values, such as those ScoreActivity passes
     * when zeroing, lower the sum.
     */
    public long getAllScores(){
    	return score1+score2+score3+score4+score5+score6+scoremp+score_tournament;
    }
    
}
