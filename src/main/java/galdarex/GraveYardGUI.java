/*
 * Paints one side's dead pieces on a canvas COLUMNS cells wide and as tall as the board, each on
 * its colour's image with its rank over it. BoardGUI hands in the map of (column, row) cells to
 * pieces through setGraveYard and then calls refresh.
 */
package galdarex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/** The captured pieces of one side, with their ranks, 4 to a row. */
public class GraveYardGUI {
	static final int COLUMNS = 4;

	Composite parent;
	GameUI gameUI;
	Player player;
	Canvas canvas;
	Image image;
	Map<Point, Piece> graveYard = new HashMap<Point, Piece>();

	public GraveYardGUI(Composite parent, GameUI gameUI, Player player) {
		this.parent = parent;
		this.gameUI = gameUI;
		this.player = player;
	}

	public void create() {
		canvas = new Canvas(parent, SWT.BORDER);
		// Four columns of 40-pixel cells by the board's height: 160 by 400 pixels.
		canvas.setLayoutData(new GridData(COLUMNS * BoardGUI.CELL, Board.SIZE * BoardGUI.CELL));
		// The canvas must exist first, since loadImages takes its display.
		loadImages();
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				for (Map.Entry<Point, Piece> entry : graveYard.entrySet()) {
					// Cells become pixels: cell (1, 1) is drawn at (40, 40).
					int x = entry.getKey().x * BoardGUI.CELL, y = entry.getKey().y * BoardGUI.CELL;
					e.gc.drawImage(image, x, y);
					e.gc.drawString(entry.getValue().toString(), x + 16, y + 12, true);
				}
			}
		});
	}

	/** Touches no widget, so it may be called off the UI thread. */
	public void setPlayer(Player player) {
		this.player = player;
	}

	public void loadImages() {
		if (image != null) {
			image.dispose();
		}
		// The image is named by the colour in lower case, red or blue, as BoardGUI names its
		// images; after setPlayer, a new loadImages call picks up the new colour.
		image = gameUI.getThemesManager().getImage(canvas.getDisplay(),
				player.getColor().toString().toLowerCase());
	}

	public void refresh() {
		canvas.redraw();
	}

	public Map<Point, Piece> getGraveYard() {
		return graveYard;
	}

	public void setGraveYard(Map<Point, Piece> graveYard) {
		// The map is replaced, but nothing is drawn until refresh.
		this.graveYard = graveYard;
	}
}
