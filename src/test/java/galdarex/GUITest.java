/*
 * Tests the main window by firing SWT events straight at its widgets and checking the status
 * label, board, graveyards and dialogs that result. Before each test the best-scores file is
 * deleted and a fresh GUI is opened without blocking, so the test thread keeps the event loop and
 * pumps it only inside waitFor. Dialogs that the code under test opens are found by title while
 * events are pumped. A message box that appears inside a select call is closed by a timerExec
 * callback scheduled before that call. The helpers are static so NetworkTest can reuse them
 * through a static import.
 */
package galdarex;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import galdarex.Piece.Color;

/** The jobs of the main window, driven through its menus, dialogs and board as a user would. */
public class GUITest {
	/**
	 * Gives the save/load test its own directory, which is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	GUI gui;

	@Before
	public void open() {
		// Without this, records from earlier runs would break computerMovesOnItsTurnOnly, which
		// expects Ann as the only record in the table.
		BestScores.FILE.toFile().delete();
		gui = open(new GUI());
	}

	@After
	public void exit() {
		// Menu 0 is File. Disposing every remaining shell afterwards stops dialogs that a test
		// left open from piling up across tests.
		select(item(gui, 0, "E&xit"));
		for (Shell shell : Display.getDefault().getShells()) {
			shell.dispose();
		}
	}

	/**
	 * With blocking off, open() returns at once, so the caller can go on and pump events through
	 * waitFor.
	 */
	static <T extends GUI> T open(T gui) {
		gui.setBlockOnOpen(false);
		gui.open();
		return gui;
	}

	/**
	 * Calls the widget's Selection listeners directly with an empty Event and does not change a
	 * check or radio item's own selection state.
	 */
	static void select(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Matches by prefix, with the & mnemonic included, against menu 0 (File) or 1 (Game). It
	 * returns the first match, so "New &Game" does not match "New Ne&twork Game". Throwing
	 * AssertionError makes a missing item fail the test.
	 */
	static MenuItem item(GUI gui, int menu, String text) {
		for (MenuItem item : gui.getShell().getMenuBar().getItem(menu).getMenu().getItems()) {
			if (item.getText().startsWith(text)) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Runs the event loop until the condition holds, for 10 seconds at the most. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Checked before every pump, so a condition that already holds returns at once, and a
			// condition that never holds fails the test after the deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!Display.getDefault().readAndDispatch()) {
				// The 20 ms timer wakes sleep, so a condition set by another thread or by the
				// clock is rechecked even when no event arrives.
				Display.getDefault().timerExec(20, () -> { });
				Display.getDefault().sleep();
			}
		}
	}

	static Shell dialog(String title) {
		// A one-element array lets the lambda store its result, and when several shells match the
		// last one found is kept.
		Shell[] found = new Shell[1];
		waitFor(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
					found[0] = shell;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Walks depth first in getChildren order and adds a composite before its descendants.
	 * Index-based lookups such as names.get(0) therefore depend on the order in which the widgets
	 * were created.
	 */
	static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control)) {
				found.add(type.cast(control));
			}
			if (control instanceof Composite) {
				found.addAll(all((Composite) control, type));
			}
		}
		return found;
	}

	/**
	 * n counts from 0 among buttons with exactly this text. For example, "Computer" with n = 1 is
	 * the second such button, the one for the blue player.
	 */
	static Button button(Composite parent, String text, int n) {
		List<Button> buttons = new ArrayList<Button>();
		for (Button button : all(parent, Button.class)) {
			if (button.getText().equals(text)) {
				buttons.add(button);
			}
		}
		return buttons.get(n);
	}

	/**
	 * Collects only Label widgets, so the CLabel used for the status line is left out.
	 */
	static List<String> labels(Composite parent) {
		List<String> texts = new ArrayList<String>();
		for (Label label : all(parent, Label.class)) {
			texts.add(label.getText());
		}
		return texts;
	}

	static String status(GUI gui) {
		return all(gui.getShell(), CLabel.class).get(0).getText();
	}

	/**
	 * Aims 5 px inside the top-left corner of cell (r, c). For r = 6, c = 1 this gives x = CELL +
	 * 5 and y = 6·CELL + 5. Button 1 is the left mouse button.
	 */
	static void click(GUI gui, int r, int c) {
		Event e = new Event();
		e.x = c * BoardGUI.CELL + 5;
		e.y = r * BoardGUI.CELL + 5;
		e.button = 1;
		gui.boardGUI.canvas.notifyListeners(SWT.MouseDown, e);
	}

	void newGame(String red, String blue, boolean blueComputer) {
		select(item(gui, 0, "New &Game"));
		Shell dialog = dialog("New Game");
		// Text 0 holds the red player's name and text 1 the blue player's.
		List<Text> names = all(dialog, Text.class);
		names.get(0).setText(red);
		names.get(1).setText(blue);
		if (blueComputer) {
			select(button(dialog, "Computer", 1));
		}
		select(button(dialog, "Start the Game!", 0));
		// The dialog closes only when it accepts the entries, so this proves the game started.
		assertTrue(dialog.isDisposed());
	}

	@Test
	public void startsWithBoardGraveyardsMenusAndWelcome() {
		assertEquals("Welcome to GaldaRex!", status(gui));
		String menus = "";
		for (MenuItem item : gui.getShell().getMenuBar().getItems()) {
			menus += item.getText();
		}
		assertEquals("&File&Game&Themes&Help", menus);
		// The board canvas's grandparent holds three columns, with the red graveyard first and the
		// blue graveyard last.
		Control[] columns = gui.boardGUI.canvas.getParent().getParent().getChildren();
		assertEquals(3, columns.length);
		assertSame(gui.redGYGUI.canvas, columns[0]);
		assertSame(gui.blueGYGUI.canvas, columns[2]);
	}

	@Test
	public void newGameNeedsNamesThenHumansPlayByClicksWithUndoAndRedo() {
		select(item(gui, 0, "New &Game"));
		Shell dialog = dialog("New Game");
		// The name check's message box opens inside the select call below, so a timer closes it
		// 500 ms later and lets that call return.
		Display.getDefault().timerExec(500, () -> dialog("Need Player's name.").close());
		select(button(dialog, "Start the Game!", 0));
		assertFalse(dialog.isDisposed());
		assertFalse(gui.board.inGame());
		dialog.close();

		newGame("Ann", "Bob", false);
		assertEquals("MOVE NUMBER: 1 | PLAYER: Ann (RED) | Choose piece to move...", status(gui));
		click(gui, 6, 1);
		// Moving from row 6 to row 4 is two rows, which is rejected while Ann keeps the turn.
		click(gui, 4, 1);
		assertEquals("MOVE NUMBER: 1 | PLAYER: Ann (RED) | Error: Illegal move.", status(gui));
		// This one click completes Ann's move, so the selection of (6,1) survived the rejected
		// move.
		click(gui, 5, 1);
		assertEquals("MOVE NUMBER: 1 | PLAYER: Bob (BLUE) | Choose piece to move...", status(gui));
		click(gui, 3, 1);
		click(gui, 4, 1);
		// Two 4s meet: both fall, one to each graveyard.
		click(gui, 5, 1);
		click(gui, 4, 1);
		assertNull(gui.board.getPiece(4, 1));
		assertEquals(1, gui.redGYGUI.getGraveYard().size());
		assertEquals(1, gui.blueGYGUI.getGraveYard().size());
		assertEquals("MOVE NUMBER: 2 | PLAYER: Bob (BLUE) | Choose piece to move...", status(gui));

		assertTrue(gui.undoItem.isEnabled());
		// Undo puts back both fallen pieces, and Redo replays the clash; with nothing left to
		// redo, Redo is disabled.
		select(item(gui, 1, "&Undo"));
		assertNotNull(gui.board.getPiece(4, 1));
		assertTrue(gui.redGYGUI.getGraveYard().isEmpty());
		assertTrue(gui.redoItem.isEnabled());
		select(item(gui, 1, "&Redo"));
		assertNull(gui.board.getPiece(4, 1));
		assertEquals(1, gui.blueGYGUI.getGraveYard().size());
		assertFalse(gui.redoItem.isEnabled());
	}

	@Test
	public void computerMovesOnItsTurnOnly() {
		// The blue name is left empty and the computer option is chosen, and the dialog still
		// accepts.
		newGame("Ann", "", true);
		click(gui, 6, 1);
		click(gui, 5, 1);
		assertEquals(Color.BLUE, gui.board.getCurrPlayerColor());
		// A click on a blue piece during the computer's turn selects nothing.
		click(gui, 3, 1);
		assertNull(gui.boardGUI.selected);
		waitFor(() -> status(gui).equals("MOVE NUMBER: 2 | PLAYER: Ann (RED) | Choose piece to move..."));
		assertEquals(1, gui.bluePlayer.getMovesCount());

		// A forfeit on the computer's turn ends the game once, not again on the timer's next run.
		click(gui, 5, 1);
		click(gui, 4, 1);
		assertEquals(Color.BLUE, gui.board.getCurrPlayerColor());
		select(item(gui, 0, "&Forfiet"));
		// Pumps events for 3.5 s so that any further scheduled run of the computer's move would
		// have fired by the next assertion.
		long end = System.currentTimeMillis() + 3500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(1, gui.bluePlayer.getMovesCount());
		// The table holds exactly one record, Ann's, so the forfeit was scored once.
		Iterator<BestScores.TableRecord> scores = BestScores.loadBestScores().getScoresTable();
		assertEquals("Ann", scores.next().name);
		assertFalse(scores.hasNext());
	}

	@Test
	public void gamesEndByForfeitOrFlagAndBestScoresShowEveryWinner() {
		newGame("Ann", "Bob", false);
		select(item(gui, 0, "&Forfiet"));
		assertEquals(Color.BLUE, gui.board.getWinner());
		dialog("Game Over").close();

		newGame("Ann", "Bob", false);
		// Puts a red piece at (1,5) directly, with no moves played. The click that moves it to
		// (0,5) then ends the game with Red winning.
		gui.board.setPiece(1, 5, gui.board.getPiece(6, 0));
		gui.board.setPiece(6, 0, null);
		click(gui, 1, 5);
		click(gui, 0, 5);
		assertEquals(Color.RED, gui.board.getWinner());
		assertTrue(labels(dialog("Game Over")).contains("Ann (RED) won the game!"));

		select(item(gui, 1, "&Best Scores"));
		List<String> rows = labels(dialog("Best Scores"));
		// Each of the two games gave its winner a score of 40 in the table.
		assertTrue(rows.contains("Name : Bob Score :40"));
		assertTrue(rows.contains("Name : Ann Score :40"));
	}

	@Test
	public void themeChangeReloadsImages() {
		RGB before = gui.boardGUI.grass.getImageData().palette.getRGB(gui.boardGUI.grass.getImageData().getPixel(0, 0));
		// Menu 2 is Themes. Its selection is set by hand because select() leaves a check or radio
		// item's state unchanged.
		MenuItem night = gui.getShell().getMenuBar().getItem(2).getMenu().getItem(1);
		night.setSelection(true);
		select(night);
		RGB after = gui.boardGUI.grass.getImageData().palette.getRGB(gui.boardGUI.grass.getImageData().getPixel(0, 0));
		assertNotEquals(before, after);
	}

	/**
	 * Reaches the private saveGame or loadGame(String) on the item's first Selection listener
	 * through reflection, which skips the file dialog. The listener must be wrapped in a
	 * TypedListener, and the method must be declared in the listener's own class.
	 */
	static Object call(MenuItem item, String method, String path) throws Exception {
		Object listener = ((TypedListener) item.getListeners(SWT.Selection)[0]).getEventListener();
		Method m = listener.getClass().getDeclaredMethod(method, String.class);
		m.setAccessible(true);
		return m.invoke(listener, path);
	}

	@Test
	public void loadBringsBackASavedGameAndRefusesOtherFiles() throws Exception {
		newGame("Ann", "Bob", false);
		click(gui, 6, 1);
		click(gui, 5, 1);
		click(gui, 3, 1);
		click(gui, 4, 1);
		click(gui, 5, 1);
		click(gui, 4, 1);
		String save = new File(tmp.getRoot(), "game.ts").getPath();
		assertEquals(true, call(item(gui, 0, "&Save Game"), "saveGame", save));

		newGame("Cy", "Di", false);
		assertEquals(true, call(item(gui, 0, "&Load Game"), "loadGame", save));
		assertEquals("Ann", gui.redPlayer.getName());
		// After two red moves and one blue move the loaded game resumes with Bob to move.
		assertSame(gui.bluePlayer, gui.board.getCurrPlayer());
		assertNull(gui.board.getPiece(4, 1));
		assertEquals(1, gui.blueGYGUI.getGraveYard().size());
		assertEquals(2, gui.redPlayer.getMovesCount());
		assertTrue(gui.undoItem.isEnabled());

		Board loaded = gui.board;
		File text = tmp.newFile("notes.ts");
		Files.writeString(text.toPath(), "no saved game");
		assertEquals(false, call(item(gui, 0, "&Load Game"), "loadGame", text.getPath()));
		// A serialized LoadObject whose two maps hold an RGB key mapped to null must be refused,
		// just like the plain text file above.
		Map foreign = new HashMap();
		foreign.put(new RGB(1, 2, 3), null);
		File bad = tmp.newFile("bad.ts");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bad))) {
			out.writeObject(new LoadObject(new Board(), foreign, foreign));
		}
		assertEquals(false, call(item(gui, 0, "&Load Game"), "loadGame", bad.getPath()));
		// The board is still the instance from the last good load, so a refused file leaves the
		// game as it was.
		assertSame(loaded, gui.board);
	}
}
