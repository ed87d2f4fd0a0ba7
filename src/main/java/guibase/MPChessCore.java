/*
 * Wraps one ChessGame that applies every rule. The app's Move and Position types are converted
 * only at the edges: square numbers x + 8 * y, and piece codes for promotion. humanMove checks,
 * plays and redraws, then calls onHumanMovePlayed outside the lock. The controllers feed opponent
 * moves through playOpponentMove and results through setServerEndState, and a server result
 * overrides the board's own. All state is guarded by this object's monitor, and redraws asked for
 * by the network side are posted to the UI thread.
 */
package guibase;

import chess.Move;
import chess.Position;

import com.renveto.wallet_bellachess.chss.IsPlayingStt;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.PieceType;
import io.github.wolfraam.chessgame.board.Side;
import io.github.wolfraam.chessgame.board.Square;
import io.github.wolfraam.chessgame.notation.NotationType;
import io.github.wolfraam.chessgame.pgn.PGNExporter;
import io.github.wolfraam.chessgame.pgn.PgnTag;
import io.github.wolfraam.chessgame.result.ChessGameResult;
import io.github.wolfraam.chessgame.result.DrawType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The chess side shared by MPChessContorller and MPChessContorllerTournament: the game, the
 * human's moves, the GUI updates and the saved history. No engine plays here; the opponent's
 * moves come from the network side of each controller. The rules are io.github.wolfraam:chessgame's;
 * moves travel as UCI strings ("e2e4", "e7e8q").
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
	/**
	 * Must run r on the UI thread; postUpdateGUI relies on it to redraw after network calls.
	 */
	protected abstract void guiRunOnUIThread(Runnable r);

	// ---- network side hooks ----
	/** Called after the human's legal move is on the board; moveStr as playOpponentMove takes it. */
	protected abstract void onHumanMovePlayed(String moveStr);

	/**
	 * Never rolled back: newGame and setPosHistory each build a new game.
	 */
	private ChessGame game = new ChessGame();
	/** The start position's FEN, "" for the standard one. */
	private String startFEN = "";
	private boolean humanIsWhite = true;
	/** A human pawn move to the last rank waiting for reportPromotePiece. */
	private Move promoteMove;
	/**
	 * Null while the board decides the state. Once set, getCurrentGameState returns it instead of
	 * the board's result until newGame or setPosHistory clears it.
	 */
	private GameState serverResult;
	private String serverReason = "";

	// ---- core, used by the screens ----
	public synchronized void newGame(boolean humanWhite, int ttLogSize, boolean verbose) {
		// Resets to the standard start with no server result and no pending promotion.
		humanIsWhite = humanWhite;
		startFEN = "";
		game = new ChessGame();
		promoteMove = null;
		serverResult = null;
		serverReason = "";
	}

	/** Shows the game; a game that goes on locks the settings (IsPlayingStt) until it ends. */
	public void startGame() {
		IsPlayingStt.getinstnc().setisplaying(getCurrentGameState() == GameState.ALIVE);
		postUpdateGUI();
	}

	/** Restores start FEN ("" standard), moves (UCI, space-separated) and undo count (moves at the end not replayed). */
	public synchronized void setPosHistory(List<String> posHistStr) {
		startFEN = posHistStr.get(0);
		// A non-empty FEN starts from that position; "" gives the standard start.
		game = startFEN.length() == 0 ? new ChessGame() : new ChessGame(startFEN);
		String moves = posHistStr.get(1).trim();
		String[] list = moves.length() == 0 ? new String[0] : moves.split(" +");
		// n is the move count minus the undo count: "e2e4 e7e5 g1f3" with undo "1" replays 2
		// moves. The first move that is unreadable or illegal ends the replay.
		int n = list.length - Integer.parseInt(posHistStr.get(2));
		for (int i = 0; i < n; i++) {
			io.github.wolfraam.chessgame.move.Move m = parseMove(list[i]);
			if (m == null)
				break;
			game.playMove(m);
		}
		// A pending promotion belongs to the old position, so it is dropped.
		promoteMove = null;
	}

	/** Start FEN, moves (UCI, space-separated) and undo count, as setPosHistory takes them. */
	public synchronized List<String> getPosHistory() {
		StringBuilder moves = new StringBuilder();
		for (String s : game.getNotationList(NotationType.UCI)) {
			if (moves.length() > 0)
				moves.append(' ');
			moves.append(s);
		}
		List<String> ret = new ArrayList<String>();
		ret.add(startFEN);
		ret.add(moves.toString());
		// The undo count is always "0": every move played is on the board.
		ret.add("0");
		return ret;
	}

	/**
	 * Plays the human's move if it is legal and the human's turn; an illegal move is reported, a
	 * pawn move to the last rank without a piece asks for one first (see reportPromotePiece).
	 */
	public void humanMove(Move m) {
		String moveStr;
		synchronized (this) {
			// Ignored when it is not the human's turn or the game has ended.
			if (!humansTurn())
				return;
			Square from = square(m.from), to = square(m.to);
			boolean legal = false, promotion = false;
			// Looks for a legal move from the start square to the target. A pawn reaching the last
			// rank matches four moves, one for each piece, all with a promotion.
			for (io.github.wolfraam.chessgame.move.Move lm : game.getLegalMoves(from)) {
				if (lm.to == to) {
					legal = true;
					promotion = lm.promotion != null;
				}
			}
			if (!legal) {
				guiSetSelection(-1);
				guiReportInvalidMove(m);
				return;
			}
			// Position.EMPTY means no piece has been chosen yet, so the move is kept and the GUI
			// asks for one.
			if (promotion && m.promoteTo == Position.EMPTY) {
				promoteMove = m;
				guiRequestPromotePiece();
				return;
			}
			// The scan above showed that a legal move with these squares exists; the chosen piece
			// type is added only for a promotion.
			game.playMove(new io.github.wolfraam.chessgame.move.Move(from, to, promotion ? pieceType(m.promoteTo) : null));
			updateGUI();
			List<String> uci = game.getNotationList(NotationType.UCI);
			// The UCI text of the move just played is what the network side sends, e.g. "e7e8q"
			// for a queen promotion.
			moveStr = uci.get(uci.size() - 1);
		}
		// Outside the synchronized block, so the controller's send and timers run without holding
		// this object's lock.
		onHumanMovePlayed(moveStr);
	}

	/** Completes the move waiting for a promotion piece: 0 queen, 1 rook, 2 bishop, 3 knight. */
	public void reportPromotePiece(int choice) {
		Move m;
		synchronized (this) {
			if (promoteMove == null)
				return;
			m = promoteMove;
			promoteMove = null;
			// The side's queen code plus choice. pieceType reads it back as its distance from the
			// king code: 2 rook, 3 bishop, 4 knight, anything else queen.
			m.promoteTo = (whiteToMove() ? Position.WQUEEN : Position.BQUEEN) + choice;
		}
		// Goes through humanMove again, which checks turn and legality once more.
		humanMove(m);
	}

	/** The human's side is to move and the game goes on. */
	public synchronized boolean humansTurn() {
		return whiteToMove() == humanIsWhite && getCurrentGameState() == GameState.ALIVE;
	}

	public synchronized void setHumanWhite(boolean humanWhite) {
		humanIsWhite = humanWhite;
	}

	public synchronized String getPGN() {
		GameState s = getCurrentGameState();
		// A server win is tagged like a mate; "*" while the game goes on.
		game.setPgnTag(PgnTag.RESULT, checkWhiteWin(s) ? "1-0" : checkBlackWin(s) ? "0-1" : s == GameState.DRAW ? "1/2-1/2" : "*");
		if (startFEN.length() > 0) {
			// A non-standard start needs the SetUp and FEN tags so the PGN replays from the right
			// position.
			game.setPgnTag(PgnTag.SET_UP, "1");
			game.setPgnTag(PgnTag.FEN, startFEN);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PGNExporter(out).write(game);
		return out.toString();
	}

	public synchronized String getFEN() {
		return game.getFen();
	}

	/** The server's result once reported, else mate or draw on the board, else ALIVE. */
	public synchronized GameState getCurrentGameState() {
		if (serverResult != null)
			return serverResult;
		ChessGameResult r = game.getGameResult();
		if (r == null)
			return GameState.ALIVE;
		// A board result with a winner is shown as a mate; every other result type counts as a
		// draw.
		switch (r.chessGameResultType) {
		case WHITE_WINS: return GameState.WHITE_MATE;
		case BLACK_WINS: return GameState.BLACK_MATE;
		default: return GameState.DRAW;
		}
	}

	public boolean checkWhiteWin(GameState s) {
		return s == GameState.WHITE_MATE || s == GameState.WHITE_WINS;
	}

	public boolean checkBlackWin(GameState s) {
		return s == GameState.BLACK_MATE || s == GameState.BLACK_WINS;
	}

	/** No engine: nothing to size. */
	public void setThreadStackSize(int size) {
	}

	/** No engine: no thinking time to set. */
	public void setTimeLimit() {
	}

	/** No engine plays, so never. */
	public boolean computerThinking() {
		return false;
	}

	// ---- core, used by the network side ----
	/** Plays the opponent's move (a string from onHumanMovePlayed); false when it is not legal or not the opponent's turn. */
	protected boolean playOpponentMove(String moveStr) {
		synchronized (this) {
			// Refused while the human is to move, so a poll that repeats the same move cannot play
			// it twice.
			if (whiteToMove() == humanIsWhite || getCurrentGameState() != GameState.ALIVE)
				return false;
			io.github.wolfraam.chessgame.move.Move m = parseMove(moveStr);
			if (m == null)
				return false;
			game.playMove(m);
		}
		// Redrawn through the UI thread because the controllers call this from their polls and
		// timers.
		postUpdateGUI();
		return true;
	}

	/** Ends the game with a result the server reported, shown with the reason in the status. */
	protected void setServerResult(GameState result, String reason) {
		synchronized (this) {
			serverResult = result;
			serverReason = reason == null ? "" : reason;
			// A pending promotion can no longer be completed once the game is over.
			promoteMove = null;
		}
		postUpdateGUI();
	}

	/** Whether a game state from the server is an end state. */
	protected static boolean isServerEndState(String state) {
		// True for "whitemates", "blackmates" or anything starting "user"; "playing", "waiting"
		// and "" give false.
		return state.equals("whitemates") || state.equals("blackmates") || state.startsWith("user");
	}

	/** Whether white won by a server end state (user1 is white). */
	protected static boolean serverWhiteWins(String state) {
		// The user prefix names the side that lost: "user2..." is black losing, so white wins, and
		// any other state, "user1..." included, is a black win.
		return state.equals("whitemates") || state.startsWith("user2");
	}

	/** Ends the game with a server end state, the loser and how shown in the status. */
	protected void setServerEndState(String state) {
		boolean whiteWins = serverWhiteWins(state);
		String loser = whiteWins ? "Black" : "White";
		// The suffix picks the reason: "mates" a mate, "exit" a left game, "limit" a timeout, and
		// anything else the no-answer case.
		if (state.endsWith("mates"))
			setServerResult(whiteWins ? GameState.WHITE_MATE : GameState.BLACK_MATE, "");
		else if (state.endsWith("exit"))
			setServerResult(whiteWins ? GameState.WHITE_WINS : GameState.BLACK_WINS, loser + " left the game");
		else if (state.endsWith("limit"))
			setServerResult(whiteWins ? GameState.WHITE_WINS : GameState.BLACK_WINS, loser + " ran out of time");
		else
			setServerResult(whiteWins ? GameState.WHITE_WINS : GameState.BLACK_WINS, loser + " stopped answering");
	}

	/** Whether white is to move on the board. */
	protected synchronized boolean whiteToMove() {
		return game.getSideToMove() == Side.WHITE;
	}

	/** Redraws position, selection (the last move's target), move list and status; an ended game unlocks the settings. */
	protected synchronized void updateGUI() {
		if (getCurrentGameState() != GameState.ALIVE)
			IsPlayingStt.getinstnc().setisplaying(false);
		guiSetPosition(new Position(game));
		io.github.wolfraam.chessgame.move.Move last = game.getLastMove();
		// The square number is x + 8 * y, the inverse of square(); -1 clears the selection before
		// the first move.
		guiSetSelection(last == null ? -1 : last.to.x + 8 * last.to.y);
		guiSetStatusString(statusString());
		guiSetMoveListString(moveListString());
	}

	private void postUpdateGUI() {
		guiRunOnUIThread(new Runnable() {
			public void run() {
				updateGUI();
			}
		});
	}

	private String statusString() {
		GameState s = getCurrentGameState();
		String str;
		switch (s) {
		case ALIVE: return whiteToMove() ? "White's move" : "Black's move";
		case WHITE_MATE: str = "Game over, white mates!"; break;
		case BLACK_MATE: str = "Game over, black mates!"; break;
		case WHITE_WINS: str = "Game over, white wins!"; break;
		case BLACK_WINS: str = "Game over, black wins!"; break;
		default: str = "Game over, draw" + drawReason() + "!"; break;
		}
		// A server reason is appended, e.g. "Game over, white wins! Black ran out of time".
		return serverReason.length() > 0 ? str + " " + serverReason : str;
	}

	private String drawReason() {
		// Only a board draw has a reason from the library; under a server result none is looked
		// up, and any other draw type is reported as insufficient material.
		ChessGameResult r = serverResult == null ? game.getGameResult() : null;
		if (r == null || r.drawType == null)
			return "";
		if (r.drawType == DrawType.STALE_MATE)
			return " by stalemate";
		if (r.drawType == DrawType.THREEFOLD_REPETITION)
			return " by repetition";
		if (r.drawType == DrawType.FIFTY_MOVE_RULE)
			return " by 50 move rule";
		return " by insufficient material";
	}

	/** The moves in SAN, numbered: "1. e4 e5 2. Nf3". */
	private String moveListString() {
		ChessGame start = startFEN.length() == 0 ? new ChessGame() : new ChessGame(startFEN);
		// Numbering starts from the start position's full-move count and side: black to move at
		// move 12 gives "12... Nf6 13. e4".
		int moveNo = start.getFullMoveCount();
		boolean white = start.getSideToMove() == Side.WHITE;
		StringBuilder sb = new StringBuilder();
		for (String san : game.getNotationList(NotationType.SAN)) {
			if (sb.length() > 0)
				sb.append(' ');
			if (white)
				sb.append(moveNo).append(". ");
			else if (sb.length() == 0)
				sb.append(moveNo).append("... ");
			sb.append(san);
			if (!white)
				moveNo++;
			white = !white;
		}
		return sb.toString();
	}

	private static Square square(int sq) {
		// Square numbers run 0..63 with x = sq % 8 and y = sq / 8, e.g. 12 gives x 4, y 1.
		return Square.fromCoordinates(sq % 8, sq / 8);
	}

	private static PieceType pieceType(int piece) {
		switch (Position.isWhite(piece) ? piece - Position.WKING : piece - Position.BKING) {
		case 2: return PieceType.ROOK;
		case 3: return PieceType.BISHOP;
		case 4: return PieceType.KNIGHT;
		default: return PieceType.QUEEN;
		}
	}

	/** The legal move a UCI string names in the game's position, null when none. */
	private io.github.wolfraam.chessgame.move.Move parseMove(String moveStr) {
		try {
			// Any exception from an unreadable string gives null, as does a move the position does
			// not allow; callers treat null as no move.
			io.github.wolfraam.chessgame.move.Move m = game.getMove(NotationType.UCI, moveStr.trim());
			return game.isLegalMove(m) ? m : null;
		} catch (Exception e) {
			return null;
		}
	}
}
