package guibase;

import android.content.Context;

import chess.Move;
import chess.Position;

/**
 * SKELETON: network side to be written.
 */
public class MPChessContorllerTournament extends MPChessCore {

	private final GUIInterfaceMPTournament gui;
	private final Context context;

	public MPChessContorllerTournament(GUIInterfaceMPTournament gui, Context context) {
		this.gui = gui;
		this.context = context;
	}

	public void join_stage_game_async(String address, int gameId, int myNumber) { }
	public void twoMinListenerStart(int gameId) { }
	public void cleanUpTournament() { }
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
