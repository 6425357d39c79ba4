/*
 * Main window of a two-player board game, built on JFace and SWT: a three-column layout holds the
 * red graveyard, the board and the blue graveyard, under a menu bar with File, Game, Themes and
 * Help menus. Local games start from the New Game dialog, and a java.util.Timer drives any
 * computer player. Games are saved and loaded with Java serialization, and loading only accepts
 * the classes that isSavedGameClass allows. Network play runs through a login dialog, then a lobby
 * of remote users, then challenges and results coming from Client, whose callbacks reach the
 * widgets through syncExec. Starting or loading a game replaces board, redPlayer and bluePlayer,
 * always in the same order: stop the timer, reset, deploy troops, start the game, refresh the
 * board, then restart the timer if needed.
 */
package galdarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import server.Tuple;
import server.messages.MsgGameOver;
import galdarex.BestScores.TableRecord;
import galdarex.Piece.Color;
import galdarex.Player.Type;

/**
 * Window and GameUI for the game. The board and graveyard views, the Client and the
 * computer-player timer all share the fields below.
 */
public class GUI extends ApplicationWindow implements GameUI {
	Display display;
	Shell shell;
	/**
	 * Current game state. loadGame replaces it with the deserialized board and passes it to
	 * boardGUI; newGame and netNewGame keep the same object and reset it.
	 */
	Board board;
	/**
	 * Always refer to the players in the current game. newGame, netNewGame and loadGame replace
	 * both, and the graveyard views are then pointed at the new objects.
	 */
	Player redPlayer;
	Player bluePlayer;
	/**
	 * Kept as fields so undoEnable and redoEnable can toggle them after the menu is built.
	 */
	MenuItem undoItem;
	MenuItem redoItem;
    /**
     * Network connection. It is created in the constructor with this window as its UI, and its
     * settings come from the login and lobby dialogs.
     */
    Client client;
    List usersListGUI; //users list Dialog
    /**
     * Server port passed to client.connect together with the host typed into the login dialog.
     */
    private final int Port = 7777;

    public Composite m_composite; //Network Campaign dialog

    BoardGUI boardGUI;
	GraveYardGUI redGYGUI;
	GraveYardGUI blueGYGUI;
	/**
	 * Non-null only while stopComputerPlayer has not cleared it since the last
	 * startComputerPlayer.
	 */
	Timer computerPlayerTimer;
	ThemesManager themes;
	Deployment deployment;
    boolean remoteUsersListUpdated;
    /**
     * Users list from the last updateUsersList call. Row i of usersListGUI shows entry i, so the
     * lobby maps a selected row index straight into this list.
     */
    java.util.List<Tuple<Long, String>> clientsListCache;
    /**
     * Lets the answer to the challenge message box leave the syncExec runnable in
     * wouldYouLikeToPlay.
     */
    protected int lastMessageboxAnswer;

    /**
     * When false, double-clicking a user or pressing Start in the lobby sends no challenge.
     */
    protected boolean canStartGame = true;
    /**
     * Composite that replaces the login form once authentication succeeds (see proccessAuthRes).
     */
    protected Composite mainComposite;

	/**
	 * Starts the program: the window blocks until it is closed.
	 */
	public static void main(String[] args) {
		// setBlockOnOpen(true) makes open() run the event loop and return only after the window
		// closes.
		GUI gui = new GUI();
		gui.setBlockOnOpen(true);
		gui.open();
		// A running java.util.Timer owns a non-daemon thread that would keep the JVM alive after
		// the window closes, so it is cancelled first.
		gui.stopComputerPlayer();
		// Disposes the display that open() used, freeing its native resources once the UI is
		// finished.
		Display.getCurrent().dispose();
	}

	/**
	 * Create the application window.
	 */
	public GUI() {
		this(null);
	}

	/**
	 * Create the application window.
	 */
	public GUI(Shell parentShell) {
		// The status line has to be requested before the window is created. createContents then
		// uses it through setStatus and getStatusLineManager.
		super(parentShell);
		addStatusLine();
		board = new Board();
		themes = new ThemesManager();
		deployment = new Deployment();
		// Both players share the one board and start with default settings. newGame or loadGame
		// replaces them before any real play.
		redPlayer = new Player(Color.RED, board);
		bluePlayer = new Player(Color.BLUE, board);
		// The client is given this window so its network events can reach the lobby and board
		// through the public methods below.
		client = new Client(this);
	}

	/**
	 * Filter for class names found in a saved-game stream. Leading '[' array markers are stripped.
	 * A one-character remainder is a primitive type code: "[[I" becomes "I" and is accepted. A
	 * remainder of the form "L...;" is unwrapped, so "[Lgaldarex.Piece;" becomes "galdarex.Piece".
	 * The name is accepted only under the galdarex., server. or java. prefixes, or when it is
	 * exactly SWT's Point (the graveyard maps are keyed by Point).
	 */
	private static boolean isSavedGameClass(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("galdarex.") || n.startsWith("server.") ||
		       n.startsWith("java.") || n.equals(Point.class.getName());
	}

	/**
	 * The graveyard views are passed to BoardGUI, so createContents has to build redGYGUI and
	 * blueGYGUI before calling this.
	 */
	private void createBoard(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		boardGUI = new BoardGUI(container, board, this, redGYGUI, blueGYGUI);
		boardGUI.create();
	}


    /**
     * Creates the Menu bar
     *
     * @param parent
     */
    public void createMenu(Composite parent) {
        // A SWT.BAR menu must be created on a Shell and installed with setMenuBar. That is why
        // getShell() is used and not the parent composite.
        final Menu menu = new Menu(getShell(), SWT.BAR);
        getShell().setMenuBar(menu);

        MenuItem fileItem = new MenuItem(menu, SWT.CASCADE);
        MenuItem gameItem = new MenuItem(menu, SWT.CASCADE);
        MenuItem themesItem = new MenuItem(menu, SWT.CASCADE);
        MenuItem helpItem = new MenuItem(menu, SWT.CASCADE);
        fileItem.setText("&File");
        gameItem.setText("&Game");
        themesItem.setText("&Themes");
        helpItem.setText("&Help");

        // Every cascade item needs its own drop-down menu parented on the shell. The item only
        // shows it after setMenu.
        Menu fileMenu = new Menu(getShell(), SWT.DROP_DOWN);
        fileItem.setMenu(fileMenu);
        Menu gameMenu = new Menu(getShell(), SWT.DROP_DOWN);
        gameItem.setMenu(gameMenu);
        Menu themesMenu = new Menu(getShell(), SWT.DROP_DOWN);
        themesItem.setMenu(themesMenu);
        Menu helpMenu = new Menu(getShell(), SWT.DROP_DOWN);
        helpItem.setMenu(helpMenu);

        MenuItem newItem = new MenuItem(fileMenu, SWT.PUSH);
        newItem.setText("New &Game\tCtrl+N");
        // SWT.MOD1 is Ctrl on most platforms and Command on macOS. The tab text in each label only
        // displays the shortcut; the accelerator call binds it.
        newItem.setAccelerator(SWT.MOD1 + 'N');
        newItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                newGame();
                System.out.println("NEW GAME MAN!!!");
            }
        });

        MenuItem newNetworkItem = new MenuItem(fileMenu, SWT.PUSH);
        newNetworkItem.setText("New Ne&twork Game\tCtrl+T");
        newNetworkItem.setAccelerator(SWT.MOD1 + 'T');
        newNetworkItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                newNetworkGame();
                System.out.println("NEW NETWORK GAME MAN!!!");
            }
        });

        MenuItem openItem = new MenuItem(fileMenu, SWT.PUSH);
        openItem.setText("&Load Game\tCtrl+L");
        openItem.setAccelerator(SWT.MOD1 + 'L');
        openItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The open dialog starts in the working directory. The load path is rebuilt from
                // the filter path plus the chosen file name.
                FileDialog dialog_open = new FileDialog(getShell(),
                                                        SWT.OPEN);
                dialog_open.setFilterPath(System.getProperty("user.dir"));
                dialog_open.open();
                String fromFile = dialog_open.getFilterPath() +
                                       File.separatorChar +
                                       dialog_open.getFileName();

                loadGame(fromFile);
            }
            /**
             * Loads a saved game from file
             * @param fromFile
             * @return boolean
             */
            private boolean loadGame(String fromFile) {
                // Reads a LoadObject and installs its board and graveyards. It returns false after
                // printing the stack trace when reading fails, and then leaves the current game
                // untouched.
                Board loadedBoard;
                Map<Point, Piece> loadedRedGY;
                Map<Point, Piece> loadedBlueGY;
                // The file is closed on every path, a failed read included.
                try (FileInputStream fis = new FileInputStream(fromFile)) {
                    // Overriding resolveClass checks each class named in the stream before it is
                    // loaded. A disallowed name throws InvalidClassException, which the
                    // IOException handler below reports as a failed load.
                    ObjectInputStream in = new ObjectInputStream(fis) {
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            if (!isSavedGameClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(),
                                        "Unexpected class in saved game");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    // The stream has to contain a LoadObject as its first object, as saveGame
                    // writes it. Any other top-level class that passes the filter throws
                    // ClassCastException, which the catches below do not handle.
                    LoadObject lObject = (LoadObject)in.readObject();
                    in.close();
                    System.out.println("Loaded a new game");
                    loadedBoard = lObject.getBoard();
                    loadedRedGY = lObject.getRedGY();
                    loadedBlueGY = lObject.getBlueGY();
                } catch(FileNotFoundException e) {
                   e.printStackTrace();
                   System.out.println("Load failed");
                   return false;
                } catch(IOException e) {
                   e.printStackTrace();
                   System.out.println("Load failed");
                   return false;
                } catch(ClassNotFoundException e) {
                   e.printStackTrace();
                   System.out.println("Load failed");
                   return false;
                }
                // These assignments run only after the whole read has succeeded, so a failed load
                // never leaves a half-installed game.
                board = loadedBoard;
                // The players come from the loaded board and are not kept from the old game, so
                // the turn and player type checks below match the board's own player objects.
                redPlayer = board.getRedBluePlayers()[0];
                bluePlayer = board.getRedBluePlayers()[1];
                boardGUI.setBoard(board);
                boardGUI.refresh();
                // Each graveyard gets its map before loadImages and refresh, because the images
                // and the drawing depend on its contents.
                redGYGUI.setGraveYard(loadedRedGY);
                blueGYGUI.setGraveYard(loadedBlueGY);
                redGYGUI.loadImages();
                blueGYGUI.loadImages();
                redGYGUI.refresh();
                blueGYGUI.refresh();
                // The old timer is stopped before a new one starts, so a load never leaves two
                // timers playing. Only a game with a computer player gets a timer.
                if (redPlayer.getType() == Player.Type.Computer ||
                    bluePlayer.getType() == Player.Type.Computer) {
                    stopComputerPlayer();
                    startComputerPlayer();
                }
                setStatusMsg("Choose piece to move...");
                return true;
            }
        });

        // Cancelling the save dialog makes open() return null, and the handler then writes
        // nothing.
        MenuItem saveItem = new MenuItem(fileMenu, SWT.PUSH);
        saveItem.setText("&Save Game\tCtrl+S");
        saveItem.setAccelerator(SWT.MOD1 + 'S');
        saveItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog_save = new FileDialog(getShell(),
                                                        SWT.SAVE);
                dialog_save.setFilterPath(System.getProperty("user.dir"));
                if (dialog_save.open() == null) {
                    return;
                }
                String toFile = dialog_save.getFilterPath() +
                                       File.separatorChar +
                                       dialog_save.getFileName();
                // ".ts" is always appended to the chosen name, so picking "game" writes "game.ts".
                System.out.println("Did the save succeed?" +
                                   saveGame(toFile + ".ts"));
            }
            /**
             * Saves the game to file
             * @param toFile
             * @return boolean
             */
            private boolean saveGame(String toFile) {
                // The file is closed on every path, a failed write included.
                try (FileOutputStream fos = new FileOutputStream(toFile)) {
                   // Bundles the live board with both graveyard maps in the same LoadObject type
                   // that loadGame reads back.
                   LoadObject sObject= new LoadObject(board,
                                                      redGYGUI.getGraveYard(),
                                                      blueGYGUI.getGraveYard());

                   // The ObjectOutputStream is closed before the try-with-resources closes fos,
                   // which flushes the serialized data first.
                   ObjectOutputStream out = new ObjectOutputStream(fos);
                   out.writeObject(sObject);
                   out.close();
                   System.out.println("saved to " + toFile);
                   return true;
                } catch(FileNotFoundException e1) {
                    e1.printStackTrace();
                    return false;
                } catch(IOException e) {
                   e.printStackTrace();
                   return false;
                }
            }
        });

        MenuItem forfeitItem = new MenuItem(fileMenu, SWT.PUSH);
        forfeitItem.setText("&Forfiet");
        // Bound to Ctrl+F, although the label does not show the shortcut.
        forfeitItem.setAccelerator(SWT.MOD1 + 'F');
        forfeitItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	forfeit();
            }
        });

        MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
        exitItem.setText("E&xit\tCtrl+Q");
        exitItem.setAccelerator(SWT.MOD1 + 'Q');
        exitItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The computer-player timer is cancelled before the shell closes, so its task
                // cannot touch disposed widgets.
                stopComputerPlayer();
                getShell().close();
            }
        });


        undoItem = new MenuItem(gameMenu, SWT.PUSH);
        undoItem.setText("&Undo\tCtrl+U");
        undoItem.setAccelerator(SWT.MOD1 + 'U');
        // Starts disabled. It is switched on and off through undoEnable, which GameUI exposes.
        undoItem.setEnabled(false);
        undoItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The branches print a warning instead of throwing, because the item should only
                // be enabled while a game is running and an undo is available.
                if (board.inGame()) {
                    if (board.canUndo()) {
                        board.undo(false);
                        setStatusMsg("Choose piece to move...");
                        boardGUI.refresh();
                    } else {
                    	//Shouldn't happen, error
                    	System.out.println("SHOULD NEVER HAPPEN!!!");
                    }
                } else {
                	//Shouldn't happen, error
                	System.out.println("SHOULD NEVER HAPPEN!!!");
                }
            }
        });

        redoItem = new MenuItem(gameMenu, SWT.PUSH);
        redoItem.setText("&Redo\tCtrl+Y");
        redoItem.setAccelerator(SWT.MOD1 + 'Y');
        // Starts disabled, like Undo. Only redoEnable turns it on.
        redoItem.setEnabled(false);
        redoItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (board.inGame()) {
                    if (board.canRedo()) {
                        board.redo(false);
                        setStatusMsg("Choose piece to move...");
                        boardGUI.refresh();
                    } else {
                    	//Shouldn't happen, error
                    	System.out.println("SHOULD NEVER HAPPEN!!!");
                    }
                } else {
                	//Shouldn't happen, error
                	System.out.println("SHOULD NEVER HAPPEN!!!");
                }
            }
        });

        MenuItem bestItem = new MenuItem(gameMenu, SWT.PUSH);
        bestItem.setText("&Best Scores\tCtrl+B");
        bestItem.setAccelerator(SWT.MOD1 + 'B');
        bestItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DisplayBestScoresTable();
            }
        });

        /** Themes menu **/
        for (int i = 0 ; i < themes.availableThemse.length ; i++) {
            MenuItem themeItem = new MenuItem(themesMenu, SWT.RADIO);
            // The first theme is shown as selected, which assumes the ThemesManager starts on that
            // theme.
            if (i == 0)
                themeItem.setSelection(true);
            themeItem.setText(themes.themesNames[i]);
            themeItem.setData(themes.availableThemse[i]);
            themeItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    MenuItem item = (MenuItem) e.getSource();
                    // SWT fires a selection event for the radio item being unchecked as well as
                    // for the one being checked, so only the checked item changes the theme.
                    if (item.getSelection()) {
                        themes.setTheme((String)(item.getData()));
                        // After setTheme, all three views reload their images and then redraw, so
                        // the board and both graveyards switch together.
                        boardGUI.loadImages();
                        boardGUI.refresh();
						redGYGUI.loadImages();
						redGYGUI.refresh();
						blueGYGUI.loadImages();
						blueGYGUI.refresh();
                    }
                }
            });

        }


        MenuItem aboutItem = new MenuItem(helpMenu, SWT.PUSH);
        aboutItem.setText("&About\tCtrl+A");
        aboutItem.setAccelerator(SWT.MOD1 + 'A');
        aboutItem.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            // Modal child shell. open() returns right away and the main window's event loop serves
            // the dialog.
            final Shell dialog =
            new Shell (getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
            dialog.setText ("Help Info");
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            dialog.setLayout(gridLayout);
            Label label = new Label(dialog, SWT.NONE);
            label.setText("About:\n" +
                          "===========\n" +
                          "This is a strategic board game designed for two players\n" +
                          "Developed by:\n" +
                          "Alex Carter\n" +
                          "Dana Miller\n" +
                          "Sam Porter\n" +
                          "Lee Hudson\n" +
                          "Chris Walden\n" +
                          "Robin Fairfax\n" +
                          "===========\n" +
                          "CS School TAU, 2008\n");
            dialog.pack();
            dialog.open();
          }
        });

        MenuItem howItem = new MenuItem(helpMenu, SWT.PUSH);
        howItem.setText("&How To Play\tCtrl+H");
        howItem.setAccelerator(SWT.MOD1 + 'H');
        howItem.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            // Same modal info dialog as About, holding only a static text label.
            final Shell dialog =
            new Shell (getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
            dialog.setText ("Help Info");
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            dialog.setLayout(gridLayout);
            Label label = new Label(dialog, SWT.NONE);
            label.setText("How to play:\n" +
                          "===========\n" +

                          "For the rules of the game please read the section bellow.\n" +
                          "Here we describe how to execute your strategy and assume\n" +
                          "that you know the rules already.\n" +



                          "You will be presented with the playing board with all the pieces\n" +
                          "placed on the board already.\n" +
                    	  "Units of the RED player displayed as <rank/picture> when they are visible.\n" +
                    	  "For example red Marshal will be shown as 'marshal picture 1', red bomb as 'B',\n" +
                    	  "When the unit is invisible (blue player turn) it will be shown as red square.\n" +
                    	  "The same true for the blue playerEmpty space show as grass (green squars) and the lake as blue ones.\n" +


                          "In each turn the player that makes the move will be asked\n" +
                          "to enter the row and column of the unit he wishes to move\n" +
                          "and then the direction of the movement.\n" +
                          "The direction is relative to the player side, e.i moving forward\n" +
                          "will move the unit to the direction of the enemy lines.\n");
            dialog.pack();
            dialog.open();
          }
        });

        MenuItem ruleItem = new MenuItem(helpMenu, SWT.PUSH);
        ruleItem.setText("&Rules\tCtrl+R");
        ruleItem.setAccelerator(SWT.MOD1 + 'R');
        ruleItem.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            // Same modal info dialog, holding the rules text.
            final Shell dialog =
            new Shell (getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
            dialog.setText ("Help Info");
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            dialog.setLayout(gridLayout);
            Label label = new Label(dialog, SWT.NONE);
            label.setText("The rules of the game:\n" +
                          "=====================\n" +
                          "For the full rules information please check Pat Morgan site\n" +
                          "url: http://www.patmorgan.example/stratego/stratego-rules-later.htm\n" +
                          "\nUnits and abilities:\n" +
                          "-------------------\n" +
                          "Each player has 40 pieces of different rank and special abilities.\n" +
                          "One of these pieces is the Flag and the goal of each player is to capture\n" +
                          "the flag of his opponent. The Flag cannot be moved by the player.\n" +
                          "Another special piece is the Bomb, it will kill every enemy unit except from\n" +
                          "the Miner who knows how to defuse it. Bombs can't be moved as well.\n" +
                          "While Marshal is a highest rank among the units there is a special unit\n" +
                          "that can kill the Marshal, it is the Spy.\n" +
                          "Spy can kill Marshal, but will be defeated by any other unit.\n" +
                          "Every movable unit except from Scouts can move only one space at a time.\n" +
                          "Scouts can jump as many spaces as they like and attack enemy units far away.\n" +

                          "\nPlaying and winning the game:\n" +
                          "---------------------------\n" +
                          "The game is played by two players, RED and BLUE. Red player moves first.\n" +
                          "Then the players switch turn.\n" +
                          "Each player can move one unit (not Bomb or Flag) on his turn.\n" +
                          "Most units can move only one space except from the Scouts that can move\n" +
                          "as many consecutive empty spaces as they like.\n" +
                          "The direction of the movement is forward, backward, left or right.\n" +
                          "Unit can be moved into an empty space or into a space occupied by the enemy unit.\n" +
                          "In the later case the units attack the enemy unit.\n" +
                          "All the enemy units have invisible rank, except those that\n" +
                          "previously won the battle with player's unit.\n" +
                          "The player that captures (attacks) the opponent's Flag wins the game.\n" +
                          "If the player runs out of movable unit he looses the game.\n" +
                          "\nHow attack result is determined:\n" +
                          "-------------------------------\n" +
                          "If Spy attacks Marshal, the Marshal dies.\n" +
                          "If Miner attacks a Bomb, he defuses the Bomb (wins), for any other unit the Bomb wins.\n" +
                          "If any unit attacks the Flag it wins as well as the player winning the game.\n" +
                          "If the attacker and the defender units have the same rank they both die.\n" +
                          "In any other case the unit with the lower rank wins and the other dies.\n");



            dialog.pack();
            dialog.open();
          }
        });
    }


	/**
	 * Creates the contents of the main window.
	 * @param parent
	 */
	protected Control createContents(Composite parent) {
		// The three-column grid puts the red graveyard, the board and the blue graveyard side by
		// side in the order their create calls run below.
		final Composite all = new Composite(parent, SWT.NONE);

	    final GridLayout gridLayout = new GridLayout(3, false);
	    all.setLayout (gridLayout);

		// Repeats the status-line request made in the constructor before using the status line.
		addStatusLine();
		createMenu(all);
		setStatus ("Welcome to GaldaRex!");


		// Both graveyard views are built before createBoard because BoardGUI takes them as
		// arguments.
		redGYGUI = new GraveYardGUI(all, this, redPlayer);
		blueGYGUI = new GraveYardGUI(all, this, bluePlayer);


		// The red view is created before the board and the blue view after it, which makes them
		// the left, middle and right columns.
		redGYGUI.create();
		createBoard(all);
		blueGYGUI.create();
        getShell().setText("TAU STRATEGO");
		// Packing sizes the shell to the preferred size of the board and graveyards.
		getShell().pack();
		return all;
	}


    /**
     * Collects settings for the next game into two new Player objects. The running game only
     * changes when the settings are confirmed with the start button; cancelling changes nothing.
     */
    private void newGame() {

    	final Player newRedPlayer = new Player(Color.RED, board);
    	final Player newBluePlayer = new Player(Color.BLUE, board);
		final Shell dialog = new Shell (getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setText ("New Game");
		final GridLayout gridLayout = new GridLayout(2, true);
        dialog.setLayout(gridLayout);

        // A single GridData shared by every radio button. Each button spans both columns of its
        // group.
        GridData span2cols = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        span2cols.horizontalSpan = 2;

        Group redGroup = new Group(dialog, SWT.SHADOW_NONE);
        redGroup.setLayout(new GridLayout(2, false));
        redGroup.setText("RED Player");
        redGroup.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));

        final Button redHumanButton = new Button(redGroup, SWT.RADIO );
        redHumanButton.setText("Human");
        redHumanButton.setLayoutData(span2cols);
        redHumanButton.setSelection(true);
        // The player's stored type, name and deployment are set to match what the widgets show by
        // default, so confirming without any clicks gives a human player with deployment 0.
        newRedPlayer.setType(Type.Human);

        final Button redComputerButton = new Button(redGroup, SWT.RADIO);
        redComputerButton.setText("Computer");
        redComputerButton.setLayoutData(span2cols);
        redComputerButton.setEnabled(true);

        Label redPlayerNameLabel = new Label(redGroup, SWT.NONE);
        redPlayerNameLabel.setText("Player Name");
        final Text redPlayerNameText = new Text(redGroup, SWT.BORDER);
        redPlayerNameText.setLayoutData(new GridData(GridData.FILL_BOTH));
        newRedPlayer.setName("");

        Label redDeploymentLabel = new Label(redGroup, SWT.CENTER);
        redDeploymentLabel.setText("Deployment");
        final List redDeploymentList = new List(redGroup, SWT.SINGLE);
        redDeploymentList.setItems(Deployment.deploymentsNames);
        redDeploymentList.setSelection(0);
        newRedPlayer.setDeploymentIdx(0);

        // Choosing Human clears the name and re-enables the text field. The actual name is read
        // from the field when the game starts.
        redHumanButton.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
            newRedPlayer.setType(Type.Human);
            newRedPlayer.setName("");
            redPlayerNameText.setText(newRedPlayer.getName());
            redPlayerNameText.setEnabled(true);
        } });

        // Choosing Computer sets a fixed name and disables the field, so the check for an empty
        // name does not apply to computer players.
        redComputerButton.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
            newRedPlayer.setType(Type.Computer);
            newRedPlayer.setName("RED Computer");
            redPlayerNameText.setText(newRedPlayer.getName());
            redPlayerNameText.setEnabled(false);
        } });

        // The list index is stored as the deployment index for placeTroopsToPlayer. Index 0
        // matches the preselected first entry.
        redDeploymentList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                newRedPlayer.setDeploymentIdx(redDeploymentList.getSelectionIndex());

            }
        });


        Group blueGroup = new Group(dialog, SWT.SHADOW_NONE);
        blueGroup.setText("BLUE Player");
        blueGroup.setLayout(new GridLayout(2, false));
        // The blue group mirrors the red one, with the same defaults and handlers.
        final Button blueHumanButton = new Button(blueGroup, SWT.RADIO);
        blueHumanButton.setText("Human");
        blueHumanButton.setLayoutData(span2cols);
        blueHumanButton.setSelection(true);
        newBluePlayer.setType(Type.Human);

        final Button blueComputerButton = new Button(blueGroup, SWT.RADIO);
        blueComputerButton.setText("Computer");
        blueComputerButton.setLayoutData(span2cols);
        blueComputerButton.setEnabled(true);


        Label bluePlayerNameLabel = new Label(blueGroup, SWT.NONE);
        bluePlayerNameLabel.setText("Player Name");
        final Text bluePlayerNameText = new Text(blueGroup, SWT.BORDER);
        bluePlayerNameText.setLayoutData(new GridData(GridData.FILL_BOTH));
        newBluePlayer.setName("");


        Label blueDeploymentLabel = new Label(blueGroup, SWT.CENTER);
        blueDeploymentLabel.setText("Deployment");
        final List blueDeploymentList = new List(blueGroup, SWT.SINGLE);
        blueDeploymentList.setItems(Deployment.deploymentsNames);
        blueDeploymentList.setSelection(0);
        newBluePlayer.setDeploymentIdx(0);

        blueHumanButton.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
            newBluePlayer.setType(Type.Human);
            newBluePlayer.setName("");
            bluePlayerNameText.setText(newBluePlayer.getName());
            bluePlayerNameText.setEnabled(true);
        } });

        blueComputerButton.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
            newBluePlayer.setType(Type.Computer);
            newBluePlayer.setName("BLUE Computer");
            bluePlayerNameText.setText(newBluePlayer.getName());
            bluePlayerNameText.setEnabled(false);
        } });

        blueDeploymentList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                newBluePlayer.setDeploymentIdx(blueDeploymentList.getSelectionIndex());

            }
        });

        final Button okButton = new Button(dialog, SWT.PUSH | SWT.OK);
        GridData okLayoutData = new GridData();
        okLayoutData.horizontalAlignment = SWT.RIGHT;
        okButton.setLayoutData(okLayoutData);
        okButton.setText("Start the Game!");

        final Button cancelButton = new Button(dialog, SWT.PUSH | SWT.CANCEL);
        GridData cancelLayoutData = new GridData();
        cancelLayoutData.horizontalAlignment = SWT.LEFT;
        cancelButton.setLayoutData(cancelLayoutData);
        cancelButton.setText("Run like a chiken");

        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Human names are read only here. If either is empty, an error is shown and the
            	// dialog stays open. For example, a human red player with a blank field stops at
            	// this return, and nothing is reset.
            	if (newRedPlayer.getType() == Type.Human) {
	            	newRedPlayer.setName(redPlayerNameText.getText());
	            	if ("".equals(newRedPlayer.getName())) {
	            		MessageDialog.openError(dialog, "Need Player's name.", "Please enter RED Player name.");
	            		return;
	            	}
            	}
            	if (newBluePlayer.getType() == Type.Human) {
	            	newBluePlayer.setName(bluePlayerNameText.getText());
	            	if ("".equals(newBluePlayer.getName())) {
	        			MessageDialog.openError(dialog, "Need Player's name.", "Please enter BLUE Player name.");
	            		return;
	            	}
            	}
            	dialog.close();

            	// The fields take the new players before the reset, so both the deployment and the
            	// graveyards use the objects the board will play with.
            	redPlayer = newRedPlayer;
            	bluePlayer = newBluePlayer;
            	// The old game's timer is stopped before the board is reset, so it moves no piece
            	// while the new game is set up.
            	stopComputerPlayer();
            	// The board is cleared before both sides' troops are placed from their chosen
            	// deployment indexes. board.newGame then registers the two players.
            	board.reset();
            	Deployment.placeTroopsToPlayer(board, redPlayer, newRedPlayer.getDeploymentIdx());
            	Deployment.placeTroopsToPlayer(board, bluePlayer, newBluePlayer.getDeploymentIdx());
            	// The graveyard views are pointed at the new players so captured pieces show
            	// against the right side.
            	redGYGUI.setPlayer(redPlayer);
            	blueGYGUI.setPlayer(bluePlayer);

            	board.newGame(redPlayer, bluePlayer);
            	boardGUI.refresh();
            	// A timer is needed only when a computer plays.
            	if (redPlayer.getType() == Player.Type.Computer ||
            		bluePlayer.getType() == Player.Type.Computer) {
                	startComputerPlayer();
            	}
            	setStatusMsg("Choose piece to move...");

            }
        });

        // Closing without confirming discards both new Player objects and leaves the current game
        // running.
        cancelButton.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
        		  dialog.close();
          }
        });
        dialog.pack();
        dialog.open();
      }


    /**
     * Builds the login form into composite: server host, a choice of guest, existing user or new
     * registration, and the credential fields that the choice enables.
     */
    private void displayLoginDialog(final Composite composite) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.horizontalSpacing = 10;

        GridData span2cols = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        span2cols.horizontalSpan = 2;

        composite.setLayout(gridLayout);

        Label serverLabel = new Label(composite, SWT.NONE);
        serverLabel.setText("Server");
        final Text serverText = new Text(composite, SWT.BORDER);
        // Default server host. The port always comes from Port.
        serverText.setText("127.0.0.1");

        final Button guestBtn = new Button(composite, SWT.RADIO);
        guestBtn.setText("Guest");
        guestBtn.setLayoutData(span2cols);
        // Guest is the default choice, so the name, password and email fields start cleared and
        // disabled.
        guestBtn.setSelection(true);

        final Button userBtn = new Button(composite, SWT.RADIO);
        userBtn.setText("Existing User");
        userBtn.setLayoutData(span2cols);
        userBtn.setSelection(false);

        final Button registerNewUserBtn = new Button(composite, SWT.RADIO);
        registerNewUserBtn.setText("New User registration");
        registerNewUserBtn.setLayoutData(span2cols);
        registerNewUserBtn.setSelection(false);


        Label userLabel = new Label(composite, SWT.NONE);
        userLabel.setText("user name");
        final Text userText = new Text(composite, SWT.BORDER);
        userText.setText("");
        userText.setEnabled(false);

        Label passLabel = new Label(composite, SWT.NONE);
        passLabel.setText("password");
        final Text passText = new Text(composite, SWT.BORDER);
        passText.setText("");
        passText.setEnabled(false);

        Label emailLabel = new Label(composite, SWT.NONE);
        emailLabel.setText("email");
        final Text emailText = new Text(composite, SWT.BORDER);
        emailText.setText("");
        emailText.setEnabled(false);

        // Labelled "Enter" until a radio button is clicked. Each radio handler then relabels it
        // "Login".
        final Button loginBtn = new Button(composite, SWT.PUSH | SWT.CANCEL);
        GridData connectLayoutData = new GridData();
        connectLayoutData.horizontalAlignment = SWT.CENTER;
        loginBtn.setLayoutData(connectLayoutData);
        loginBtn.setText("Enter");

        final Button closeBtn = new Button(composite, SWT.PUSH | SWT.CANCEL);
        closeBtn.setLayoutData(connectLayoutData);
        closeBtn.setText("Cancel");

        // Each handler sets all three radio states explicitly and enables only the fields its mode
        // needs. Guest needs none, an existing user needs a name and password, and registration
        // also needs an email. Fields that get disabled are cleared, so stale text is not sent.
        guestBtn.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
            userBtn.setSelection(false);
            registerNewUserBtn.setSelection(false);
            guestBtn.setSelection(true);
            loginBtn.setText("Login");
            userText.setText("");
            userText.setEnabled(false);
            passText.setText("");
            passText.setEnabled(false);
            emailText.setText("");
            emailText.setEnabled(false);
        } });

        userBtn.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
        	userBtn.setSelection(true);
            registerNewUserBtn.setSelection(false);
            guestBtn.setSelection(false);
            loginBtn.setText("Login");
            userText.setEnabled(true);
            passText.setEnabled(true);
            emailText.setText("");
            emailText.setEnabled(false);
        } });

        registerNewUserBtn.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
        	userBtn.setSelection(false);
            registerNewUserBtn.setSelection(true);
            guestBtn.setSelection(false);
            loginBtn.setText("Login");
            userText.setEnabled(true);
            passText.setEnabled(true);
            emailText.setText("");
            emailText.setEnabled(true);
        } });

        // Copies the form into the client before connecting. The guest and registration flags come
        // straight from the radio states.
        loginBtn.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
        	client.setName(userText.getText());
        	client.setPass(passText.getText());
        	client.setEmail(emailText.getText());
        	client.setGuest(guestBtn.getSelection());
        	client.setNeedsRegistration(registerNewUserBtn.getSelection());
    		// On success, m_composite keeps this form so proccessAuthRes can swap it for the lobby
    		// when the server answers. On failure an error box is shown and the form stays
    		// editable.
    		if (client.connect(serverText.getText(),Port))
    			m_composite = composite;
    		else
    			MessageDialog.openError(composite.getShell(),"Connection failed.",
    									"Connection failed.");
        } });

        // Closes the whole network dialog shell, not only the composite.
        closeBtn.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
        	composite.getShell().close();
        } });
    }


    /**
     * draws the network game dialog (Network Campagin).
     * @param composite parent composite
     */
    public void displayNetworkGameProperties(final Composite composite) {
        // Builds the lobby into composite. The users list fills the first column over four rows,
        // and the buttons and deployment list sit to its right.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.horizontalSpacing = 10;
        composite.setLayout(gridLayout);

        GridData listGridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        listGridData.verticalSpan = 4;
        listGridData.horizontalSpan = 1;
        listGridData.grabExcessVerticalSpace = true;
        // The minimum sizes keep the list visible while it is still empty, before the first users
        // list arrives.
        listGridData.minimumHeight = 120;
        listGridData.minimumWidth = 60;
        listGridData.widthHint = 100;

        // Stored in a field so updateUsersList can refill it when the client delivers a new list.
        usersListGUI = new List(composite, SWT.SINGLE);
        usersListGUI.setLayoutData(listGridData);


        GridData span2cols = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
        span2cols.horizontalSpan = 2;

        final Button startGameBtn = new Button(composite, SWT.PUSH | SWT.CANCEL);
        startGameBtn.setLayoutData(span2cols);
        startGameBtn.setText("Start");
        // Start and History stay disabled until a user is selected (see the list's selection
        // listener).
        startGameBtn.setEnabled(false);

        final Button refreshBtn = new Button(composite, SWT.PUSH | SWT.CANCEL);
        refreshBtn.setLayoutData(span2cols);
        refreshBtn.setText("Refresh");

        final Button historyBtn = new Button(composite, SWT.PUSH | SWT.CANCEL);
        historyBtn.setLayoutData(span2cols);
        historyBtn.setText("History");
        historyBtn.setEnabled(false);


        Label deploymentLabel = new Label(composite, SWT.CENTER);
        deploymentLabel.setText("Deployment");

        final List redDeploymentList = new List(composite, SWT.SINGLE);
        redDeploymentList.setItems(Deployment.deploymentsNames);
        redDeploymentList.setSelection(0);
        // The client's deployment index is set to match the preselected first entry, and each
        // change in the list updates it.
        client.setDepIndex(0);

        Label loginStatus = new Label(composite, SWT.CENTER);

        // Shows the name given to the client at login. For a guest it may be blank.
        loginStatus.setText("logged in as: " + client.getName());

        redDeploymentList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                client.setDepIndex(redDeploymentList.getSelectionIndex());
            }
        });

        // Only sends a request. The new list arrives later through updateUsersList.
        refreshBtn.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
            client.updateUsersList();
        } });

        // Only the double-click does anything. It starts the same challenge as the Start button.
        usersListGUI.addMouseListener(new MouseListener() {

                @Override
                public void mouseUp(MouseEvent event) {
                }

                @Override
                public void mouseDown(MouseEvent event) {
                }

                @Override
                public void mouseDoubleClick(MouseEvent event) {
                	if (!canStartGame)
                		return;
                	int index = usersListGUI.getSelectionIndex();
                	// A double-click can reach here with no row selected, for example right after
                	// the list was refilled.
                	if (index < 0)
                		return;
                	// The row index works as an index into clientsListCache because
                	// updateUsersList adds the rows in list order.
                	Tuple<Long, String> opponent = clientsListCache.get(index);
                	// The deployment chosen in this lobby goes out with the challenge to the
                	// selected opponent.
                	client.newGame(opponent, redDeploymentList.getSelectionIndex());
                }
        });

        startGameBtn.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
        	if (!canStartGame)
        		return;
        	int index = usersListGUI.getSelectionIndex();
        	// Refresh clears the selection (-1) and leaves this button enabled: ignored.
        	if (index < 0)
        		return;
        	Tuple<Long, String> opponent = clientsListCache.get(index);
        	client.newGame(opponent, redDeploymentList.getSelectionIndex());
        } });

        composite.addListener(SWT.Close, new Listener() {
            public void handleEvent(Event event) {
            }
        });


        // Any selection enables Start and History. Neither is disabled again when a refresh clears
        // the selection.
        usersListGUI.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
            startGameBtn.setEnabled(true);
            historyBtn.setEnabled(true);
        } });

        historyBtn.addSelectionListener(new SelectionAdapter() { public void widgetSelected(SelectionEvent e) {
        	int index = usersListGUI.getSelectionIndex();
        	// As for Start, no selection after a Refresh is ignored.
        	if (index < 0)
        		return;
        	Tuple<Long, String> opponent = clientsListCache.get(index);
        	client.showHistory(opponent);
        } });

       // m_composite now points at the lobby, so closeNetworkGameWindow and later callbacks work
       // on this shell.
       m_composite = composite;
       // Packs the dialog shell to fit the lobby, which is larger than the login form it replaces.
       composite.getParent().pack();
    }


	public void closeMostRecentDialog()
    {

    }

    /**
     * Opens a modal dialog that holds the login form. The same shell later holds the lobby, once
     * proccessAuthRes replaces the composite.
     */
    public void newNetworkGame() {
    		final Shell dialog = new Shell (getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

    		dialog.setText ("New Network Game");
    		GridLayout gridLayout = new GridLayout();
    		dialog.setLayout(gridLayout);

    		Composite mainCompsite = new Composite(dialog, SWT.SHADOW_NONE);
    		displayLoginDialog(mainCompsite);

    		dialog.pack();
    		dialog.open();
    }

    /**
     * Starts computer player on the board if one of the players is a computer player.
     * This player will move only when it is his turn.
     */
	private void startComputerPlayer() {
		// A fresh Timer runs the task right away and then every 3000 ms on the timer thread. Each
		// tick makes at most one move, and only when the current player is a local computer. When
		// both players are computers, each tick plays one side and switches turns, so a move is
		// made every 3 seconds, alternating colours. A human's turn or a remote player's turn lets
		// the tick pass without doing anything.
		computerPlayerTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				Player player = board.getCurrPlayer();
				if (player.getType() == Player.Type.Computer && !player.isRemotePlayer()) {
					// The AI moves for the current colour, and then the turn is switched here, not
					// by the AI call.
					board.getAI().play(board.getCurrPlayerColor());
					board.switchTurns();
					// SWT widgets may only be touched on the UI thread. syncExec runs the refresh
					// there and makes the timer thread wait until it is done.
					getShell().getDisplay().syncExec(new Runnable() {
			            public void run() {
							setStatusMsg("Choose piece to move...");
							boardGUI.refresh();
			            }
					});
					if (board.isGameOver()) {
						// Cancelling from inside the task ends this timer's ticks once the game is
						// over.
						computerPlayerTimer.cancel();
						boardGUI.gameOver();
					}
				}
			}
		};
		computerPlayerTimer.scheduleAtFixedRate(timerTask, new Date(), 3000);
	}

    /**
     * Builds a network game from the client's state. Both players are Human, the local player
     * keeps the client's name, and the opponent is marked as remote through the client.
     * Deployments come from each side's choice, and the local colour decides which side is which.
     */
    public void netNewGame() {
    	redPlayer = new Player(Color.RED, board);
    	bluePlayer = new Player(Color.BLUE, board);
    	// As in New Game, a computer game's timer is stopped before the board is reset.
    	stopComputerPlayer();
    	board.reset();
    	// If the client plays RED, blue is the remote side. Otherwise red is remote and blue is
    	// local.
    	if (client.getPlayerColor() == Color.RED) {
        	redPlayer.setType(Type.Human);
        	redPlayer.setName(client.getName());
        	bluePlayer.setType(Type.Human);
        	bluePlayer.setName(client.getOpponentName());
        	bluePlayer.setRemotePlayer(client);
        	Deployment.placeTroopsToPlayer(board, redPlayer, client.getDeployment());
        	Deployment.placeTroopsToPlayer(board, bluePlayer, client.getOpponentDeployment());
    	} else {
        	redPlayer.setType(Type.Human);
        	redPlayer.setName(client.getOpponentName());
        	bluePlayer.setType(Type.Human);
        	bluePlayer.setName(client.getName());
        	redPlayer.setRemotePlayer(client);
        	Deployment.placeTroopsToPlayer(board, redPlayer, client.getOpponentDeployment());
        	Deployment.placeTroopsToPlayer(board, bluePlayer, client.getDeployment());
    	}
    	redGYGUI.setPlayer(redPlayer);
    	blueGYGUI.setPlayer(bluePlayer);
    	board.newGame(redPlayer, bluePlayer);
    	// syncExec moves the refresh onto the UI thread, so this method also works when called
    	// from a thread other than the UI thread.
    	getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
                boardGUI.refresh();
            }
        });
    }

    /**
     * Stops the computer player timer, if one is running.
     */
	private void stopComputerPlayer() {
		// The null check lets this be called any number of times. Clearing the field means the
		// next startComputerPlayer creates a new Timer, which is needed because a cancelled Timer
		// cannot schedule again.
		if (computerPlayerTimer != null) {
			computerPlayerTimer.cancel();
			computerPlayerTimer = null;
		}
	}

	/* (non-Javadoc)
	 * @see galdarex.GameUI#redoEnable(boolean)
	 */
	public void redoEnable(boolean enable) {
		redoItem.setEnabled(enable);
	}

	/* (non-Javadoc)
	 * @see galdarex.GameUI#undoEnable(boolean)
	 */
	public void undoEnable(boolean enable) {
		undoItem.setEnabled(enable);
	}

	/* (non-Javadoc)
	 * @see galdarex.GameUI#setStatusErr(java.lang.String)
	 */
	public void setStatusErr(String err) {
		// Prefixed with the same move and player header as normal messages.
		String str = getStatusLineHeader() + "Error: " + err;
		getStatusLineManager().setErrorMessage(str);
	}
	/* (non-Javadoc)
	 * @see galdarex.GameUI#setStatusMsg(java.lang.String)
	 */
	public void setStatusMsg(String msg) {
		// The error text is cleared first, because the JFace status line shows an error in place
		// of the normal message. Any SWTException is swallowed; SWT throws it, for example, on a
		// call from a thread other than the UI thread or after disposal. The status update is
		// simply skipped, so the calling code continues.
		try {
			getStatusLineManager().setErrorMessage(null);
			getStatusLineManager().setMessage(getStatusLineHeader() + msg);
		} catch (SWTException e) {
		}
	}

	/**
	 * Returns an empty string outside a game. Otherwise the move number is the current player's
	 * move count plus one: a RED player named Ann with 4 moves gives "MOVE NUMBER: 5 | PLAYER: Ann
	 * (RED) | ".
	 */
	private String getStatusLineHeader() {
		if (!board.inGame()) {
			return "";
		}
		Player player = board.getCurrPlayer();
		String color = player.getColor().toString();
		String moves = Integer.toString(player.getMovesCount() + 1);
		String name = player.getName();
		return "MOVE NUMBER: " + moves +
				" | PLAYER: " + name +
				" (" + color + ")" + " | ";
	}


    /** Displays BestScore table dailog **/
    public void DisplayBestScoresTable() {
        // Loads the stored score table and shows each record as "Name : x Score :y" in a modal
        // dialog.
        BestScores best_s = BestScores.loadBestScores();
        Iterator<TableRecord> iter = best_s.getScoresTable();
        final Shell dialog = new Shell (getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        dialog.setText ("Best Scores");
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        dialog.setLayout(gridLayout);
        // Labels are created from index 19 down to 0, so lab[19] is the top row and lab[0] the
        // bottom row. Records are filled from lab[0] upward, so with two records the first appears
        // in the bottom row, the second just above it, and the 18 rows above stay blank.
        Label[] lab = new Label[20];
        for (int i = 19 ; -1 < i ; i--)
            lab[i] = new Label(dialog, SWT.NONE);
        int counter = 0;
        while (iter.hasNext()) {
            TableRecord currentRec = iter.next();
            lab[counter].setText
            ("Name : " +
                    currentRec.name +
                    " Score :" +
                    currentRec.score);
            counter++;
        }
        dialog.pack();
        dialog.open();
    }

    /* (non-Javadoc)
	 * @see galdarex.GameUI#getThemesManager()
	 */
    public ThemesManager getThemesManager() {
    	return this.themes;
    }

    /**
     * Set the remoteUsersListUpdated Flag.
     */
    public void setRemoteUsersListUpdated(boolean val) {
    	// Only stores the flag.
    	remoteUsersListUpdated = val;
    }

    /**
     * Updates the dialog with the new Users list.
     */
    public void updateUsersList(final java.util.List<Tuple<Long, String>> list) {
    	// The cache is replaced before the widget, so the lobby's row indexes match the new list
    	// as soon as the rows are shown.
    	clientsListCache = list;
    	getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
    	    	// removeAll also clears the selection, which is why the lobby handlers check for
    	    	// index -1.
    	    	usersListGUI.removeAll();
    	    	for (Tuple<Long, String> tup : list) {
    				usersListGUI.add(tup.second);
    			}

    	    	usersListGUI.redraw();
            }
    	});
    }

    /**
     * User was logged in, or has registerd
     */
    public void proccessAuthRes() {
    	// Runs on the UI thread. It builds the lobby on the same shell as the login form and
    	// disposes the form, which m_composite holds since the successful connect.
    	// displayNetworkGameProperties then points m_composite at the lobby and repacks the shell.
    	Display.getDefault().syncExec(new Runnable() {
            public void run() {
            	mainComposite = new Composite(m_composite.getShell(), SWT.SHADOW_NONE);
                m_composite.dispose();

                displayNetworkGameProperties(mainComposite);

            }
		});
    }

	public void closeNetworkGameWindow() {
		Display.getDefault().syncExec(new Runnable() {
            public void run() {
            	// Disposing the shell closes the whole network dialog, whether it currently shows
            	// the login form or the lobby.
            	m_composite.getShell().dispose();
            }
		});

	}

	public boolean isNetworkGame() {
		// The game counts as a network game if either player has been marked remote, as netNewGame
		// does for the opponent.
		if (!redPlayer.isRemotePlayer() && !bluePlayer.isRemotePlayer()) {
			return false;
		}
		return true;
	}

	public boolean isComputerGame() {
		// True only when both sides are computers.
		if (redPlayer.getType() == Player.Type.Computer && bluePlayer.getType() == Player.Type.Computer) {
			return true;
		}
		return false;
	}

	public boolean isHumanvsComputerGame() {
		// True exactly when one side is a computer. Red Computer with blue Human gives true; two
		// humans or two computers give false.
		if ((redPlayer.getType() != Player.Type.Computer && bluePlayer.getType() != Player.Type.Computer) || isComputerGame()) {
			return false;
		}
		return true;
	}

    /**
     * Builds the dialog on the UI thread through syncExec. open() does not block, so the calling
     * thread continues once the dialog is shown.
     */
    public void showErrorDialog(final String title, final String content) {
    	getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
                final Shell dialog =
                    new Shell (getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.ICON_ERROR);
                    dialog.setText (title);
                    GridLayout gridLayout = new GridLayout();
                    gridLayout.numColumns = 1;
                    dialog.setLayout(gridLayout);
                    Label contentLabel = new Label(dialog, SWT.NONE);
                    contentLabel.setText(content);
                    dialog.pack();
                    dialog.open();
            }
    	});
     }

    /**
     * Shows one label per history entry, in list order, in a modal dialog titled with the
     * opponent's name. An empty history gives an empty dialog.
     */
    public void showHistory(final Tuple<Long, String> opponent, final java.util.List<String> history) {
    	getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
            	final Shell dialog = new Shell (getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		        dialog.setText (opponent.second + "'s games history");
		        GridLayout gridLayout = new GridLayout();
	            gridLayout.numColumns = 1;
	            dialog.setLayout(gridLayout);

	            final int n = history.size();
	            Label[] records = new Label[n];

	            for (int i = 0 ; i < n ; i++) {
	            	records[i] = new Label(dialog, SWT.NONE);
	            	records[i].setText(history.get(i));
	            }
	            dialog.pack();
	        	dialog.open();
        	}
    	});
    }

    public boolean wouldYouLikeToPlay(final String proposerName) {
    	// syncExec waits for the runnable, and MessageBox.open waits for the user's answer, so
    	// lastMessageboxAnswer holds this answer once syncExec returns.
    	getShell().getDisplay().syncExec(new Runnable() {

            public void run() {
                MessageBox messageBox =
                    new MessageBox(getShell(),  SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                messageBox.setText("A game challenge");
                messageBox.setMessage("Would you like to play against " + proposerName + "?");
                lastMessageboxAnswer = messageBox.open();
            }
    	});
    	// Only Yes accepts the challenge. Any other result counts as a refusal.
    	if (lastMessageboxAnswer == SWT.YES)
    		return true;
    	else
     		return false;
    }

    /**
	 * @return the canStartGame
	 */
	public boolean isCanStartGame() {
		return canStartGame;
	}

	/**
	 * @param canStartGame the canStartGame to set
	 */
	public void setCanStartGame(boolean canStartGame) {
		this.canStartGame = canStartGame;
	}

	/**
	 * The player who forfeits loses. In a network game that is always the local player, whatever
	 * the turn, and the opponent is told through MsgGameOver. In a local game it is whoever is to
	 * move.
	 */
	public void forfeit() {
		if (isNetworkGame()) {
			Color winnerColor;
			// The winner is the colour opposite the client's: a client playing RED makes BLUE the
			// winner.
			if (client.getPlayerColor() == Color.RED) {
				winnerColor = Color.BLUE;
			} else {
				winnerColor = Color.RED;
			}
			// The game-over message goes to the opponent's ID before the local board records the
			// result.
			client.sendMsg(new MsgGameOver(winnerColor, client.getOpponentID()));
			board.gameOver(winnerColor);
		} else {
			// A computer's timer would otherwise end the game a second time on its next turn.
			stopComputerPlayer();
			// The colour to move loses. If BLUE is on turn and forfeits, RED wins.
			if (board.getCurrPlayerColor() == Color.BLUE) {
				board.gameOver(Color.RED);
			} else {
				board.gameOver(Color.BLUE);
			}
			// The board view is told about the end only on the local path.
			boardGUI.gameOver();
		}
	}
}
