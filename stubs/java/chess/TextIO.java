package chess;

/** SKELETON */
public class TextIO {
	public static String squareToString(int square) { return ""; }
}
