/*
 * Declares what a chess screen must supply: position, status, move-list and thinking text,
 * invalid-move reports, promotion requests, device id, connectivity checks, server replies, a
 * stored key, and win and playing flags.
 */
package guibase;

import chess.Move;
import chess.Position;

public interface GUIInterface
{
	void setPosition(final Position pos);
	void setStatusString(final String str);
    void setMoveListString(final String str);
    int timeLimit();
	void runOnUIThread(final Runnable runnable);

	public void reportInvalidMove(Move m);
	boolean randomMode();
	void requestPromotePiece();
	public String getdeviceid();
	public boolean checkinternet();
	public  void showcheckintenet();
	public void showserverresponse(String err);
	public void setwinamount(boolean type);
	public boolean getwinamount();
	void setThinkingString(String str);
	boolean showThinking();
	void setSelection(int sq);
	/**
	 * Declared together with getplayintstate, so callers can write and then read the same flag.
	 */
	public void setplayingstate(boolean state);
	public boolean getplayintstate();

	public void savekey(String key);

	public void savekeyn(String ser);

	public String getkey();
	public void startShowAdsVideo();
	public  boolean getplayerwhite();
}
