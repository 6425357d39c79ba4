package server.messages;

import java.io.Serializable;

/** An undo, or a redo, handed on to the opponent. */
public class MsgUndo implements Serializable {
	public final boolean redo;

	public MsgUndo(boolean redo) {
		this.redo = redo;
	}
}
