package com.renveto.wallet_bellachess.chss;

/** SKELETON */
public class Data_Submit {
	public static Data_Submit getinstance() { return new Data_Submit(); }
	public String convert_to_hash(String s) { return s; }
}
