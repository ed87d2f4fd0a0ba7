/*
 * Renders a chess Position as an 8x8 grid of squares indexed x + 8*y (file x, rank y), with square
 * 0 at the bottom left unless flipped, and maps presses back onto those indices. onSizeChanged
 * fixes the square size and centring offsets that onDraw, getXCrd/getYCrd and eventToSquare all
 * share, so drawing and hit-testing use the same grid. Touched squares and trackball clicks both
 * go through mousePressed, which keeps selectedSquare and returns a Move once a piece and a target
 * are chosen. Every setter calls invalidate so the next frame shows the change.
 */
package org.belmetro.cuckoochess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import chess.Move;
import chess.Position;

/**
 * The game screens' board view: draws the 8x8 board and the pieces (chess glyphs of the font given
 * to setFont), seen from black's side when flipped, with the selected square and the trackball
 * cursor outlined; turns touches and trackball clicks into moves of the side to move.
 */
public class ChessBoard extends View {

	public interface OnTrackballListener {
		void onTrackballEvent(MotionEvent event);
	}

	/**
	 * Null until setPosition is called; until then squares are drawn empty and no press selects
	 * anything.
	 */
	private Position pos;
	/**
	 * -1 means no selection; otherwise a square index 0..63.
	 */
	private int selectedSquare = -1;
	private boolean flipped;
	/**
	 * Pixel offset of the board's top-left corner and the square size, set in onSizeChanged; all
	 * are zero before the first layout, which eventToSquare checks through sqSize.
	 */
	private int x0, y0, sqSize;
	/**
	 * Cursor in board coordinates (file, rank), kept as floats clamped to 0..7 so small trackball
	 * moves accumulate before rounding changes the square.
	 */
	private float cursorX, cursorY;
	private boolean cursorVisible;
	private OnTrackballListener trackballListener;

	private final Paint darkPaint, brightPaint, selectionPaint, cursorPaint, whitePiecePaint, blackPiecePaint;

	public ChessBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		darkPaint = new Paint();
		darkPaint.setARGB(255, 128, 128, 192);
		brightPaint = new Paint();
		brightPaint.setARGB(255, 190, 190, 90);
		selectionPaint = new Paint();
		selectionPaint.setARGB(255, 255, 0, 0);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setAntiAlias(true);
		cursorPaint = new Paint(selectionPaint);
		cursorPaint.setARGB(255, 0, 255, 0);
		whitePiecePaint = new Paint();
		whitePiecePaint.setARGB(255, 255, 255, 255);
		whitePiecePaint.setAntiAlias(true);
		blackPiecePaint = new Paint();
		blackPiecePaint.setARGB(255, 0, 0, 0);
		blackPiecePaint.setAntiAlias(true);
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
		invalidate();
	}

	public void setFont(Typeface font) {
		whitePiecePaint.setTypeface(font);
		blackPiecePaint.setTypeface(font);
		invalidate();
	}

	public void setPosition(Position pos) {
		this.pos = pos;
		invalidate();
	}

	public void setSelection(int sq) {
		selectedSquare = sq;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces a square view by using the smaller measured side for both dimensions.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: 500x600 gives sqSize 62 and a 496-pixel board, with x0 2 and y0 52, which
		// centres the leftover pixels.
		sqSize = Math.min(w, h) / 8;
		x0 = (w - 8 * sqSize) / 2;
		y0 = (h - 8 * sqSize) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				int xCrd = getXCrd(x);
				int yCrd = getYCrd(y);
				// Square 0 has an even x + y, so it and every square of the same parity get the
				// dark paint.
				canvas.drawRect(xCrd, yCrd, xCrd + sqSize, yCrd + sqSize, (x + y) % 2 == 0 ? darkPaint : brightPaint);
				if (pos != null)
					drawPiece(canvas, xCrd + sqSize / 2, yCrd + sqSize / 2, pos.getPiece(x + 8 * y));
			}
		}
		// Outlines are drawn after all squares so that neighbouring squares cannot paint over
		// them.
		if (selectedSquare >= 0)
			drawOutline(canvas, selectedSquare % 8, selectedSquare / 8, selectionPaint);
		if (cursorVisible)
			drawOutline(canvas, Math.round(cursorX), Math.round(cursorY), cursorPaint);
	}

	private void drawOutline(Canvas canvas, int x, int y, Paint paint) {
		// The stroke scales with the square, e.g. 62 / 16 = 3.875 pixels; it is set on every call
		// because the view can change size.
		paint.setStrokeWidth(sqSize / 16f);
		int xCrd = getXCrd(x);
		int yCrd = getYCrd(y);
		canvas.drawRect(xCrd, yCrd, xCrd + sqSize, yCrd + sqSize, paint);
	}

	/** Draws a piece centred on (xCrd, yCrd): the filled glyph (U+265A..) in the piece's colour, for white outlined by U+2654... */
	private void drawPiece(Canvas canvas, int xCrd, int yCrd, int p) {
		if (p == Position.EMPTY)
			return;
		boolean white = Position.isWhite(p);
		// kind is the offset from the king of the piece's own colour, so both colours index the
		// same run of glyphs.
		int kind = white ? p - Position.WKING : p - Position.BKING;
		String filled = String.valueOf((char) (0x265A + kind));
		drawGlyph(canvas, xCrd, yCrd, filled, white ? whitePiecePaint : blackPiecePaint);
		// White pieces get the outline glyph in black over the white fill, which gives the fill a
		// black contour.
		if (white)
			drawGlyph(canvas, xCrd, yCrd, String.valueOf((char) (0x2654 + kind)), blackPiecePaint);
	}

	private void drawGlyph(Canvas canvas, int xCrd, int yCrd, String s, Paint paint) {
		// The text size follows the square size on every call because the paints are shared and
		// the square size can change.
		paint.setTextSize(sqSize);
		Rect bounds = new Rect();
		paint.getTextBounds(s, 0, s.length(), bounds);
		// drawText places the baseline at the given point; subtracting the centre of the glyph
		// bounds puts the centre of the drawn ink on (xCrd, yCrd) whatever the font's metrics.
		canvas.drawText(s, xCrd - bounds.centerX(), yCrd - bounds.centerY(), paint);
	}

	private int getXCrd(int x) {
		// A flipped board mirrors the files, so x 0 is drawn in the right-hand column.
		return x0 + sqSize * (flipped ? 7 - x : x);
	}

	private int getYCrd(int y) {
		// Screen y grows downwards, so rank 7 is the top row unless the board is flipped.
		return y0 + sqSize * (flipped ? y : 7 - y);
	}

	/** The square under a touch, -1 outside the board. */
	public int eventToSquare(MotionEvent evt) {
		int xCrd = (int) evt.getX();
		int yCrd = (int) evt.getY();
		// Points left of or above the board are refused here because integer division truncates
		// towards zero and would map small negative offsets to file or rank 0.
		if (sqSize <= 0 || xCrd < x0 || yCrd < y0)
			return -1;
		int x = (xCrd - x0) / sqSize;
		// Example: with y0 52 and sqSize 62, a touch at y 60 gives 8 / 62 = 0, which is rank 7.
		int y = 7 - (yCrd - y0) / sqSize;
		if (x < 0 || x > 7 || y < 0 || y > 7)
			return -1;
		// Undoes the mirroring done in getXCrd/getYCrd so the index matches the square drawn under
		// the finger.
		if (flipped) {
			x = 7 - x;
			y = 7 - y;
		}
		return x + 8 * y;
	}

	private boolean ownPiece(int sq) {
		if (pos == null || sq < 0)
			return false;
		int p = pos.getPiece(sq);
		return p != Position.EMPTY && Position.isWhite(p) == pos.whiteMove;
	}

	/**
	 * A press on a square: a piece of the side to move is selected; with a piece selected, a press
	 * on another square (not an own piece) gives the move (legality is the controller's), a press on
	 * another own piece selects that one. Returns the move or null.
	 */
	public Move mousePressed(int sq) {
		// Drops a selection left from an earlier position when that square no longer holds a piece
		// of the side to move.
		if (!ownPiece(selectedSquare))
			selectedSquare = -1;
		Move m = null;
		if (ownPiece(sq)) {
			// Pressing the already selected piece again clears the selection.
			setSelection(sq == selectedSquare ? -1 : sq);
		} else if (selectedSquare >= 0 && sq >= 0) {
			// The promotion piece is left EMPTY. An off-board press (sq -1) made while a piece is
			// selected does nothing and keeps the selection.
			m = new Move(selectedSquare, sq, Position.EMPTY);
			setSelection(-1);
		}
		return m;
	}

	/** Trackball motion moves the cursor; a click (ACTION_DOWN) presses the square under it. */
	public Move handleTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The first click only shows the cursor, so a click while the cursor is hidden never
			// presses a square.
			if (!cursorVisible) {
				cursorVisible = true;
				invalidate();
				return null;
			}
			return mousePressed(Math.round(cursorX) + 8 * Math.round(cursorY));
		}
		cursorVisible = true;
		// On a flipped board, moving right on screen goes toward lower files, so the motion is
		// negated. Example: cursorX 3.4 plus 0.3 gives 3.7, which rounds to file 4.
		int c = flipped ? -1 : 1;
		cursorX = Math.max(0, Math.min(7, cursorX + c * event.getX()));
		// Screen y grows downwards while ranks grow upwards, hence the subtraction.
		cursorY = Math.max(0, Math.min(7, cursorY - c * event.getY()));
		invalidate();
		return null;
	}

	public void setOnTrackballListener(OnTrackballListener listener) {
		trackballListener = listener;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// The view never calls handleTrackballEvent itself. The event counts as consumed only when
		// a listener is set; otherwise false passes it on to default handling.
		if (trackballListener != null) {
			trackballListener.onTrackballEvent(event);
			return true;
		}
		return false;
	}
}
