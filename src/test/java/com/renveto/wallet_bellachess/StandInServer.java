/*
 * JUnit rule that starts GameServer before each test and publishes its URL in the system property
 * HttpWorker reads; afterwards it clears that property and stops the server.
 */
package com.renveto.wallet_bellachess;

import com.renveto.wallet_bellachess.chss.HttpWorker;

import org.junit.rules.ExternalResource;

import stubs.server.GameServer;

/** Runs the game server stand-in for each test and points the app's server clients at it. */
public class StandInServer extends ExternalResource {

	private GameServer server;

	@Override
	protected void before() {
		server = GameServer.start(0);
		System.setProperty(HttpWorker.SERVER_PROPERTY, server.url());
	}

	@Override
	protected void after() {
		// Clearing the property before stopping leaves no moment in which it names a stopped
		// server.
		System.clearProperty(HttpWorker.SERVER_PROPERTY);
		server.stop();
	}

	public String url() {
		return server.url();
	}

	public int addTournament(long startInSecondsFromNow) {
		return server.addTournament(startInSecondsFromNow);
	}
}
