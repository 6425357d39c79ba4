package server.messages;

import java.io.Serializable;

/** The challenged user's answer to the proposer id, with the answerer's deployment. */
public class MsgAnswer implements Serializable {
	public final Long id;
	public final boolean yes;
	public final int deployment;

	public MsgAnswer(Long id, boolean yes, int deployment) {
		this.id = id;
		this.yes = yes;
		this.deployment = deployment;
	}
}
