package galdarex;

import galdarex.Piece.Color;

/** The ready-made layouts of a side's 40 pieces. */
public class Deployment {
	public static String[] deploymentsNames = { "Balanced", "Defensive", "Scout Rush" };

	/** Each layout from the front row to the back one, 10 pieces a row, as Piece.RANKS names them. */
	static final String[] layouts = {
		"9495969749" + "3859685728" + "B7S16B3B58" + "649BBFB897",
		"9969799979" + "9485485684" + "B3B16B23B7" + "67S5BFB858",
		"9999999957" + "4S65843688" + "7B3B12B5B6" + "5687BFB487",
	};

	/** Puts the player's pieces on its four rows, blue's mirrored to face red. */
	public static void placeTroopsToPlayer(Board board, Player player, int index) {
		Color color = player.getColor();
		for (int i = 0; i < 40; i++) {
			int row = i / 10;
			int rank = Piece.RANKS.indexOf(layouts[index].charAt(i)) + 1;
			board.setPiece(color == Color.RED ? 6 + row : 3 - row, i % 10, new Piece(color, rank));
		}
	}
}
