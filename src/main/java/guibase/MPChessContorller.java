/*
 * The owner's path starts with ii_listener_start, which polls invites every 4 s, then shows the
 * invite dialog with a response timeout, then runs conf_invite_async or ref_invite_async.
 * Acceptance, or a joiner's screen, leads to move_listener_start, which polls every 3 s.
 * onHumanMovePlayed sends each local move and arms limit_timer_start. The poll plays the
 * opponent's move, cancels that timer and credits points through finishGame or finishDraw. Every
 * runnable is posted to one Handler, so stopListeners clears every pending poll and timer at once.
 */
package guibase;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import chess.Move;
import chess.Position;

import com.renveto.wallet_bellachess.chss.MP.InvitesManager;
import com.renveto.wallet_bellachess.chss.MP.MPapi;
import com.renveto.wallet_bellachess.chss.ScoresManager;

/**
 * Controller of an online game (ChessSingle): the chess core of MPChessCore plus the network side.
 * The owner (white) polls for invites and answers them; both players send their moves, poll the
 * server for the opponent's move and the game state, time the opponent's thinking and settle the
 * bet when the game ends. Polls and timers run on the main looper, the server calls as MPapi makes
 * them.
 */
public class MPChessContorller extends MPChessCore {

	private final GUIInterfaceMP gui;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final InvitesManager invitesManager;
	private final int invitePeriod = 4000;
	private final int movePeriod = 3000;
	/** The owner's time to answer an invite; the joiner gives up 35 s after sending it. */
	private final int RESPONSE_TIMEOUT = 25000;
	/**
	 * Decides whether ii_listener_start waits for invites or goes straight to polling moves; it is
	 * set to true when an invite is confirmed.
	 */
	private boolean opponentReady;
	/**
	 * Each holds its job's currently posted runnable so that it can be removed before a new one is
	 * posted. stopListeners nulls only the first two.
	 */
	private Runnable inviteListener, responseTimeout, moveListener, limitTimer;

	/** Thinking line's text while the opponent thinks; ChessSingle appends the opponent. */
	public String com2 = "Opponent thinking: ";

	public MPChessContorller(GUIInterfaceMP gui, Context context) {
		this.gui = gui;
		this.context = context;
		this.invitesManager = new InvitesManager(context);
		// The joiner (black) comes in after the owner accepted; the owner waits for an invite.
		this.opponentReady = !MPapi.getinstance().get_player1_color(context)
				|| MPapi.getinstance().get_gamestate(context).equals("playing");
	}

	public boolean isOpponentReady() {
		return opponentReady;
	}

	public boolean getIsOpponentReady() {
		return opponentReady;
	}

	/**
	 * Polls the invites of the owner's room until someone invites, then asks the owner. A game
	 * already under way (the screen made again) has no invites to wait for: its moves are polled.
	 */
	public void ii_listener_start(final int gameId) {
		// Cancelling first keeps at most one invite poll posted, whoever calls this.
		ii_listener_cancel();
		if (opponentReady) {
			move_listener_start();
			limit_timer_start();
			return;
		}
		inviteListener = new Runnable() {
			public void run() {
				invitesManager.get_invites_from_server(gameId);
				String inviter = invitesManager.RES_GETINVITES;
				// Null, empty or the literal "invite" means no inviter yet; any other answer is
				// passed on as the inviter.
				if (inviter == null || inviter.equals("") || inviter.equals("invite")) {
					handler.postDelayed(this, invitePeriod);
					return;
				}
				// Polling stops while the dialog is open. The timeout, a refusal or a failed
				// confirmation restarts it.
				inviteListener = null;
				response_timeout_listener_start(gameId, inviter);
				gui.on_invite_dialog(gameId, inviter);
			}
		};
		handler.post(inviteListener);
	}

	public void ii_listener_cancel() {
		if (inviteListener != null)
			handler.removeCallbacks(inviteListener);
		inviteListener = null;
	}

	/** An unanswered invite is refused after RESPONSE_TIMEOUT and the poll goes on. */
	private void response_timeout_listener_start(final int gameId, final String opponent) {
		response_timeout_listener_cancel();
		responseTimeout = new Runnable() {
			public void run() {
				// Nulled before the refusal. The ii_listener_start call below posts a new invite
				// poll, so the owner keeps listening for the next inviter.
				responseTimeout = null;
				invitesManager.refuse_invite(opponent, gameId);
				gui.on_invite_dialog_cancel(InvitesManager.OP_TIMEOUT_EXPIREDv2);
				ii_listener_start(gameId);
			}
		};
		handler.postDelayed(responseTimeout, RESPONSE_TIMEOUT);
	}

	public void response_timeout_listener_cancel() {
		if (responseTimeout != null)
			handler.removeCallbacks(responseTimeout);
		responseTimeout = null;
	}

	/**
	 * Accepts the invite; on success the game starts: the opponent is stored, the owner's stake
	 * taken, and the moves polled.
	 */
	public void conf_invite_async(final String opponent, final int gameId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				// Runs off the main thread. The outcome is read from RES_CONFIRM_INVITE in
				// onPostExecute, which runs on the main thread.
				invitesManager.confirm_invite(opponent, gameId);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Any code other than 1 is a failure: an error is shown and invite polling starts
				// again.
				if (invitesManager.RES_CONFIRM_INVITE != 1) {
					gui.show_message_callback(InvitesManager.OP_CONFIRMATION_ERROR);
					ii_listener_start(gameId);
					return;
				}
				MPapi api = MPapi.getinstance();
				int bet = api.get_bet(context);
				api.save_game_init_data(gameId, api.get_thinkigtime(context), bet, true, context, opponent);
				// With the state "playing" stored, a controller built later starts with
				// opponentReady true and polls moves instead of invites.
				api.set_gamestate("playing", context);
				ScoresManager scores = new ScoresManager(context, ScoresManager.SCORES_DATABASE_NAME);
				// The owner's stake is taken from the local score here. The credit comes later:
				// twice the bet in finishGame, or the bet back in finishDraw.
				scores.deleteBet(bet);
				scores.close();
				// No limit timer yet: the owner plays white and moves first, and the timer starts
				// after that move in onHumanMovePlayed.
				opponentReady = true;
				move_listener_start();
			}
		}.execute();
	}

	public void ref_invite_async(final String opponent, final int gameId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				invitesManager.refuse_invite(opponent, gameId);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Invite polling resumes whatever the refusal call returned.
				ii_listener_start(gameId);
			}
		}.execute();
	}

	/**
	 * Polls the game: keeps the server's turn, last move and state (refresh_move_turn), plays the
	 * opponent's move when the turn comes back to this player, and ends the game on an end state.
	 */
	public void move_listener_start() {
		if (moveListener != null)
			handler.removeCallbacks(moveListener);
		moveListener = new Runnable() {
			public void run() {
				MPapi api = MPapi.getinstance();
				// The state stored before this fetch. If the game had already ended, for example
				// on a screen made again afterwards, polling stops without paying out a second
				// time.
				String before = api.get_gamestate(context);
				api.fetch_update(gui.getAddress(), api.get_gameid(context));
				// An empty state means the fetch gave nothing; the poll just retries after
				// movePeriod.
				if (api.game_state.equals("")) {
					handler.postDelayed(this, movePeriod);
					return;
				}
				api.refresh_move_turn(api.lastmove, api.turn, api.game_state, context);
				// The opponent's last move goes on the board first, also when it ended the game.
				boolean played = api.turn.equals(gui.getAddress()) && playOpponentMove(api.lastmove);
				// played is true only on the poll that puts the move on the board. Later polls
				// that see the same lastmove find the human to move, and playOpponentMove refuses
				// them. The opponent moved in time, so its timer is removed.
				if (played) {
					if (limitTimer != null)
						handler.removeCallbacks(limitTimer);
					gui.setThinkingString("");
				}
				// A draw the move made stands even when the other side has left since.
				if (played && getCurrentGameState() == GameState.DRAW) {
					finishDraw();
				} else if (isServerEndState(api.game_state)) {
					stopListeners();
					if (!isServerEndState(before))
						finishGame(api.game_state);
				} else {
					handler.postDelayed(this, movePeriod);
				}
			}
		};
		handler.post(moveListener);
	}

	/**
	 * Times the opponent's move: when the game's thinking time (seconds) passes without it while
	 * the opponent is to move, the server is told and the next poll ends the game: limit_game, or
	 * dis_game when the opponent has not moved at all in this game (it stopped answering or never came).
	 */
	public void limit_timer_start() {
		if (limitTimer != null)
			handler.removeCallbacks(limitTimer);
		limitTimer = new Runnable() {
			public void run() {
				// If the human is to move when the timer fires, the opponent has already moved, so
				// nothing is reported.
				if (whiteToMove() == gui.getplayerwhite())
					return;
				MPapi api = MPapi.getinstance();
				String moves = getPosHistory().get(1).trim();
				// Counts the moves on the board, e.g. "e2e4 e7e5" gives 2. When the human is
				// white, black has moved once the count reaches 2; when the human is black, white
				// has moved once it reaches 1.
				int plies = moves.length() == 0 ? 0 : moves.split(" +").length;
				if (plies >= (gui.getplayerwhite() ? 2 : 1))
					api.limit_game(gui.getAddress(), api.get_gameid(context));
				else
					api.dis_game(gui.getAddress(), api.get_gameid(context));
			}
		};
		// The thinking time is stored in seconds, hence * 1000 as a long; each call replaces the
		// pending timer.
		handler.postDelayed(limitTimer, MPapi.getinstance().get_thinkigtime(context) * 1000L);
	}

	public void stopListeners() {
		// Removes every pending post of this handler: invite poll, invite timeout, move poll and
		// limit timer.
		handler.removeCallbacksAndMessages(null);
		inviteListener = null;
		responseTimeout = null;
	}

	/** Sends the local move; a mate is reported with end_game, a draw settles at once. */
	@Override
	protected void onHumanMovePlayed(String moveStr) {
		MPapi api = MPapi.getinstance();
		int id = api.get_gameid(context);
		// The move is sent before the result is checked, so the mating or drawing move also
		// reaches the server.
		api.send_update(gui.getAddress(), id, moveStr);
		GameState state = getCurrentGameState();
		if (state == GameState.WHITE_MATE || state == GameState.BLACK_MATE) {
			// A mate is only reported here. The server's end state then comes back through the
			// move poll, which calls finishGame and credits the points.
			api.end_game(gui.getAddress(), id);
		} else if (state == GameState.DRAW) {
			finishDraw();
		} else {
			// Shows who is thinking until the opponent's move clears the line in the move poll.
			gui.setThinkingString(com2 + api.get_opponent(context));
			limit_timer_start();
		}
	}

	/** Ends the game with a server end state; the winner gets twice the bet. */
	private void finishGame(String state) {
		// A state starting "user2" or "whitemates" is a white win. With a bet of 50 the winning
		// device is credited 100, and the losing one gets nothing here.
		boolean whiteWins = serverWhiteWins(state);
		gui.setThinkingString("");
		// From here on getCurrentGameState returns this server result, and the status shows the
		// reason.
		setServerEndState(state);
		if (whiteWins == gui.getplayerwhite())
			addMPscore(2L * MPapi.getinstance().get_bet(context));
	}

	/** A draw gives each player the bet back. */
	private void finishDraw() {
		stopListeners();
		gui.setThinkingString("");
		// Each device that sees the draw gets its bet back, e.g. 50 for a bet of 50.
		addMPscore(MPapi.getinstance().get_bet(context));
	}

	private void addMPscore(long points) {
		// A new ScoresManager is opened for each credit and closed right after it.
		ScoresManager scores = new ScoresManager(context, ScoresManager.SCORES_DATABASE_NAME);
		scores.updateMPscore(points);
		scores.close();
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
