/*
 * Keeps one socket to the game server, writing Serializable message objects through a synchronized
 * sendMsg and reading them on a daemon thread started by connect. The login fields must be set
 * through the setters before connect, which sends MsgLogin at once. handle, on the reader thread,
 * passes login, user list, challenge, start, history and error messages to the GUI. Moves, undos,
 * redos and game over go to play, which applies them to the board on the UI thread.
 */
package galdarex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import galdarex.Piece.Color;
import server.Tuple;
import server.messages.MsgAnswer;
import server.messages.MsgError;
import server.messages.MsgGameOver;
import server.messages.MsgHistory;
import server.messages.MsgLogin;
import server.messages.MsgMove;
import server.messages.MsgProposal;
import server.messages.MsgStartGame;
import server.messages.MsgUndo;
import server.messages.MsgUsersList;

/**
 * The network client: one TCP connection to the game server, with the messages sent as Java
 * objects. A daemon thread reads the server's messages and hands them to the GUI.
 */
public class Client {
	GUI gui;
	String name, pass, email;
	boolean guest, needsRegistration;
	/**
	 * The deployment this side offers when it challenges or answers a challenge.
	 */
	int depIndex;
	Color playerColor;
	Long opponentID;
	String opponentName;
	int opponentDeployment;
	Socket socket;
	ObjectOutputStream out;

	public Client(GUI gui) {
		this.gui = gui;
	}

	/** @return true once connected and the login sent, false when no server answers */
	public boolean connect(String host, int port) {
		try {
			// A second connect closes the old socket, which ends the old reader's loop with an
			// exception.
			if (socket != null) {
				socket.close();
			}
			// The reader keeps the final copy s, so it reads its own socket even after the socket
			// field is reassigned.
			final Socket s = socket = new Socket(host, port);
			out = new ObjectOutputStream(s.getOutputStream());
			// The flush writes the stream header at once, since a peer's ObjectInputStream
			// constructor blocks until that header arrives.
			out.flush();
			Thread reader = new Thread() {
				public void run() {
					try {
						// Built on the reader thread, because this constructor blocks until the
						// server's header arrives, so connect does not wait for it.
						ObjectInputStream in = new ObjectInputStream(s.getInputStream());
						while (true) {
							handle(in.readObject());
						}
					} catch (Exception e) {
						System.out.println("Connection closed: " + e);
					}
				}
			};
			// As a daemon, the reader does not keep the JVM running once the other threads end.
			reader.setDaemon(true);
			reader.start();
			sendMsg(new MsgLogin(name, pass, email, guest, needsRegistration));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Synchronized because the reader thread (answers, user list requests) and the UI thread write
	 * to the same stream, and two objects must not interleave.
	 */
	public synchronized void sendMsg(Object msg) {
		try {
			out.writeObject(msg);
			out.flush();
		} catch (IOException e) {
			gui.showErrorDialog("Connection lost.", e.toString());
		}
	}

	void handle(Object msg) {
		if (msg instanceof MsgLogin) {
			// The server's reply carries the name the login passed under, which replaces the one
			// sent.
			name = ((MsgLogin) msg).name;
			gui.proccessAuthRes();
			updateUsersList();
		} else if (msg instanceof MsgUsersList) {
			gui.updateUsersList(((MsgUsersList) msg).users);
			gui.setRemoteUsersListUpdated(true);
		} else if (msg instanceof MsgProposal) {
			MsgProposal p = (MsgProposal) msg;
			// The answer names the proposer by id and carries this side's depIndex; no later
			// message is handled until wouldYouLikeToPlay returns.
			sendMsg(new MsgAnswer(p.id, gui.wouldYouLikeToPlay(p.name), depIndex));
		} else if (msg instanceof MsgStartGame) {
			MsgStartGame start = (MsgStartGame) msg;
			playerColor = start.color;
			opponentID = start.opponentID;
			opponentName = start.opponentName;
			opponentDeployment = start.opponentDeployment;
			// Start becomes allowed again after newGame disabled it.
			gui.setCanStartGame(true);
			gui.closeNetworkGameWindow();
			gui.netNewGame();
			// With no message, play only names the player to move and refreshes.
			play(null);
		} else if (msg instanceof MsgHistory) {
			gui.showHistory(((MsgHistory) msg).user, ((MsgHistory) msg).lines);
		} else if (msg instanceof MsgError) {
			gui.setCanStartGame(true);
			gui.showErrorDialog(((MsgError) msg).title, ((MsgError) msg).text);
		} else {
			play(msg);
		}
	}

	/** Applies the opponent's move, undo, redo or game over on the UI thread and refreshes. */
	private void play(final Object msg) {
		// syncExec holds the reader thread until the board is updated, so messages are applied one
		// at a time in arrival order.
		gui.getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				Board board = gui.board;
				if (msg instanceof MsgGameOver) {
					// When this board has already ended, as after a received winning move, the
					// message is ignored so the score is not recorded twice.
					if (!board.isGameOver()) {
						board.gameOver(((MsgGameOver) msg).winner);
						gui.boardGUI.gameOver();
					}
					return;
				}
				if (msg instanceof MsgMove) {
					MsgMove m = (MsgMove) msg;
					board.move(m.r1, m.c1, m.r2, m.c2);
					board.switchTurns();
				} else if (msg instanceof MsgUndo && ((MsgUndo) msg).redo) {
					// remote true keeps Board from sending the redo or undo back to the opponent.
					board.redo(true);
				} else if (msg instanceof MsgUndo) {
					board.undo(true);
				}
				gui.setStatusMsg("Choose piece to move...");
				gui.boardGUI.refresh();
				// A received move that ends the game is shown here; the MsgGameOver the mover then
				// sends is ignored by the check above.
				if (msg instanceof MsgMove && board.isGameOver()) {
					gui.boardGUI.gameOver();
				}
			}
		});
	}

	public void updateUsersList() {
		// A list with no users asks the server for the list.
		sendMsg(new MsgUsersList(null));
	}

	/** Challenges the opponent; Start does nothing until the answer comes. */
	public void newGame(Tuple<Long, String> opponent, int deployment) {
		depIndex = deployment;
		// Start stays disabled until MsgStartGame or MsgError arrives.
		gui.setCanStartGame(false);
		// The proposal carries the challenged user's id and no name.
		sendMsg(new MsgProposal(opponent.first, null, deployment));
	}

	public void showHistory(Tuple<Long, String> opponent) {
		sendMsg(new MsgHistory(opponent, null));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public void setNeedsRegistration(boolean needsRegistration) {
		this.needsRegistration = needsRegistration;
	}

	public int getDeployment() {
		return depIndex;
	}

	public void setDepIndex(int depIndex) {
		this.depIndex = depIndex;
	}

	public Color getPlayerColor() {
		return playerColor;
	}

	public Long getOpponentID() {
		return opponentID;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public int getOpponentDeployment() {
		return opponentDeployment;
	}
}
