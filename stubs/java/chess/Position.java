package chess;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.Piece;
import io.github.wolfraam.chessgame.board.Side;
import io.github.wolfraam.chessgame.board.Square;

/**
 * Stand-in for a chess engine's Position (no registry serves that engine): a snapshot of
 * the pieces per square (0..63, a1 = 0) and the side to move, read from an
 * io.github.wolfraam:chessgame ChessGame, which holds the rules.
 */
public class Position {
	public static final int EMPTY = 0;
	public static final int WKING = 1, WQUEEN = 2, WROOK = 3, WBISHOP = 4, WKNIGHT = 5, WPAWN = 6;
	public static final int BKING = 7, BQUEEN = 8, BROOK = 9, BBISHOP = 10, BKNIGHT = 11, BPAWN = 12;

	private final int[] squares = new int[64];
	public final boolean whiteMove;

	public Position(ChessGame game) {
		for (Square s : game.getOccupiedSquares()) {
			Piece p = game.getPiece(s);
			int code;
			switch (p.pieceType) {
			case KING: code = WKING; break;
			case QUEEN: code = WQUEEN; break;
			case ROOK: code = WROOK; break;
			case BISHOP: code = WBISHOP; break;
			case KNIGHT: code = WKNIGHT; break;
			default: code = WPAWN; break;
			}
			squares[s.x + 8 * s.y] = p.side == Side.WHITE ? code : code + BKING - WKING;
		}
		whiteMove = game.getSideToMove() == Side.WHITE;
	}

	/** The piece code on square sq, EMPTY when none. */
	public int getPiece(int sq) {
		return squares[sq];
	}

	public static boolean isWhite(int piece) {
		return piece >= WKING && piece <= WPAWN;
	}
}
