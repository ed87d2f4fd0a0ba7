package chess;

/**
 * Stand-in for a chess engine's Move (no registry serves that engine): a move from one
 * square to another (0..63, a1 = 0, h1 = 7, a8 = 56) with the piece a pawn promotes to
 * (a Position piece code, Position.EMPTY for none). The rules are io.github.wolfraam:chessgame's,
 * reached through guibase.MPChessCore.
 */
public class Move {
	public int from;
	public int to;
	public int promoteTo;

	public Move(int from, int to, int promoteTo) {
		this.from = from;
		this.to = to;
		this.promoteTo = promoteTo;
	}
}
