package chess;

/** SKELETON */
public class Position {
}
