package server.messages;

import java.io.Serializable;

/** Client to server: a login. Server to client: the login passed, under the name given. */
public class MsgLogin implements Serializable {
	public final String name, pass, email;
	public final boolean guest, register;

	public MsgLogin(String name, String pass, String email, boolean guest, boolean register) {
		this.name = name;
		this.pass = pass;
		this.email = email;
		this.guest = guest;
		this.register = register;
	}
}
