package chess;

/**
 * Stand-in for a chess engine's TextIO (no registry serves that engine): square names.
 * Move notation (SAN, FEN, PGN) comes from io.github.wolfraam:chessgame.
 */
public class TextIO {
	/** The name of a square 0..63, e.g. 28 gives "e4". */
	public static String squareToString(int square) {
		return "" + (char) ('a' + square % 8) + (char) ('1' + square / 8);
	}
}
