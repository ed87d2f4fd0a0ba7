/*
 * Wraps the server's invite calls. Each method builds a comma-joined query value from its
 * arguments, fetches a JSON reply through HttpWorker and copies one field of it into a public RES_
 * field, which the caller reads after the method returns. Every call resets its field first, so a
 * JSONException leaves the reset value in place and never an earlier reply. The OP_ strings are
 * user-facing messages that the Context constructor replaces with localized resources.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.content.Context;

import com.renveto.wallet_bela.R;
import com.renveto.wallet_bellachess.chss.HttpWorker;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitesManager {
    /**
     * The int results start at 25 and are set back to 25 before each request, so 25 is what a
     * caller sees when no result key could be read. The String results stay null until their
     * method first runs.
     */
    public int RES_SENDIVITE;
    public String RES_GETINVITES;
    public String RES_CHECK_INVITE_STATE;
    public int RES_CONFIRM_INVITE;
    public int RES_REFUSE_INVITE;
    /**
     * These are static, so a Context construction overwrites them for every reader, and the
     * no-argument constructor keeps whatever was last set.
     */
    public static String OP_TIMEOUT_EXPIRED = "Opponent did not respond on your invite";
    public static String OP_OPPONENT_REFUSED = "Opponent has refused your invite";
    public static String OP_SERVER_ERROR = "Can not send invite, try again later";
    public static String OP_ANOTHER_INVITE_CONFIRMED = "Opponent has already confirmed another invite";
    public static String OP_CONFIRMATION_ERROR = "Can not confirm invite";
    public static String OP_TIMEOUT_EXPIREDv2 = "You did not respond on incoming invite";
    Context mycon;

    public InvitesManager(Context con) {
        this.RES_SENDIVITE = 25;
        this.RES_CONFIRM_INVITE = 25;
        this.RES_REFUSE_INVITE = 25;
        this.mycon = con;
        OP_TIMEOUT_EXPIRED = this.mycon.getString(R.string.op_timeout_expired);
        OP_OPPONENT_REFUSED = this.mycon.getString(R.string.op_opponent_refused);
        OP_SERVER_ERROR = this.mycon.getString(R.string.op_server_error);
        OP_ANOTHER_INVITE_CONFIRMED = this.mycon.getString(R.string.op_another_invite_confirmed);
        OP_CONFIRMATION_ERROR = this.mycon.getString(R.string.op_confirmation_error);
        OP_TIMEOUT_EXPIREDv2 = this.mycon.getString(R.string.op_timeout_expiredv2);
    }

    /**
     * Leaves mycon null and the OP_ messages untouched.
     */
    public InvitesManager() {
        this.RES_SENDIVITE = 25;
        this.RES_CONFIRM_INVITE = 25;
        this.RES_REFUSE_INVITE = 25;
    }

    public void send_invite_to_server(String add, int gameid) {
        try{
            this.RES_SENDIVITE = 25;
            HttpWorker datasender = new HttpWorker();
            // For add "abc" and gameid 7, the value sent is "abc,7".
            String params_data_rec_ = add+","+gameid;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?sendinvite="+params_data_rec_);
            final  int response_ = resp_.getInt("result");
            this.RES_SENDIVITE = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    public void get_invites_from_server(int gameid) {
        try{
            // Reset to an empty string, so a failed read reports no invites and not an earlier
            // list.
            this.RES_GETINVITES = "";
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ = ""+gameid;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?getinvites="+params_data_rec_);
            final  String response_ = resp_.getString("invites");
            System.out.println("result_get_invite_is "+response_);
            this.RES_GETINVITES = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * Sends myaddress and gameid under the getmyinvite key and stores the istate string, or "" if
     * it cannot be read.
     */
    public void check_invite_state(String myaddress,int gameid) {
        try{
            this.RES_CHECK_INVITE_STATE = "";
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ = myaddress+","+gameid;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?getmyinvite="+params_data_rec_);
            final  String response_ = resp_.getString("istate");
            this.RES_CHECK_INVITE_STATE = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    /**
     * Confirm and refuse differ only in the query key and the field they write. Both pass the
     * opponent's address, not the caller's, and both read the result key.
     */
    public void confirm_invite(String opponent_address,int gameid) {
        try{
            this.RES_CONFIRM_INVITE = 25;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ = opponent_address+","+gameid;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?confirminvite="+params_data_rec_);
            final  int response_ = resp_.getInt("result");
            System.out.println("result_confirm_invite_is "+response_);
            this.RES_CONFIRM_INVITE = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }

    public void refuse_invite(String opponent_address,int gameid) {
        try{
            this.RES_REFUSE_INVITE = 25;
            HttpWorker datasender = new HttpWorker();
            String params_data_rec_ = opponent_address+","+gameid;
            final JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?refuseinvite="+params_data_rec_);
            final  int response_ = resp_.getInt("result");
            System.out.println("result_refuse_invite_is "+response_);
            this.RES_REFUSE_INVITE = response_;
        }
        catch (JSONException e){
            System.out.println("json_exception_happens_3");
        }
    }
}
