/*
 * Tests Board's rules on hand-placed pieces: battle outcomes, move legality, flag capture, a side
 * left without moves, undo and redo, the deployment layouts and the computer's preference for
 * attacks. setUp makes a fresh board and two players for each test, and start adds a movable blue
 * piece and begins play with red to move.
 */
package galdarex;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import galdarex.Piece.Color;

public class BoardTest {
	Board board;
	Player red, blue;

	@Before
	public void setUp() {
		board = new Board();
		// These players replace the board's own ones only once newGame installs them.
		red = new Player(Color.RED, board);
		blue = new Player(Color.BLUE, board);
	}

	Piece put(int r, int c, Color color, int rank) {
		Piece p = new Piece(color, rank);
		board.setPiece(r, c, p);
		return p;
	}

	/** Red to move; blue keeps a movable piece in a corner so the game goes on. */
	void start() {
		put(0, 0, Color.BLUE, 5);
		board.newGame(red, blue);
	}

	@Test
	public void battles() {
		assertEquals(1, Board.battle(new Piece(Color.RED, Piece.SPY), new Piece(Color.BLUE, 1)));
		assertEquals(-1, Board.battle(new Piece(Color.RED, Piece.SPY), new Piece(Color.BLUE, 2)));
		assertEquals(1, Board.battle(new Piece(Color.RED, 1), new Piece(Color.BLUE, Piece.SPY)));
		assertEquals(1, Board.battle(new Piece(Color.RED, Piece.MINER), new Piece(Color.BLUE, Piece.BOMB)));
		assertEquals(-1, Board.battle(new Piece(Color.RED, 1), new Piece(Color.BLUE, Piece.BOMB)));
		assertEquals(1, Board.battle(new Piece(Color.RED, Piece.SCOUT), new Piece(Color.BLUE, Piece.FLAG)));
		// Equal ranks: Integer.compare gives 0 and both pieces die.
		assertEquals(0, Board.battle(new Piece(Color.RED, 4), new Piece(Color.BLUE, 4)));
		// A 6 attacking a 3: compare(3, 6) is -1, so the lower-numbered defender wins.
		assertEquals(-1, Board.battle(new Piece(Color.RED, 6), new Piece(Color.BLUE, 3)));

		// On the board: the winner is revealed, the loser goes to the dead.
		Piece attacker = put(7, 1, Color.RED, 6);
		Piece defender = put(6, 1, Color.BLUE, 3);
		Piece winner = put(7, 5, Color.RED, 2);
		Piece loser = put(6, 5, Color.BLUE, 7);
		start();
		assertTrue(board.move(7, 1, 6, 1));
		// The attacker lost, so the defender keeps its square and only the attacker's square
		// empties.
		assertSame(defender, board.getPiece(6, 1));
		assertNull(board.getPiece(7, 1));
		assertTrue(defender.isRevealed());
		// Two switches give the turn back to red; blue still has moves, so neither switch ends the
		// game.
		board.switchTurns();
		board.switchTurns();
		assertTrue(board.move(7, 5, 6, 5));
		assertSame(winner, board.getPiece(6, 5));
		assertTrue(winner.isRevealed());
		// The dead keep the order they fell in: the first battle's attacker, then the second one's
		// defender.
		assertEquals(java.util.Arrays.asList(attacker, loser), board.getDead());
		assertFalse(board.isGameOver());
	}

	@Test
	public void flagCaptureEndsGame() {
		put(5, 4, Color.RED, 9);
		put(4, 4, Color.BLUE, Piece.FLAG);
		start();
		// A 9 against the flag: battle always returns 1 against FLAG, and the capture ends the
		// game.
		assertTrue(board.move(5, 4, 4, 4));
		assertTrue(board.isGameOver());
		assertFalse(board.inGame());
		assertEquals(Color.RED, board.getWinner());
		// Once the game is won, switchTurns does nothing and move refuses since inGame is false.
		board.switchTurns();
		assertEquals(Color.RED, board.getCurrPlayerColor());
		assertFalse(board.move(4, 4, 3, 4));
	}

	@Test
	public void moves() {
		put(4, 1, Color.RED, 5);
		put(9, 0, Color.RED, Piece.BOMB);
		put(9, 9, Color.RED, Piece.FLAG);
		put(8, 5, Color.RED, 5);
		put(9, 5, Color.RED, Piece.SCOUT);
		put(6, 9, Color.RED, Piece.SCOUT);
		put(2, 9, Color.BLUE, 4);
		start();
		assertFalse("into a lake", board.move(4, 1, 4, 2));
		assertFalse("two squares", board.move(4, 1, 2, 1));
		assertFalse("diagonal", board.move(4, 1, 3, 2));
		assertFalse("bomb", board.move(9, 0, 8, 0));
		assertFalse("flag", board.move(9, 9, 8, 9));
		assertFalse("onto its own side", board.move(9, 5, 8, 5));
		assertFalse("scout over a piece", board.move(9, 5, 7, 5));
		assertFalse("not blue's turn", board.move(0, 0, 1, 0));
		// The path to row 1 crosses the blue 4 at (2,9), so the scout may only stop on it.
		assertFalse("scout past its target", board.move(6, 9, 1, 9));
		// The attack is legal even though the scout loses it (compare(4, 9) is -1), and move
		// leaves the turn with red.
		assertTrue("scout attacks at the end of a line", board.move(6, 9, 2, 9));
		assertEquals(Color.RED, board.getCurrPlayerColor());
	}

	@Test
	public void undoRedo() {
		Piece attacker = put(7, 1, Color.RED, 2);
		Piece defender = put(6, 1, Color.BLUE, 5);
		start();
		// The red 2 beats the blue 5 and is revealed.
		board.move(7, 1, 6, 1);
		board.switchTurns();
		assertEquals(Color.BLUE, board.getCurrPlayerColor());

		board.undo(false);
		assertSame(attacker, board.getPiece(7, 1));
		assertSame(defender, board.getPiece(6, 1));
		assertFalse(attacker.isRevealed());
		assertTrue(board.getDead().isEmpty());
		assertEquals(0, red.getMovesCount());
		assertEquals(Color.RED, board.getCurrPlayerColor());
		assertFalse(board.canUndo());

		// Redo replays the battle and also switches turns, so blue is to move again.
		board.redo(false);
		assertSame(attacker, board.getPiece(6, 1));
		assertTrue(attacker.isRevealed());
		assertEquals(1, red.getMovesCount());
		assertEquals(Color.BLUE, board.getCurrPlayerColor());
		assertFalse(board.canRedo());

		board.undo(false);
		assertTrue(board.canRedo());
		// A new move after an undo clears the redo list.
		board.move(7, 1, 8, 1);
		assertFalse(board.canRedo());
	}

	@Test
	public void sideWithoutMovesLoses() {
		put(5, 0, Color.RED, 5);
		put(0, 0, Color.BLUE, Piece.BOMB);
		put(0, 1, Color.BLUE, Piece.FLAG);
		// No start() here: blue has only a bomb and a flag, neither of which can move.
		board.newGame(red, blue);
		assertTrue(board.move(5, 0, 4, 0));
		board.switchTurns();
		// switchTurns finds blue without a legal move, so red wins and stays the current colour.
		assertTrue(board.isGameOver());
		assertEquals(Color.RED, board.getWinner());
		assertEquals(Color.RED, board.getCurrPlayerColor());
	}

	@Test
	public void deploymentsPlaceFortyPiecesFacingEachOther() {
		assertTrue(Deployment.deploymentsNames.length >= 2);
		for (int index = 0; index < Deployment.deploymentsNames.length; index++) {
			board.reset();
			Deployment.placeTroopsToPlayer(board, red, index);
			// Blue's layout row i lands on row 3 - i and red's on 6 + i, so the sides face each
			// other across the lakes.
			Deployment.placeTroopsToPlayer(board, blue, index);
			StringBuilder ranks = new StringBuilder();
			for (int r = 0; r < Board.SIZE; r++) {
				for (int c = 0; c < Board.SIZE; c++) {
					Piece p = board.getPiece(r, c);
					assertEquals(r < 4 ? Color.BLUE : r > 5 ? Color.RED : null, p == null ? null : p.getColor());
					if (p != null && p.getColor() == Color.RED) {
						ranks.append(p);
						// Mirror check: the red piece at row r matches the blue one at row 9 - r
						// in the same column.
						assertEquals(p.toString(), board.getPiece(9 - r, c).toString());
					}
				}
			}
			char[] sorted = ranks.toString().toCharArray();
			java.util.Arrays.sort(sorted);
			// Sorted, digits come before letters: one 1, one 2, two 3s, three 4s, four each of 5,
			// 6 and 7, five 8s, eight 9s, six bombs, a flag and a spy, 40 in all.
			assertEquals("12334445555666677778888899999999BBBBBBFS", new String(sorted));
		}
	}

	@Test
	public void computerPrefersAttack() {
		put(9, 0, Color.RED, 5);
		put(7, 7, Color.RED, 3);
		// Only the red 3 at (7,7) has an enemy in reach, so the attack list holds just that move,
		// and 3 beats 4.
		Piece target = put(6, 7, Color.BLUE, 4);
		start();
		board.getAI().play(Color.RED);
		assertTrue(board.getDead().contains(target));
		// play makes the move but does not switch turns.
		assertEquals(Color.RED, board.getCurrPlayerColor());
	}
}
