/*
 * Plays a whole network session between two windows that share one SWT display, so waiting on one
 * window's state also dispatches the other's events. The server starts once for the class on a
 * daemon thread. Before each request, remoteUsersListUpdated is cleared and then polled, so a wait
 * ends only on the answer to that request. Player2 answers challenges from a field instead of
 * asking the user. The main test runs in a fixed order: failed and successful logins, a declined
 * then an accepted challenge, moves, undo, forfeit and history.
 */
package galdarex;

import static galdarex.GUITest.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import galdarex.Piece.Color;
import server.GameServer;

/** Two programs against the game server stand-in, run in this process on 127.0.0.1:7777. */
public class NetworkTest {
	/** A program whose user answers every challenge with the answer set here. */
	static class Player2 extends GUI {
		/**
		 * False by default, so the first challenge is declined.
		 */
		boolean answer;

		public boolean wouldYouLikeToPlay(String proposerName) {
			return answer;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// The port is bound here on the test thread, before any login connects. The daemon thread
		// lets the JVM exit while accept blocks.
		final GameServer server = new GameServer(7777);
		Thread thread = new Thread(() -> server.run());
		thread.setDaemon(true);
		thread.start();
	}

	/** Fills the login form (mode: Guest, Existing User or New User registration) and presses Enter. */
	static void login(GUI gui, String mode, String name, String pass) {
		// Cleared before login so that loggedIn waits for the users list sent after this login.
		gui.remoteUsersListUpdated = false;
		select(item(gui, 0, "New Ne&twork Game"));
		Shell dialog = null;
		// Looks only among this window's own child shells and does not wait, so the form must
		// already be open when select returns. Text 1 is the name field and text 2 the password
		// field.
		for (Shell shell : gui.getShell().getShells()) {
			if (shell.getText().equals("New Network Game")) {
				dialog = shell;
			}
		}
		select(button(dialog, mode, 0));
		all(dialog, Text.class).get(1).setText(name);
		all(dialog, Text.class).get(2).setText(pass);
		select(button(dialog, "Login", 0));
	}

	static void loggedIn(GUI gui) {
		// A login asks for the users list; a Refresh pressed before it comes would take its answer.
		waitFor(() -> gui.usersListGUI != null && !gui.usersListGUI.isDisposed() && gui.remoteUsersListUpdated);
	}

	static void refreshUsers(GUI gui, String user) {
		gui.remoteUsersListUpdated = false;
		select(button(gui.m_composite, "Refresh", 0));
		waitFor(() -> gui.remoteUsersListUpdated);
		// Selects the row whose text equals the user's name. If the name is absent, indexOf gives
		// -1. The Selection event then lets the GUI react to the choice.
		gui.usersListGUI.setSelection(Arrays.asList(gui.usersListGUI.getItems()).indexOf(user));
		select(gui.usersListGUI);
	}

	@Test
	public void connectFailsWhenNoServerAnswers() {
		// Nothing listens on port 1, so connect reports false.
		assertFalse(new Client(null).connect("127.0.0.1", 1));
	}

	@Test
	public void loginChallengeMovesUndoForfeitAndHistory() {
		GUI ann = open(new GUI());
		Player2 guest = open(new Player2());

		// "ann" has not registered yet, and registering with an empty name fails as well.
		login(ann, "Existing User", "ann", "secret");
		dialog("Login failed.").close();
		login(ann, "New User registration", "", "secret");
		dialog("Login failed.").close();
		login(ann, "New User registration", "ann", "secret");
		loggedIn(ann);
		assertEquals("ann", ann.client.getName());
		login(guest, "Guest", "", "");
		loggedIn(guest);
		String guestName = guest.client.getName();
		// The server names guests "Guest" followed by a running count.
		assertTrue(guestName.startsWith("Guest"));

		refreshUsers(ann, guestName);
		// Refresh clears the selection and leaves Start and History enabled: pressing them does nothing.
		ann.remoteUsersListUpdated = false;
		select(button(ann.m_composite, "Refresh", 0));
		waitFor(() -> ann.remoteUsersListUpdated);
		select(button(ann.m_composite, "Start", 0));
		select(button(ann.m_composite, "History", 0));
		assertTrue(ann.isCanStartGame());
		refreshUsers(ann, guestName);
		select(button(ann.m_composite, "Start", 0));
		// Start clears isCanStartGame until the answer arrives, and the refusal sets it back.
		assertFalse(ann.isCanStartGame());
		Shell declined = dialog("Challenge declined.");
		assertTrue(ann.isCanStartGame());
		declined.close();
		guest.answer = true;
		select(button(ann.m_composite, "Start", 0));
		waitFor(() -> ann.board.inGame() && guest.board.inGame());
		// The challenger plays red and the one who accepts plays blue.
		assertEquals(Color.RED, ann.client.getPlayerColor());
		assertEquals(Color.BLUE, guest.client.getPlayerColor());
		assertEquals("ann", guest.redPlayer.getName());
		for (int r = 0; r < Board.SIZE; r++) {
			for (int c = 0; c < Board.SIZE; c++) {
				// Comparing through String.valueOf lets empty cells match as "null".
				assertEquals(String.valueOf(ann.board.getPiece(r, c)), String.valueOf(guest.board.getPiece(r, c)));
			}
		}

		click(guest, 3, 1);
		click(guest, 4, 1);
		// Red moves first, so the guest's clicks do nothing.
		assertNull("not the guest's turn", guest.board.getPiece(4, 1));
		click(ann, 6, 1);
		click(ann, 5, 1);
		waitFor(() -> guest.board.getPiece(5, 1) != null && guest.board.getCurrPlayerColor() == Color.BLUE);
		// The guest's undo is relayed to ann, whose board goes back to red's turn.
		select(item(guest, 1, "&Undo"));
		waitFor(() -> ann.board.getPiece(5, 1) == null && ann.board.getCurrPlayerColor() == Color.RED);

		select(item(guest, 0, "&Forfiet"));
		waitFor(() -> ann.board.isGameOver());
		assertEquals(Color.RED, ann.board.getWinner());
		assertTrue(labels(dialog("Game Over")).contains("ann (RED) won the game!"));

		// Logging in again as an existing user works after the game, and history is kept by user
		// name.
		login(ann, "Existing User", "ann", "secret");
		loggedIn(ann);
		refreshUsers(ann, guestName);
		select(button(ann.m_composite, "History", 0));
		assertTrue(labels(dialog(guestName + "'s games history")).contains("ann beat " + guestName));

		// This class has no @After, so the test disposes its own windows.
		for (Shell shell : Display.getDefault().getShells()) {
			shell.dispose();
		}
	}
}
