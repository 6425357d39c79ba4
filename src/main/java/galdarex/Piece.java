package galdarex;

import java.io.Serializable;

/**
 * A piece of the board. Ranks 1 (Marshal) to 9 (Scout), then Spy, Bomb and Flag; a lower rank
 * beats a higher one.
 */
public class Piece implements Serializable {
	public enum Color { RED, BLUE }

	/** Rank labels, indexed by rank - 1. */
	public static final String RANKS = "123456789SBF";
	public static final int MINER = 8, SCOUT = 9, SPY = 10, BOMB = 11, FLAG = 12;

	Color color;
	int rank;
	boolean revealed;

	public Piece(Color color, int rank) {
		this.color = color;
		this.rank = rank;
	}

	public Color getColor() {
		return color;
	}

	public int getRank() {
		return rank;
	}

	/** A piece that won a battle is revealed to its opponent. */
	public boolean isRevealed() {
		return revealed;
	}

	public String toString() {
		return String.valueOf(RANKS.charAt(rank - 1));
	}
}
