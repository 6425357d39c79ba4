package galdarex;

/** What the board and graveyard widgets need of the main window. */
public interface GameUI {
	void redoEnable(boolean enable);

	void undoEnable(boolean enable);

	void setStatusErr(String err);

	void setStatusMsg(String msg);

	ThemesManager getThemesManager();
}
