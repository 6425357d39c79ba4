package galdarex;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import galdarex.Piece.Color;

/** The computer player: a random legal move, an attack when there is one. */
public class AI {
	Board board;
	Random random = new Random();

	public AI(Board board) {
		this.board = board;
	}

	/** Makes one move for that colour; it does not switch turns. */
	public void play(Color color) {
		List<int[]> moves = board.legalMoves(color);
		List<int[]> attacks = new ArrayList<int[]>();
		for (int[] m : moves) {
			if (board.getPiece(m[2], m[3]) != null) {
				attacks.add(m);
			}
		}
		if (!attacks.isEmpty()) {
			moves = attacks;
		}
		if (!moves.isEmpty()) {
			int[] m = moves.get(random.nextInt(moves.size()));
			board.move(m[0], m[1], m[2], m[3]);
		}
	}
}
