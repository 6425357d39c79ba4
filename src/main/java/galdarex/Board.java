package galdarex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import galdarex.Piece.Color;
import server.messages.MsgUndo;

/**
 * The 10x10 board and its rules. Blue stands on rows 0-3, red on rows 6-9, and two 2x2 lakes lie
 * in rows 4-5. A move does not switch turns: its caller calls switchTurns().
 */
public class Board implements Serializable {
	public static final int SIZE = 10;

	/** One move, with what it takes to undo it. */
	static class Move implements Serializable {
		int r1, c1, r2, c2;
		Piece attacker, defender;
		boolean attackerRevealed, defenderRevealed;
	}

	Piece[][] grid = new Piece[SIZE][SIZE];
	Player[] players = { new Player(Color.RED, this), new Player(Color.BLUE, this) };
	Color curr = Color.RED;
	boolean inGame;
	Color winner;
	ArrayList<Piece> dead = new ArrayList<Piece>();
	ArrayList<Move> undoList = new ArrayList<Move>();
	ArrayList<Move> redoList = new ArrayList<Move>();

	/** Empties the board and ends any game. */
	public void reset() {
		grid = new Piece[SIZE][SIZE];
		dead.clear();
		undoList.clear();
		redoList.clear();
		inGame = false;
		winner = null;
	}

	/** Starts a game on the pieces already placed, red to move. */
	public void newGame(Player red, Player blue) {
		players = new Player[] { red, blue };
		curr = Color.RED;
		inGame = true;
	}

	public Player[] getRedBluePlayers() {
		return players;
	}

	public Player getCurrPlayer() {
		return players[curr.ordinal()];
	}

	public Color getCurrPlayerColor() {
		return curr;
	}

	/** The turn passes to the other side; when that side has no legal move, the mover wins. */
	public void switchTurns() {
		if (isGameOver()) {
			return;
		}
		Color next = curr == Color.RED ? Color.BLUE : Color.RED;
		if (legalMoves(next).isEmpty()) {
			gameOver(curr);
		} else {
			curr = next;
		}
	}

	/** A game is running: started and not over. */
	public boolean inGame() {
		return inGame;
	}

	public boolean isGameOver() {
		return winner != null;
	}

	public Color getWinner() {
		return winner;
	}

	public void gameOver(Color winner) {
		this.winner = winner;
		inGame = false;
	}

	public Piece getPiece(int r, int c) {
		return grid[r][c];
	}

	public void setPiece(int r, int c, Piece piece) {
		grid[r][c] = piece;
	}

	/** Pieces lost in the current game, in the order they fell. */
	public List<Piece> getDead() {
		return dead;
	}

	public static boolean isLake(int r, int c) {
		return (r == 4 || r == 5) && (c == 2 || c == 3 || c == 6 || c == 7);
	}

	/** Whether the piece at (r1, c1) may move to (r2, c2), whoever's turn it is. */
	public boolean canMove(int r1, int c1, int r2, int c2) {
		if (r2 < 0 || r2 >= SIZE || c2 < 0 || c2 >= SIZE || isLake(r2, c2)) {
			return false;
		}
		Piece p = grid[r1][c1];
		Piece target = grid[r2][c2];
		if (p == null || p.getRank() >= Piece.BOMB ||
		    (target != null && target.getColor() == p.getColor())) {
			return false;
		}
		int dr = Integer.signum(r2 - r1), dc = Integer.signum(c2 - c1);
		int dist = Math.abs(r2 - r1) + Math.abs(c2 - c1);
		if ((dr != 0 && dc != 0) || dist == 0 || (dist > 1 && p.getRank() != Piece.SCOUT)) {
			return false;
		}
		// A Scout crosses empty squares only.
		for (int i = 1; i < dist; i++) {
			if (grid[r1 + dr * i][c1 + dc * i] != null || isLake(r1 + dr * i, c1 + dc * i)) {
				return false;
			}
		}
		return true;
	}

	/** All legal moves of one side, each as { r1, c1, r2, c2 }. */
	public List<int[]> legalMoves(Color color) {
		List<int[]> moves = new ArrayList<int[]>();
		for (int r1 = 0; r1 < SIZE; r1++)
			for (int c1 = 0; c1 < SIZE; c1++)
				if (grid[r1][c1] != null && grid[r1][c1].getColor() == color)
					for (int r2 = 0; r2 < SIZE; r2++)
						for (int c2 = 0; c2 < SIZE; c2++)
							if (canMove(r1, c1, r2, c2))
								moves.add(new int[] { r1, c1, r2, c2 });
		return moves;
	}

	/**
	 * Moves a piece of the side to move, fighting any enemy on the target.
	 * @return false, and nothing changes, when the move is not legal
	 */
	public boolean move(int r1, int c1, int r2, int c2) {
		if (!inGame || grid[r1][c1] == null || grid[r1][c1].getColor() != curr ||
		    !canMove(r1, c1, r2, c2)) {
			return false;
		}
		redoList.clear();
		doMove(r1, c1, r2, c2);
		return true;
	}

	private void doMove(int r1, int c1, int r2, int c2) {
		Move m = new Move();
		m.r1 = r1; m.c1 = c1; m.r2 = r2; m.c2 = c2;
		Piece a = m.attacker = grid[r1][c1];
		Piece d = m.defender = grid[r2][c2];
		m.attackerRevealed = a.revealed;
		m.defenderRevealed = d != null && d.revealed;
		undoList.add(m);
		getCurrPlayer().movesCount++;
		grid[r1][c1] = null;
		if (d == null) {
			grid[r2][c2] = a;
			return;
		}
		int result = battle(a, d);
		if (result >= 0) {
			dead.add(d);
		}
		if (result <= 0) {
			dead.add(a);
		}
		if (result > 0) {
			grid[r2][c2] = a;
			a.revealed = true;
		} else if (result < 0) {
			d.revealed = true;
		} else {
			grid[r2][c2] = null;
		}
		if (d.getRank() == Piece.FLAG) {
			gameOver(curr);
		}
	}

	/** @return 1 when the attacker wins, -1 when the defender wins, 0 when both die */
	static int battle(Piece a, Piece d) {
		if (d.getRank() == Piece.FLAG || (a.getRank() == Piece.SPY && d.getRank() == 1)) {
			return 1;
		}
		if (d.getRank() == Piece.BOMB) {
			return a.getRank() == Piece.MINER ? 1 : -1;
		}
		return Integer.compare(d.getRank(), a.getRank());
	}

	public boolean canUndo() {
		return !undoList.isEmpty();
	}

	public boolean canRedo() {
		return !redoList.isEmpty();
	}

	/**
	 * Takes back the last move and gives the turn back to its mover.
	 * @param remote true when the opponent of a network game asked for it; a local undo in a
	 *               network game is sent to the opponent
	 */
	public void undo(boolean remote) {
		Move m = undoList.remove(undoList.size() - 1);
		grid[m.r1][m.c1] = m.attacker;
		grid[m.r2][m.c2] = m.defender;
		m.attacker.revealed = m.attackerRevealed;
		if (m.defender != null) {
			m.defender.revealed = m.defenderRevealed;
		}
		dead.remove(m.attacker);
		dead.remove(m.defender);
		curr = m.attacker.getColor();
		getCurrPlayer().movesCount--;
		redoList.add(m);
		send(remote, new MsgUndo(false));
	}

	/** Plays the last undone move again and switches turns. */
	public void redo(boolean remote) {
		Move m = redoList.remove(redoList.size() - 1);
		doMove(m.r1, m.c1, m.r2, m.c2);
		switchTurns();
		send(remote, new MsgUndo(true));
	}

	private void send(boolean remote, Object msg) {
		for (Player p : players) {
			if (!remote && p.isRemotePlayer()) {
				p.getRemotePlayer().sendMsg(msg);
			}
		}
	}

	public AI getAI() {
		return new AI(this);
	}
}
