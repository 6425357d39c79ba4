package server;

import java.io.Serializable;

/** A pair, such as a user's id and name. */
public class Tuple<A, B> implements Serializable {
	public A first;
	public B second;

	public Tuple(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
