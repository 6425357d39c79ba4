package server.messages;

import java.io.Serializable;

import galdarex.Piece.Color;

/** The game ended, by forfeit or on the board; handed on to the opponent. */
public class MsgGameOver implements Serializable {
	public final Color winner;
	public final Long opponentID;

	public MsgGameOver(Color winner, Long opponentID) {
		this.winner = winner;
		this.opponentID = opponentID;
	}
}
