/*
 * Tests MPChessCore through a subclass whose GUI and network hooks only record what they receive
 * and run UI work at once. That keeps every move synchronous, so each assertion can read the
 * position, status, move list and sent moves right after a call. Human moves go in through
 * humanMove and opponent moves through playOpponentMove. Coordinates are written as square names
 * and turned into 0–63 indexes by sq.
 */
package guibase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chess.Move;
import chess.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the game core rests on: promotion, castling, mate, draws, a server-reported end. */
public class MPChessCoreTest {

	/** The core with a recording GUI and network side. */
	static class Core extends MPChessCore {
		Position pos;
		String status, moveList;
		Move invalid;
		boolean promoteAsked;
		List<String> sent = new ArrayList<String>();

		Core(boolean humanWhite, String fen) {
			newGame(humanWhite, 16, false);
			// The position is set by setPosHistory before startGame is called.
			setPosHistory(Arrays.asList(fen, "", "0"));
			startGame();
		}

		protected void guiSetPosition(Position pos) { this.pos = pos; }
		protected void guiSetSelection(int sq) { }
		protected void guiSetStatusString(String str) { status = str; }
		protected void guiSetMoveListString(String str) { moveList = str; }
		protected void guiReportInvalidMove(Move m) { invalid = m; }
		protected void guiRequestPromotePiece() { promoteAsked = true; }
		protected void guiRunOnUIThread(Runnable r) { r.run(); }
		protected void onHumanMovePlayed(String moveStr) { sent.add(moveStr); }
	}

	static int sq(String s) {
		// Squares are numbered file plus 8 times rank from a1 = 0; for example "e7" gives 4 + 8·6
		// = 52.
		return (s.charAt(0) - 'a') + 8 * (s.charAt(1) - '1');
	}

	static void move(Core c, String from, String to) {
		// A move with no promotion piece makes the core ask for one when a pawn reaches the last
		// rank.
		c.humanMove(new Move(sq(from), sq(to), Position.EMPTY));
	}

	@Test
	public void promotionAsksForThePieceAndPlaysIt() {
		Core c = new Core(true, "8/4P2k/8/8/8/8/8/K7 w - - 0 1");
		move(c, "e7", "e8");
		assertTrue(c.promoteAsked);
		assertEquals(Position.WPAWN, c.pos.getPiece(sq("e7")));
		// Choice 3 promotes to a knight, and the move is sent as "e7e8n".
		c.reportPromotePiece(3);
		assertEquals(Position.WKNIGHT, c.pos.getPiece(sq("e8")));
		assertEquals(Arrays.asList("e7e8n"), c.sent);
		assertEquals("1. e8=N", c.moveList);
		Core black = new Core(false, "8/8/8/8/8/8/k3p3/7K b - - 0 1");
		// A move that already carries its promotion piece is played without asking.
		black.humanMove(new Move(sq("e2"), sq("e1"), Position.BROOK));
		assertEquals(Position.BROOK, black.pos.getPiece(sq("e1")));
		assertEquals("1... e1=R+", black.moveList);
	}

	@Test
	public void castlingMovesTheRookAndNotThroughCheck() {
		Core c = new Core(true, "r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
		move(c, "e1", "g1");
		assertEquals(Position.WROOK, c.pos.getPiece(sq("f1")));
		assertEquals(Position.EMPTY, c.pos.getPiece(sq("h1")));
		// playOpponentMove returns true only for a legal move on the opponent's turn.
		assertTrue(c.playOpponentMove("e8c8"));
		assertEquals(Position.BROOK, c.pos.getPiece(sq("d8")));
		assertEquals("1. O-O O-O-O", c.moveList);
		assertEquals("White's move", c.status);

		// The f8 rook attacks f1, so castling would cross an attacked square; the move is reported
		// invalid and nothing is sent.
		Core attacked = new Core(true, "4kr2/8/8/8/8/8/8/4K2R w K - 0 1");
		move(attacked, "e1", "g1");
		assertEquals(sq("g1"), attacked.invalid.to);
		assertTrue(attacked.sent.isEmpty());
		assertEquals(Position.WKING, attacked.pos.getPiece(sq("e1")));
	}

	@Test
	public void mateEndsTheGame() {
		Core c = new Core(true, "");
		move(c, "f2", "f3");
		// Rejected because it is black's turn; the d8h4 after e5 is rejected the same way, as
		// white is to move.
		assertFalse(c.playOpponentMove("g2g4"));
		assertTrue(c.playOpponentMove("e7e5"));
		assertFalse(c.playOpponentMove("d8h4"));
		move(c, "g2", "g4");
		assertTrue(c.playOpponentMove("d8h4"));
		assertEquals(MPChessCore.GameState.BLACK_MATE, c.getCurrentGameState());
		assertTrue(c.checkBlackWin(c.getCurrentGameState()));
		assertFalse(c.humansTurn());
		assertEquals("Game over, black mates!", c.status);
		// Only the human's moves reach onHumanMovePlayed; opponent moves are never echoed.
		assertEquals(Arrays.asList("f2f3", "g2g4"), c.sent);
		assertTrue(c.getPGN().contains("1.f3 e5 2.g4 Qh4# 0-1"));
	}

	@Test
	public void drawsAreRecognised() {
		Core stalemate = new Core(true, "k7/8/2Q5/8/8/8/8/7K w - - 0 1");
		// After Qb6 the black king on a8 has no legal move and is not in check.
		move(stalemate, "c6", "b6");
		assertEquals(MPChessCore.GameState.DRAW, stalemate.getCurrentGameState());
		assertEquals("Game over, draw by stalemate!", stalemate.status);

		Core repetition = new Core(true, "");
		// Two knight round trips bring the start position back a third time.
		for (int i = 0; i < 2; i++) {
			move(repetition, "g1", "f3");
			repetition.playOpponentMove("g8f6");
			move(repetition, "f3", "g1");
			repetition.playOpponentMove("f6g8");
		}
		assertEquals("Game over, draw by repetition!", repetition.status);

		Core material = new Core(true, "k7/8/8/8/8/8/1r6/K7 w - - 0 1");
		// Taking the rook leaves only the two kings.
		move(material, "a1", "b2");
		assertEquals("Game over, draw by insufficient material!", material.status);
		assertFalse(material.humansTurn());
	}

	@Test
	public void serverResultEndsTheGameWithItsReason() {
		Core c = new Core(false, "");
		// A result from the server ends the game, appends its reason to the status and blocks
		// later moves.
		c.setServerResult(MPChessCore.GameState.BLACK_WINS, "White left the game");
		assertTrue(c.checkBlackWin(c.getCurrentGameState()));
		assertFalse(c.playOpponentMove("e2e4"));
		assertEquals("Game over, black wins! White left the game", c.status);
	}
}
