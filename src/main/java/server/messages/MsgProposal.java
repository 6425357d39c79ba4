package server.messages;

import java.io.Serializable;

/**
 * A challenge. From the proposer, id is the user challenged; as the server hands it on, id and
 * name are the proposer's. The deployment is the proposer's.
 */
public class MsgProposal implements Serializable {
	public final Long id;
	public final String name;
	public final int deployment;

	public MsgProposal(Long id, String name, int deployment) {
		this.id = id;
		this.name = name;
		this.deployment = deployment;
	}
}
