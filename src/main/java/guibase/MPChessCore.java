package guibase;

import chess.Move;
import chess.Position;

import java.util.List;

/**
 * The chess side shared by MPChessContorller and MPChessContorllerTournament: the game, the
 * human's moves, the GUI updates and the saved history. No engine plays here; the opponent's
 * moves come from the network side of each controller.
 */
public abstract class MPChessCore {

	/** State of the game on the board, or the result the server reported. */
	public enum GameState { ALIVE, WHITE_MATE, BLACK_MATE, DRAW, WHITE_WINS, BLACK_WINS }

	// ---- GUI, implemented by each controller through its own GUI interface ----
	protected abstract void guiSetPosition(Position pos);
	protected abstract void guiSetSelection(int sq);
	protected abstract void guiSetStatusString(String str);
	protected abstract void guiSetMoveListString(String str);
	protected abstract void guiReportInvalidMove(Move m);
	protected abstract void guiRequestPromotePiece();
	protected abstract void guiRunOnUIThread(Runnable r);

	// ---- network side hooks ----
	/** Called after the human's legal move is on the board; moveStr as playOpponentMove takes it. */
	protected abstract void onHumanMovePlayed(String moveStr);

	// ---- core, used by the screens ----
	public void newGame(boolean humanWhite, int ttLogSize, boolean verbose) { }
	public void startGame() { }
	public void setPosHistory(List<String> posHistStr) { }
	public List<String> getPosHistory() { return null; }
	public void humanMove(Move m) { }
	public void reportPromotePiece(int choice) { }
	public boolean humansTurn() { return false; }
	public void setHumanWhite(boolean humanWhite) { }
	public String getPGN() { return null; }
	public String getFEN() { return null; }
	public GameState getCurrentGameState() { return GameState.ALIVE; }
	public boolean checkWhiteWin(GameState s) { return false; }
	public boolean checkBlackWin(GameState s) { return false; }
	public void setThreadStackSize(int size) { }
	public void setTimeLimit() { }
	public boolean computerThinking() { return false; }

	// ---- core, used by the network side ----
	/** Plays the opponent's move (a string from onHumanMovePlayed); false when it is not legal. */
	protected boolean playOpponentMove(String moveStr) { return false; }
	/** Ends the game with a result the server reported, shown with the reason in the status. */
	protected void setServerResult(GameState result, String reason) { }
	/** Whether white is to move on the board. */
	protected boolean whiteToMove() { return true; }
	/** Redraws position, selection, move list and status. */
	protected void updateGUI() { }
}
