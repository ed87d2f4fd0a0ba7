package chess;

/** SKELETON */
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
