/*
 * Talks to the multiplayer game server and keeps the current game's local state. The network
 * methods each send a comma-joined value built from their arguments and store fields of the JSON
 * reply in public fields of the shared instance from getinstance, so callers invoke a method and
 * then read the matching field. The SharedPreferences methods persist the game set up by
 * save_game_init_data and the latest update under the file name mpgamedata, so other screens can
 * read them back through a Context.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.content.Context;
import android.content.SharedPreferences;

import com.renveto.wallet_bellachess.chss.HttpWorker;

import org.json.JSONException;
import org.json.JSONObject;

public class MPapi {
    /**
     * Each result field belongs to one network method and is reset to 0, or to "" for the strings,
     * before its request. After a JSONException it keeps that reset value, so a failed read leaves
     * 0 behind.
     */
    public int res;
    public int result;
    public int success;
    public int exit_res;
    public int end_res;
    public int limit_res;
    public int dis_res;
    public String turn;
    public String lastmove;
    public String game_state;
    /**
     * One shared instance is created on the first getinstance call, and all callers read and
     * overwrite the same result fields.
     */
    private static MPapi instance;

    public static MPapi getinstance() {
        if (instance == null) {
            instance = new MPapi();
        }
        return instance;
    }

    public void create_game(String add, int bet,int ttime) {
        try{
            this.res = 0;
            HttpWorker datasender = new HttpWorker();
            // For add "abc", bet 5 and ttime 30, the value sent is "abc,5,30"; the reply's res key
            // is stored.
            String params_data_rec_ = add+","+bet+","+ttime;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata.php?startgame="+params_data_rec_);
            final int response_ = resp_.getInt("res");
            System.out.println("result_create_is "+response_);
            this.res = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * Reads the reply's result key, unlike create_game, which reads res.
     */
    public void join_game(String add, int gameid) {
      try{
          this.result = 0;
          HttpWorker datasender = new HttpWorker();
          String params_data_rec_ = add+","+gameid;
          final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata.php?joingame="+params_data_rec_);
          final  int response_ = resp_.getInt("result");
          System.out.println("result_join_is "+response_);
          this.result = response_;
      }
      catch (JSONException e){
          System.out.println("json_exception_happens_3");
      }
    }

    public void send_update(String add, int gameid, String move) {
        try{
            this.success = 0;
            HttpWorker datasender = new HttpWorker();
            // move is appended exactly as given, as the third comma-separated piece.
            String params_data_rec_ = (add+","+gameid+","+move);
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata4.php?sendupdate="+params_data_rec_);
            final  int response_ = resp_.getInt("success");
            System.out.println("result_update_is "+response_);
            this.success = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * turn, lastmove and game_state are assigned only after all three keys have been read. If any
     * key is missing, all three stay "" and never mix new and old values.
     */
    public void fetch_update(String add, int gameid) {
        try{
            this.turn = "";
            this.lastmove = "";
            this.game_state = "";
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ = (add+","+gameid);
            JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata4.php?getupdate="+params_data_rec_);
            String responsea = resp_.getString("turn");
            String responseb = resp_.getString("lastmove");
            String responsec = resp_.getString("gamestate");
            this.turn = responsea;
            this.lastmove = responseb;
            this.game_state = responsec;
            System.out.println("result_fetch_is "+responsea+" "+responseb+" "+responsec);
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * exit_game, end_game, limit_game and dis_game share one pattern and differ only in the query
     * key and the reply key: cancelgame into exit_res, finishgame into end_res, limitgame into
     * limit_res, and disgame into dis_res.
     */
    public void exit_game(String add, int gameid) {
        try{
            this.exit_res = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ = add+","+gameid;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?cancelgame="+params_data_rec_);
            final  int response_ = resp_.getInt("exit_res");
            System.out.println("result_exit_is "+response_);
            this.exit_res = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    public void end_game(String add, int gameid) {
        try{
            this.end_res = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ = add+","+gameid;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?finishgame="+params_data_rec_);
            final  int response_ = resp_.getInt("end_res");
            System.out.println("result_end_is "+response_);
            this.end_res = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    public void limit_game(String add, int gameid) {
        try{
            this.limit_res = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ = add+","+gameid;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?limitgame="+params_data_rec_);
            final  int response_ = resp_.getInt("limit_res");
            System.out.println("result_limit_is "+response_);
            this.limit_res = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    public void dis_game(String add, int gameid) {
        try{
            this.dis_res = 0;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ = add+","+gameid;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?disgame="+params_data_rec_);
            final  int response_ = resp_.getInt("dis_res");
            System.out.println("result_disconnect_is "+response_);
            this.dis_res = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * Mode 0 keeps the file private to the app, and commit writes synchronously before returning,
     * so getters called right after see the new values.
     */
    public void save_game_init_data(int id, int time, int bet, boolean white,Context context,String opponent) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        SharedPreferences.Editor editor = mpdata.edit();
        editor.putInt("id", id);
        editor.putInt("time", time);
        editor.putInt("bet", bet);
        editor.putBoolean("white", white);
        editor.putString("opponent",opponent);
        editor.commit();
    }

    public String get_opponent(Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        String opponent_ = mpdata.getString("opponent", "");
        return opponent_;
    }

    /**
     * Stores move, turn and game state in a single commit under moveO, whosturn and gamestate.
     */
    public void refresh_move_turn(String move, String turn,String gamestate,Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        SharedPreferences.Editor editor = mpdata.edit();
        editor.putString("moveO", move);
        editor.putString("whosturn", turn);
        editor.putString("gamestate", gamestate);
        editor.commit();
    }

    public String get_oponent_move(Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        String move_ = mpdata.getString("moveO", "");
        return move_;
    }

    public String get_turn(Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        String turn_ = mpdata.getString("whosturn", "");
        return turn_;
    }

    public String get_gamestate(Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        String gamestate_ = mpdata.getString("gamestate", "");
        return gamestate_;
    }

    /**
     * Overwrites only the gamestate key and leaves moveO and whosturn as they were.
     */
    public void set_gamestate(String state, Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        mpdata.edit().putString("gamestate", state).commit();
    }

    /**
     * When nothing has been saved, the getters return these defaults: id 0, bet 1, thinking time
     * 30, and empty strings for opponent, move, turn and state.
     */
    public int get_gameid(Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        int gameid_ = mpdata.getInt("id", 0);
        return gameid_;
    }

    public int get_bet(Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        int bet_ = mpdata.getInt("bet", 1);
        return bet_;
    }

    public int get_thinkigtime(Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        int ttime_ = mpdata.getInt("time", 30);
        return ttime_;
    }

    /**
     * Both color getters read the same white key and differ only in their default. With nothing
     * saved, player1 gets true and player2 gets false, but once save_game_init_data has run both
     * return the stored value.
     */
    public boolean get_player1_color(Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        boolean color = mpdata.getBoolean("white", true);
        return color;
    }

    public boolean get_player2_color(Context context) {
        SharedPreferences mpdata = context.getSharedPreferences("mpgamedata", 0);
        boolean color = mpdata.getBoolean("white", false);
        return color;
    }
}
