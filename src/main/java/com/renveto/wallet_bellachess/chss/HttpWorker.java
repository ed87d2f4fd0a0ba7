/*
 * Each call opens one HttpURLConnection with 10 s connect and read timeouts. It reads the whole
 * body into memory, decodes it as UTF-8 and parses one JSON object. The finally block always
 * disconnects the connection, also when reading or parsing fails.
 */
package com.renveto.wallet_bellachess.chss;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a game server URL and parses the answer as a JSON object. Any network or parse failure gives
 * an empty JSONObject, so the callers' own JSONException paths apply. The system property
 * chess.server (e.g. "http://127.0.0.1:8123"), when set, replaces the URL's scheme and host.
 */
public class HttpWorker {

	public static final String SERVER_PROPERTY = "chess.server";

	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(toServer(url)).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			try {
				// For an error status such as 404 or 500, getInputStream throws IOException, so
				// those answers also come back as an empty object.
				InputStream in = con.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					body.write(buf, 0, n);
				in.close();
				return new JSONObject(body.toString("UTF-8"));
			} finally {
				con.disconnect();
			}
		} catch (IOException e) {
			return new JSONObject();
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * "https://host.example/mpdata.php?x=1" becomes "http://127.0.0.1:8123/mpdata.php?x=1" when the
	 * property is "http://127.0.0.1:8123".
	 */
	private static String toServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0)
			return url;
		if (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		int hostStart = url.indexOf("://");
		int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}
}
