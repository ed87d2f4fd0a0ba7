/*
 * Declares the screen contract for networked play; it repeats most of GUIInterface but adds a
 * pause-state query, an address, invite dialogs and message callbacks, and drops the win-amount,
 * playing-state, savekeyn and video methods.
 */
package guibase;

import chess.Move;
import chess.Position;

public interface GUIInterfaceMP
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
	void setThinkingString(String str);
	boolean showThinking();
	void setSelection(int sq);
	public void savekey(String key);
	public String getkey();
	public  boolean getplayerwhite();
	public boolean getOnPauseState();
	public String getAddress();
	/**
	 * Takes the numeric game id together with the opponent as a String; its cancel counterpart
	 * follows.
	 */
	public void on_invite_dialog(int gameid,String opponent);
	public void show_message_callback(String msg);
	/**
	 * Closes the invite dialog and shows the message, if the dialog is on screen.
	 */
	public void on_invite_dialog_cancel(String msg);
}
