package galdarex;

import java.io.Serializable;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/** A saved game: the board, with its players and pieces, and both graveyards. */
public class LoadObject implements Serializable {
	Board board;
	Map<Point, Piece> redGY;
	Map<Point, Piece> blueGY;

	public LoadObject(Board board, Map<Point, Piece> redGY, Map<Point, Piece> blueGY) {
		this.board = board;
		this.redGY = redGY;
		this.blueGY = blueGY;
	}

	public Board getBoard() {
		return board;
	}

	public Map<Point, Piece> getRedGY() {
		return redGY;
	}

	public Map<Point, Piece> getBlueGY() {
		return blueGY;
	}
}
