package server.messages;

import java.io.Serializable;

import galdarex.Piece.Color;

/** Server to both players: the game starts; the proposer plays RED. */
public class MsgStartGame implements Serializable {
	public final Color color;
	public final Long opponentID;
	public final String opponentName;
	public final int opponentDeployment;

	public MsgStartGame(Color color, Long opponentID, String opponentName, int opponentDeployment) {
		this.color = color;
		this.opponentID = opponentID;
		this.opponentName = opponentName;
		this.opponentDeployment = opponentDeployment;
	}
}
