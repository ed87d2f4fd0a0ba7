/*
 * Turns a string into its SHA-256 digest, written as 64 lower-case hex characters, through one
 * shared instance made on first use.
 */
package com.renveto.wallet_bellachess.chss;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the cash-out key: the lower-case hex SHA-256 digest of a string (null, the key before the
 * first cash-out, hashes as "").
 */
public class Data_Submit {

	private static Data_Submit instance;

	public static Data_Submit getinstance() {
		if (instance == null)
			instance = new Data_Submit();
		return instance;
	}

	public String convert_to_hash(String s) {
		if (s == null)
			s = "";
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256 and UTF-8, so these wrappers only turn the
			// checked exceptions into unchecked ones.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
