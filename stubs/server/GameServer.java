/*
 * STAND-IN for the game server, which is not part of this project. It listens on port 7777 and
 * keeps its users, logins and finished games in its own memory only. It serves login (guest, new
 * user, existing user), the users list, challenges, handing moves, undo, redo and game over on to
 * the opponent, and each user's history of finished games.
 * Start it with: mvn -q compile && java -cp target/classes stubs/server/GameServer.java
 */
package server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galdarex.Piece.Color;
import server.messages.MsgAnswer;
import server.messages.MsgError;
import server.messages.MsgGameOver;
import server.messages.MsgHistory;
import server.messages.MsgLogin;
import server.messages.MsgProposal;
import server.messages.MsgStartGame;
import server.messages.MsgUsersList;

public class GameServer {
	static class User {
		Long id;
		String name;
		ObjectOutputStream out;
		User opponent;
		Color color;
		int deployment;
	}

	ServerSocket serverSocket;
	Map<String, String[]> accounts = new HashMap<>();
	Map<Long, User> online = new HashMap<>();
	Map<String, List<String>> history = new HashMap<>();
	long lastID;
	int guests;

	public GameServer(int port) throws IOException {
		serverSocket = new ServerSocket(port);
	}

	public static void main(String[] args) throws IOException {
		new GameServer(7777).run();
	}

	/** Serves each connection on a thread of its own. */
	public void run() {
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				Thread session = new Thread(() -> session(socket));
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void session(Socket socket) {
		User user = new User();
		try {
			user.out = new ObjectOutputStream(socket.getOutputStream());
			user.out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true) {
				handle(user, in.readObject());
			}
		} catch (Exception e) {
			synchronized (this) {
				online.remove(user.id);
			}
		}
	}

	synchronized void handle(User user, Object msg) {
		if (msg instanceof MsgLogin) {
			login(user, (MsgLogin) msg);
		} else if (msg instanceof MsgUsersList) {
			List<Tuple<Long, String>> users = new ArrayList<>();
			for (User u : online.values()) {
				if (u != user) {
					users.add(new Tuple<>(u.id, u.name));
				}
			}
			send(user, new MsgUsersList(users));
		} else if (msg instanceof MsgProposal) {
			MsgProposal p = (MsgProposal) msg;
			User other = online.get(p.id);
			if (other == null) {
				send(user, new MsgError("No such user.", "That user has left."));
			} else {
				user.deployment = p.deployment;
				send(other, new MsgProposal(user.id, user.name, p.deployment));
			}
		} else if (msg instanceof MsgAnswer) {
			MsgAnswer a = (MsgAnswer) msg;
			User proposer = online.get(a.id);
			if (proposer == null) {
				return;
			}
			if (!a.yes) {
				send(proposer, new MsgError("Challenge declined.", user.name + " does not want to play."));
				return;
			}
			proposer.opponent = user;
			user.opponent = proposer;
			proposer.color = Color.RED;
			user.color = Color.BLUE;
			send(proposer, new MsgStartGame(Color.RED, user.id, user.name, a.deployment));
			send(user, new MsgStartGame(Color.BLUE, proposer.id, proposer.name, proposer.deployment));
		} else if (msg instanceof MsgGameOver) {
			MsgGameOver g = (MsgGameOver) msg;
			User other = online.get(g.opponentID);
			if (other != null) {
				User winner = user.color == g.winner ? user : other;
				User loser = winner == user ? other : user;
				String line = winner.name + " beat " + loser.name;
				history.computeIfAbsent(user.name, n -> new ArrayList<>()).add(line);
				history.computeIfAbsent(other.name, n -> new ArrayList<>()).add(line);
				send(other, msg);
			}
		} else if (msg instanceof MsgHistory) {
			MsgHistory h = (MsgHistory) msg;
			send(user, new MsgHistory(h.user, new ArrayList<>(history.getOrDefault(h.user.second, List.of()))));
		} else if (user.opponent != null) {
			send(user.opponent, msg);
		}
	}

	void login(User user, MsgLogin m) {
		String name = m.name;
		String error = null;
		if (m.guest) {
			name = "Guest" + (++guests);
		} else if (name.isEmpty()) {
			error = "Empty user name.";
		} else if (m.register) {
			if (accounts.containsKey(name)) {
				error = "The name " + name + " is already taken.";
			} else {
				accounts.put(name, new String[] { m.pass, m.email });
			}
		} else if (!accounts.containsKey(name)) {
			error = "Unknown user " + name + ".";
		} else if (!accounts.get(name)[0].equals(m.pass)) {
			error = "Wrong password.";
		}
		if (error != null) {
			send(user, new MsgError("Login failed.", error));
			return;
		}
		user.id = ++lastID;
		user.name = name;
		online.put(user.id, user);
		send(user, new MsgLogin(name, null, null, false, false));
	}

	void send(User user, Object msg) {
		try {
			user.out.writeObject(msg);
			user.out.flush();
		} catch (IOException e) {
			System.out.println("Could not send to " + user.name + ": " + e);
		}
	}
}
