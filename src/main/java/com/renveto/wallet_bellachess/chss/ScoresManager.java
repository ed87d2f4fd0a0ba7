/*
 * Wraps ScoresDB for one named database, recording score rows and key strings and reading them
 * back. endLevel stores a row of eight score columns and remembers the id it returns. deleteBet
 * builds on getscores and endLevel to take a bet out of the summed columns.
 */
package com.renveto.wallet_bellachess.chss;

import android.content.Context;

import java.util.List;

public class ScoresManager {

    public static final String SCORES_DATABASE_NAME = "scores_chss";

    private final Context ctx;
    private final ScoresDB db;
    /**
     * Stays -1 until endLevel has run.
     */
    private int lastScoreId;
    private boolean isPaused;
    String name = null;

    public ScoresManager(Context ctx, String db_name) {
        this.lastScoreId = -1;
        this.isPaused = true;
        this.ctx = ctx;
        this.db = new ScoresDB(this.ctx,db_name);
    }

    public void close() {
        this.db.close();
    }

    public void endLevel(long scorea,long scoreb,long scorec,long scored,long scoree,long scoref,long mpscore,long trn_score) {
        this.lastScoreId = this.db.updatedtdbs_s(new ScoresDO(scorea,scoreb,scorec,scored,scoree,scoref,mpscore,trn_score));
    }

    public void rcvdkey3(String k3) {
        this.db.updatekeys_3(k3);
    }

    public void rcvdkey4(String k4) {
        this.db.updatekeys_4(k4);
    }

    public List<KDO> getdatakyes() {
        return this.db.selectAllKs_();
    }

    public List<ScoresDO> getscores() {
        return this.db.selectAll();
    }

    public int getLastScoreId() {
        return this.lastScoreId;
    }

    public void updateMPscore(long mps_) {
        this.db.updateMP(mps_);
    }

    public void updateTRNscore(long trn) {
        this.db.updateTRN(trn);
    }

    public void deleteBet(int bet) {
        long bet_ = bet;
        long scorea = 0;
        long scoreb = 0;
        long scorec = 0;
        long scored = 0;
        long scoree = 0;
        long scoref = 0;
        long scoremp = 0;
        long scoretrn = 0;
        List<ScoresDO> scores = this.getscores();
        for (ScoresDO s : scores){
            scorea+=s.get_scoresa();
            scoreb+=s.get_scoresb();
            scorec+=s.get_scoresc();
            scored+=s.get_scoresd();
            scoree+=s.get_scorese();
            scoref+=s.get_scoresf();
            scoremp+=s.get_scoresmp();
            scoretrn+=s.get_scores_tournament();
        }
        // take the bet from the totals in order, then replace the stored totals with what is left
        long[] scores_ = new long[]{scorea,scoreb,scorec,scored,scoree,scoref,scoremp,scoretrn};
        // For a bet of 30 with totals a=10 and b=50, a becomes 0, the bet left is 20, and b
        // becomes 30. If all columns together hold less than the bet, every column ends at 0 and
        // the rest of the bet is dropped.
        for (int i = 0;i<scores_.length;i++){
            if (scores_[i]>=bet_){
                scores_[i]-=bet_;
                break;
            }
            else {
                bet_-=scores_[i];
                scores_[i] = 0;
            }
        }
        // Negating the sums gives a row that cancels every earlier row when the columns are added
        // up; the MP and TRN values are passed on negated in the same way.
        scorea*=-1;
        scoreb*=-1;
        scorec*=-1;
        scored*=-1;
        scoree*=-1;
        scoref*=-1;
        scoremp*=-1;
        scoretrn*=-1;
        this.endLevel(scorea,scoreb,scorec,scored,scoree,scoref,scoremp,scoretrn);
        this.updateMPscore(scoremp);
        this.updateTRNscore(scoretrn);

        // The remainders are then written as a fresh row, so summing all rows afterwards yields
        // them, such as 0 and 30 in the example above.
        this.endLevel(scores_[0],scores_[1],scores_[2],scores_[3],scores_[4],scores_[5],scores_[6],scores_[7]);
        this.updateMPscore(scores_[6]);
        this.updateTRNscore(scores_[7]);
    }


}
