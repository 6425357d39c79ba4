package server.messages;

import java.io.Serializable;
import java.util.List;

import server.Tuple;

/** Client to server, with no users: asks for the list. Server to client: the other users logged in. */
public class MsgUsersList implements Serializable {
	public final List<Tuple<Long, String>> users;

	public MsgUsersList(List<Tuple<Long, String>> users) {
		this.users = users;
	}
}
