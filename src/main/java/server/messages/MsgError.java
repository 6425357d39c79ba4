package server.messages;

import java.io.Serializable;

/** Server to client: a request failed, such as a login or a challenge. */
public class MsgError implements Serializable {
	public final String title, text;

	public MsgError(String title, String text) {
		this.title = title;
		this.text = text;
	}
}
