/*
 * Holds tournament chess state and talks to a tournament server through one lazily created shared
 * instance. The network methods join their arguments with commas into one query parameter, fetch
 * JSON through HttpWorker and read one key (three for fetch_updateT). Most of them put the answer
 * in a public field that the caller reads after the call returns; joinGame2 returns its answer
 * instead. The other methods read and write keys in the "tournamentData" SharedPreferences file,
 * plus a few in "mpgamedata", and every setter commits synchronously. save_tournament_init_data
 * seeds the id, players and numbering, and save_tournament_init_data_v2 updates them only while
 * the stored id still matches.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.content.Context;
import android.content.SharedPreferences;

import com.renveto.wallet_bellachess.chss.HttpWorker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network results are kept in the public fields below, so each field holds only the outcome of the
 * latest call that wrote it, and each call clears its field again before the request.
 */
public class TournamentApi {

    /**
     * Set on the first getinstance call and reused after that.
     */
    private static TournamentApi instance;

    /**
     * Creates the instance only when none exists yet, then returns the same object on every later
     * call.
     */
    public static TournamentApi getinstance(){
        if(instance==null){
            instance=new TournamentApi();
        }
        return instance;
    }


    public int res;
    /**
     * Sends "tid,stg" as getid; for example tid 7 and stg "final" give getid=7,final. The value
     * read from the "resultID" key is stored in the resultID field.
     */
    public void get_game_idT(int tid,String stg){
        try{
            // Clearing the field before the request means a JSONException leaves 0, not the id
            // from an earlier call.
            resultID = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =tid+","+stg;
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdataT.php?getid="+params_data_rec_);
            int response_ = jsondata.getInt("resultID");
            System.out.println("result_getID_is "+response_);
            resultID = response_;
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }
    /**
     * Written only by get_game_idT; it is 0 after a parse failure.
     */
    public int resultID;
    /**
     * Sends "add,gameid" as joingame and stores the "result" key in the result field, which stays
     * 0 if the JSON cannot be read.
     */
    public void join_gameT(String add,int gameid){
        try{
            result = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =add+","+gameid;
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdataT.php?joingame="+params_data_rec_);
            int response_ = jsondata.getInt("result");
            System.out.println("result_join_is "+response_);
            result = response_;
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }
    /**
     * Unlike join_gameT, this works on a local variable and returns it, so concurrent callers do
     * not share a field. For example "abc", 5 and 3 are sent as joingame2=abc,5,3. It returns 0 on
     * a JSONException.
     */
    public int joinGame2(String add,int gameid,int mypos){
        int myresult = 0;
        try{
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =add+","+gameid+","+mypos;
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdataT.php?joingame2="+params_data_rec_);
            int response_ = jsondata.getInt("result");
            System.out.println("result_join2_is "+response_);
            myresult = response_;
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
        return myresult;
    }

    /**
     * Written by join_gameT and not by joinGame2.
     */
    public int result;
    /**
     * Returns the start time as stored by save_tournament_init_data, or a fixed fallback string
     * when nothing has been saved.
     */
    public String get_start_time(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        String start_time = tournament_data.getString("start_time","1477605346");
        return start_time;
    }

    /**
     * Reads the same "id" key that save_tournament_init_data writes and that
     * save_tournament_init_data_v2 compares against. It is 0 when no tournament is saved.
     */
    public int get_tournament_id(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        int gameid_ = tournament_data.getInt("id",0);
        return gameid_;
    }

    /**
     * Overwrites the count that the init saves wrote.
     */
    public void setPlayersCount(int newCount,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putInt("players_count", newCount);
        editor.commit();
    }

    /**
     * Returns 0 until a count is saved.
     */
    public int get_players_count(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        int plCount = tournament_data.getInt("players_count",0);
        return plCount;
    }

    /**
     * Persists the started flag that getIsTournamentStarted reads back.
     */
    public void setIsTournamentStarted(boolean isStarted,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putBoolean("tournament_started",isStarted);
        editor.commit();
    }

    /**
     * Reports false until setIsTournamentStarted(true) has been committed.
     */
    public boolean getIsTournamentStarted(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        boolean started = tournament_data.getBoolean("tournament_started",false);
        return started;
    }
    /**
     * Writes the number that get_player1_color uses to pick a color.
     */
    public void set_my_tournament_number(int value,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putInt("myCurrentNumber",value);
        editor.commit();
    }
    /**
     * Defaults to 0, which get_player1_color treats as even.
     */
    public int get_my_tournament_number(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        int myNumber = tournament_data.getInt("myCurrentNumber",0);
        return myNumber;
    }
    /**
     * Returns the players string as it was saved, or an empty string when none was saved.
     */
    public String getTournamentPlayers(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        String players = tournament_data.getString("players_","");
        return players;
    }

    /**
     * Saves the full record for a new tournament and replaces any earlier id, start time and
     * players.
     */
    public void save_tournament_init_data(Tournament_inforamtion ti_,Context c){
        System.out.println("MYNUMBERIS "+ti_.getPc());
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putInt("id",ti_.getId());
        editor.putString("start_time",ti_.getStartime());
        editor.putString("players_",ti_.getPlayers());
        // Both the count and the player's own number become getPc()+1; a getPc() of 3 stores 4 in
        // both keys.
        editor.putInt("players_count",ti_.getPc()+1);
        editor.putInt("myCurrentNumber",ti_.getPc()+1);
        editor.commit();
    }

    /**
     * Updates the position, players and count without touching the id or start time.
     */
    public void save_tournament_init_data_v2(Tournament_inforamtion ti_,Context c,int myNewPos){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        // Writes nothing when the stored id differs from ti_'s, including the case where no id was
        // saved (0) and ti_ has a nonzero id. Stale data from another tournament is therefore
        // never overwritten here.
        if(tournament_data.getInt("id",0)==ti_.getId()){
            SharedPreferences.Editor editor = tournament_data.edit();
            editor.putInt("myCurrentNumber",myNewPos);
            editor.putString("players_",ti_.getPlayers());
            // Here getPc() is stored as is, without the +1 that save_tournament_init_data adds.
            editor.putInt("players_count",ti_.getPc());
            editor.commit();
        }
    }

    /**
     * Rebuilds the saved tournament from its individual keys, falling back to the same defaults as
     * the single getters.
     */
    public Tournament_inforamtion getTournamentData(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        int id = tournament_data.getInt("id",0);
        String stime = tournament_data.getString("start_time","1477605346");
        String players = tournament_data.getString("players_","");
        int pc = tournament_data.getInt("players_count",0);
        // The thinking time is always 30 here and is not read from preferences.
        int thinking_time = 30;
        Tournament_inforamtion tData = new Tournament_inforamtion(id,stime,thinking_time,players,pc);
        return tData;
    }

    /**
     * Stores the player's address, which the network calls take as their "add" argument.
     */
    public void setMyAddress(String add,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putString("myaddress",add);
        editor.commit();
    }
    /**
     * Returns an empty string when no address is saved.
     */
    public String getMyAddress(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        return tournament_data.getString("myaddress","");
    }

    /**
     * Uses key "start_stage", which is separate from the "start_stagev2" key used by the _v2 pair.
     */
    public void setTournamentStartStage(String startStage,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putString("start_stage",startStage);
        editor.commit();
    }
    /**
     * Returns "final" when nothing has been saved.
     */
    public String getTournamentStartStage(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        return tournament_data.getString("start_stage","final");
    }

    /**
     * Independent of setTournamentStartStage, so the two stages can hold different values.
     */
    public void setTournamentStartStage_v2(String startStage,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putString("start_stagev2",startStage);
        editor.commit();
    }
    public String getTournamentStartStage_v2(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        // Also returns "final" when unset.
        return tournament_data.getString("start_stagev2","final");
    }

    /**
     * Round numbering falls back to 1 when nothing has been saved.
     */
    public int getStageOfGame(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        return tournament_data.getInt("currentRound",1);
    }
    public void setStageOfGame(int s,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putInt("currentRound",s);
        editor.commit();
    }

    /**
     * Clears all three fields to "" and assigns them only after all three keys have been read. If
     * any key is missing, all three stay "" rather than a mix of old and new values.
     */
    public void fetch_updateT(String add,int game_id) {
        try{
            turn = "";
            lastmove = "";
            game_state = "";
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =add+","+game_id;
            // The update calls use the mpdata4T endpoint, while exit, end, limit, disconnect and
            // the opponent check use mpdata3T.
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdata4T.php?getupdate="+params_data_rec_);
            String responsea = jsondata.getString("turn");
            String responseb = jsondata.getString("lastmove");
            String responsec = jsondata.getString("gamestate");
            turn = responsea;
            lastmove = responseb;
            game_state = responsec;
            System.out.println("result_fetchT_is "+responsea+" "+responseb+" "+responsec);
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * Sends "add,gameid,move" as sendupdate and stores the "success" key, which stays 0 on a parse
     * failure.
     */
    public void send_updateT(String add,int gameid,String move) {
        try{
            success = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =add+","+gameid+","+move;
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdata4T.php?sendupdate="+params_data_rec_);
            int response_ = jsondata.getInt("success");
            System.out.println("result_update_is "+response_);
            success = response_;
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * Sends cancelgame and stores "exit_res". end_gameT, limit_gameT and dis_gameT follow the same
     * pattern, each with its own query name, response key and field.
     */
    public void exit_gameT(String add,int gameid) {
        try{
            exit_res = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =add+","+gameid;
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdata3T.php?cancelgame="+params_data_rec_);
            int response_ = jsondata.getInt("exit_res");
            System.out.println("result_exit_is "+response_);
            exit_res = response_;
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }
    /**
     * Sends finishgame and keeps "end_res" in end_res, 0 if unreadable.
     */
    public void end_gameT(String add,int gameid) {
        try{
            end_res = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =add+","+gameid;
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdata3T.php?finishgame="+params_data_rec_);
            int response_ = jsondata.getInt("end_res");
            System.out.println("result_end_is "+response_);
            end_res = response_;
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }
    /**
     * Sends limitgame and keeps "limit_res" in limit_res, 0 if unreadable.
     */
    public void limit_gameT(String add,int gameid) {
        try{
            limit_res = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =add+","+gameid;
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdata3T.php?limitgame="+params_data_rec_);
            int response_ = jsondata.getInt("limit_res");
            System.out.println("result_limit_is "+response_);
            limit_res = response_;
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }
    /**
     * Sends disgame and keeps "dis_res" in dis_res, 0 if unreadable.
     */
    public void dis_gameT(String add,int gameid) {
        try{
            dis_res = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =add+","+gameid;
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdata3T.php?disgame="+params_data_rec_);
            int response_ = jsondata.getInt("dis_res");
            System.out.println("result_disconnect_is "+response_);
            dis_res = response_;
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * Reads from the "mpgamedata" file, not "tournamentData", so tournament saves never change
     * this value.
     */
    public String get_opponent(Context c){
        SharedPreferences pref_ = c.getSharedPreferences("mpgamedata",0);
        String opponent_ = pref_.getString("opponent","");
        return opponent_;
    }
    /**
     * Defaults to 1 in "mpgamedata". get_bet_tourn instead reads "betT" from "tournamentData" with
     * a default of 12.
     */
    public int get_bet(Context c){
        SharedPreferences pref_ = c.getSharedPreferences("mpgamedata",0);
        int bet_ = pref_.getInt("bet",1);
        return bet_;
    }
    /**
     * Uses the key "time" in "mpgamedata" with a default of 30. get_thinkigtime_tourn_game reads
     * the same key name from the other file with a default of 60.
     */
    public int get_thinkigtime(Context c){
        SharedPreferences pref_ = c.getSharedPreferences("mpgamedata",0);
        int ttime_ = pref_.getInt("time",30);
        return ttime_;
    }
    /**
     * Defaults to false when "white" is unset.
     */
    public boolean get_player2_color(Context c){
        SharedPreferences pref_ = c.getSharedPreferences("mpgamedata",0);
        boolean color = pref_.getBoolean("white",false);
        return color;
    }
    /**
     * "chessId" is separate from the tournament "id" key, so setting the game id leaves
     * get_tournament_id unchanged.
     */
    public int get_gameid(Context c){
        SharedPreferences pref_ = c.getSharedPreferences("tournamentData",0);
        int gameid_ = pref_.getInt("chessId",0);
        return gameid_;
    }
    /**
     * Uses commit(), so the write is done before the method returns; the boolean it returns is
     * ignored.
     */
    public void set_gameID(int id_, Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        tournament_data.edit().putInt("chessId",id_).commit();
    }
    /**
     * For example, number 3 gives true, 4 gives false and the unset default 0 gives false. Because
     * the test is != 0, a negative odd number such as -3 (remainder -1) also gives true.
     */
    public boolean get_player1_color(Context c){
        int pos_ = get_my_tournament_number(c);
        // odd tournament numbers get true
        boolean player1_color = false;

        if(pos_%2!=0){
            player1_color = true;
        }
        return player1_color;
    }

    /**
     * Returns the last game state written by set_gamestate or refresh_move_turn.
     */
    public String get_gamestate(Context c){
        SharedPreferences pref_ = c.getSharedPreferences("tournamentData",0);
        String gamestate_ = pref_.getString("gamestate","");
        return gamestate_;
    }
    /**
     * Shares the "gamestate" key with refresh_move_turn; whichever commits last wins.
     */
    public void set_gamestate(String state,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        tournament_data.edit().putString("gamestate",state).commit();
    }

    /**
     * Writes the move, the turn and the state in one commit, so a reader never sees one updated
     * without the others.
     */
    public void refresh_move_turn(String move,String turn,String gamestate,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putString("moveO",move);
        editor.putString("whosturn",turn);
        editor.putString("gamestate",gamestate);
        editor.commit();
    }

    /**
     * Returns the "moveO" value stored by refresh_move_turn, or "" before any move.
     */
    public String get_oponent_move(Context c){
        SharedPreferences pref_ = c.getSharedPreferences("tournamentData",0);
        String move_ = pref_.getString("moveO","");
        return move_;
    }

    /**
     * These three fields are filled by fetch_updateT and are "" after a failed fetch.
     */
    public String game_state;
    public String turn;
    public String lastmove;
    /**
     * Holds the "success" value from send_updateT.
     */
    public int success;
    /**
     * Holds the result of exit_gameT.
     */
    public int exit_res;
    /**
     * Holds the result of end_gameT.
     */
    public int end_res;
    /**
     * Holds the result of limit_gameT.
     */
    public int limit_res;
    /**
     * Holds the result of dis_gameT.
     */
    public int dis_res;
    /**
     * Reads "time" from "tournamentData" with a default of 60.
     */
    public int get_thinkigtime_tourn_game(Context c){
        SharedPreferences pref_ = c.getSharedPreferences("tournamentData",0);
        int tgtime = pref_.getInt("time",60);
        return tgtime;
    }

    /**
     * Returns 12 until set_bet_tourn stores a value.
     */
    public int get_bet_tourn(Context c){
        SharedPreferences pref_ = c.getSharedPreferences("tournamentData",0);
        int bet = pref_.getInt("betT",12);
        return bet;
    }

    /**
     * Writes "betT", the key get_bet_tourn reads.
     */
    public void set_bet_tourn(int bet,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putInt("betT",bet);
        editor.commit();
    }

    /**
     * Stored under the key "isCLicked"; getUnClicked must use that exact spelling.
     */
    public void setUnClicked(boolean unclicked,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putBoolean("isCLicked",unclicked);
        editor.commit();
    }
    /**
     * Defaults to true when nothing has been stored.
     */
    public boolean getUnClicked(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        boolean unclicked = tournament_data.getBoolean("isCLicked",true);
        return unclicked;
    }

    public void setMyColor(boolean color_,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putBoolean("myColorIs",color_);
        editor.commit();
    }
    /**
     * Defaults to true, while getMyOpponentColor defaults to false. The two keys are stored
     * separately and are not kept opposite to each other by this code.
     */
    public boolean getMyColor(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        boolean color = tournament_data.getBoolean("myColorIs",true);
        return color;
    }
    /**
     * Only writes "MyOpponentColorIs"; "myColorIs" is left unchanged.
     */
    public void setMyOpponentColor(boolean color_,Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        SharedPreferences.Editor editor = tournament_data.edit();
        editor.putBoolean("MyOpponentColorIs",color_);
        editor.commit();
    }
    public boolean getMyOpponentColor(Context c){
        SharedPreferences tournament_data = c.getSharedPreferences("tournamentData",0);
        boolean color = tournament_data.getBoolean("MyOpponentColorIs",false);
        return color;
    }

    /**
     * The parameter order is "gameid,add", the reverse of the other calls. The field starts at
     * "wait" and keeps that value if the "myopponent" key cannot be read.
     */
    public void get_opponent_connected(int gameid,String add){
        try{
            RES_GETOPPONENT="wait";
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ =gameid+","+add;
            JSONObject jsondata = datasender.getJSONFromUrl("https://tourney-host.example/mpdata3T.php?getmyopponentready="+params_data_rec_);
            String response_ = jsondata.getString("myopponent");
            System.out.println("result_get_opponent_is "+response_);
            RES_GETOPPONENT = response_;
        }catch(JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * Holds the server's "myopponent" string, or "wait" before an answer or after a parse failure.
     */
    public String RES_GETOPPONENT;
}
