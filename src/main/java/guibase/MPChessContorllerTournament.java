/*
 * join_stage_game_async takes the seat, and twoMinListenerStart polls every 5 s for the opponent.
 * When the opponent arrives, moveListenerStart polls the game every 3 s and limitTimerStart times
 * the opponent. pollMoves and boardEnded detect the end, and finishGame writes the stage result
 * into TournamentApi's stored data. cleanUpTournament then uses gameOver and tournamentOver to
 * decide what to clear. lastMove keeps a server move from being played twice across polls and
 * replays.
 */
package guibase;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import chess.Move;
import chess.Position;

import com.renveto.wallet_bellachess.chss.MP.TournamentApi;
import com.renveto.wallet_bellachess.chss.MP.TournamentPassService;
import com.renveto.wallet_bellachess.chss.MP.TournamentUtils;
import com.renveto.wallet_bellachess.chss.ScoresManager;

/**
 * Controller of a tournament stage game (TournamentChessSingle): the chess core of MPChessCore
 * plus the network side. It joins the stage game, waits up to two minutes for the opponent (who
 * loses if absent), sends and polls the moves, times the opponent's thinking and settles the
 * stage: a win gives the stage's bet as tournament points and, before the final, stores the next
 * stage and starts TournamentPassService; a loss puts the player out; a draw is replayed in the
 * same game. Polls and timers run on the main looper, the server calls as TournamentApi makes them.
 */
public class MPChessContorllerTournament extends MPChessCore {

	/**
	 * Measured with uptimeMillis, a clock that changes to the wall-clock time do not move.
	 */
	private static final long OPPONENT_WAIT = 2 * 60 * 1000;
	private static final int opponentPeriod = 5000;
	private static final int movePeriod = 3000;

	private final GUIInterfaceMPTournament gui;
	private final Context context;
	private final TournamentApi api = TournamentApi.getinstance();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by twoMinListenerStart and used by every later server call; it is 0 before that.
	 */
	private int gameId;
	private boolean opponentReady;
	/** The game ended (not in a draw); lost or the final won: the tournament is over for this player. */
	private boolean gameOver, tournamentOver;
	/** The last move seen on the server, so a replay after a draw does not take it again. */
	private String lastMove = "";
	private Runnable limitTimer;

	public MPChessContorllerTournament(GUIInterfaceMPTournament gui, Context context) {
		this.gui = gui;
		this.context = context;
	}

	/** Takes this player's seat (odd position white, even black) in the stage game. */
	public void join_stage_game_async(final String address, final int gameId, final int myNumber) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... arg0) {
				return api.joinGame2(address, gameId, myNumber);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A result of 0 is the only failure noticed; no other step waits for this call.
				if (result == 0)
					gui.showserverresponse("Could not join the tournament game, check your internet connection");
			}
		}.execute();
	}

	/**
	 * Polls until the opponent holds the other seat, then the game starts; after two minutes
	 * without the opponent, the opponent loses (dis_gameT) and this player wins the stage.
	 */
	public void twoMinListenerStart(final int gameId) {
		// Clears any earlier polls and timers, so each call starts a new two-minute wait.
		stopListeners();
		this.gameId = gameId;
		opponentReady = false;
		api.set_gamestate("waiting", context);
		final long deadline = SystemClock.uptimeMillis() + OPPONENT_WAIT;
		handler.postDelayed(new Runnable() {
			public void run() {
				api.get_opponent_connected(gameId, gui.getAddress());
				String opponent = api.RES_GETOPPONENT;
				// Both "wait" and "" mean the seat is still empty; any other value is shown as the
				// opponent.
				if (!opponent.equals("wait") && !opponent.equals("")) {
					opponentReady = true;
					api.set_gamestate("playing", context);
					gui.setThinkingString("Opponent: " + opponent);
					// White moves first; black times white's first move.
					if (whiteToMove() != gui.getplayerwhite())
						limitTimerStart();
					moveListenerStart();
				} else if (SystemClock.uptimeMillis() >= deadline) {
					api.dis_gameT(gui.getAddress(), gameId);
					pollMoves();
					if (!gameOver)
						gui.showserverresponse("The tournament game could not be ended, check your internet connection");
				} else {
					handler.postDelayed(this, opponentPeriod);
				}
			}
		}, opponentPeriod);
	}

	public boolean getIsOpponentReady() {
		return opponentReady;
	}

	public void stopListeners() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops the polls and timers. When the tournament is over for this player (lost, final won,
	 * or the game left unfinished) it is no longer marked as running, so another can be joined;
	 * after a won stage the stored next stage stays for TournamentPassService. The game id of a
	 * game left unfinished stays for the exit TournamentChessSingle reports next.
	 */
	public void cleanUpTournament() {
		stopListeners();
		// gameOver && !tournamentOver is exactly a won stage that is not the final: everything
		// stays stored. A loss, a won final or an unfinished game falls through.
		if (gameOver && !tournamentOver)
			return;
		// No tournament is marked as running any more, and the stage goes back to 1, ready for
		// another tournament.
		api.setIsTournamentStarted(false, context);
		api.setStageOfGame(1, context);
		api.setUnClicked(true, context);
		if (gameOver)
			api.set_gameID(0, context);
	}

	/** Sends the local move; a mate is reported with end_gameT, a draw replays the game. */
	@Override
	protected void onHumanMovePlayed(String moveStr) {
		api.send_updateT(gui.getAddress(), gameId, moveStr);
		// A failed send only shows a message; the move stays on the board and play goes on.
		if (api.success == 0)
			gui.showserverresponse("The move could not be sent, check your internet connection");
		// The next polls still show this move as lastmove until the opponent answers, so recording
		// it keeps pollMoves from taking it as the opponent's.
		lastMove = moveStr;
		// A mate or draw made by this move is settled at once by boardEnded; otherwise the
		// opponent's timer starts.
		if (!boardEnded())
			limitTimerStart();
	}

	private void moveListenerStart() {
		handler.postDelayed(new Runnable() {
			public void run() {
				pollMoves();
				// The poll stops itself once the game is over, or once a draw has set
				// opponentReady to false.
				if (opponentReady && !gameOver)
					handler.postDelayed(this, movePeriod);
			}
		}, movePeriod);
	}

	/**
	 * Times the opponent's move: when the thinking time passes without it, the server is told
	 * (limit_gameT) and the game ends.
	 */
	private void limitTimerStart() {
		if (limitTimer != null)
			handler.removeCallbacks(limitTimer);
		limitTimer = new Runnable() {
			public void run() {
				// Polls once before reporting, so a move the opponent made just in time is played
				// and no timeout is reported.
				pollMoves();
				if (!gameOver && opponentReady && whiteToMove() != gui.getplayerwhite()) {
					api.limit_gameT(gui.getAddress(), gameId);
					// A second poll right after the report fetches the server's end state, so
					// finishGame runs now.
					pollMoves();
				}
			}
		};
		// The thinking time plus one poll period: a 30 s thinking time fires after 33 s, so a move
		// sent near the end gets one more poll to arrive.
		handler.postDelayed(limitTimer, api.get_thinkigtime_tourn_game(context) * 1000L + movePeriod);
	}

	/**
	 * Fetches the game: plays the opponent's move when the turn came back to this player, keeps
	 * turn, move and state (refresh_move_turn) and ends the game on a server end state.
	 */
	private void pollMoves() {
		api.fetch_updateT(gui.getAddress(), gameId);
		String turn = api.turn, move = api.lastmove, state = api.game_state;
		// A failed fetch, which gives an empty state, or a game already over changes nothing.
		if (state.equals("") || gameOver)
			return;
		// The turn must be this player's, the move must differ from the last one seen, and the
		// board must have the opponent to move. After a draw replay, the old game's last move is
		// still on the server and is skipped.
		if (turn.equals(gui.getAddress()) && !move.equals(lastMove) && whiteToMove() != gui.getplayerwhite()) {
			lastMove = move;
			if (playOpponentMove(move)) {
				if (limitTimer != null)
					handler.removeCallbacks(limitTimer);
				// If the move mated or drew, boardEnded has already settled or restarted the game,
				// so the server state is not applied on top.
				if (boardEnded())
					return;
			}
		}
		api.refresh_move_turn(move, turn, state, context);
		if (isServerEndState(state))
			finishGame(state);
	}

	/** A mate on the board is reported (end_gameT) and ends the game; a draw replays it. */
	private boolean boardEnded() {
		GameState s = getCurrentGameState();
		if (s == GameState.WHITE_MATE || s == GameState.BLACK_MATE) {
			// The mate goes to the server, then is settled here with the same state names the
			// server uses, so finishGame handles both alike.
			api.end_gameT(gui.getAddress(), gameId);
			finishGame(s == GameState.WHITE_MATE ? "whitemates" : "blackmates");
			return true;
		}
		if (s == GameState.DRAW) {
			// Polling stops, opponentReady false keeps the move poll from posting again, and the
			// restart is posted to run after the current callback instead of inside it.
			stopListeners();
			opponentReady = false;
			handler.post(new Runnable() {
				public void run() {
					gui.restartGameFromScratch();
				}
			});
			return true;
		}
		return false;
	}

	/** Ends the game with an end state (user1 is white) and settles the stage. */
	private void finishGame(String state) {
		stopListeners();
		gameOver = true;
		api.set_gamestate(state, context);
		// user1 is white, so "whitemates" or a state starting "user2" is a win when this player is
		// white.
		boolean won = serverWhiteWins(state) == gui.getplayerwhite();
		// A board mate has already set the result. Only an end the board did not show, such as a
		// timeout, an exit or an absence, is taken from the server state.
		if (getCurrentGameState() == GameState.ALIVE)
			setServerEndState(state);
		String stage = api.getTournamentStartStage(context);
		if (!won) {
			tournamentOver = true;
			gui.setThinkingString("You lost the " + stage + " and are out of the tournament");
			return;
		}
		int bet = api.get_bet_tourn(context);
		ScoresManager scores = new ScoresManager(context, ScoresManager.SCORES_DATABASE_NAME);
		// The stage's bet is credited as tournament points.
		scores.updateTRNscore(bet);
		scores.close();
		if (stage.equals("final")) {
			tournamentOver = true;
			gui.setThinkingString("You won the tournament! +" + bet + " points");
			return;
		}
		// The next stage's name, position, colour and bet are stored and the game id reset to 0
		// before TournamentPassService starts.
		String next = TournamentUtils.getNextStage(stage);
		int pos = TournamentUtils.getMyNextPos(api.get_my_tournament_number(context));
		api.setTournamentStartStage(next, context);
		api.setTournamentStartStage_v2(TournamentUtils.getMyTournamentStagePos(pos, next), context);
		api.set_my_tournament_number(pos, context);
		api.setMyColor(TournamentUtils.doIPlayWhite(pos), context);
		api.set_bet_tourn(TournamentUtils.getBetDependOnStage(next), context);
		api.set_gameID(0, context);
		context.startService(new Intent(context, TournamentPassService.class));
		gui.setThinkingString("You won the " + stage + "! +" + bet + " points. You will be notified when your " + next + " is ready");
	}

	/**
	 * These pass the core's display calls on to this controller's screen interface.
	 */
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
