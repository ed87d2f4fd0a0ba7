/*
 * Declares the screen contract for tournament play, sharing the board, text, connectivity, key and
 * message methods of GUIInterfaceMP but without pause state or invite dialogs.
 */
package guibase;

import chess.Move;
import chess.Position;

public interface GUIInterfaceMPTournament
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
	public String getAddress();
	public void show_message_callback(String msg);
    /**
     * The only method here that neither sibling interface declares.
     */
    void restartGameFromScratch();

}
