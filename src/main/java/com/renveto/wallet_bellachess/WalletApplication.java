/*
 * Keeps one wallet per app process. onCreate loads it from the app's private files, or on the
 * first start builds a main-network wallet with one new key and saves it at once.
 * determineSelectedAddress then reads the address of that in-memory wallet's first key, so it
 * needs onCreate to have run.
 */
package com.renveto.wallet_bellachess;

import android.app.Application;

import com.google.bitcoin.core.Address;
import com.google.bitcoin.core.ECKey;
import com.google.bitcoin.core.Wallet;
import com.google.bitcoin.params.MainNetParams;

import java.io.File;
import java.io.IOException;

/**
 * The application: keeps the player's wallet in the app's files. The wallet is made with one key
 * at the first start; the address of that key is the player's id on the game server.
 */
public class WalletApplication extends Application {

	private static final String WALLET_FILENAME = "wallet-protobuf";

	private Wallet wallet;

	@Override
	public void onCreate() {
		super.onCreate();
		loadWalletFromFile();
	}

	private void loadWalletFromFile() {
		final File walletFile = new File(getFilesDir(), WALLET_FILENAME);
		try {
			// Saving right after creating means the key made here is the one loaded on every later
			// start. Without the save, each start would make a new key and so a new address.
			if (walletFile.exists()) {
				wallet = Wallet.loadFromFile(walletFile);
			} else {
				wallet = new Wallet(MainNetParams.get());
				wallet.addKey(new ECKey());
				wallet.saveToFile(walletFile);
			}
		} catch (IOException | com.google.bitcoin.store.UnreadableWalletException x) {
			// Read and parse failures both become unchecked, so a wallet that cannot be opened
			// stops onCreate.
			throw new RuntimeException("cannot open wallet " + walletFile, x);
		}
	}

	public Address determineSelectedAddress() {
		return wallet.getKeys().get(0).toAddress(MainNetParams.get());
	}
}
