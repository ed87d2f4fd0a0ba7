/*
 * Exercises ChessSingle through its board view the way a player does: taps, trackball, promotion
 * dialog, long-press copy menu and recreation. openGame saves game data through MPapi and passes a
 * start FEN and move list in the saved-state bundle before setup, so the activity opens a game
 * already in progress. Taps are converted from square names into touch coordinates on the board
 * view, flipped when the player is black. The server address is set as a system property for each
 * test and cleared afterwards.
 */
package org.belmetro.cuckoochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.MotionEvent;

import com.renveto.wallet_bellachess.chss.HttpWorker;
import com.renveto.wallet_bellachess.chss.MP.MPapi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The board of ChessSingle as a player uses it: taps, promotion, clipboard, recreation. */
@RunWith(RobolectricTestRunner.class)
public class ChessSingleTest {

	private ActivityController<ChessSingle> controller;
	private ChessSingle activity;

	@Before
	public void setUp() {
		System.setProperty(HttpWorker.SERVER_PROPERTY, "http://127.0.0.1:9");
	}

	@After
	public void tearDown() {
		// Clearing the property keeps the address from leaking into later tests.
		System.clearProperty(HttpWorker.SERVER_PROPERTY);
	}

	private void open(boolean white, String fen, String moves) {
		controller = openGame(white, fen, moves);
		activity = controller.get();
	}

	/** Opens a game in progress with an opponent; saved gives a restored position (start FEN, moves). */
	static ActivityController<ChessSingle> openGame(boolean white, String fen, String moves) {
		Context app = RuntimeEnvironment.getApplication();
		// Game 7 is saved with my side and "OPP" as opponent, and the state set to "playing", so
		// the activity opens as a running game.
		MPapi.getinstance().save_game_init_data(7, 30, 1, white, app, "OPP");
		MPapi.getinstance().set_gamestate("playing", app);
		Bundle saved = new Bundle();
		saved.putString("startFEN_MP", fen);
		saved.putString("moves_MP", moves);
		ActivityController<ChessSingle> game = Robolectric.buildActivity(ChessSingle.class).setup(saved);
		// Idling after setup delivers the board and move-list updates posted during creation.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/** Taps (ACTION_UP) the centre of a square, e.g. "e2". */
	private void tap(String square) {
		tap(activity, square);
	}

	/** Taps (ACTION_UP) the centre of a square of the activity's board, e.g. "e2". */
	static void tap(ChessSingle activity, String square) {
		ChessBoard cb = activity.cb;
		// The square size comes from the shorter side, and the board is centred; for w = h = 800,
		// s = 100.
		int w = cb.getWidth(), h = cb.getHeight(), s = Math.min(w, h) / 8;
		int file = square.charAt(0) - 'a', rank = square.charAt(1) - '1';
		if (!activity.playerWhite) {
			// For black the board is drawn flipped, so both file and rank are mirrored.
			file = 7 - file;
			rank = 7 - rank;
		}
		// Continuing the example, "e2" has file 4 and rank 1, which gives x = 0 + 400 + 50 = 450
		// and y = 0 + 600 + 50 = 650.
		float x = (w - 8 * s) / 2 + s * file + s / 2, y = (h - 8 * s) / 2 + s * (7 - rank) + s / 2;
		long t = SystemClock.uptimeMillis();
		// Only ACTION_UP is sent, and that alone is enough to select or play on the board.
		cb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private String text(android.widget.TextView v) {
		return v.getText().toString();
	}

	@Test
	public void theBoardShowsThePiecesAndTapsPlayAMove() {
		open(true, "", "");
		Canvas canvas = new Canvas(Bitmap.createBitmap(activity.cb.getWidth(), activity.cb.getHeight(), Bitmap.Config.ARGB_8888));
		activity.cb.draw(canvas);
		StringBuilder drawn = new StringBuilder();
		// The drawn text is joined in drawing order, so its first glyphs are the a-file squares.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			drawn.append(shadowOf(canvas).getDrawnTextEvent(i).text);
		// the a-file from a1 up: white rook and pawn (filled glyph and outline), black pawn and rook
		assertEquals("\u265C\u2656\u265F\u2659\u265F\u265C", drawn.substring(0, 6));
		// Counting only the filled pawn glyph gives 16, because both sides' pawns are drawn with
		// it.
		assertEquals(16, drawn.toString().replaceAll("[^\u265F]", "").length()); // filled pawns of both sides
		assertEquals("White's move", text(activity.status));
		tap("g1");
		tap("f3");
		assertEquals("1. Nf3", text(activity.moveList));
		assertEquals("Black's move", text(activity.status));
	}

	@Test
	public void theTrackballMovesTheCursorAndClicksPlayAMove() {
		open(true, "", "");
		long t = SystemClock.uptimeMillis();
		// Each row is {action, x, y}; the first move and click select e2 and the second pick e4,
		// which the move list then shows as 1. e4.
		float[][] events = { { MotionEvent.ACTION_MOVE, 4, -1 }, { MotionEvent.ACTION_DOWN, 0, 0 }, { MotionEvent.ACTION_MOVE, 0, -2 }, { MotionEvent.ACTION_DOWN, 0, 0 } };
		for (float[] e : events)
			activity.cb.dispatchTrackballEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], e[2], 0));
		assertEquals("1. e4", text(activity.moveList));
	}

	@Test
	public void anIllegalMoveIsReported() {
		open(true, "", "");
		tap("e2");
		tap("e5");
		// The illegal move only produces a toast and leaves the move list empty.
		assertEquals("Invalid move e2-e5", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity.moveList));
	}

	@Test
	public void aPawnOnTheLastRankAsksForThePiece() {
		open(true, "8/4P2k/8/8/8/8/8/K7 w - - 0 1", "");
		tap("e7");
		tap("e8");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// As in the core test, item 3 of the promotion dialog is the knight.
		shadowOf(dialog).clickOnItem(3);
		assertEquals("1. e8=N", text(activity.moveList));
	}

	@Test
	public void aLongPressCopiesTheGameAndThePosition() {
		open(true, "", "e2e4 e7e5");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		activity.cb.performLongClick();
		// In the long-press menu, item 0 copies the game as PGN and item 1 copies the current FEN.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(clipboard.getText().toString().contains("1.e4 e5 *"));
		activity.cb.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 2\n", clipboard.getText().toString());
	}

	@Test
	public void blackFindsTheSamePositionAfterRecreation() {
		// Opened as black after 1. e4, so it is my move.
		open(false, "", "e2e4");
		tap("e7");
		tap("e5");
		assertEquals("1. e4 e5", text(activity.moveList));
		// The restored activity must rebuild the same move list and position from its saved state,
		// with white to move after e5.
		controller.recreate();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1. e4 e5", text(activity.moveList));
		assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 2", activity.mpcntrler.getFEN());
	}
}
