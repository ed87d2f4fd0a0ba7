package org.belmetro.cuckoochess;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import chess.Move;
import chess.Position;

/** SKELETON */
public class ChessBoard extends View {

	public interface OnTrackballListener {
		void onTrackballEvent(MotionEvent event);
	}

	public ChessBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlipped(boolean flipped) { }
	public void setFont(Typeface font) { }
	public void setPosition(Position pos) { }
	public void setSelection(int sq) { }
	public int eventToSquare(MotionEvent evt) { return -1; }
	public Move mousePressed(int sq) { return null; }
	public Move handleTrackballEvent(MotionEvent event) { return null; }
	public void setOnTrackballListener(OnTrackballListener listener) { }
}
