package server.messages;

import java.io.Serializable;
import java.util.List;

import server.Tuple;

/** Client to server, with no lines: asks for a user's finished games. Server to client: the lines. */
public class MsgHistory implements Serializable {
	public final Tuple<Long, String> user;
	public final List<String> lines;

	public MsgHistory(Tuple<Long, String> user, List<String> lines) {
		this.user = user;
		this.lines = lines;
	}
}
