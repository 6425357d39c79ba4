package galdarex;

import java.io.Serializable;

import galdarex.Piece.Color;

/**
 * One side of a game. In a network game the opponent's side holds the network client, which is
 * not saved with the game.
 */
public class Player implements Serializable {
	public enum Type { Human, Computer }

	Color color;
	Board board;
	String name = "";
	Type type = Type.Human;
	int deploymentIdx;
	int movesCount;
	transient Client remotePlayer;

	public Player(Color color, Board board) {
		this.color = color;
		this.board = board;
	}

	public Color getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getDeploymentIdx() {
		return deploymentIdx;
	}

	public void setDeploymentIdx(int deploymentIdx) {
		this.deploymentIdx = deploymentIdx;
	}

	/** Moves made by this player in the current game. */
	public int getMovesCount() {
		return movesCount;
	}

	public Client getRemotePlayer() {
		return remotePlayer;
	}

	public void setRemotePlayer(Client remotePlayer) {
		this.remotePlayer = remotePlayer;
	}

	public boolean isRemotePlayer() {
		return remotePlayer != null;
	}
}
