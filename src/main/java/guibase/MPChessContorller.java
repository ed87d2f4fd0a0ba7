package guibase;

import android.content.Context;

import chess.Move;
import chess.Position;

/**
 * SKELETON: network side to be written.
 */
public class MPChessContorller extends MPChessCore {

	private final GUIInterfaceMP gui;
	private final Context context;

	public MPChessContorller(GUIInterfaceMP gui, Context context) {
		this.gui = gui;
		this.context = context;
	}

	public String com2 = "";

	public boolean isOpponentReady() { return false; }
	public void ii_listener_start(int gameId) { }
	public void ii_listener_cancel() { }
	public void response_timeout_listener_cancel() { }
	public void conf_invite_async(String opponent, int gameId) { }
	public void ref_invite_async(String opponent, int gameId) { }
	public void move_listener_start() { }
	public void limit_timer_start() { }
	public boolean getIsOpponentReady() { return false; }
	public void stopListeners() { }

	@Override
	protected void onHumanMovePlayed(String moveStr) { }

	@Override
	protected void guiSetPosition(Position pos) { gui.setPosition(pos); }
	@Override
	protected void guiSetSelection(int sq) { gui.setSelection(sq); }
	@Override
	protected void guiSetStatusString(String str) { gui.setStatusString(str); }
	@Override
	protected void guiSetMoveListString(String str) { gui.setMoveListString(str); }
	@Override
	protected void guiReportInvalidMove(Move m) { gui.reportInvalidMove(m); }
	@Override
	protected void guiRequestPromotePiece() { gui.requestPromotePiece(); }
	@Override
	protected void guiRunOnUIThread(Runnable r) { gui.runOnUIThread(r); }
}
