/*
 * Each setrequest call sends one request and stores its answer. The request is the wallet's first
 * address, the amount, a device id and the previous key joined by commas into the query. The
 * answer's result code and new key are stored, and the three getters only read what the last call
 * left.
 */
package com.renveto.wallet_bellachess.chss;

import android.content.Context;

import com.renveto.wallet_bellachess.WalletApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cash-out: asks the game server to pay an amount of points to this wallet's address. The server
 * answers result 1 (paid), 2 (try later) or 0 (refused), and the next key.
 */
public class GetScores {

	private final Context context;
	private int result;
	private String keyn = "";

	public GetScores(Context context) {
		this.context = context;
	}

	public void setrequest(double amount, String deviceId, String keyn) {
		// Reset first, so a failed request reads as refused with an empty key instead of the
		// previous answer.
		result = 0;
		this.keyn = "";
		try {
			String address = ((WalletApplication) context.getApplicationContext()).determineSelectedAddress().toString();
			HttpWorker datasender = new HttpWorker();
			String params_data_rec_ = address + "," + amount + "," + deviceId + "," + keyn;
			JSONObject resp_ = datasender.getJSONFromUrl("https://boardplay.example/mpdata3.php?cashout=" + params_data_rec_);
			// On network failure HttpWorker gives an empty object, so getInt throws here and
			// result stays 0.
			result = resp_.getInt("result");
			this.keyn = resp_.optString("keyn", "");
		} catch (JSONException e) {
			System.out.println("json_exception_happens_3");
		}
	}

	public boolean getresponse() {
		return result == 1;
	}

	public boolean getresponsetryitlater() {
		return result == 2;
	}

	public String getresponsekeyn() {
		return keyn;
	}
}
