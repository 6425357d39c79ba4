/*
 * Shows a Board on a 400-by-400 pixel SWT canvas and turns a local human's two clicks into a move:
 * a click on one of the mover's own pieces selects it, and a click elsewhere tries the move from
 * that selection. After a move it switches turns, sends the move in a network game, and redraws
 * the board and both GraveYardGUI canvases from the board's dead list. On game over it records the
 * winner's score and shows a dialog. create must run before loadImages, which needs the canvas's
 * display.
 */
package galdarex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import galdarex.Piece.Color;
import server.messages.MsgGameOver;
import server.messages.MsgMove;

/**
 * Draws the board and takes a human's moves: a click on one of his pieces, then on its target.
 */
public class BoardGUI {
	/**
	 * Pixel side of one square and of each image. The canvas is Board.SIZE * CELL = 400 pixels
	 * square, and the graveyards reuse the same cell size.
	 */
	static final int CELL = 40;

	Composite parent;
	Board board;
	GUI gui;
	GraveYardGUI redGY;
	GraveYardGUI blueGY;
	Canvas canvas;
	Image grass, lake, red, blue;
	/** The chosen piece, as (column, row). */
	Point selected;

	public BoardGUI(Composite parent, Board board, GUI gui, GraveYardGUI redGY, GraveYardGUI blueGY) {
		this.parent = parent;
		this.board = board;
		this.gui = gui;
		this.redGY = redGY;
		this.blueGY = blueGY;
	}

	public void create() {
		canvas = new Canvas(parent, SWT.NONE);
		canvas.setSize(Board.SIZE * CELL, Board.SIZE * CELL);
		loadImages();
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Pixels become (row, column) by integer division: a press at x=85, y=130 lands on
				// row 3, column 2.
				click(e.y / CELL, e.x / CELL);
			}
		});
	}

	public void setBoard(Board board) {
		this.board = board;
		selected = null;
	}

	public void loadImages() {
		// Images of an earlier theme are disposed before the new ones load, so a reload does not
		// leak them; on the first call all four are null.
		for (Image image : new Image[] { grass, lake, red, blue }) {
			if (image != null) {
				image.dispose();
			}
		}
		ThemesManager themes = gui.getThemesManager();
		grass = themes.getImage(canvas.getDisplay(), "grass");
		lake = themes.getImage(canvas.getDisplay(), "lake");
		red = themes.getImage(canvas.getDisplay(), "red");
		blue = themes.getImage(canvas.getDisplay(), "blue");
	}

	void paint(GC gc) {
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		for (int r = 0; r < Board.SIZE; r++) {
			for (int c = 0; c < Board.SIZE; c++) {
				Piece p = board.getPiece(r, c);
				// Lakes always get the lake image, and other squares get grass when empty or else
				// the owner's colour, so a hidden piece shows only its colour.
				Image image = Board.isLake(r, c) ? lake : p == null ? grass : p.getColor() == Color.RED ? red : blue;
				gc.drawImage(image, c * CELL, r * CELL);
				gc.drawRectangle(c * CELL, r * CELL, CELL, CELL);
				if (p != null && isVisible(p)) {
					gc.drawString(p.toString(), c * CELL + 16, r * CELL + 12, true);
				}
			}
		}
		if (selected != null) {
			gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
			// CELL - 1 keeps the yellow frame inside the chosen square, over the white grid line
			// drawn above.
			gc.drawRectangle(selected.x * CELL, selected.y * CELL, CELL - 1, CELL - 1);
		}
	}

	/**
	 * A rank shows to the human of a game against the computer, the local side of a network game,
	 * the side to move when two humans share the screen, and everyone when two computers play.
	 */
	boolean isVisible(Piece p) {
		Player owner = p.getColor() == Color.RED ? gui.redPlayer : gui.bluePlayer;
		if (p.isRevealed() || gui.isComputerGame()) {
			return true;
		}
		if (gui.isNetworkGame() || gui.isHumanvsComputerGame()) {
			return owner.getType() == Player.Type.Human && !owner.isRemotePlayer();
		}
		// With two humans on one screen, only the mover's ranks show, and the view flips each time
		// the turn switches.
		return p.getColor() == board.getCurrPlayerColor();
	}

	void click(int r, int c) {
		// Clicks count only while a game runs and on a local human's turn; otherwise a computer or
		// the remote opponent is to move.
		if (!board.inGame()) {
			return;
		}
		Player player = board.getCurrPlayer();
		if (player.getType() != Player.Type.Human || player.isRemotePlayer()) {
			return;
		}
		Piece p = board.getPiece(r, c);
		// A click on any own piece selects it again, so the choice can change before moving.
		if (p != null && p.getColor() == player.getColor()) {
			selected = new Point(c, r);
			gui.setStatusMsg("Choose where to move...");
			canvas.redraw();
			return;
		}
		// With nothing selected, or a move that Board.move refuses, the selection stays and only
		// the status shows the error.
		if (selected == null || !board.move(selected.y, selected.x, r, c)) {
			gui.setStatusErr("Illegal move.");
			return;
		}
		if (gui.isNetworkGame()) {
			// The move goes to the opponent before selected is cleared, since it still holds the
			// source square.
			gui.client.sendMsg(new MsgMove(selected.y, selected.x, r, c));
		}
		selected = null;
		// Board.move leaves the turn alone; switchTurns passes it on, or ends the game when the
		// other side cannot move.
		board.switchTurns();
		gui.setStatusMsg("Choose piece to move...");
		refresh();
		if (board.isGameOver()) {
			if (gui.isNetworkGame()) {
				// Only the side that made the last move sends the result; the receiving Client
				// ignores it when its own board is already over.
				gui.client.sendMsg(new MsgGameOver(board.getWinner(), gui.client.getOpponentID()));
			}
			gameOver();
		}
	}

	/** Redraws the board and graveyards and sets Undo and Redo. */
	public void refresh() {
		canvas.redraw();
		// Undo and Redo are offered only while a game runs, so both grey out once it ends.
		gui.undoEnable(board.inGame() && board.canUndo());
		gui.redoEnable(board.inGame() && board.canRedo());
		redGY.setGraveYard(graveYard(Color.RED));
		blueGY.setGraveYard(graveYard(Color.BLUE));
		redGY.refresh();
		blueGY.refresh();
	}

	private Map<Point, Piece> graveYard(Color color) {
		Map<Point, Piece> graveYard = new HashMap<Point, Piece>();
		for (Piece p : board.getDead()) {
			if (p.getColor() == color) {
				// The colour's dead are placed in death order, COLUMNS to a row: the sixth one (n
				// = 5) goes to column 1, row 1.
				int n = graveYard.size();
				graveYard.put(new Point(n % GraveYardGUI.COLUMNS, n / GraveYardGUI.COLUMNS), p);
			}
		}
		return graveYard;
	}

	/**
	 * Records the winner in the best scores and shows who won. Called from other threads too,
	 * so the widgets are touched on the UI thread.
	 */
	public void gameOver() {
		Color winner = board.getWinner();
		Player player = winner == Color.RED ? gui.redPlayer : gui.bluePlayer;
		// The score is the count of the winner's pieces left on the board: 30 survivors score 30.
		int score = 0;
		for (int r = 0; r < Board.SIZE; r++) {
			for (int c = 0; c < Board.SIZE; c++) {
				if (board.getPiece(r, c) != null && board.getPiece(r, c).getColor() == winner) {
					score++;
				}
			}
		}
		// The table is reloaded from the file each time, so this record joins those of earlier
		// games; a failed save is only printed.
		BestScores best = BestScores.loadBestScores();
		best.addRecord(player.getName(), score);
		try {
			best.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final String text = player.getName() + " (" + winner + ") won the game!";
		// asyncExec lets a caller on the UI thread or inside Client's syncExec return at once, and
		// the non-blocking dialog does not hold the event loop either.
		canvas.getDisplay().asyncExec(new Runnable() {
			public void run() {
				refresh();
				gui.setStatusMsg(text);
				MessageDialog dialog = new MessageDialog(gui.getShell(), "Game Over", null, text,
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.setBlockOnOpen(false);
				dialog.open();
			}
		});
	}
}
