package com.renveto.wallet_bellachess.chss;

import org.json.JSONObject;

/** SKELETON */
public class HttpWorker {
	public JSONObject getJSONFromUrl(String url) { return new JSONObject(); }
}
