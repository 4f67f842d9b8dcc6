/*
 * Runs a brick-breaking game on a full-screen canvas in single-player and two-player network
 * modes, together with its menus, dialogs, highscore tables and record-store settings. The
 * constructor loads texts, images, sounds and settings, then starts one thread. That thread's run
 * loop handles a pending network reply, advances play, ticks the network library in a match and
 * repaints roughly every 30 ms. Key handlers and paint both branch on currentStatus, which
 * setStatus changes while remembering the previous value in lastStatus. Network callbacks mostly
 * just store a reply code for the loop, and match events arrive in eventAction as hashtables keyed
 * by two-letter event names.
 */
package quavivia;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import de.telbelix.neutron.client.Neutron;
import de.telbelix.neutron.client.NeutronListener;
import de.telbelix.neutron.client.NeutronSession;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class QuaviviaScreen extends FullCanvas implements NeutronListener, Runnable {
    /**
     * Frames the last pass of run fell behind, as returned by waitFrameTime. It is 0 when the
     * frame finished inside its 30 ms, otherwise the overrun in milliseconds divided by 10, so an
     * overrun of 45 ms gives 4.
     */
    public int skipFrames = 0;
    public int maxSkipFrames = 0;
    /**
     * Most negative sleep time seen by waitFrameTime, that is the worst frame overrun in
     * milliseconds, kept as a negative number; it only ever decreases.
     */
    public long maxNegSleep = 0L;

    /**
     * Screen and game states held in currentStatus. keyPressed, paint and run each branch on these
     * values, and the two network states further down (101 and 102) share the same byte range, so
     * any new value has to differ from all of them.
     */
    public static final byte STATUS_MENU = 0;
    public static final byte STATUS_NEUTRON_WRONG_PASSWORD = 2;
    public static final byte STATUS_WAITING_MSG_INPUT = 3;
    public static final byte STATUS_NEUTRON_LOGINPROGESS = 4;
    public static final byte STATUS_WAITING_FOR_OPPONENT = 5;
    public static final byte STATUS_ERROR = 6;
    public static final byte STATUS_OPPONENT_JOINED = 7;
    public static final byte STATUS_STANDBY = 8;
    public static final byte STATUS_NEUTRON_REGISTERED_SUCCESSFULLY = 9;
    public static final byte STATUS_HIGHSCORES = 10;
    public static final byte STATUS_INVITATION_NAME_NOT_FOUND = 11;
    public static final byte STATUS_SHOWINVITATIONS = 12;
    public static final byte STATUS_OPPONENTLEFT = 13;
    public static final byte STATUS_SHOW_INVITATION_SCREEN_AT_STARTUP = 15;
    public static final byte STATUS_SCROLLSCREEN = 16;
    public static final byte STATUS_SUBSCRIPTION_EXPIRED = 17;
    public static final byte STATUS_INGAME_MENU = 18;
    public static final byte STATUS_OPTIONS = 19;
    public static final byte STATUS_WONLOSTSCREEN = 20;
    public static final byte STATUS_NEUTRON_USER_ALREADY_REGISTERED = 21;
    public static final byte STATUS_MP_GAMEOVERSCREEN = 22;
    public static final byte STATUS_GAME_WAIT_FOR_PLAYER = 23;
    public static final byte STATUS_GAME_PLAY = 24;
    public static final byte STATUS_GAME_WAIT_FOR_INIT = 25;
    public static final byte STATUS_GAME_GAME_OVER = 26;
    public static final byte STATUS_GAME_PAUSE = 27;
    public static final byte STATUS_GAME_DEMO = 28;
    public static final byte STATUS_GAME_CONGRATULATIONS = 29;

    /**
     * Changed through setStatus, which first copies the old value into lastStatus. Several flows
     * rely on that single step of history. initEngine and newLevel return with
     * setStatus(lastStatus), a timed popup returns to the game state it covered, and the in-game
     * menu's back item restores the game state saved when the menu opened.
     */
    private byte currentStatus = STATUS_MENU;
    private byte lastStatus = STATUS_MENU;

    /**
     * Instance fields rather than constants, but used like the STATUS_ values:
     * doNetworkStatusReturn sets them and paint compares currentStatus with them. They hold the
     * same numbers as DIALOGTYPE_NETWORK_SETUP_ERROR and DIALOGTYPE_NETWORK_LOSS.
     */
    private byte STATUS_NETWORK_SETUP_ERROR=101;
    private byte STATUS_NETWORK_LOSS=102;


    /**
     * Which network reply is waiting for the run loop. A callback stores one of these in
     * neutronReturn with its code in neutronReturnCode, and the next pass of run calls the
     * matching do...Return method. That method sets both fields back to NO_RETURN and -1. There is
     * a single slot, so a second reply stored before the loop gets to the first one replaces it.
     */
    private static final byte NEUTRON_RETURN_NO_RETURN = 0;
    private static final byte NEUTRON_RETURN_INVITATION_RETURN = 1;
    private static final byte NEUTRON_RETURN_LOGIN_RETURN = 2;
    private static final byte NEUTRON_RETURN_LOGOUT_RETURN = 3;
    private static final byte NEUTRON_RETURN_HIGHSCORE_RETURN = 4;
    private static final byte NEUTRON_RETURN_SET_SCORE_RETURN = 5;
    private static final byte NEUTRON_RETURN_DEACTIVATE_QUIT_RETURN = 6;
    private static final byte NEUTRON_RETURN_START_END_RETURN = 7;
    private static final byte NEUTRON_RETURN_NETWORK_STATUS_RETURN = 8;
    private static final byte NEUTRON_RETURN_NEW_ACTIVE_GAME_RETURN = 9;


    private byte neutronReturn = NEUTRON_RETURN_NO_RETURN;
    private int neutronReturnCode = -1;
    /**
     * Raw string array from the last getScoresByReturn callback. doGetScoresByReturn copies it
     * into highScores, the table paint shows; the two names differ only in the capital S.
     */
    private String[] highscores = null;

    /**
     * Role in a network match. doNewActiveGameReturn makes the local player the creator when it is
     * the first active player, and a joiner otherwise. Only the creator advances levels: it gets
     * the Continue key on the won/lost screen and sends the next-level and game-over events, while
     * a joiner waits for them.
     */
    public static final byte USER_CREATOR = 0;
    public static final byte USER_JOINER = 1;
    public int userType;

    public static final byte MODE_SINGLE_PLAYER=0;
    public static final byte MODE_MULTI_PLAYER=1;

    private byte gameMode=MODE_SINGLE_PLAYER;

    /**
     * Which kind of network game the player chose in the multiplayer menu. eventAction starts a
     * private game as soon as both players are known. The match options menu's fire key creates a
     * private game or starts a random one, depending on these flags.
     */
    private boolean isprivgame = false;
    private boolean israndomgame=false;
    /**
     * Guards startGame so that activeGame.start is sent only once; doStartEndReturn clears it
     * after handling the start reply.
     */
    private boolean gameStarted = false;
    /**
     * Set before a registration so that the next successful login also sets the player's online
     * score to 0 once; doLoginReturn then clears it.
     */
    private boolean registering=false;
    /**
     * Number of login replies still to be ignored. While it is above zero, doLoginReturn only
     * decrements it and does not change screens. The network error dialogs set it back to 0.
     */
    public int loginCancel=0;
    /**
     * Set by the right softkey on the multiplayer game-over screen. After the quit reply, and
     * after a score upload if there was one, the online highscores are loaded instead of returning
     * to the multiplayer menu. Each new match clears it.
     */
    private boolean showHighscores = false;



    /**
     * Difficulty values double as multipliers. A brick adds its value times the difficulty to the
     * score, and newGame sets the extra-life step to 1000 + 1000 × difficulty, which is 3000
     * points on easy and 4000 on hard.
     */
    private static final byte DIFFICULTY_EASY=2;
    private static final byte DIFFICULTY_HARD=3;



    /**
     * Menu option values. option_Sound and option_AutoLogin are 0 or 1 and index ONOFF_MENU_ITEMS
     * directly, with 0 meaning off. option_Levelrange runs from 0 to 3 over LEVELS_ITEMS,
     * option_Order is 0 or 1 over ORDER_ITEMS, and option_AnzahlRunden is a round count from 1 to
     * 10.
     */
    private int option_Sound = 0;
    private int option_AutoLogin = 0;
    private byte option_Difficulty = DIFFICULTY_EASY;
    /**
     * What neutron_Login actually checks. It is set from the stored AutoLogin record and from the
     * options screen when its settings are saved. option_AutoLogin is only the value shown and
     * toggled in that menu.
     */
    private boolean autoLoginActivated = false;
    private int option_Levelrange = 0;
    private int option_Order = 0;
    private int option_AnzahlRunden = 1;


    public NeutronSession neutronSession = null;
    private boolean loggedIn = false;

    private final String GAME_ID;

    public String userName;
    public String userPass;
    /**
     * Other player's name, shown in the HUD and in the game-over text. The literal "computer" is
     * the value when no opponent is known: it is set at startup and again by deactivateQuitReturn,
     * and the match options menu checks for exactly that string object.
     */
    public String opponentUsername;

    private int opponentNr;

    // sychronisation stuff
    private long timeNeededSinceLast;
    /**
     * Frame timing. oldTime is when the current frame started, newTime is when its work ended, and
     * sleepTime is what waitFrameTime computed from the two. minSleep keeps the smallest sleep
     * computed so far; it starts at 1000 so that the first frame lowers it.
     */
    private long oldTime;
    private long newTime;
    private long sleepTime;
    private long minSleep;
    private long totalTime;
    /**
     * Seconds counter for waiting screens. showWaitingScreen sets -2, meaning no countdown, and
     * doNewActiveGameReturn sets 60 for a joiner. run lowers it once per accumulated second, down
     * to -2. On the standby screen, paint shows the countdown above 0, quits the game at 0 and
     * leaves the screen at -1.
     */
    private int timeout;


    private static final int CLIENT_SIDE_TIMEOUT = 60;


    // neutron server state query

    private Hashtable dataHash;

    // custom events
    private static final String CUSTOM_EVENT_START_PLAYER = "SP";
    /**
     * Event names travel under the key "EVENT" in each data table; the sending and receiving code
     * writes the same two-letter literals. The host sends ID with start level, order and game
     * count, NL for each next level and GO at the end. GT carries bricks left and a triggered
     * pickup back and forth during play. OF reports a finished level, and OW, OT and OL answer it.
     */
    private static final String CUSTOM_EVENT_INIT_DATA_FROM_HOST = "ID";
    private static final String CUSTOM_EVENT_GAME_OVER = "GO";
    private static final String CUSTOM_EVENT_GAME_TURN = "GT";
    private static final String CUSTOM_EVENT_OPPONENT_STARTED = "OS";
    private static final String CUSTOM_EVENT_OPPONENT_FINISHED = "OF";
    private static final String CUSTOM_EVENT_NEXT_LEVEL = "NL";

    private static final String CUSTOM_EVENT_OPPONENT_WON = "OW";
    private static final String CUSTOM_EVENT_OPPONENT_TIE = "OT";
    private static final String CUSTOM_EVENT_OPPONENT_LOST = "OL";

    private static final int CLIENT_SIDE_ABORT_INFO = 2;
    private static final int CLIENT_SIDE_START_MSG_CLOSING = 5;

    //hash values
    private static final String GAME_DATA_LOST_WHY = "LW";

    //values for GAME_DATA_LOST_WHY
    private static final int WHY_NOLIFES = 0;
    /**
     * Value sent with OF under "LW". doGamePlay sends 1 when the local player has cleared all
     * bricks, and lifeLost sends 0 when the last life is gone. eventAction decides won, lost or
     * tie from it.
     */
    private static final int WHY_NOBRICKS = 1;

    //values for game init
    private static final String GAME_INIT_DATA_START_LEVEL = "SL";
    /**
     * Keys of the ID table: "SL" is the start level, "LO" the level order and "NG" the number of
     * games, read back by eventAction on the joining side. "SL" also carries the level in NL
     * events.
     */
    private static final String GAME_INIT_DATA_LEVEL_ORDER = "LO";

    // Hash keys
    private static final String GAME_INIT_DATA_NO_OF_GAMES = "NG";

    /**
     * Keys of a GT table: "BL" holds the sender's bricks left, drawn here as the opponent bar, and
     * "TP" holds a pickup the sender triggered against the receiver, -1 for none.
     */
    private static final String GAME_DATA_BRICKS_LEFT = "BL";
    private static final String GAME_DATA_TRIGGERED_PICKUP = "TP";

    // highscore stuff
    private String[] highScores;
    /**
     * The online table highScores holds three strings per row, which paint reads as position, name
     * and score.
     */
    private static final int ENTRIES_HIGHSCORE = 3;
    private static final int TOP_X_PLAYERS = 5;


    private static final int HIGHSCORE_OFFSET = 2;

    private static final byte HS_NO_OPERATION = 0;
    private static final byte HS_GET_SCORE_POSITION = 1;
    private static final byte HS_GET_SCORES_BY_POS = 2;
    private static final byte HS_GET_SCORES_BY_USER = 3;


    /**
     * Step of the online highscore query that the next getScoresByReturn reply belongs to.
     * neutron_receiveScores starts with the position query. doGetScoresByReturn moves on to rows
     * by position, then to rows for the user, and back to HS_NO_OPERATION.
     */
    private byte highscoreStatus; // fuer welche highscore zahlen

    private int highscorePos;

    // invitation stuff
    private String[] invitations;
    /**
     * Each invitation in invitations takes four consecutive strings. paint lists the second string
     * of each group and takes the first as the game name to join. Both paint and doGamesListReturn
     * derive page counts from length / 4.
     */
    private static final int ENTRIES_INV=4;

    // subscription stuff
    private boolean subscriptionExpired; // true, wenn Subscription abgelaufen
    /**
     * Three strings per entry. paint lists the third one, and resubscribing sends the first two of
     * the highlighted entry.
     */
    private String[] packages; // gibt Auskunft ueber durch User gebuchte
   			       // packages
   private static final int ENTRIES_PACKAGES = 3; // Anzahl gebuchte, Ablaufdatum, package ID

	
   // for Neutron Message Dispatch
    private byte nextComTick;

    /**
     * Set by neutron_refreshInvitations(true), which the logged-in dialog uses. doGamesListReturn
     * then shows the new-invitations notice if any came back, or goes straight to the multiplayer
     * menu, instead of opening the invitation list. It clears the flag afterwards.
     */
    private boolean isSpecialCase = false;  // kann waehrend der Gameover-Phase auf ein weiteres Spiel
                                            // gecheckt werden, welches wuenschen und annehmen dann zum
                                            // einen Reseten und Start des naechsten Spiels fuehrt.


    // menu variables
    private Font standardFont;
    private Image image_titleImage;

    /**
     * Menu contents. menuItems points at one of these arrays, and the menu code tells menus apart
     * with equals or == on arrays, which compares identity, so each menu must stay a separate
     * array object. The order of entries fixes the indices that performMenuAction and setOptions
     * switch on.
     */
    private String[] MAIN_MENU_ITEMS;
    private String[] REALLY_RESIGN_MENU_ITEMS;
    private String[] SINGLE_MENU_ITEMS;
    private String[] SINGLE_MENU_ITEMS_WITHOUT_GOON;
    private String[] OPTIONS_MENU_ITEMS;
    private String[] MULTI_MENU_ITEMS;
    private String[] MULTI_MENU_OFFLINE_ITEMS;
    private String[] MULTIPLAYER_OPTIONS_ITEMS;
    private String[] ORDER_ITEMS;
    private String[] LEVELS_ITEMS;
    private String[] INGAME_SP_MENU_ITEMS;
    private String[] INGAME_MP_MENU_ITEMS;
    private String[] menuItems;
    private String[] ONOFF_MENU_ITEMS;
    private String[] DIFFICULTY_MENU_ITEMS;
    /**
     * Shared cursor for menus and list dialogs. In menus it is the highlighted row. On the scroll
     * and highscore screens it is the first visible row, and on the invitation screen it is the
     * row within the current page.
     */
    private int selectedIndex;

    /**
     * Vertical layout in pixels: menus and message boxes start at y 70, and menu rows and
     * '*'-separated message lines are 15 pixels apart.
     */
    private int FORMAT_TEXT_START_Y;
    private int FORMAT_CHAR_ROW_DISTANCE;

    // dialoge
    public static final int DIALOG_WITHOUT_MENU = 0;
    public static final int DIALOG_PROCEED_MENU = 1;
    public static final int DIALOG_YES_NO = 2;


    private boolean suppressKeyReleasedEventNextTime;

    /**
     * Softkey texts of the dialog painted last. performDialogAction lets the left selection key
     * (-6) through only when textA is set, and the right one (-7) only when textB is set, even
     * where only one of the two was drawn.
     */
    private String textA;
    private String textB;

    /**
     * Help and credit texts, already wrapped into lines by cutText in the constructor; the scroll
     * screen shows whichever of them scrollText points to.
     */
    private static String[] helpText = null;
    private static String[] creditText = null;

    public static final byte DIALOGTYPE_WRONG_PASSWORD = 0;
    public static final byte DIALOGTYPE_LOGGED_IN = 1;
    public static final byte DIALOGTYPE_WAITING_FOR_OPPONENT = 2;
    public static final byte DIALOGTYPE_NEUTRON_ERROR = 3;
    public static final byte DIALOGTYPE_PROCEED = 5;
    public static final byte DIALOGTYPE_SHOW_HIGHSCORES = 6;
    public static final byte DIALOGTYPE_SHOW_INVITATIONS = 7;
    public static final byte DIALOGTYPE_NEW_INVITATIONS = 10;
    public static final byte DIALOGTYPE_SUBSCRIPTION_EXPIRED = 11;
    public static final byte DIALOGTYPE_SCROLLSCREEN = 12;
    public static final byte DIALOGTYPE_WONLOST = 13;
    public static final byte DIALOGTYPE_ALREADY_REGISTERED = 14;
    public static final byte DIALOGTYPE_MP_GAMEOVER = 15;
    public static final byte DIALOGTYPE_WAITING_FOR_OPPONENT_2 = 16;


    public static final byte DIALOGTYPE_NETWORK_SETUP_ERROR = 101;
    public static final byte DIALOGTYPE_NETWORK_LOSS = 102;



    public static final byte DIALOGTYPE_OPPONENTLEFT = 103;


    /**
     * Set by paintMessage on every paint, so performDialogAction reacts to the dialog that was
     * drawn last, not to currentStatus.
     */
    private int currentDialog;
    private String standbyText;
    /**
     * Game name of the highlighted invitation, taken during paint; fire on the invitation screen
     * joins this game.
     */
    private String selectedInvitation;
    /**
     * Row count of the current list, recomputed during paint. It bounds the up and down keys in
     * performDialogAction, so the keys only see the counts of the last paint.
     */
    private int nrOfEntries = 0; // anzahl highscore-Eintraege

    /**
     * Status that the up and down keys in performDialogAction switch back to. The first paint of a
     * list screen calls paintMessage, which turns its status into STATUS_WAITING_MSG_INPUT.
     * Returning to the list status makes the next paint draw the list again with the moved cursor.
     */
    private byte statusAfterDialogAction;

    // fuer das Scrollscreen
    private String[] scrollText;

    // colour constants

    private int  standardFontHeight;
    /**
     * Colours with an alpha byte on top, drawn through DirectGraphics for translucent boxes; the
     * values with alpha 00 serve as plain text colours.
     */
    private int  COLOR_MENU_BACKGROUND;
    private int  COLOR_INGAME_TEXT;
    private int  COLOR_OPTION_BACKGROUND;
    private int  COLOR_SOFTKEY_BACKGROUND;
    private int  COLOR_SELECTED_BACKGROUND;
    private int  COLOR_SELECTED_TEXT;
    private int  COLOR_TEXT;
    private int  COLOR_DISABLED_TEXT;
    private int  COLOR_SOFTKEY_BACKGROUND_BORDER;
    private int  COLOR_SOFTKEY_TEXT_COLOR;

    // constants for the height/width of the Softkey
    private int  SIZE_SOFTKEY_DISTANCE_TO_BOTTOM;
    /**
     * Softkey boxes are 75 by 20 pixels, placed 5 pixels from the side and from the bottom edge.
     */
    private int  SIZE_SOFTKEY_DISTANCE_TO_HORIZONTAL_BORDER;
    private int  SIZE_SOFTKEY_WIDTH;
    private int  SIZE_SOFTKEY_HEIGHT;


    // konstanten fuer das scrollscreen
    private int scrollScreenOrientation;
    /**
     * Invitation list paging: six invitations per page and page is 0-based. pagesTotal is set by
     * paint and entriesOnLastPage by doGamesListReturn, and both are used to wrap the cursor
     * across pages.
     */
    private int page;
    private int pagesTotal;
    private int entriesOnLastPage;

    // Auswahl menue variablen

    private String menuHeadline;
    private int STANDARD_MENU_WIDTH;

    // highscore variables
    protected String[] TOP10_PLAYER;
    /**
     * Chooses which table the highscore screen shows: the online rows in highScores, or the local
     * TOP10_PLAYER list. The local entries are "name|score" strings that getPlayerNameValue and
     * getScoreValue split at the first '|'.
     */
    private boolean onlineHighscore;

    // keycodes
    private final int KEYCODE_LEFTSELECTIONKEY;
    /**
     * Key codes for the two selection keys and the 5 key. performDialogAction compares key codes
     * with the same numbers, -6, -7 and 53, written out.
     */
    private final int KEYCODE_RIGHTSELECTIONKEY;
    private final int KEYCODE_ACTIONKEY;

    // extra keys
    public static final byte KEY_FIRE_ALT = 57; // key '9'
    public static final byte KEY_LEFT_ALT = 52; //key '4'
    public static final byte KEY_RIGHT_ALT = 54; // key '6'
    public static final byte KEY_BADDIE = 55; // key '7'

    // sound Stuff
    public static final byte SOUND_COLLECT_BONUS = 0;
    public static final byte SOUND_COLLECT_MALUS = 1;
    public static final byte SOUND_LIFELOST = 2;
    public static final byte SOUND_EXTRALIFE = 3;
    public static final byte SOUND_SHOT = 4;
    public static final byte SOUND_TITLE = 5;

    /**
     * Loads packed texts and images by key from the resource file set in the constructor; most of
     * the drawing and all menu texts in this class come from it.
     */
    public ResourceManager manager;
    private Hashtable sounds;

    // checking free memory in LCDUI
    private long maxMem; // Maximum mem available


    private long startTime, endTime, last, endMin, endMax;

    // game constants
    // game objects

    public static final byte BAT_WIDTH = 36;
    public static final byte BAT_HEIGHT = 8;
    public static final byte BRICK_WIDTH = 11;
    public static final byte BRICK_HEIGHT = 6;
    public static final byte BALL_WIDTH = 7;
    public static final byte BALL_HEIGHT = 8;
    public static final byte WALL_HEIGHT = 6;

    public static final byte PICKUP_SPRITE_WIDTH = 11;
    public static final byte PICKUP_SPRITE_HEIGHT = 6;


    // gamefield sizes
    public static final int PLAY_FIELD_WIDTH = 165;
    /**
     * Field size and offsets on screen. Much of the code writes these numbers directly: 165 and
     * 171 are the field's width and height, and 6 and 37 its left and top offsets. The 208 in
     * playFieldUpsideDown is 37 + 171, the field's bottom edge.
     */
    public static final int PLAY_FIELD_HEIGHT = 171;
    public static final int BORDER_TOP = 37;
    public static final int BORDER_BOTTOM = 6;
    public static final int BORDER_LEFT = 6;

    // top HUD sizes (Heads Up Display: Anzeige fuer Score, Level und Timers)
    public static final byte HUD_LIVES_WIDTH = 7;
    public static final byte HUD_LIVES_HEIGHT = 6;
    public static final byte HUD_PICKUPS_WIDTH = 15;
    public static final byte HUD_PICKUPS_HEIGHT = 9;

    //graphics

    private Image bgImage;
    /**
     * Images cached for the current level by getBackgroundImage and getBrickImage. clearLevel sets
     * them to null so that the next call loads the colour for the new level.
     */
    private Image brickImage;
    private Font font_small;
    private Font font_small_bold;

    /**
     * Canvas size, read once in the constructor. paintWall places the bottom wall from height, and
     * paintPopup centres its text with width.
     */
    private static int width;
    private static int height;

    private static final int TL_ANCHOR = Graphics.LEFT | Graphics.TOP;
    private static final int TR_ANCHOR = Graphics.RIGHT | Graphics.TOP;
    private static final int TH_ANCHOR = Graphics.HCENTER | Graphics.TOP;

    private MIDlet midlet;
    /**
     * Set by waitFrameTime and doGamePlay when they catch an exception; from then on paint draws
     * only the error text.
     */
    private String error;
    private boolean errorOccured;

    // level handling
    private static final byte NO_OF_LEVELS = 30;
    private static final int MAX_NO_OF_BRICKS = 225;
    /**
     * Highest single-player level reached, as stored in the "highestLevel" record. A non-zero
     * value enables the continue entry of the single-player menu, which starts at this level.
     */
    private byte storedHighestLevel;
    private String[] highestLevelString; // used for writing it into rms
    private int opponentBricksLeft;
    /**
     * Pickup the local player fired at the opponent, or -1. The next GT answer sent during play
     * carries it under "TP", and it is reset afterwards; newLevel also clears it.
     */
    private int triggeredPickup;
    /**
     * Number of levels in a match, taken from the options menu or from "NG" in the host's ID
     * event. multiplayerNextLevel ends the match when playedGameNr reaches it.
     */
    private byte anzahlRunden;
    public byte levelRange;
    public byte levelOrder;
    /**
     * Level order values 0 and 1. levelOrder is compared with them, and they match the values of
     * option_Order.
     */
    public byte LEVEL_ORDER_ORDERED;
    public byte LEVEL_ORDER_RANDOM;
    /**
     * Levels finished in the current match. multiplayerFirstLevel resets it, and
     * multiplayerNextLevel increments it before comparing it with anzahlRunden.
     */
    private byte playedGameNr; // zaehler um herauszufinden, welches das finale Spiel ist

    // variables for single player
    private byte roundsWon;
    private byte roundsLost;
    private byte roundsTie;
    public byte caughtPickups;

    // Leben
    private byte initialLives; // Initial-Anzahl der Leben am Anfang des Spiels
    /**
     * Spare lives. lifeLost decrements this while it is above 0 and ends the game at 0, so 2 lives
     * give three balls. The HUD shows lives + 1 icons.
     */
    private byte lives; // aktuelle Anzahl an Leben
    private static final byte MAX_LIVES = 6; // konstante initial max-anzall an Leben

    // Punkte
    public int score;
    //extra life stuff
    private int extraLifeStep; // Punkteschwelle fuer Extraleben
    /**
     * Next score that awards an extra life. It is raised by extraLifeStep each time a life is
     * awarded, for example 3000, 6000, 9000 on easy.
     */
    private int extraLifeNextStep; // naechste Punkteschwelle fuer Extraleben
    // popup window stuff
    public boolean showPopup;
    /**
     * Popup state. popupHeight is the animated height, which grows and shrinks by 4 pixels per
     * frame. maxPopupWidth, set by startPopup, is the widest line plus 30, and popupStringVector
     * holds the lines.
     */
    public int popupHeight;
    public int maxPopupWidth;
    public Vector popupStringVector;
    private boolean popUpIstAbbrechBar;

    // Powerup-Animation und effekte

    public static final byte MAP_MOVEMENT_TIMER = 30;
    public static final byte MAP_MOVEMENT_STEP_COUNTER = 2;
    public byte mapStepsLeft;
    public static final byte TIMER_NEXT_SHOT = 10;
    public static final byte TIMER_NEXT_PICKUP = 60;
    public static final int TIMER_FIREBALL = 200;
    public static final int TIMER_GLUE = 700;
    public static final int TIMER_LASER = 700;
    public static final int TIMER_BLACKOUT = 350;
    public static final int TIMER_WALL = 350;
    public static final int TIMER_BLOCKPAINT = 90;
    public static final int TIMER_POPUP = 50;
    public static final int TIMER_REVERSE = 700;

    /**
     * Effect timers in passes of play. A value of -1 means off, a positive value counts down once
     * per doGamePlay pass, and reaching 0 runs the effect's end step once before returning to -1.
     * timeTilNextShot counts up to 10 and timeTilNextExtra counts down to -1 as cooldowns.
     */
    public int timeForBlackout;
    public byte timeTilNextShot;
    public int timeForWall;
    public int timeForPopup;
    public int timeForFireball;
    public int timeForLaser;
    public int timeForGlue;
    public int timeForBlockpaint;
    public int timeTilNextExtra;
    public int timeForReverse;
    public byte lastPickup;

    public static final byte PICKUP_NO_EXTRA = -1;
    public static final byte PICKUP_GLUE = 0;
    public static final byte PICKUP_LASER = 1;
    public static final byte PICKUP_FIREBALL = 2;
    public static final byte PICKUP_MULTIBALL = 3;
    public static final byte PICKUP_WALL = 4;
    public static final byte PICKUP_MAP_MOVE_UP = 5;
    public static final byte PICKUP_MAP_MOVE_DOWN = 6;
    public static final byte PICKUP_BLACKOUT = 7;
    public static final byte PICKUP_REVERSE = 8;
    public static final byte PICKUP_BLOCKPAINT = 9;


    /**
     * Vertical ball speed in pixels per step. newLevel sets the range to 3..4 on easy and 2..8 on
     * hard. moveBall uses the maximum unless a hard single-player game makes the speed depend on
     * the ball's height.
     */
    private byte maxBallYDir;
    private byte minBallYDir;

    // Spielobjekte
    public QuaviviaBat bat;
    /**
     * Counts passes of bat movement; on every second pass the bat's speed rises by 2.
     */
    public byte batMovementCounter;
    /**
     * A glued ball's x offset from the bat's left edge. It is stored at the ball's position in
     * usedBallsVector, so a stuck ball follows the bat.
     */
    private int[] ballsXToBatX; // Beziehung zwischen Ball und Bat
    public QuaviviaMap map;
    private byte[] levelByteArray;

    private static final int MAX_NUMBER_FALLING_EXTRAS = 10;    // wenn auf MAX_NUMBER_FALLING_EXTRAS extras am bildschrim, kann kein weiteres
                                                                // fallen gelassen werden

    private static final int MAX_NUMBER_SHOTS = 10;    // wenn auf MAX_NUMBER_SHOTS shots
                                                        // kann kein weiteres
                                                        // fallen gelassen werden

    private static final boolean CHEAT_IS_INFINITE_LIVES = false;    // set to true to have unlimited lifes
    private static final boolean CHEAT_IS_WALL = false;    // indicates if a wall is installed

	
    private boolean sentquit;


    // objektvektoren
    public UnsynchronizedVector unusedExtrasVector;
    /**
     * Object pools. Balls, shots and falling pickups are created once in initEngine and moved
     * between the unused and used vector of their kind. Only the used objects are moved, tested
     * and painted.
     */
    public UnsynchronizedVector usedExtrasVector;
    public UnsynchronizedVector unusedShotsVector;
    public UnsynchronizedVector usedShotsVector;
    public UnsynchronizedVector unusedBallsVector;
    public UnsynchronizedVector usedBallsVector;

    // Zeichnen Variablen
    private boolean bgNeedsRepaint;
    /**
     * Dirty flags for incremental drawing. paint redraws the field background and each HUD part
     * only while its flag is set, and the drawing code clears the flag afterwards.
     */
    private boolean livesNeedRepaint;
    private boolean HUDNeedsTopRepaint;
    private boolean HUDNeedsBorderRepaint;
    private boolean HUDpaintOpponentBrickBar;
    private boolean HUDpaintOpponentName;
    private boolean HUDpaintOwnBrickBar;
    private boolean HUDpaintScore;
    private boolean HUDpaintLives;
    private boolean HUDpaintPickups;
    private boolean HUDpaintLevelNr;

    /**
     * Vertical offset of the background image. It is raised by 6 for each map step down, so the
     * background scrolls with the bricks. bgTooHigh is how much taller the image is than the
     * 171-pixel field.
     */
    int bgYOffset;
    public static int bgTooHigh;
    /**
     * 0-based level; the level file read is currentLevel + 1. -1 means no level yet, which the
     * multiplayer setup uses to start at the first level of the chosen range.
     */
    public byte currentLevel;

    // Spiellogik
    public Thread thread;//thread for the game loop

    /**
     * Keeps the run loop going; it is set true in the constructor.
     */
    private boolean running; // solange noch ein thread laeuft -> true;
    /**
     * Set while a login or logout request is outstanding so that a second one isn't sent. The
     * login and logout reply handlers and the network error dialogs clear it.
     */
    public boolean lockLoginLogout = false;
    /**
     * Set when this side has sent OF for the current level. eventAction uses it to judge an
     * incoming OF and to avoid sending a result when both sides finished.
     */
    private boolean sendFinished = false;
    private boolean hasQuit=false;
	
    /**
     * Only while this is true does a player-quit event (code 2) show the opponent-left dialog. It
     * is set when a match is sought, created or joined. It is cleared before game over, so the
     * quit that closes the match afterwards is ignored.
     */
    private boolean reactOnQuit=false;

    /**
     * Constructor. Sets the resolution, loads the data and starts the main thread.
     * @param midlet the midlet of this game
     */
    public QuaviviaScreen(MIDlet midlet) {

        // The steps below run in dependency order. The fonts come before the text wrapping that
        // measures with them, the resource file name before any load, and the texts before cutText
        // and the menu arrays. The images come before initEngine builds sprites from them, and the
        // game thread starts last, so run never sees a half-built screen.
        GAME_ID = "YOUR_NEUTRON_GAME_ID";

        neutronSession = null;

        //Login-data
        userName = "";
        userPass = "";

        opponentUsername = "computer";

        //Times
        timeNeededSinceLast = 0;
        oldTime = 0;
        newTime = 0;
        sleepTime = 0;
        minSleep = 1000;
        totalTime = 0;
        timeout = 0;
        highscoreStatus = HS_NO_OPERATION;
        highscorePos = -1;
        subscriptionExpired = false;

        nextComTick = 0;

        isSpecialCase = false;

        MAIN_MENU_ITEMS = new String[6];
        REALLY_RESIGN_MENU_ITEMS = new String[2];
        SINGLE_MENU_ITEMS = new String[4];
        SINGLE_MENU_ITEMS_WITHOUT_GOON = new String[3];
        OPTIONS_MENU_ITEMS = new String[2];
        MULTI_MENU_ITEMS = new String[4];
        MULTI_MENU_OFFLINE_ITEMS = new String[2];
        MULTIPLAYER_OPTIONS_ITEMS = new String[4];
        ORDER_ITEMS = new String[2];
        LEVELS_ITEMS = new String[4];
        INGAME_SP_MENU_ITEMS = new String[2];
        INGAME_MP_MENU_ITEMS = new String[2];
        menuItems = MAIN_MENU_ITEMS;
        ONOFF_MENU_ITEMS = new String[2];
        DIFFICULTY_MENU_ITEMS = new String[2];

        selectedIndex = 0;
        FORMAT_TEXT_START_Y = 70;
        FORMAT_CHAR_ROW_DISTANCE = 15;

        suppressKeyReleasedEventNextTime = false;

        //status of dialogs
        textA = "";
        textB = "";

        currentDialog = 0;
        standbyText = "n/a";
        nrOfEntries = 0;

        statusAfterDialogAction = STATUS_MENU;

        COLOR_MENU_BACKGROUND = 0xAA000000;    //one byte alpha, 3 bytes RGB
        COLOR_INGAME_TEXT = 0xAA000000;    //one byte alpha, 3 bytes RGB
        COLOR_OPTION_BACKGROUND = 0xCC000000;
        COLOR_SOFTKEY_BACKGROUND = 0xCCBBBBBB;
        COLOR_SELECTED_BACKGROUND = 0xCCBBBBBB;
        COLOR_SELECTED_TEXT = 0x00000000;
        COLOR_TEXT = 0x00FFFFFF;
        COLOR_DISABLED_TEXT = 0x00555555;
        COLOR_SOFTKEY_BACKGROUND_BORDER = 0xCC8DA2E5;
        COLOR_SOFTKEY_TEXT_COLOR = 0x00000000;

        SIZE_SOFTKEY_DISTANCE_TO_BOTTOM = 5;
        SIZE_SOFTKEY_DISTANCE_TO_HORIZONTAL_BORDER = 5;
        SIZE_SOFTKEY_WIDTH = 75;
        SIZE_SOFTKEY_HEIGHT = 20;

        page = 0;
        menuHeadline = "";

        //fixed menu width
        STANDARD_MENU_WIDTH = 140;

        // Ten placeholder entries scoring 0, so any positive score beats the last one.
        // switchToSinglePlayerMenu replaces them with the stored table, or stores these when there
        // is none.
        TOP10_PLAYER = new String[]{"empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0"};
        onlineHighscore = false;
        KEYCODE_LEFTSELECTIONKEY = -6;
        KEYCODE_RIGHTSELECTIONKEY = -7;
        KEYCODE_ACTIONKEY = 53;

        startTime = 0;
        endMin = 100;
        endMax = 0;

        error = "";
        errorOccured = false;

        storedHighestLevel = 0;
        highestLevelString = new String[1];
        triggeredPickup = -1;
        LEVEL_ORDER_ORDERED = 0;
        LEVEL_ORDER_RANDOM = 1;
        playedGameNr = 0;
        roundsWon = 0;
        roundsLost = 0;
        roundsTie = 0;
        caughtPickups = 0;

        // Two spare lives, which means three balls; newLevel recomputes initialLives for each
        // level.
        initialLives = 2;
        lives = initialLives;
        score = 0;
        showPopup = false;
        popupStringVector = new Vector();
        popUpIstAbbrechBar = true;
        mapStepsLeft = 0;
        timeForBlackout = -1;
        timeTilNextShot = 0;
        timeForWall = -1;
        timeForPopup = -1;
        timeForFireball = -1;
        timeForLaser = -1;
        timeForGlue = -1;
        timeForBlockpaint = -1;
        timeTilNextExtra = 0;
        timeForReverse = -1;
        lastPickup = -1;
        bat = null;
        batMovementCounter = 0;
        ballsXToBatX = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        map = null;

        sentquit = false;

        bgNeedsRepaint = true;
        livesNeedRepaint = true;
        HUDNeedsTopRepaint = true;
        HUDNeedsBorderRepaint = true;
        HUDpaintOpponentBrickBar = true;
        HUDpaintOpponentName = true;
        HUDpaintOwnBrickBar = true;
        HUDpaintScore = true;
        HUDpaintLives = true;
        HUDpaintPickups = true;
        HUDpaintLevelNr = true;
        bgYOffset = 0;

        currentLevel = -1;

        running = true;
        lockLoginLogout = false;
        sendFinished = false;
        hasQuit = false;
        reactOnQuit = false;

        //set the resolution
        width = getWidth();
        height = getHeight();
        // drawText uses the bold small font for all dialog and menu text. standardFont, the plain
        // one, measures the wrapped texts and popup widths, and its height spaces the list rows.
        font_small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font_small_bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        standardFont = font_small;
        standardFontHeight = standardFont.getHeight();


        this.midlet = midlet;

        //NEUTRON!!!
        this.neutronSession = new NeutronSession(this.midlet, GAME_ID, "Catapults", "Battlegrounds", this);
        dataHash = new Hashtable();

        //all sounds are initialized here!
        this.initSounds();

        manager = ResourceManager.getInstance();
        // Must be set before the loadText and loadImage calls below, which read from this file.
        manager.setFileName("export.dat");

        //load all the necessary data

        //TEXT_inGameMenuSP: In-Game-Menu (Singleplayer)
        manager.loadText("TEXT_inGameMenuSP", true);
        //TEXT_inGameMenuMP: In-Game-Menu (Multiplayer)
        manager.loadText("TEXT_inGameMenuMP", true);
        //TEXT_popUps: In-Game Pop-Up-Messages
        manager.loadText("TEXT_popUps", true);
        //TEXT_Hlp: Help Menu
        manager.loadText("TEXT_Hlp", true);
        //TEXT_Multiplayer
        manager.loadText("TEXT_Multiplayer", true);

        loadMenuText();

        // Help and credits are wrapped to 120 pixels, 20 less than the menu box, at word
        // boundaries and at <BR> markers.
        helpText = cutText(manager.getText("HLP"), standardFont, STANDARD_MENU_WIDTH - 20);
        // scrollText starts out as the credit lines; the main menu points it at the help or credit
        // lines before opening the scroll screen.
        creditText = scrollText = cutText(manager.getText("CRD"), standardFont, STANDARD_MENU_WIDTH - 20);

        manager.loadImage("IMAGE_hud", true, 0);
        manager.loadImage("IMAGE_engine", true, 0);
        manager.loadImage("IMAGE_backgrounds", true, 0);

        currentLevel = -1;

        // Builds the bat and the object pools from the images just loaded. It ends with
        // setStatus(lastStatus), which puts the status back to STATUS_MENU.
        this.initEngine();

        // load returns null when a record store is missing, and an array holding nulls when a
        // record couldn't be read, hence both checks before each stored value is used.
        String[] highestLevelRecord = load("highestLevel", 1);
        if (highestLevelRecord != null) {
            if (highestLevelRecord[0] != null) {
                this.storedHighestLevel = Byte.parseByte(highestLevelRecord[0]);
            }
        }

        String[] userNameRecord = load("userName", 1);
        if (userNameRecord != null) {
            if (userNameRecord[0] != null) {
                this.userName = userNameRecord[0];
            }
        }

        String[] userPassRecord = load("userPass", 1);
        if (userPassRecord != null) {
            if (userPassRecord[0] != null) {
                this.userPass = userPassRecord[0];
            }
        }

        // A stored "ON" switches sound on; any other text leaves it off.
        String[] soundRecord = load("Sound", 1);
        if (soundRecord != null) {
            if (soundRecord[0] != null) {
                if (soundRecord[0].equals("ON")) {
                    option_Sound = 1;
                } else {
                    option_Sound = 0;
                }
            }
        }

        String[] autoLoginRecord = load("AutoLogin", 1);
        if (autoLoginRecord != null) {
            if (autoLoginRecord[0] != null) {
                if (autoLoginRecord[0].equals("ON")) {
                    option_AutoLogin = 1;
                    autoLoginActivated = true;
                } else {
                    option_AutoLogin = 0;
                }
            }
        }

        // Only the texts "easy" and "hard" change the difficulty; anything else keeps easy.
        String[] difficultyRecord = load("Difficulty", 1);
        if (difficultyRecord != null) {
            if (difficultyRecord[0] != null) {
                if (difficultyRecord[0].equals("easy")) {
                    option_Difficulty = DIFFICULTY_EASY;
                } else if (difficultyRecord[0].equals("hard")) {
                    option_Difficulty = DIFFICULTY_HARD;
                }
            }
        }

        //creates and starts the main game thread
        thread = new Thread(this);
        // The game thread starts last; from here on run repaints and handles replies by itself.
        thread.start();

    }

    /**
     * Closes a running Neutron game and resets the engine.
     */
    public void deinitialize() {
        // Switching to STATUS_GAME_WAIT_FOR_INIT first stops run from calling doGamePlay and
        // leaves paint with nothing to draw. Only then is the game quit and the engine objects
        // released.
        setStatus(STATUS_GAME_WAIT_FOR_INIT);

        if (this.neutronSession != null) {
            if (this.neutronSession.activeGame != null) {
                neutron_closeNeutronGame();
            }
        }

        clearEngine();
    }

    /**
     * Tries to store the data set to the record store.
     * @param description the specific name of this amount of data
     * @param data the data to save
     */
    public void store(String description, String[] data) {
        // The whole store is deleted first so that the new one numbers its records from 1 again
        // and load can read records 1 to n in order. A failure here, as when the store doesn't
        // exist yet, is ignored.
        try {
            RecordStore.deleteRecordStore(description);
        } catch (Exception e) {

        }
        RecordStore recordStore;
        try {
            recordStore = RecordStore.openRecordStore(description, true);
            // Record i holds data[i - 1], encoded with the platform's default charset, which load
            // reverses with new String(byte[]).
            for (int i = 1; i <= data.length; i++) {
                byte[] byteInput = data[i - 1].getBytes();
                recordStore.addRecord(byteInput, 0, byteInput.length);

            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tries to load the associated data. An entry with "description" must exist in the record store.
     * @param description the name of the wanted data
     * @param nrOfEntries the supposed number of entries
     * @return a set of ordered data, null if nothing could be found or nothing was saved
     */
    public String[] load(String description, int nrOfEntries) {
        RecordStore recordStore = null;
        byte[] record;
        String[] data = null;
        try {
            // Opening without create makes a missing store throw, so data stays null and null is
            // returned.
            recordStore = RecordStore.openRecordStore(description, false);

            // If fewer records exist than asked for, getRecord throws part way, and the array
            // comes back with nulls in the remaining places. For example, 4 stored highscores read
            // with 10 leave entries 4 to 9 null.
            data = new String[nrOfEntries];
            for (int i = 0; i < nrOfEntries; i++) {
                record = recordStore.getRecord(i + 1);
                data[i] = new String(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path: a store left open could not be deleted by store().
            try {
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Loads in the menu text.
     */
    private void loadMenuText() {
        // Fills the fixed-size menu arrays from the TEXT_Menu texts. Each array's length, set in
        // the constructor, must match the keys read here, and the entry order is what the menu
        // switches rely on.
        manager.loadText("TEXT_Menu", true);

        MAIN_MENU_ITEMS[0] = manager.getText("MAIN1");
        MAIN_MENU_ITEMS[1] = manager.getText("MAIN2");
        MAIN_MENU_ITEMS[2] = manager.getText("MAIN3");
        MAIN_MENU_ITEMS[3] = manager.getText("MAIN4");
        MAIN_MENU_ITEMS[4] = manager.getText("MAIN5");
        MAIN_MENU_ITEMS[5] = manager.getText("MAIN6");
        MULTIPLAYER_OPTIONS_ITEMS[0] = manager.getText("MULTI_OPT1");
        MULTIPLAYER_OPTIONS_ITEMS[1] = manager.getText("MULTI_OPT2");
        MULTIPLAYER_OPTIONS_ITEMS[2] = manager.getText("MULTI_OPT3");
        MULTIPLAYER_OPTIONS_ITEMS[3] = manager.getText("MULTI_OPT4");
        ORDER_ITEMS[0] = manager.getText("ORDER_ORDERED");
        ORDER_ITEMS[1] = manager.getText("ORDER_RANDOM");
        LEVELS_ITEMS[0] = manager.getText("LVL1");
        LEVELS_ITEMS[1] = manager.getText("LVL2");
        LEVELS_ITEMS[2] = manager.getText("LVL3");
        LEVELS_ITEMS[3] = manager.getText("LVL4");
        OPTIONS_MENU_ITEMS[0] = manager.getText("OPT1");
        OPTIONS_MENU_ITEMS[1] = manager.getText("AUTOLOGIN");
        REALLY_RESIGN_MENU_ITEMS[0] = manager.getText("YES");
        REALLY_RESIGN_MENU_ITEMS[1] = manager.getText("NO");
        // Index 0 is off and 1 is on, so option_Sound and option_AutoLogin index this array
        // directly.
        ONOFF_MENU_ITEMS[0] = manager.getText("OFF");
        ONOFF_MENU_ITEMS[1] = manager.getText("ON");
        // Index 0 is easy and 1 is hard; the menu painter maps DIFFICULTY_EASY and
        // DIFFICULTY_HARD, which are 2 and 3, to these indices itself.
        DIFFICULTY_MENU_ITEMS[0] = manager.getText("EASY");
        DIFFICULTY_MENU_ITEMS[1] = manager.getText("HARD");

        MULTI_MENU_ITEMS[0] = manager.getText("MULTI1");
        MULTI_MENU_ITEMS[1] = manager.getText("MULTI2");
        MULTI_MENU_ITEMS[2] = manager.getText("MULTI3");
        MULTI_MENU_ITEMS[3] = manager.getText("MULTI4");

        MULTI_MENU_OFFLINE_ITEMS[0] = manager.getText("MULTIOFF1");
        MULTI_MENU_OFFLINE_ITEMS[1] = manager.getText("MULTI4");

        INGAME_SP_MENU_ITEMS[0] = manager.getText("iGM_SP1");
        INGAME_SP_MENU_ITEMS[1] = manager.getText("iGM_SP2");

        INGAME_MP_MENU_ITEMS[0] = manager.getText("iGM_MP1");
        INGAME_MP_MENU_ITEMS[1] = manager.getText("iGM_MP2");

    }

    /**
     * Connects the processed action with the associated expected result.
     * @param keyCode the pressed key
     */
    public void keyPressed(int keyCode) {
        // getGameAction maps device keys to MIDP actions. The handlers test both the action and
        // the numeric key code, so the keys 2, 4, 6, 8, 5 and 9 work as well.
        int action = getGameAction(keyCode);

        // Dialogs arrive here as STATUS_WAITING_MSG_INPUT, because painting a dialog switches to
        // that status. The won/lost and multiplayer game-over statuses are listed too, for a key
        // press that comes before their first paint. Statuses not listed, such as the standby
        // screen, ignore keys.
        switch (this.currentStatus) {
            case STATUS_MENU:
            case STATUS_INGAME_MENU:
            case STATUS_OPTIONS:
                performMenuAction(action, keyCode);
                break;
            case STATUS_WAITING_MSG_INPUT:
            case STATUS_WONLOSTSCREEN:
            case STATUS_MP_GAMEOVERSCREEN:
                performDialogAction(action, keyCode);
                break;
            case STATUS_GAME_WAIT_FOR_PLAYER:
            case STATUS_GAME_PLAY:
            case STATUS_GAME_GAME_OVER:
            case STATUS_GAME_PAUSE:
            case STATUS_GAME_DEMO:
            case STATUS_GAME_CONGRATULATIONS:
                performGameAction(action, keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * If the user releases only the movement keys, the bat will come to a stop.
     * @param keyCode the released key
     */
    public void keyReleased(int keyCode) {
        // Releasing left or right stops the bat at once: direction and speed both go to 0, and
        // doGamePlay builds the speed up again from 0 on the next press. This runs in every status
        // and needs the bat that initEngine creates.
        int action = getGameAction(keyCode);

        if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            this.bat.setXDirection(0);
            this.bat.setXVelocity((byte) 0);

        } else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            this.bat.setXDirection(0);
            this.bat.setXVelocity((byte) 0);
        }
    }

    /**
     * Draws the given text to the screen with the selected background color.
     * @param g graphics object
     * @param text
     * @param x
     * @param y
     * @param anchor
     * @param multiLine is true if the text is split into rows at every '*'
     * @param color the initial drawing color
     * @param paintBackground is true if the menu background is painted behind a single-line text
     * @param disabled is true if the text is drawn in the disabled color
     */
    private void drawText(Graphics g, String text, int x, int y, int anchor, boolean multiLine, int color, boolean paintBackground, boolean disabled) {

        // Chooses the text colour used on the highlight bar: the selected text colour, or the
        // disabled one when disabled is true. Without a highlight bar the text keeps color.
        if (!disabled) {
            drawText(g, text, x, y, anchor, multiLine, color, paintBackground, COLOR_SELECTED_BACKGROUND, COLOR_SELECTED_TEXT);
        } else {
            drawText(g, text, x, y, anchor, multiLine, color, paintBackground, COLOR_SELECTED_BACKGROUND, COLOR_DISABLED_TEXT);
        }
    }

    /**
     * Draws the given text to the screen.
     * @param g
     * @param text
     * @param x
     * @param y
     * @param anchor
     * @param multiLine is true if the text is split into rows at every '*'
     * @param color the initial drawing color
     * @param paintBackground is true if the menu background is painted behind a single-line text
     * @param tileColor the color of the menu background
     * @param textColor the text color used on the menu background
     */
    private void drawText(Graphics g, String text, int x, int y, int anchor, boolean multiLine, int color, boolean paintBackground, int tileColor, int textColor) {
        // All text drawn here uses the small bold font, whatever font the caller set.
        g.setColor(color);
        g.setFont(this.font_small_bold);
        if (!multiLine) {
            if (paintBackground) {
                // The highlight is a one-row box of menu width, centred on the screen whatever x
                // is, painted behind the single line.
                deviceSpecific_paintMenuBackground(g, 1, 10, y, tileColor, STANDARD_MENU_WIDTH);
                g.setColor(textColor);
            }

            g.drawString(text, x, y, anchor);

        } else {
            // Multi-line mode splits the text at each '*' and moves each row 15 pixels lower, so
            // "A*B*C" draws at y, y + 15 and y + 30; the last piece is drawn after the loop. A
            // null text draws nothing in this mode.
            int startY = y;
            StringBuffer temp = new StringBuffer();
            if (text != null) {
                int textLength = text.length();
                for (int i = 0; i < textLength; i++) {

                    if (text.charAt(i) != '*') {
                        temp.append(text.charAt(i));
                    } else {

                        g.drawString(temp.toString(), x, startY, anchor);
                        temp.delete(0, temp.length());
                        startY += FORMAT_CHAR_ROW_DISTANCE;
                    }
                }
                g.drawString(temp.toString(), x, startY, anchor);
                temp = null;
            }

        }
    }

    /**
     * Five dots over the title image, which the next screen paints again; the lit one moves on
     * every 200 ms while the screen waits.
     */
    private void paintLoadingAnimation(Graphics g) {
        // Which dot is lit comes from the clock: at 1,234,567 ms, 1234567 / 200 = 6172 and 6172 %
        // 5 = 2, so the third dot is lit.
        int lit = (int) ((System.currentTimeMillis() / 200) % 5);
        int y = FORMAT_TEXT_START_Y - 20;
        g.setClip(0, 0, getWidth(), getHeight());
        for (int i = 0; i < 5; i++) {
            g.setColor((i == lit) ? 0xFFFFFF : 0x555555);
            // Dots are 8 pixels wide at 12-pixel steps starting 28 pixels left of the centre, so
            // the row spans 56 pixels centred on the screen.
            g.fillRect(getWidth() / 2 - 28 + i * 12, y, 8, 8);
        }
    }

	/**
	 * paint branches on currentStatus and also drives part of the flow. paintMessage switches
	 * dialogs to STATUS_WAITING_MSG_INPUT, the list screens set nrOfEntries and
	 * statusAfterDialogAction, and the standby screen quits a timed-out game or returns to a menu.
	 * The clip is saved first and restored at the end because most of the painting sets its own
	 * clip.
	 */
	public void paint(Graphics graphics) {
		int oldClipX  = graphics.getClipX();
		int oldClipY  = graphics.getClipY();
		int oldClipW  = graphics.getClipWidth();
		int oldClipH  = graphics.getClipHeight();
		
		if (errorOccured) {
			graphics.setColor(0xffffff);
			graphics.drawString(error, 10, 10, Graphics.TOP | Graphics.LEFT);
		} else {
			startTime = System.currentTimeMillis();


			// Drawing the current status of the game.
			if (currentStatus == STATUS_GAME_GAME_OVER) {
				// Game over freezes the field: the background patches, the field objects and the
				// game-over popup are drawn, but the HUD isn't.
				paintBackground(graphics);
				paintGameScreen(graphics);
				paintPopup(graphics);
			} else if ((currentStatus != STATUS_GAME_PLAY) && (currentStatus != STATUS_GAME_WAIT_FOR_PLAYER)
					&& (currentStatus != STATUS_GAME_DEMO)
					&& (currentStatus != STATUS_GAME_PAUSE)) {
				// Congratulations draws the whole background each frame, then the popup and the
				// HUD; no field objects are drawn.
				if (currentStatus == STATUS_GAME_CONGRATULATIONS) {
					bgNeedsRepaint = true;
					paintBackground(graphics);
					paintPopup(graphics);
					deviceSpecific_paintHUD(graphics);
				} else if ((currentStatus == STATUS_MENU) || (currentStatus == STATUS_OPTIONS)) {
					// The menu's row count is set here, although menu navigation reads
					// menuItems.length itself.
					nrOfEntries = menuItems.length;
					deviceSpecific_paintMenu(graphics, false);
				} else if (currentStatus == STATUS_INGAME_MENU) {
					// The in-game menu is drawn over the still game screen, without the title
					// image.
					paintBackground(graphics);
					paintGameScreen(graphics);
					deviceSpecific_paintHUD(graphics);
					deviceSpecific_paintMenu(graphics, true);
				} else {
					// Drawing a special message or overlay, depending on the current screen status
					if (currentStatus == STATUS_NEUTRON_WRONG_PASSWORD) {
						paintMessage(graphics, manager.getText("WRONGPASS"), 2,
									manager.getText("RETRY"), manager.getText("SOFT2"), DIALOGTYPE_WRONG_PASSWORD,
									0xffffff, linesNeeded(manager.getText("WRONGPASS")));
					} else if (currentStatus == STATUS_STANDBY) {
						// pausing / waiting for an action
						if (timeout > 0) {
							// Countdown while a joiner waits for the host; the text shows the
							// remaining seconds, from 60 down to 1.
							paintMessage(graphics, standbyText + manager.getText("AbortingIn") + timeout + manager.getText("Seconds"), 0,
									null, null, 4, 0xffffff, linesNeeded(standbyText
											+ manager.getText("AbortingIn") + timeout + manager.getText("Seconds")));
							
						} else if (timeout <= 0 && timeout > -1) {
							// timeout is an int, so this branch means exactly 0. The match is quit
							// once, guarded by sentquit, while the abort text shows for that
							// second.
							paintMessage(graphics, manager.getText("AbortTryAgain"), 0, null, null, 4,
									0xffffff, linesNeeded(manager.getText("AbortTryAgain")));
							if (!sentquit) {
								
								neutron_closeNeutronGame();
								sentquit = true;
							}
							
							
						} else if (timeout == -1) {
							// A dialog which closes without selected option shall continue in the main menu.
							if (loggedIn) {
								// At -1 the waiting screen ends: logged-in players go to the
								// multiplayer menu, and everyone else to the main menu.
								switchToMultiplayerMenu();
							} else {
								switchToMainMenu();
							}
						} else {
							// -2, set by showWaitingScreen, shows the waiting text with no
							// countdown.
							paintMessage(graphics, standbyText, 0, null, null, 4, 0xffffff, linesNeeded(standbyText));
						}
						paintLoadingAnimation(graphics);
						
					} else if (currentStatus == STATUS_SCROLLSCREEN) {
						// The scroll list is drawn below a seven-row box. nrOfEntries bounds the
						// cursor, which on this screen is the first visible line.
						nrOfEntries = (scrollText != null) ? scrollText.length : 0;
						statusAfterDialogAction = STATUS_SCROLLSCREEN; 
						
						paintMessage(graphics, standbyText, 1, null, manager.getText("SOFT2"),
								DIALOGTYPE_SCROLLSCREEN, 0xdd8855, 7);

						if (scrollText != null) {	
							int ypos = 85;
							
							for (int i = selectedIndex; i < selectedIndex + 6; i++) {
								if (i < scrollText.length) {
									if (scrollScreenOrientation == (Graphics.TOP | Graphics.HCENTER)) {
										drawText(graphics, scrollText[i], getWidth()/2, ypos, scrollScreenOrientation, false, 0xffffff, false, false);
									} else if (scrollScreenOrientation == (Graphics.TOP | Graphics.LEFT)) {
										drawText(graphics, scrollText[i], (getWidth() - STANDARD_MENU_WIDTH)/2 + 5, ypos, scrollScreenOrientation, false, 0xffffff, false, false);
									}
									ypos += standardFontHeight;
								}
							}
						}
					} else if (currentStatus == STATUS_NEUTRON_LOGINPROGESS) {
						paintMessage(graphics, 
								  manager.getText("LOGGEDIN"), 
								  1,
								  manager.getText("GOON"), null,
            	                  DIALOGTYPE_LOGGED_IN, 0xffffff, 
            	                  linesNeeded(manager.getText("LOGGEDIN")));
						
					} else if (currentStatus == STATUS_WONLOSTSCREEN) {
						if (userType == USER_CREATOR) {
						paintMessage(graphics, standbyText, 
								  1,
								  manager.getText("GOON"), null,
								  DIALOGTYPE_WONLOST, 0xffffff,
								  linesNeeded(standbyText));
						} else {
						paintMessage(graphics, standbyText, 
								  1,
								  null, manager.getText("CANCEL"),
								  DIALOGTYPE_WAITING_FOR_OPPONENT_2, 0xffffff,
								  linesNeeded(standbyText));
						}
					} else if (currentStatus == STATUS_MP_GAMEOVERSCREEN) {
						
						
						paintMessage(graphics, standbyText, 
								  2,
								  manager.getText("GOON"), "Highscores", 
								  DIALOGTYPE_MP_GAMEOVER, 0xffffff,
								  linesNeeded(standbyText));
						
					} else if (currentStatus == STATUS_SHOW_INVITATION_SCREEN_AT_STARTUP) {
						paintMessage(graphics, manager.getText("NEWMSG"), 
								  1,
								  manager.getText("GOON"), null,
								  DIALOGTYPE_NEW_INVITATIONS, 0xffffff,
								  linesNeeded(manager.getText("NEWMSG")));
					} else if (currentStatus == STATUS_NEUTRON_USER_ALREADY_REGISTERED) {
						paintMessage(graphics, manager.getText("ALREG"), 
								  1,
								  manager.getText("GOON"), null,
								  DIALOGTYPE_ALREADY_REGISTERED, 0xffffff, 
								  linesNeeded(manager.getText("ALREG")));
                	} else if (currentStatus == STATUS_NEUTRON_REGISTERED_SUCCESSFULLY) {
                		paintMessage(graphics, manager.getText("REGSUC"), 
            	                  1,
            	                  manager.getText("GOON"), null,
            	                  DIALOGTYPE_PROCEED, 0xffffff, 
            	                  linesNeeded(manager.getText("REGSUC")));
                	} else if (currentStatus == STATUS_INVITATION_NAME_NOT_FOUND) {
                		paintMessage(graphics, manager.getText("NOTFOUND"), 
          	                  1,
          	                  null, manager.getText("SOFT2"),
          	                  DIALOGTYPE_PROCEED, 0xffffff, 
          	                  linesNeeded(manager.getText("NOTFOUND")));
                	} else if (currentStatus == STATUS_WAITING_MSG_INPUT) {
                		if (currentDialog == DIALOGTYPE_WAITING_FOR_OPPONENT) {
                			paintMessage(graphics, manager.getText("WAITING"), 
      	                  		1,
      	                  		null, manager.getText("SOFT2"),
      	                  		DIALOGTYPE_WAITING_FOR_OPPONENT, 0xffffff,
      	                  		linesNeeded(manager.getText("WAITING")));
               				paintLoadingAnimation(graphics);
               				graphics.setColor(0xffffff);
                		} else if (currentDialog == DIALOGTYPE_WAITING_FOR_OPPONENT_2) {
                			paintMessage(graphics, standbyText, 
    		                  		1,
    		                  		null, manager.getText("SOFT2"),
    		                  		DIALOGTYPE_WAITING_FOR_OPPONENT_2, 0xffffff,
    		                  		linesNeeded(standbyText));
                			paintLoadingAnimation(graphics);
             				graphics.setColor(0xffffff);
                		}
                	} else if (currentStatus == STATUS_WAITING_FOR_OPPONENT) {
                		paintMessage(graphics, manager.getText("WAITING"), 
  	                  		1,
  	                  		null, manager.getText("SOFT2"),
  	                  		DIALOGTYPE_WAITING_FOR_OPPONENT, 0xffffff,
  	                  		linesNeeded(manager.getText("WAITING")));
					} else if (currentStatus == STATUS_ERROR) {
						// Showing the error screen
						paintMessage(graphics, manager.getText("ERROR"), 
  	                  		1,
  	                  		null, manager.getText("SOFT2"),
  	                  		DIALOGTYPE_NEUTRON_ERROR, 0xffffff,
  	                  		linesNeeded(manager.getText("ERROR")));
					} else if (currentStatus == STATUS_HIGHSCORES) {
						if (onlineHighscore) {
							nrOfEntries = (highScores != null) ? highScores.length / 3 : 0;
						} else {
							nrOfEntries = TOP10_PLAYER.length;
						}
						statusAfterDialogAction = STATUS_HIGHSCORES;
						
						paintMessage(graphics, manager.getText("MULTI4"), 1, null, manager.getText("SOFT2"),
								DIALOGTYPE_SHOW_HIGHSCORES, 0xffffff, 7);
						
						if (highScores != null && onlineHighscore || !onlineHighscore) {
							int ypos = 85;
							
							for (int i = selectedIndex; i < selectedIndex + 6; i++) {
								if (onlineHighscore && i < highScores.length / 3
										|| i < TOP10_PLAYER.length && !onlineHighscore) {
									if (onlineHighscore) {
										// Each online entry takes three fields, the name is cut to six characters
										drawText(graphics, highScores[i*3], 20, ypos, Graphics.TOP | Graphics.LEFT, false, 0xffffff, false, false);
										String name = highScores[i*3+1];
										if (name.length() > 6) {
											name = name.substring(0, 6);
										}
										drawText(graphics, name, 55, ypos, Graphics.TOP | Graphics.LEFT, false, 0xffffff, false, false);
										drawText(graphics, highScores[i*3+2], getWidth() - 30, ypos, Graphics.TOP | Graphics.RIGHT, false, 0xffffff, false, false);
									} else {
										drawText(graphics, String.valueOf(i + 1), 30, ypos, Graphics.TOP | Graphics.LEFT, false, 0xffffff, false, false);
										drawText(graphics, getPlayerNameValue(i), 45, ypos, Graphics.TOP | Graphics.LEFT, false, 0xffffff, false, false);
										drawText(graphics, String.valueOf(getScoreValue(i)), getWidth() - 30, ypos, Graphics.TOP | Graphics.RIGHT, false, 0xffffff, false, false);
									}
									ypos += standardFontHeight;
								}
							}
						}
				} else if (currentStatus == STATUS_OPPONENTLEFT) {
					paintMessage(graphics, manager.getText("RESIGN2"), 
  	                  		1,
  	                  		"Weiter", null,
  	                  		DIALOGTYPE_OPPONENTLEFT, 0xffffff,
  	                  		linesNeeded(manager.getText("RESIGN2")));
					
               	} else if (currentStatus == STATUS_NETWORK_SETUP_ERROR) {
					paintMessage(graphics, manager.getText("SetupError"), 
  	                  		1,
  	                  		"Weiter", null,
  	                  		DIALOGTYPE_NETWORK_SETUP_ERROR, 0xffffff,
  	                  		linesNeeded(manager.getText("SetupError")));
					
				} else if (currentStatus == STATUS_NETWORK_LOSS) {
					paintMessage(graphics, manager.getText("NetworkLoss"), 
  	                  		2,
  	                  		"Resume", "Cancel",
  	                  		DIALOGTYPE_NETWORK_LOSS, 0xffffff,
  	                  		linesNeeded(manager.getText("NetworkLoss")));
					
               	} else if (currentStatus == STATUS_SHOWINVITATIONS) {
               		
               		// Each invitation takes four strings, and six invitations make a page. 56
               		// strings are 14 invitations, which gives 13/6 + 1 = 3 pages, with 13 % 6 + 1 = 2
               		// entries on the last page; 12 invitations fill two pages.
               		int invitationCount = (invitations != null) ? invitations.length / 4 : 0;
               		pagesTotal = (invitationCount - 1) / 6 + 1;
               		
               		if (page + 1 == pagesTotal) {
               			nrOfEntries = (invitationCount - 1) % 6 + 1;
               		} else {
               			nrOfEntries = 6;
               		}
               		

	               	statusAfterDialogAction = STATUS_SHOWINVITATIONS;
              		
 					int pageVonAnfang = page * 6 + 1;
					int pageVonEnde = pageVonAnfang + nrOfEntries - 1;
					
					
					
					if (invitations == null || (invitations != null && invitations.length/4 == 0)) {
	               		paintMessage(graphics, manager.getText("MULTI2") + " (0)", 
              				2,
              				manager.getText("REFRESH"), manager.getText("MainMenue"),
              				DIALOGTYPE_SHOW_INVITATIONS, 0xffffff, 7);
					} else {
						paintMessage(graphics,  manager.getText("MULTI2") + " (" + pageVonAnfang + "-" + pageVonEnde + ")", 
	              				2,
	              				manager.getText("REFRESH"), manager.getText("SOFT2"),
	              				DIALOGTYPE_SHOW_INVITATIONS, 0xffffff, 7);
					}
					
					if (invitations != null && invitations.length/4 > 0) {
						String[] datatoShow = null;
						datatoShow = invitations;
						int j = 0;
						// The loop uses absolute invitation indices; selectedIndex is the position within
						// the page.
						int endcount = Math.min(datatoShow.length / 4, ((page + 1) * 6));
						for (int i = (page * 6); i < endcount; i++) {
							graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
							drawText(graphics, datatoShow[i*4+1], 20, 85 + (i - page * 6) * standardFontHeight, Graphics.TOP | Graphics.LEFT, false, COLOR_TEXT, selectedIndex == i - page * 6, false);
							if (selectedIndex == i - page * 6) {
								selectedInvitation = datatoShow[i*4];
							}
						}
					} 
					else  {
						drawText(graphics, manager.getText("NOINV"), getWidth()/2, 85, Graphics.TOP | Graphics.HCENTER, true, 0xffffff, false, false);
					}
					
               	} else if (currentStatus == STATUS_SUBSCRIPTION_EXPIRED) {
               		nrOfEntries = (packages != null) ? packages.length / 3 : 0;
               		statusAfterDialogAction = STATUS_SUBSCRIPTION_EXPIRED;
               		
               		paintMessage(graphics, manager.getText("SUBSEX"), 
              				2,
              				manager.getText("SOFT1"), manager.getText("SOFT2"),
              				DIALOGTYPE_SUBSCRIPTION_EXPIRED, 0xffffff,
              				linesNeeded(manager.getText("SUBSEX")) + nrOfEntries);
               		
               		if (packages != null && packages.length / 3 > 0) {
               			for (int i = 0; i < packages.length / 3; i++) {
               				// The packages are listed below the lines of the message
               				int ypos = FORMAT_TEXT_START_Y
               						+ linesNeeded(manager.getText("SUBSEX")) * standardFontHeight
               						+ standardFontHeight * i;
               				drawText(graphics, packages[i*3+2], 50, ypos, Graphics.TOP | Graphics.LEFT, false, 0xffffff, selectedIndex == i, false);
               			}
               		} else {
               			drawText(graphics, manager.getText("NOPACK"), getWidth()/2, 70, Graphics.TOP | Graphics.HCENTER, false, 0xffffff, false, false);
               		}
				} 
			}
			} else {
				if (currentStatus != STATUS_GAME_WAIT_FOR_INIT) {
					paintBackground(graphics);
					paintGameScreen(graphics);
				}
				deviceSpecific_paintHUD(graphics);
				if (currentStatus == STATUS_GAME_PAUSE && showPopup) {
					paintPopup(graphics);
				}
			}
		}
		
		graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		
	}
	
	
	/*****************************
	 * Highscore-Tabellen
	 * 
	 * ***************************/
	
	/**
	 * Inserts the entry at the reached rank, moves the lower entries down
	 * and stores the table.
	 */
	public void insertIntoHighscore(String name, int score) {
		int neuerHighscore = getReachedHighscoreRank(score);
		
		String[] scores = null;
		
		int index = 0;
		
		// Alle nachfolgenden, niedrigeren Einträge werden verschoben
		for (int i= 8; i > (neuerHighscore-2); i--) {
			TOP10_PLAYER[i+1] = TOP10_PLAYER[i];
		}
		
		//	Neuer Eintrag wird eingefügt
		TOP10_PLAYER[neuerHighscore-1] = name + "|" + score;
		
		store("highscore", TOP10_PLAYER);
	}
			
	/**
	 *  Returns the rank reached in the highscore table.
	 *  The methods does only calculate the rank but does not store the highscore table.
	 */
	private int getReachedHighscoreRank(int score) {
		int neuerHighscore = -1;
		for (int i= 0; i < TOP10_PLAYER.length; i++) {
			if (score > getScoreValue(i)) {
				neuerHighscore = i+1;
				break;
			}
		}
		return neuerHighscore;
	}
	
	private int getScoreValue(int i) {
		String entry = TOP10_PLAYER[i];
		String substring = entry.substring(entry.indexOf("|")+1, TOP10_PLAYER[i].length());
		return Integer.parseInt(substring);
	}
	
	private String getPlayerNameValue(int i) {
		String entry = TOP10_PLAYER[i];
		String substring = entry.substring(0, entry.indexOf("|"));
		return substring;
	}

	/**
	 * Used for calculating how many lines the currently shown dialog needs.
	 * It depends on the amount of occurrencies of "*" symbols in the message string.
	 * For each (*) there will be a newline on the screen. For the first line, there is no (*)
	 *  needed. 
	 */
	private int linesNeeded(String mes) {
		int lines = 0;
		
		int i;
		int fromIndex = 0;
		while ((i = mes.indexOf("*", fromIndex)) != (-1)) {
			lines++;
			fromIndex = i+1;
		}
		
		// Getting a value of at least 1.
		lines++;
		return lines;
		
	}
	
	/**
	 * Paints a message into a box and shows the softkey buttons.
	 * Sets the status to waiting, unless the screen is pausing or already waiting.
	 * @param graphics
	 * @param message - the text to show
	 * @param buttons - 0 for none, 1 for buttonA or, without it, buttonB, 2 for buttonA and buttonB
	 * @param buttonAText
	 * @param buttonBText
	 * @param dialogIndex
	 * @param color
	 * @param lines - the number of lines of the box, 0 for no box
	 */
	public void paintMessage(Graphics graphics, String message, int numberButtons, String buttonAText, String buttonBText, int dialogIndex, int color, int lines) {
		
		deviceSpecific_paintTitleImage(graphics);
		
		currentDialog = dialogIndex;
		if (currentStatus != STATUS_STANDBY && currentStatus != STATUS_WAITING_MSG_INPUT) {
			setStatus(STATUS_WAITING_MSG_INPUT);
		}
		
		// The box behind the message is painted only if lines are given
		if (lines > 0){

			deviceSpecific_paintMenuBackground(graphics, lines, 10, FORMAT_TEXT_START_Y  , COLOR_MENU_BACKGROUND, STANDARD_MENU_WIDTH);
			
		}
		drawText(graphics, message, getWidth()/2, FORMAT_TEXT_START_Y, Graphics.TOP | Graphics.HCENTER, true, color, false, false);
				
		
		// Remembering the softkey texts
		textA = buttonAText;
		textB = buttonBText;
		
		if (numberButtons == 2) {
			
			deviceSpecific_paintSoftkey(graphics, 0, buttonAText);
						
			deviceSpecific_paintSoftkey(graphics, 1, buttonBText);
		}
		
		//Drawing a single button
		if (numberButtons == 1) {
			if (buttonAText != null) {
				deviceSpecific_paintSoftkey(graphics, 0, buttonAText);
			}
			else if (buttonBText != null) {
				deviceSpecific_paintSoftkey(graphics, 1, buttonBText);
			}
		}
	}
	
	/**
	 * Paints the message without the box behind it.
	 */
		
	public void paintMessage(Graphics graphics, String message, int numberButtons, String buttonAText, String buttonBText, int dialogIndex, int color) {
		paintMessage(graphics, message, numberButtons, buttonAText, buttonBText, dialogIndex, color, 0);
	}
	

	private void deviceSpecific_paintMenu(Graphics graphics, boolean centered) {
		
		// Setting up the menu screen 

		if (!centered) {
			deviceSpecific_paintTitleImage(graphics);
			deviceSpecific_paintMenuBackground(graphics, menuItems.length, 10, FORMAT_TEXT_START_Y  , COLOR_MENU_BACKGROUND, STANDARD_MENU_WIDTH);
		} else {
		graphics.setClip(0, 0, getWidth(), getHeight());
		deviceSpecific_paintMenuBackground(graphics, menuItems.length, 10, FORMAT_TEXT_START_Y , COLOR_MENU_BACKGROUND, STANDARD_MENU_WIDTH);
		}
		int ypos = FORMAT_TEXT_START_Y;
		
		if (menuItems != null) {
			if (menuHeadline != "") {
				deviceSpecific_drawIngameText(ypos, graphics);
			}
			
			int menus = menuItems.length;
			for (int i = 0; i < menus; i++) {
				int textColor;
				boolean highlighted = false;
				textColor = COLOR_TEXT;
				
				
					String item = menuItems[i];
					String temp;
				
				if (currentStatus == STATUS_OPTIONS) {
					switch (i) {
					case 0: temp = ": " + ONOFF_MENU_ITEMS[option_Sound];
						item = item + temp;
						break;
					case 1: temp = ": " + ONOFF_MENU_ITEMS[option_AutoLogin];
						item = item + temp;
						break;
					}
				}
					
				else if (menuItems.equals(MULTIPLAYER_OPTIONS_ITEMS)) {
					switch (i) {
					case 1: temp = ": " + LEVELS_ITEMS[option_Levelrange];
						item = item + temp;
						break;
					case 2: temp = ": " + ORDER_ITEMS[option_Order];
						item = item + temp;
						break;
					case 3: temp = ": " + option_AnzahlRunden;
						item = item + temp;
						break;
					}
				}
				else if (menuItems.equals(SINGLE_MENU_ITEMS)) {
					switch (i) {
					case 3: if (option_Difficulty == DIFFICULTY_EASY) {
						temp = ": " + DIFFICULTY_MENU_ITEMS[0];
						item = item + temp;
					} else {
						temp = ": " + DIFFICULTY_MENU_ITEMS[1];
						item = item + temp;
					}
					break;
					}
					
				} else if (menuItems.equals(SINGLE_MENU_ITEMS_WITHOUT_GOON)) {
					switch (i) {
					case 2: if (option_Difficulty == DIFFICULTY_EASY) {
						temp = ": " + DIFFICULTY_MENU_ITEMS[0];
						item = item + temp;
					} else {
						temp = ": " + DIFFICULTY_MENU_ITEMS[1];
						item = item + temp;
					}
					break;
					}
				}
				
					drawText(graphics, item, getWidth()/2, ypos, Graphics.TOP | Graphics.HCENTER, false, textColor, selectedIndex == i, highlighted);
				
					
					ypos += FORMAT_CHAR_ROW_DISTANCE;
						
			}
			
			if (menuItems != INGAME_SP_MENU_ITEMS && menuItems != INGAME_MP_MENU_ITEMS
					&& menuItems != REALLY_RESIGN_MENU_ITEMS) {
				//Drawing softkeys
				if (currentStatus != STATUS_OPTIONS) {
					deviceSpecific_paintSoftkey(graphics, 0, manager.getText("SOFT1"));
				} else {
					deviceSpecific_paintSoftkey(graphics, 0, manager.getText("SOFT1_2"));
				}
				
				if (menuItems != MAIN_MENU_ITEMS) {
				deviceSpecific_paintSoftkey(graphics, 1, manager.getText("SOFT2"));
				}
			}
			
		}
	}

    private void setOptions( int direction )
    {
        if( menuItems.equals( SINGLE_MENU_ITEMS ) )
        {
            switch( selectedIndex )
            {
            case 3:
                if( option_Difficulty == DIFFICULTY_EASY )
                    option_Difficulty = DIFFICULTY_HARD;
                else
                    option_Difficulty = DIFFICULTY_EASY;
                break;
            }
        }
        else if( menuItems.equals( SINGLE_MENU_ITEMS_WITHOUT_GOON ) )
        {
            switch( selectedIndex )
            {
            case 2:
                if( option_Difficulty == DIFFICULTY_EASY )
                    option_Difficulty = DIFFICULTY_HARD;
                else
                    option_Difficulty = DIFFICULTY_EASY;
                break;
            }
        }
        
        else if( menuItems.equals( OPTIONS_MENU_ITEMS ) )
        {
            switch( selectedIndex )
            {
            case 0:
                if( option_Sound == 0 )
                    option_Sound = 1;
                else
                    option_Sound = 0;
                break;
            case 1:
                if( option_AutoLogin == 0 )
                    option_AutoLogin = 1;
                else
                    option_AutoLogin = 0;
                break;
            }
        }
        else if( menuItems.equals( MULTIPLAYER_OPTIONS_ITEMS ) )
            switch( selectedIndex )
            {
            case 1:
                option_Levelrange += direction;
                if( (option_Levelrange < 0) && (direction < 0) )
                    option_Levelrange = LEVELS_ITEMS.length - 1;
                else if( (option_Levelrange >= LEVELS_ITEMS.length)
                        && (direction > 0) )
                    option_Levelrange = 0;
                break;
            case 2:
                if( option_Order == 0 )
                    option_Order = 1;
                else
                    option_Order = 0;
                break;
            case 3:
                // Round count wraps within 1..10. Stepping right from 10 gives 11, which wraps to
                // 1. Stepping left from 1 gives 0, which becomes 10. anzahlRunden is updated on
                // every change.
                option_AnzahlRunden += direction;
                if( (option_AnzahlRunden <= 0) && (direction < 0) )
                    option_AnzahlRunden = 10;
                else if( (option_AnzahlRunden > 10) && (direction > 0) )
                    option_AnzahlRunden = 1;
                anzahlRunden = (byte)option_AnzahlRunden;                
                break;
            }
    }

    private void performMenuAction( int gameAction, int keyCode )
    {
        if( (gameAction == Canvas.UP) || (keyCode == Canvas.KEY_NUM2) )
        {
            if( selectedIndex > 0 ) // gehe eins rauf
                selectedIndex--;
            else
                // gehe vor zum Ende
                selectedIndex = menuItems.length - 1;
        }
        else if( (gameAction == Canvas.DOWN) || (keyCode == Canvas.KEY_NUM8) )
        {
            if( selectedIndex < menuItems.length - 1 ) // gehe eins runter
                selectedIndex++;
            else
                // gehe zum Anfang
                selectedIndex = 0;
        }
        else if( (gameAction == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4) )
        {
            if( (menuItems.equals( OPTIONS_MENU_ITEMS ))
                || (menuItems.equals( MULTIPLAYER_OPTIONS_ITEMS )) )
            {
                setOptions( -1 );
            }
            else if( (menuItems.equals( SINGLE_MENU_ITEMS ))
                    && (selectedIndex == 3) )
            {
                setOptions( -1 );
            }
            else if( (menuItems.equals( SINGLE_MENU_ITEMS_WITHOUT_GOON ))
                && (selectedIndex == 2) )
            {
             setOptions( -1 );
            }
        }
        else if( (gameAction == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6) )
        {
            if( (menuItems.equals( OPTIONS_MENU_ITEMS ))
                || (menuItems.equals( MULTIPLAYER_OPTIONS_ITEMS )) )
            {
                setOptions( 1 );
            }
            else if( (menuItems.equals( SINGLE_MENU_ITEMS ))
                && (selectedIndex == 3) )
            {
             setOptions( 1 );
            }
            else if( (menuItems.equals( SINGLE_MENU_ITEMS_WITHOUT_GOON ))
                && (selectedIndex == 2) )
            {
             setOptions( 1 );
            }
        }
        else if( (gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM9)
                || (keyCode == Canvas.KEY_NUM5) || (keyCode == FullCanvas.KEY_SOFTKEY1) )
        {
            if( menuItems.equals( MAIN_MENU_ITEMS ) )
            {
                switch( selectedIndex )
                {
                case 0: // onlinespiel
                    gameMode = MODE_MULTI_PLAYER;
                    option_Difficulty = DIFFICULTY_EASY;
                    neutron_Login();
                    break;
                case 1: // offlinespiel/highscores
                    gameMode = MODE_SINGLE_PLAYER;
                    switchToSinglePlayerMenu();
                    break;
                case 2: // optionen
                {
                    String[] sound = load( "Sound", 1 );
                    if( (sound != null) && (sound[0] != null) )
                    {
                        if( sound[0].equals( "ON" ) )
                            option_Sound = 1;
                        else
                            option_Sound = 0;
                    }
                    String[] autologin = load( "AutoLogin", 1 );
                    if( (autologin != null) && (autologin[0] != null) )
                    {
                        if( autologin[0].equals( "ON" ) )
                        {
                            autoLoginActivated = true;
                            option_AutoLogin = 1;
                        }
                        else
                            option_AutoLogin = 0;
                    }
                    setMenuItems( OPTIONS_MENU_ITEMS, (byte)19, 0 );
                    break;
                }
                case 3: // hilfe
                    scrollText = helpText;
                    standbyText = manager.getText( "MAIN4" );
                    scrollScreenOrientation = 20;
                    selectedIndex = 0;
                    setStatus( STATUS_SCROLLSCREEN );
                    break;
                case 4: // info/credits
                    scrollText = creditText;
                    standbyText = manager.getText( "MAIN5" );
                    scrollScreenOrientation = 17;
                    selectedIndex = 0;
                    setStatus( STATUS_SCROLLSCREEN );
                    break;
                case 5: // exit
                    ((QuaviviaMIDlet)midlet).exit();
                    break;
                }
            }
            else if( menuItems.equals( MULTI_MENU_ITEMS ) )
            {
                switch( selectedIndex )
                {
                case 0: // spiele starten
                    isprivgame = false;
                    israndomgame = true;
                    neutron_joinOrCreateGame();
                    break;
                case 1: // einladungen empfangen
                    showWaitingScreen( manager.getText( "SEARINV" ) );
                    neutron_refreshInvitations( false );
                    break;
                case 2: // private spiele
                    israndomgame = false;
                    isprivgame = true;
                    Forms form = new Forms(this, "Brick Challenge", Forms.INVITE_FORM);
                    Display disp = Display.getDisplay(midlet);
                    disp.setCurrent(form);
                    break;
                case 3: // load high score
                    neutron_receiveScores();
                    break;
                }
            }
            else if( menuItems.equals( MULTI_MENU_OFFLINE_ITEMS ) )
            {
                switch( selectedIndex )
                {
                case 0: // spiele starten
                    showWaitingScreen( manager.getText( "RECAB" ) );
                    neutron_getPackages();
                    break;
                case 1: // load highscore (offline)
                    showWaitingScreen(null);
                    neutron_receiveScores();
                    break;
                }
            }
            else if( menuItems.equals( MULTIPLAYER_OPTIONS_ITEMS ) )
            {
                if (selectedIndex == 0)
                   anzahlRunden = (byte)option_AnzahlRunden;

                if (isprivgame)
                  neutron_createPrivateGame( opponentUsername );

                else if( israndomgame )
                {
                    if( opponentUsername == "computer" )
                    {
                        setStatus( STATUS_WAITING_FOR_OPPONENT );
                    }
                    else
                        startGame();
                }
            }
            else if( menuItems.equals( INGAME_SP_MENU_ITEMS ) )
            {
                switch( selectedIndex )
                {
                case 0: // back to game
                    bgNeedsRepaint = true;
                    setStatus( lastStatus );
                    break;
                case 1: // main menu
                    clearLevel();
                    switchToMainMenu();
                    break;
                }
            }
            else if( menuItems.equals( INGAME_MP_MENU_ITEMS ) )
            {
                switch( selectedIndex )
                {
                case 0: // back to game
                    bgNeedsRepaint = true;
                    setStatus( lastStatus );
                    break;
                case 1: // resign
                    currentStatus = lastStatus;
                    setMenuItems( REALLY_RESIGN_MENU_ITEMS,
                            (byte)18, 0 );
                    menuHeadline = manager.getText( "SURE" );
                    break;
                }
            }
            else if( menuItems.equals( REALLY_RESIGN_MENU_ITEMS ) )
            {
                switch( selectedIndex )
                {
                case 0: // yes
                    menuHeadline = "";
                    neutronSession.activeGame.setEventExecution( false );
                    roundsLost++;
                    setStatus( STATUS_MP_GAMEOVERSCREEN );
                    multiplayerGameOver();
                    break;
                case 1: // no
                    menuHeadline = "";
                    setStatus( lastStatus );
                    suppressKeyReleasedEventNextTime = true;
                    break;
                }
            }
            else if( menuItems.equals( OPTIONS_MENU_ITEMS ) )
            {
                String[] save = new String[1];
                String[] autologin = new String[1];
                if( option_Sound == 0 )
                    save[0] = "OFF";
                else
                    save[0] = "ON";
                store( "Sound", save );

                if( option_AutoLogin == 0 )
                {
                    autologin[0] = "OFF";
                    autoLoginActivated = false;
                }
                else
                {
                    autologin[0] = "ON";
                    autoLoginActivated = true;
                }
                store( "AutoLogin", autologin );
                
                switchToMainMenu();
            }
            else if( menuItems.equals( SINGLE_MENU_ITEMS ) )
            {
                switch( selectedIndex )
                {
                case 0: 
                    // weiterspielen
                    gameMode = MODE_SINGLE_PLAYER;
                    suppressKeyReleasedEventNextTime = true;
                    if( storedHighestLevel != 0 )
                        newGame( MODE_SINGLE_PLAYER,
                                storedHighestLevel, LEVEL_ORDER_ORDERED );
                    break;
                case 1:
                    // von vorne
                    newGame( MODE_SINGLE_PLAYER, (byte)0, LEVEL_ORDER_ORDERED );
                    break;
                case 2: // highscore  
                    setStatus( STATUS_HIGHSCORES );
                    onlineHighscore = false;
                    selectedIndex = 0;
                    break;
                case 3: // optionen  
                    setOptions( 1 );
                    break;
                }
            }
            else if( menuItems.equals( SINGLE_MENU_ITEMS_WITHOUT_GOON ) )
            {
                switch( selectedIndex )
                {
                case 0:
                    // von vorne
                    newGame( MODE_SINGLE_PLAYER, (byte)0, LEVEL_ORDER_ORDERED );
                    break;
                case 1: // highscore  
                    setStatus( STATUS_HIGHSCORES );
                    onlineHighscore = false;
                    selectedIndex = 0;
                    break;
                case 2: // optionen  
                    setOptions( 1 );
                    break;
                }
            }
          }
        else if( keyCode == FullCanvas.KEY_SOFTKEY2 )
        {
            if( (menuItems.equals( OPTIONS_MENU_ITEMS ))
                || (menuItems.equals( SINGLE_MENU_ITEMS ))
                || (menuItems.equals( SINGLE_MENU_ITEMS_WITHOUT_GOON ))
                || (menuItems.equals( MULTI_MENU_OFFLINE_ITEMS ))
                || (menuItems.equals( MULTI_MENU_ITEMS )) )
            {
                switchToMainMenu();
            }
            else if( menuItems.equals( MULTIPLAYER_OPTIONS_ITEMS ) )
            {
                neutron_closeNeutronGame();
                showWaitingScreen( manager.getText( "EndingGame" ) );
            }
        }
    }


    private String[] cutText( String string, Font font, int lineWidth )
    {
        string = string + " .";
        String mainstring = "";
        int stringWidth = 0;
        int spaceIndex = 0;
        int numSpaces = 0;
        int fontHeight = 0;
        String currentLine = "";
        Vector lines = new Vector();
        for( int index = 0; (spaceIndex = string.indexOf( " ", index )) != -1; )
        {
            mainstring = currentLine;
            String word = string.substring( index, spaceIndex );
            if( word.toUpperCase().equals( "<BR>" ) )
            {
                lines.addElement( mainstring );
                index = spaceIndex + 1;
                currentLine = "";
                fontHeight++;
            }
            else
            {
                currentLine += word + " ";
                numSpaces++;
                if( font.stringWidth( currentLine ) > lineWidth )
                {
                    if( numSpaces == 1 )
                    {
                        index = spaceIndex + 1;
                        lines.addElement( currentLine );
                    }
                    else
                      lines.addElement( mainstring );
                    currentLine = "";
                    fontHeight++;
                    numSpaces = 0;
                }
                else
                {
                    index = spaceIndex + 1;
                }
            }
        }
        lines.addElement( currentLine );
        String[] stringArray = new String[lines.size()];
        for( int i = 0; i < lines.size(); i++ )
        {
            stringArray[i] = (String)lines.elementAt( i );
        }
        string = null;
        return stringArray;
    }

    private void performGameAction( int gameAction, int keyCode )
    {
        if(keyCode == FullCanvas.KEY_SOFTKEY2)
        {
            if( (currentStatus == STATUS_GAME_DEMO)
                  || (currentStatus == STATUS_GAME_PLAY)
                  || (currentStatus == STATUS_GAME_WAIT_FOR_PLAYER)
                  || (currentStatus == STATUS_GAME_PAUSE)
                  || (currentStatus == STATUS_GAME_GAME_OVER) ) 
              switchToIngameMenu();  
        }
        else if ( (gameAction != Canvas.LEFT) && (keyCode != '4') )
        {
            if ( (gameAction == Canvas.RIGHT) || (keyCode == '6') )
            {
                if (bat.x + bat.width < 165)
                {
                    bat.setXDirection( 1 * ( (map.isReverse)?(-1):(1) ));
                }
                else
                {
                    bat.setX( 165 - bat.width );
                    bat.setXDirection( 1 * ( (map.isReverse)?(-1):(1) ));
                }
            }
            else if ( (gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM9) )
            {
                switch( currentStatus )
                {
                case STATUS_GAME_WAIT_FOR_PLAYER:
                    setStatus( STATUS_GAME_PLAY );
                    QuaviviaBall b = (QuaviviaBall)usedBallsVector.firstElement();
                    int newxdirection = bat.getXDirectionForBallOnBatHit( b.x );
                    b.setXDirection( newxdirection );
                    b.ydirection = ( (map.isReverse)?(1):(-1) );
                    break;
                case STATUS_GAME_PLAY:
                    // wenn laser aktiv brick_balls abfeuern
                    if( (timeForLaser > 0) && (timeTilNextShot >= 10) )
                    {
                        launchShot( bat.getCenterX(), bat.getY() );
                    }

                    if (timeForGlue > 0)
                    {
                      Enumeration enumeration = usedBallsVector.elements();
                      while( enumeration.hasMoreElements() )
                      {
                          // sucheBälle, welche auf dem Schläger kleben
                          QuaviviaBall ball = (QuaviviaBall)enumeration.nextElement();
                          if( ball.collidesWith( bat ) )
                          {
                              ball.setXDirection( bat.getXDirectionForBallOnBatHit( ball.x ) );
                              ball.setYDirection( (map.isReverse)?(1):(-1) );
                              ball.setY((map.isReverse)?(ball.getY() + 1): ball.getY() - 1);
                          }
                      }
                    }
                break;
                case STATUS_GAME_GAME_OVER:
                    if( getGameMode() == MODE_SINGLE_PLAYER )
                    {
                        int lastScore = getScoreValue(TOP10_PLAYER.length - 1);
                        if(score > lastScore)
                        {
                          Forms name = new Forms(this, "Brick Challenge", Forms.HIGHSCORE_NAME_FORM);
                          Display disp = Display.getDisplay(midlet);
                          disp.setCurrent(name);
                        }
                        else
                          switchToMainMenu();
                    }
                    else if( (getGameMode() == MODE_MULTI_PLAYER) && (userType == USER_CREATOR) )
                    {
                              multiplayerNextLevel();
                    }
                break;
                case STATUS_GAME_PAUSE: 
                if(popUpIstAbbrechBar)
                  if(timeForPopup > 0)
                  {
                    timeForPopup =-1;
                    showPopup = false;
                    setStatus(lastStatus); 
                  }
               break; 
                  
                    case STATUS_GAME_CONGRATULATIONS:
                    newLevel( (byte)0 );
                    break;
                }
            }
            else if( ((gameAction == Canvas.DOWN) || (keyCode == Canvas.KEY_NUM7))
                    && (getGameMode() == MODE_MULTI_PLAYER)
                    && ((currentStatus == STATUS_GAME_PLAY) || (currentStatus == STATUS_GAME_WAIT_FOR_PLAYER) || (currentStatus == STATUS_GAME_DEMO)) )
            {
                // gefangenes Pickup auslösen
                switch( caughtPickups )
                {
                case 1:
                    triggeredPickup = 7;
                    caughtPickups = 0;
                    HUDpaintPickups = true;
                    break;
                case 2:
                    triggeredPickup = 9;
                    caughtPickups = 0;
                    HUDpaintPickups = true;
                    break;
                case 3:
                    triggeredPickup = 6;
                    caughtPickups = 0;
                    HUDpaintPickups = true;
                    break;
                case 4:
                    triggeredPickup = 8;
                    caughtPickups = 0;
                    HUDpaintPickups = true;
                    break;
                }
            }
        }
        else if( bat.x > 0 )
        {
            bat.setXDirection( -1 * ( (map.isReverse)?(-1):(1) ) );
        }
        else
        {
            bat.x = 0;
            bat.setXDirection( -1 * ( (map.isReverse)?(-1):(1) ) );
        }
    }

	//DialogusManager
	/**
	 * performs actions that the user performed in a Dialog
	 * @param action ActionType
	 * @param keyCode integer key code
	 */
	private void performDialogAction(int action, int keyCode){
		if((action==1 || keyCode==50) && (currentDialog==DIALOGTYPE_SUBSCRIPTION_EXPIRED || currentDialog==DIALOGTYPE_SCROLLSCREEN || currentDialog==DIALOGTYPE_SHOW_INVITATIONS || currentDialog==DIALOGTYPE_SHOW_HIGHSCORES)) {
			// UP
			if (selectedIndex>0) selectedIndex--;
			else if (currentDialog == DIALOGTYPE_SHOW_INVITATIONS){
				if (page>0) {
					page--;
					selectedIndex = 5;
				}
				else {
					page = pagesTotal-1;
					selectedIndex = entriesOnLastPage-1;
				}
			}
			else selectedIndex = nrOfEntries-1;
			setStatus(statusAfterDialogAction);
		}
		else if((action==6 || keyCode==56) && (currentDialog==DIALOGTYPE_SUBSCRIPTION_EXPIRED || currentDialog==DIALOGTYPE_SCROLLSCREEN || currentDialog==DIALOGTYPE_SHOW_INVITATIONS || currentDialog==DIALOGTYPE_SHOW_HIGHSCORES)) {
			// DOWN
			if (selectedIndex<nrOfEntries-1) selectedIndex++;
			else {
				if (currentDialog == DIALOGTYPE_SHOW_INVITATIONS){
					if (page<pagesTotal-1) page++;
					else page = 0;
				}
				selectedIndex = 0;
			}
			setStatus(statusAfterDialogAction);
		}
		else if((action!=2 && keyCode!=52 && action!=5 && keyCode!=54)	// LEFT and RIGHT are ignored
				&& ((action==8 || keyCode==53) || ((keyCode==-6) && textA!=null) || ((keyCode==-7) && textB!=null))) {
			// CENTER
			switch(currentDialog){
				case DIALOGTYPE_WRONG_PASSWORD:
					if (keyCode==-6 || action==Canvas.FIRE || keyCode==53) {
	// start
						
						Forms form = new Forms(this,"Brick Challenge",Forms.LOGIN_FORM);
						Display.getDisplay(midlet).setCurrent(form);
					}
					else if (keyCode==-7) {
						switchToMainMenu();
					}
					break;
				
				case DIALOGTYPE_LOGGED_IN:
					showWaitingScreen(manager.getText("SEARINV"));
					neutron_refreshInvitations(true);
					break;
					
				case DIALOGTYPE_WAITING_FOR_OPPONENT:
					showWaitingScreen(null);
					neutron_closeNeutronGame();
					showWaitingScreen(manager.getText("EndingGame"));
					break;
		
				case DIALOGTYPE_NEUTRON_ERROR:
				case DIALOGTYPE_SCROLLSCREEN:
				case DIALOGTYPE_ALREADY_REGISTERED:
					switchToMainMenu();
					break;
					
				case DIALOGTYPE_PROCEED:
					switchToMultiplayerMenu();
					break;
					
				case DIALOGTYPE_SHOW_HIGHSCORES:
					if (onlineHighscore) {	// no back to SinglePlayer
						switchToMultiplayerMenu();
					}
					else {
						switchToSinglePlayerMenu();
					}
					break;
				
				case DIALOGTYPE_SHOW_INVITATIONS: /** choose invitation or refresh list */
					if (keyCode==-6) {
						showWaitingScreen(manager.getText("SEARINV"));
						neutron_refreshInvitations(false);
					}
					else if (keyCode==-7) {
						switchToMultiplayerMenu();
					}
					else if(action==Canvas.FIRE || keyCode==53) {
						if(invitations != null && invitations.length/4 > 0)
							neutron_joinPrivateGame(selectedInvitation);
					}
					break;	
				case DIALOGTYPE_NEW_INVITATIONS:
					switchToMultiplayerMenu();
					break;
				case DIALOGTYPE_SUBSCRIPTION_EXPIRED:
					if (action==Canvas.FIRE || keyCode==-6) {
						int index = 3 * selectedIndex;
						String oldID = packages[index];
	
						neutron_reSubscribe(new String[]{oldID, packages[index+1]});

					}
					else if (keyCode==-7) {
						switchToMultiplayerMenu();
					}
					break;
				case DIALOGTYPE_WONLOST:
					multiplayerNextLevel();
					break;
				
				case DIALOGTYPE_MP_GAMEOVER:
					neutron_closeNeutronGame();
					showWaitingScreen(manager.getText("EndingGame"));
					if (keyCode==-7) {
						showHighscores = true;
					}
					break;
					
				case DIALOGTYPE_WAITING_FOR_OPPONENT_2:
					if (keyCode==-7) {
						menuHeadline = "";
						neutronSession.activeGame.setEventExecution(false);
						setStatus(STATUS_MP_GAMEOVERSCREEN);
						multiplayerGameOver();
					}
					break;
					
				case DIALOGTYPE_NETWORK_SETUP_ERROR:
					neutronSession.resumeCommunication(true);
					loginCancel = 0;
					lockLoginLogout = false;
					setStatus(STATUS_MENU);
					switchToMainMenu();
					break;
					
				case DIALOGTYPE_NETWORK_LOSS:
					if (action==Canvas.FIRE || keyCode==-6) {
						setStatus(lastStatus);
						neutronSession.resumeCommunication(false);
						showWaitingScreen(manager.getText("Retrying"));
					}
					else if (keyCode==-7) {
						neutronSession.resumeCommunication(true);
						loginCancel = 0;
						lockLoginLogout = false;
						setStatus(STATUS_MENU);
						loggedIn = false;
						switchToMainMenu();
					}
					break;
					
				case DIALOGTYPE_OPPONENTLEFT:
					setStatus(STATUS_MP_GAMEOVERSCREEN);
					multiplayerGameOver();
					break;
			}
		}

	}
	
	
	
	
	
	
	// **************************************************************
	// OWN PAINT METHODS
	// **************************************************************
	protected void paintPopup(Graphics g){

		g.setFont(standardFont);
		int height;
		final int popupAnimationSpeed = 4;
		
		// Aktuelle PopUp Hoehe
		if (popupStringVector.size() == 1) {
			//Nur eine Zeile die auf fontHeight+2 berechnet wird
			//um das gleiche Ende der Zeile wie in paintDialog() zu bekommen, wird -2 gerechnet.
			//fontHeight / 2 nur damit die erste Zeile nicht ganz unten klebt, wegen weissem Font
			height = FORMAT_CHAR_ROW_DISTANCE-2 + standardFontHeight/2;
		}
		else {
			height = (popupStringVector.size() * (FORMAT_CHAR_ROW_DISTANCE-2)) + standardFontHeight/2;
		}
		
		if(timeForPopup > -1){
			// Popup fahrt aus
			if ((timeForPopup) > (height/popupAnimationSpeed)) {
				if (popupHeight < height)
					popupHeight += popupAnimationSpeed;
				else if (popupHeight > height) {
					popupHeight = height;
				}
			}
			// Popup fahrt zurueck ein
			else
				popupHeight -= popupAnimationSpeed;
		}
		else {
			if (popupHeight < height)
				popupHeight += popupAnimationSpeed;
		}
		
		// Popup Raender links/oben (Nachberechnung wegen des Animationsverlaufes)
		int popupLeft = (165 - maxPopupWidth) / 2 + 6;
		int popupTop = (171 - popupHeight) / 2 + 37;
		
		// Text Y - Anfang
		int textY = popupTop + (standardFontHeight / 4);
		
		// Text X - Mitte
		int textX = width / 2;
		
		///// ZEICHNEN /////
		
		// Hintergrund muss neu gezeichnet werden
		bgNeedsRepaint = true;

		g.setClip(popupLeft - 1, popupTop - 1,
				maxPopupWidth + 2, popupHeight +2);
		
		// Hintergrund
		g.setColor(0);
		g.fillRect(popupLeft + 1, popupTop + 1,	// not + 2 because anim effect
				maxPopupWidth-1,	// not -2 because anim effect
				popupHeight-1);		// not -2 because anim effect
	
		// Haupt-Rahmen
		g.setColor(255,255,0);
		g.drawRect(popupLeft, popupTop, maxPopupWidth, popupHeight);

		
		// TEXT AUSGEBEN
		g.setColor(255,255,255);
		
		// Falls Popup schon voll sichtbar
		if (popupHeight >= height){
			g.setFont(font_small_bold);
			String outputString;
			for (int i = 0; i < (popupStringVector.size());i++) {
				outputString = (String)popupStringVector.elementAt(i);
				
				g.drawString(outputString,
						textX, textY,
						Graphics.TOP | Graphics.HCENTER);
				textY += FORMAT_CHAR_ROW_DISTANCE-2;
			}
		}
	}
	
	/**
	 * Paints the wall image on the screen
	 * 
	 * @param g the graphics object to draw on
	 */
	private void paintWall(Graphics g){
		
			Image img = manager.getImage("wall");
			if(img != null && map != null) {
				if(!map.isReverse){
					// wall at the bottom, slides in and out
					int wallY = height - 6;
					if(timeForWall < 6){
						if(timeForBlackout < 0){
							wallY = height - timeForWall;
							g.translate(6, 37);
							
							g.setClip(0,165,165,6);
							g.translate(0,-QuaviviaScreen.bgTooHigh);
							g.drawImage(getBackgroundImage(), 0, bgYOffset, Graphics.LEFT|Graphics.TOP);
							g.translate(-6, -37 + QuaviviaScreen.bgTooHigh);
						}
					}
					else{
						if(timeForWall <= 350)
							if(timeForWall > 350 - img.getHeight())
								wallY = height - (350 - timeForWall);
					}
					g.setClip(6, wallY, 165, height - wallY);
					g.drawImage(img, 6, wallY, Graphics.LEFT|Graphics.TOP);
				}
				else {
					// wall at the top, slides in and out
					int wallY = 37;
					if(timeForWall < img.getHeight()){
						if(timeForBlackout <= 0){
							wallY = 37 - (img.getHeight() - timeForWall);
							g.translate(6, 37);
							g.setClip(0 ,0, 165, img.getHeight());
							g.translate(0,-QuaviviaScreen.bgTooHigh);
							g.drawImage(getBackgroundImage(), 0,bgYOffset,Graphics.LEFT|Graphics.TOP);
							g.translate(-6, -37 + QuaviviaScreen.bgTooHigh);
						}
					}
					else {
						if(timeForWall <= 350)
							if(timeForWall > 350 - img.getHeight())
								wallY = 37 - (img.getHeight() - (350 - timeForWall));
					}
					
					g.setClip(6, 37, 165, img.getHeight());
					g.drawImage(img, 6, wallY, Graphics.LEFT|Graphics.TOP);
				}
			}
			
		}
		
	/**
	 * paints the HUD on the screen, the current level, the lives,
	 * the score, the remaining bricks and the battle progress
	 * in multiplayer mode
	 * 
	 * @param g the graphics object to draw
	 */
	private void deviceSpecific_paintHUD(Graphics g){
		if (g != null) {
			// paint HUD
			g.setFont(standardFont);
	
			if (HUDNeedsTopRepaint) {
				
				// HUD Hintergrund
				g.setClip(0, 0, width, 37);
				g.setColor(0);
				g.drawImage(manager.getImage("hud_top"), 0, 0, Graphics.LEFT|Graphics.TOP);

				// Alles repainten
				if(getGameMode() == MODE_MULTI_PLAYER){
					HUDpaintOpponentBrickBar = true;
					HUDpaintOpponentName = true;
					HUDpaintPickups = true;
				}
				
				HUDpaintOwnBrickBar = true;
				HUDpaintLives = true;
				HUDpaintScore = true;
				HUDpaintLevelNr = true;
				HUDNeedsTopRepaint = false;
			}	// END if HUDNeedsTopRepaint
			
			if(HUDNeedsBorderRepaint){
				// HUD
				// Level-Bar Ränder (links)
				g.setColor(0,0,0);

				g.setClip(0, 37, 6, 171);
				g.drawImage(manager.getImage("hud_border_left"), 0, 37, Graphics.LEFT|Graphics.TOP);
				
				// Level-Bar (rechts)
				g.setClip(width-5, 37, 5, 171);
				g.drawImage(manager.getImage("hud_border_right"), width-5, 37, Graphics.LEFT|Graphics.TOP);

			}
			

			// *****************************
			// AKKU/OPPONENT BRICK BARS
			// *****************************
			if (map != null){
				final int width = 75;
				final int bricksPerPixel = 100000 / QuaviviaMap.maxBricks;
				final int maxWidthPerPixel = 100000 / width;
				
				// own bricks
				int bricksLeftPromille = (map.bricksLeft * bricksPerPixel) / 1000;
				/// HP-BARS
				// opponent Bricks
				if(HUDpaintOpponentBrickBar && getGameMode() == MODE_MULTI_PLAYER){
					// Opposite Player Zeichnen
					final int offset1 = 88;				
					final int offset2 = 23;
					g.setClip(offset1, offset2, width, 7);
					g.drawImage(manager.getImage("hud_player2_full"),offset1,23, 20);

					final int prozent = (opponentBricksLeft * bricksPerPixel / 1000) *1000 / maxWidthPerPixel + 1;
					g.setClip(offset1 + width - (width-prozent), offset2, width-prozent, 7);
					g.drawImage(manager.getImage("hud_player2_empty"),offset1,23, 20);
					
					HUDpaintOpponentBrickBar = false;	
				}
				
				// Eigener Balken
				if(HUDpaintOwnBrickBar && getGameMode() == MODE_MULTI_PLAYER){
					g.setClip(88, 32, width, 3);
					g.drawImage(manager.getImage("hud_player2_full"),88,32, 20);
					final int prozent2 = (bricksLeftPromille*1000 / maxWidthPerPixel)+1;
					g.setClip(88 + width - (width-prozent2), 32, width-prozent2, 3);
					g.drawImage(manager.getImage("hud_player2_empty"),88,32, 20);		
					
					HUDpaintOwnBrickBar = false;
				}
				
				if(HUDpaintOwnBrickBar && getGameMode() == MODE_SINGLE_PLAYER){
					g.setClip(88, 23, width, 7);
					g.drawImage(manager.getImage("hud_player2_full"),88,24, 20);
					final int prozent = (bricksLeftPromille*1000 / maxWidthPerPixel)+1;
					g.setClip(88 + width - (width-prozent), 23, width-prozent, 7);
					g.drawImage(manager.getImage("hud_player2_empty"),88,23, 20);
				
					HUDpaintOwnBrickBar = false;
				}
			}

			
			// LIVES
			if (HUDpaintLives) {
				int livesBarOffsetX = 14;
				int livesWidth = (1+lives) * 7;
				int livesBarOffsetY = 9;
				
				int livesBackgroundOffset = 6;
				int lifeBarHeight = 6;
				
				// Leben (inkl. Hintergrund)
				g.setClip(livesBackgroundOffset, livesBarOffsetY,
						livesWidth, lifeBarHeight);
				g.drawImage(manager.getImage("hud_lives"), livesBarOffsetX, livesBarOffsetY, Graphics.LEFT|Graphics.TOP);
				
				HUDpaintLives = false;
			}

			
			// PICKUPS
			if(getGameMode() == MODE_MULTI_PLAYER &&	HUDpaintPickups){
				int bonusPerBar = 15;
				int x = 7 + (caughtPickups-1) * bonusPerBar;
				int y = 23;
					
				//set clip
					g.setClip(6, y, 60, 9);
				
				//draw inactive bar in Background
					g.drawImage(manager.getImage("hud_baddies_inactive"), 7, y, 20);
				
				//draw active bar
					if (caughtPickups > 0) {
						g.setClip(x, y, bonusPerBar, 9);
						g.drawImage(manager.getImage("hud_baddies_active"), 7, y, 20);
					}
					
				HUDpaintPickups = false;
			}
			
			if(getGameMode() == MODE_SINGLE_PLAYER){
				if(HUDpaintScore){
					// SCORE (only in SinglePlayer)
					g.setFont(font_small);
					g.setClip(94, 5, 60, standardFontHeight);
					g.setColor(0,0,0);
					g.drawString(""+score, 98, 5, Graphics.LEFT|Graphics.TOP);
					HUDpaintScore = false;
				}
			}
			else if(getGameMode() == MODE_MULTI_PLAYER && HUDpaintOpponentName){
				int xOff = 21;
				g.setFont(font_small);
				int stringWidth = font_small.stringWidth(opponentUsername);
				int x = width - xOff - stringWidth;
				
				g.setClip(94, 5, 60, standardFontHeight);
				g.setColor(0,0,0);
				g.drawString(opponentUsername, x, 5, Graphics.LEFT|Graphics.TOP);
				HUDpaintOpponentName = false;
			}

			
			// LEVEL
			if(HUDpaintLevelNr){
				g.setFont(font_small);
				g.setClip(66,6,13,standardFontHeight);
				g.setColor(0,0,0);
				String s = ""+(getCurrentLevel()+1);
				g.drawString(s, 79 - g.getFont().stringWidth(s), 6, Graphics.LEFT|Graphics.TOP);
				HUDpaintLevelNr = false;
			}
		}
	}

	
	
	
	/**
	 * inits the sounds that will be played on the screen
	 */
	private void initSounds(){
		sounds = new Hashtable();
		
		////////////////////////////////////////////////////////// HUD Sounds
		
		// Bonus sammel Sound
		byte[] bonusData = {2, 74, 58, 93, 29, -67, -67, -111, -91, -108, -60,
				 4, 0, 10, -40, -28, -104, -71, -53, -128, 0, 0, 0, 0, 0, 0,
				 0, 0, 0, 0, 0};
		
		Sound bonusSound = new Sound(bonusData, 1);
		bonusSound.init(bonusData, 1);
		if (bonusSound != null) sounds.put("collect_bonus", bonusSound);
		
		// Malus sammel Sound
		byte[] malusData = {2, 74, 58, 89, 9, -123, -111, -91, -108, -60, 4, 0, 12,
				-40, -28, 18, -127, -88, 22, 104, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				 0, 0};
		
		Sound malusSound = new Sound(malusData, 1);
		malusSound.init(malusData, 1);
		if (malusSound != null) sounds.put("collect_malus", malusSound);
		
		// Leben Verlust Sound
		byte[] lifeLostData = {2, 74, 58, 81, 81, -67, -112, -60, 4, 0, 24, -40, -28, 
				-104, -127, 24, 32, -60, 8, -68, -124, -56, -64, -124, 8, -64, 
				0, 0, 0, 0, 0};
		
		Sound lifeLostSound = new Sound(lifeLostData, 1);
		lifeLostSound.init(lifeLostData, 1);
		if (lifeLostSound != null) sounds.put("lifelost", lifeLostSound);
		
		// Extraleben Sound
		byte[] extraLifeData = {2, 74, 58, 109, 21, -31, -47, -55, -123, -79, 
				-107, -119, -107, -72, -60, 4, 0, 22, -40, -27, -111, -103, 7, 
				-111, -95, 11, -111, -127, -122, 21, -111, 21, -128, 0, 0, 0, 
				0, 0, 0, 0, 0};
		
		Sound extraLifeSound = new Sound(extraLifeData, 1);
		extraLifeSound.init(extraLifeData, 1);
		if (extraLifeSound != null) sounds.put("extralife", extraLifeSound);

		////////////////////////////////////////////////////////// Game Sounds
		
		// Schuss Sound
		byte[] shotData = {2, 74, 58, 97, 77, -115, -95, -43, -51, -51, 124, -52, 
				4, 0, 12, -40, -27, -111, -87, 59, -105, -72, 0, 0, 0, 0, 0, 0, 0, 
				0, 0};
		
		Sound shotSound = new Sound(shotData, 1);
		shotSound.init(shotData, 1);
		if (shotSound != null) sounds.put("shot", shotSound);
		
	}
	
	/**
	 * Play requested sound if sound is switched on
	 * 
	 * @param toPlay the byte identifying which sound to play
	 * @param loop the loop count passed to the sound
	 */
	public void playSound(byte toPlay, int loop, boolean ontopOfOthers){
		Sound s = null;
		if(option_Sound == 1) {
			switch(toPlay){
				case SOUND_COLLECT_BONUS:
					s = (Sound)sounds.get("collect_bonus");
					break;
				case SOUND_COLLECT_MALUS:
					s = (Sound)sounds.get("collect_malus");
					break;
				case SOUND_LIFELOST:
					s = (Sound)sounds.get("lifelost");
					break;
				case SOUND_EXTRALIFE:
					s = (Sound)sounds.get("extralife");
					break;
				case SOUND_SHOT:
					s = (Sound)sounds.get("shot");
					break;
				case SOUND_TITLE:
					s = (Sound)sounds.get("shot");
					break;
				}
			if(s != null)
				if(!soundPlaying(s)) s.play(loop);
			}
	}
	
	/**
	 * determines if the sound is playing and returns the state
	 * 
	 * @param s the Sound to check
	 * @return true if playing, false otherwise (STATE != 0)
	 */
	private boolean soundPlaying(Sound s){
		if (s.getState() == 0) return true;
		return false;
	}
	
	// default Midlet Behaviour
	public void exit() {
		deinitialize();
		((QuaviviaMIDlet) midlet).exit();
	}
	
	protected void hideNotify() {
		switch(currentStatus) {
		case STATUS_GAME_WAIT_FOR_PLAYER:
		case STATUS_GAME_PLAY:
		case STATUS_GAME_PAUSE:
		case STATUS_GAME_DEMO:
			switchToIngameMenu();
			break;
		}
		
	}
	
	protected void showNotify() {
		setHUDNeedsTotalRepaint();
		bgNeedsRepaint =  true;
	}
	
	/**
	 * clears the current level
	 */
	public void clearLevel(){
		//for performance purpose check if there's any relevance
		
		//Map
			if (map!=null) {
				map.clearMap();
				map = null;
			}
			
			//Balls, PowerUps
			if (usedExtrasVector.size() > 0 || usedExtrasVector.size() > 0 || usedBallsVector.size() > 1) {
				emptyUsedPools();
			}
			
			//Background & Images
			bgImage = null;
			brickImage = null;
		}
		
	/**
	 * Returns the background image, loading it if it's not set yet
	 * 
	 * @return the background image itself
	 */
	public Image getBackgroundImage() {
		if(bgImage == null) {
			switch(getCurrentLevel() % 4){
				case 0:
					bgImage = manager.getImage("bg_blue_01");
					break;
				case 1:
					bgImage = manager.getImage("bg_green_01");
					break;
				case 2:
					bgImage = manager.getImage("bg_violet_01");
					break;
				default:
					bgImage = manager.getImage("bg_red_01");
				}
		
		}
		return bgImage;
		
	}
	
	/**
	 * returns the image of the bricks. If it's not set yet it will be loaded
	 * 
	 * @return the image of the bricks
	 */
	public Image getBrickImage() {
		if(brickImage == null) {
			switch(getCurrentLevel() % 4){
				case 0:
					brickImage = manager.getImage("bricks_blue");
					break;
				case 1:
					brickImage = manager.getImage("bricks_green");
					break;
				case 2:
					brickImage = manager.getImage("bricks_violet");
					break;
				default:
					brickImage = manager.getImage("bricks_red");
				}
		
		}
		return brickImage;
		
	}
	
	
	
	public int waitFrameTime(long waitTime)
	{
		sleepTime = ((oldTime + waitTime) - newTime);
		
		if ( sleepTime < minSleep)
			minSleep = sleepTime;  
		
		if(newTime < oldTime+waitTime)
		{
			try
			{
				Thread.sleep(sleepTime);
			}
			catch(Exception e)
			{
				//Textfeld anpassen zum Anzeigen von Exceptions
				errorOccured = true;
				error="wft:"+e.getMessage();
				e.printStackTrace();
			}
		}
		
		if(sleepTime<0)
			if(sleepTime<maxNegSleep)
				maxNegSleep = sleepTime;
		
			
		if(sleepTime>0)
			return 0;
		else
			return ((int) -sleepTime/10);
	}
	
	
	public void run()
	{
		while(running){
			switch (neutronReturn){
				case NEUTRON_RETURN_INVITATION_RETURN:
					doGamesListReturn();
					break;
				case NEUTRON_RETURN_LOGIN_RETURN:
					doLoginReturn();
					break;
				case NEUTRON_RETURN_LOGOUT_RETURN:
					doLogoutReturn();
					break;
				case NEUTRON_RETURN_HIGHSCORE_RETURN:
					doGetScoresByReturn();
					break;
				case NEUTRON_RETURN_SET_SCORE_RETURN:
					doSetScoreReturn();
					break;
				case NEUTRON_RETURN_DEACTIVATE_QUIT_RETURN:
					doDeactivateQuitReturn();
					break;
				case NEUTRON_RETURN_START_END_RETURN:
					doStartEndReturn();
					break;
				case NEUTRON_RETURN_NETWORK_STATUS_RETURN:
					doNetworkStatusReturn();
					break;
				case NEUTRON_RETURN_NEW_ACTIVE_GAME_RETURN:
					doNewActiveGameReturn();
					break;
			}
			if (currentStatus==STATUS_GAME_PLAY ||
				currentStatus==STATUS_GAME_WAIT_FOR_PLAYER ||
				currentStatus==STATUS_GAME_DEMO){
					doGamePlay();
				
			}
			if (currentStatus==STATUS_GAME_PAUSE 
					&& showPopup){
				doPopup();
			}
			
			//sendCommunicationToken
			if (getGameMode()==MODE_MULTI_PLAYER) {
				if (nextComTick == 0) {
					Neutron.tick();
				}
				else if (++nextComTick >= 10) {
					nextComTick = 0;
				}
			}
			
			newTime = System.currentTimeMillis();
			// Sleeps what is left of the 30 ms since the frame started at oldTime.
			skipFrames = waitFrameTime(30L);
			timeNeededSinceLast = System.currentTimeMillis() - oldTime;
			totalTime += timeNeededSinceLast;

			//sekunden Zähler
			if (totalTime > 1000) {
				totalTime = 0;
				
				if (timeout>-2) timeout--;
			}
			
			
			// The next frame starts here: its repaint and work count against its 30 ms.
			oldTime = System.currentTimeMillis();
			repaint();
			serviceRepaints();
		}
		
	}

    public void initEngine() {
        setStatus(STATUS_GAME_WAIT_FOR_INIT);
        bat = new QuaviviaBat(manager.getImage("bats"), 0, 0, 36, 8, 6, 37);

        unusedExtrasVector = new UnsynchronizedVector();
        usedExtrasVector = new UnsynchronizedVector();
        unusedShotsVector = new UnsynchronizedVector();
        usedShotsVector = new UnsynchronizedVector();
        unusedBallsVector = new UnsynchronizedVector();
        usedBallsVector = new UnsynchronizedVector();

        for (int i = 0; i < 10; i++) {
            unusedExtrasVector.addElement(new QuaviviaBrick(manager.getImage("pickups")));
        }

        for (int i = 0; i < 10; i++) {
            unusedShotsVector.addElement(new Sprite(manager.getImage("shot")));
        }

        for (int i = 0; i < 12; i++) {
            unusedBallsVector.addElement(new QuaviviaBall(manager.getImage("balls"), 0, 0, 7, 8, 6, 37));
        }
        setStatus(lastStatus);
    }

    /**
     * Start a new Game
     * @param gameMode GameMode to initialize
     * @param startLevel The level to start with
     * @param levelOrder The level order to use
     */
    public void newGame(byte gameMode, byte startLevel, byte levelOrder) {
        setGameMode(gameMode);
        lives = initialLives;
        score = 0;
        this.levelOrder = levelOrder;
        newLevel(startLevel);
        extraLifeStep = 1000 + (1000 * option_Difficulty);
        extraLifeNextStep = extraLifeStep;

        if (gameMode == MODE_SINGLE_PLAYER) {
            // gewählte schwierigkeit speichern
            String[] s = new String[1];
            s[0] = "easy";
            if (option_Difficulty == DIFFICULTY_HARD) {
                s[0] = "hard";
            }
            store("Difficulty", s);
        }
    }

    /**
     * Hier wird mithilfe der vars das eigentliche geschehen im Spiel geregel.
     */
    private void doGamePlay() {// falls etwas schlimmes passiert...
        try {
            if (timeForLaser > 0 && timeTilNextShot != 10) {
                timeTilNextShot++;
            }
            if (timeTilNextExtra >= 0) {
                timeTilNextExtra--;
            }

            // wenn der wert > 0 ist wird er heruntergezählt bis er = 0 ist
            if (timeForLaser > 0) {
                timeForLaser--;
            } // wenn der wert == 0 gerade erreicht wurde wird es feste gesetzt.
            // und aufs bat angepasst.
            else if (timeForLaser == 0) {
                timeForLaser = -1;
                setBatClippingAccordingToCurrentBatModifier();
            }

            // glue - wenn 0 dann setze auf bat angepasst
            if (timeForGlue > 0) {
                timeForGlue--;
            } else if (timeForGlue == 0) {
                timeForGlue = -1;
                setBatClippingAccordingToCurrentBatModifier();
            }

            // fb
            if (timeForFireball > 0) {
                timeForFireball--;
            } else if (timeForFireball == 0) {
                timeForFireball = -1;
                setBallClippingAccordingToCurrentExtra();
            }

            // duration heruntersetzen
            if (timeForWall > 0) {
                timeForWall--;
            } else if (timeForWall == 0) {
                timeForWall = -1;
                bgNeedsRepaint = true;
            }

            // duration heruntersetzen
            if (timeForBlackout > 0) {
                timeForBlackout--;
            } else if (timeForBlackout == 0) {
                timeForBlackout = -1;
                setBallClippingAccordingToCurrentExtra();
                bgNeedsRepaint = true;
            }

            // duration heruntersetzen
            if (timeForBlockpaint > 0) {
                timeForBlockpaint--;
            } else if (timeForBlockpaint == 0) {
                timeForBlockpaint = -1;
            }

            // einmal duration runter, dann einmal popup.
            if (timeForReverse > 0) {
                timeForReverse--;
            } else if (timeForReverse == 0) {
                timeForReverse = -1;
                popupStringVector.removeAllElements();
                popupStringVector.addElement(manager.getText("normal"));
                playFieldUpsideDown();
                startPopup(50, true);
                setStatus(STATUS_GAME_PAUSE);
            }

            // in diesem Status folgt das bat dem ball
            if (currentStatus == STATUS_GAME_DEMO) {
                QuaviviaBall ball = (QuaviviaBall) usedBallsVector.firstElement();
                if (ball != null) {
                    if (ball.getXDirection() > 0) {
                        // wenn bat nicht am rand ist und der ball das bat ziehen muss
                        if (ball.getX() + ball.getWidth() - bat.getWidth() > 0
                                && ball.getX() + ball.getWidth() + ball.getXDirection() > bat.getX() + bat.getWidth()) {
                            bat.setX(ball.getX() + ball.getWidth() - bat.getWidth());
                        }
                    } else {
                        // wenn bat nicht am rand ist und der ball das bat ziehen muss
                        if (ball.getX() + bat.getWidth() < 165
                                && ball.getX() + ball.getXDirection() < bat.getX()) {
                            bat.setX(ball.getX());
                        }
                    }
                }

                if (timeForLaser > 0) {
                    timeTilNextShot++;
                    if (timeTilNextShot > (8 + 22)) {
                        launchShot(bat.getCenterX(), bat.getY());
                    }
                }
            }

            if (map != null && !map.isReverse) {
                if (map.timeTilNextMove >= 0) {
                    map.timeTilNextMove++;
                    if (map.timeTilNextMove >= 30) {
                        mapStepsLeft++;
                        int stepsPerMove = 2;
                        if (mapStepsLeft <= stepsPerMove
                                && map.getYMovementDir() > 0
                                && map.getHasMovedDownBy() < 24) {
                            map.moveDown();

                            map.setHasMovedDownBy(map.getHasMovedDownBy() + 6);
                            bgYOffset += 6;
                        } else if (mapStepsLeft <= stepsPerMove
                                && map.getYMovementDir() < 0
                                && map.getHasMovedDownBy() > 0) {
                            map.moveUp();

                            bgYOffset = bgYOffset - 6;
                            map.setHasMovedDownBy(map.getHasMovedDownBy() - 6);
                        } else {
                            map.setYMovementDir((byte) 0);
                            map.timeTilNextMove = -1;
                            mapStepsLeft = 0;
                        }
                        bgNeedsRepaint = true;
                    }
                }
            }
            if ((currentStatus == STATUS_GAME_PLAY || currentStatus == STATUS_GAME_WAIT_FOR_PLAYER)
                    && bat != null && bat.xdirection != 0) {
                int xVelocity = bat.getXVelocity();
                batMovementCounter++;
                if (batMovementCounter > 1) {
                    xVelocity = xVelocity + 2;
                    batMovementCounter = 0;
                }

                if (xVelocity < 9) {
                    bat.setXVelocity((byte) xVelocity);
                }

                if (bat.x + (bat.getXDirection() * bat.getXVelocity()) < 0) {
                    bat.setX(0);
                    bat.setXVelocity((byte) 0);
                } else if (bat.x + bat.width + (bat.getXDirection() * bat.getXVelocity()) > 165) {
                    bat.setX(165 - bat.width);
                    bat.setXVelocity((byte) 0);
                } else {
                    bat.x += bat.xdirection * bat.xVelocity;
                }
            }

            Enumeration e = usedBallsVector.elements();
            QuaviviaBall ball;
            while (e.hasMoreElements()) {
                ball = (QuaviviaBall) e.nextElement();
                if (ball != null) {
                    moveBall(ball);
                }
            }

            if (usedExtrasVector.size() > 0) {
                movePickups();
            }

            if (usedShotsVector.size() > 0) {
                moveShots();
            }

            if (map != null && map.bricksLeft == 0 && (currentStatus == STATUS_GAME_PLAY || currentStatus == STATUS_GAME_DEMO)) {
                repaint();
                serviceRepaints();
                if (getGameMode() == MODE_SINGLE_PLAYER) {
                    singleplayerNextLevel();
                } else if (getGameMode() == MODE_MULTI_PLAYER) {
                    multiplayerLevelFinished(1);
                    return;
                }
            }
        } catch (Exception e) {
            errorOccured = true;
            error = "dgp:" + e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Zählt die Anzeigedauer des Popups herunter und blendet es danach aus.
     */
    private void doPopup() {
        if (showPopup) {
            if (timeForPopup > 0) {
                timeForPopup--;
            } else if (timeForPopup == 0) {
                showPopup = false;
                timeForPopup = -1;
                setStatus(lastStatus);
            }
        }
    }

    // ######## [Bewegung] ########
    /**
     * Bewegt die fallenden Pickups und prüft ob das bat sie fängt.
     */
    private void movePickups() {
        Enumeration e = usedExtrasVector.elements();
        Object elem = null;
        QuaviviaBrick pickup;
        while (e.hasMoreElements()) {
            pickup = (QuaviviaBrick) e.nextElement();
            if (pickup != null) {
                pickup.ydirection = getYDirectionForYPosition(pickup.y);
                pickup.move();
                if (pickup.getY() + pickup.getHeight() >= bat.getY() && bat.collidesWith(pickup)) {
                    handleCaughtPickup(pickup);
                }
                // pickup hat das spielfeld verlassen
                if (pickup.y > 171 || pickup.y < 0) {
                    unusedExtrasVector.addElement(pickup);
                    usedExtrasVector.removeElement(pickup);
                    bgNeedsRepaint = true;
                }
            }
        }
    }

    /**
     * Bewegt ball nach physik gesetzten regeln.
     */
    private void moveBall(QuaviviaBall ball) {
        if (ball != null) {

            if (currentStatus == STATUS_GAME_WAIT_FOR_PLAYER) {
                ball.setX(bat.x + ((bat.width - ball.width) / 2));
                ball.setY(map.isReverse ? (bat.y + bat.height)
                        : (bat.y - ball.height));
            } else if (currentStatus == STATUS_GAME_PLAY || currentStatus == STATUS_GAME_DEMO) {


                if (currentStatus == STATUS_GAME_DEMO
                        && ball.xdirection == 0) {
                    ball.setXDirection(bat.getXDirectionForBallOnBatHit(ball.x));
                    ball.ydirection = -1;
                }

                // ballmove X
                ball.x = ball.x + ball.xdirection + ball.randX;
                ball.randX = 0;

                // gegen die waende knallen lassen
                if (ball.x <= 0 || ball.x + ball.width >= 165) {
                    ball.x = ball.x <= 0 ? 0
                            : 165 - ball.width - 1;
                    ball.bounceHorizontal();
                }

                // collision triggern.
                int arrayPos = -1;
                if (ball.getXDirection() < 1) {
                    arrayPos = map.checkForPixelCollision(
                            ball.getCenterX() - ball.getWidth() / 2,
                            ball.getCenterY(), ball);
                } else {
                    arrayPos = map.checkForPixelCollision(
                            ball.getCenterX() + ball.getWidth() / 2,
                            ball.getCenterY(), ball);
                }

                int tenEquivalent = maxBallYDir;
                if (getGameMode() == MODE_SINGLE_PLAYER && option_Difficulty == DIFFICULTY_HARD) {
                    // im schweren modus hängt die geschwindigkeit von der höhe des balls ab
                    int batMidPointDistance = 171 / 5;

                    if (!map.isReverse) {
                        tenEquivalent = minBallYDir + ((37 + ball.y) / batMidPointDistance);
                    } else {
                        tenEquivalent = minBallYDir + ((171 - ball.y) / batMidPointDistance);
                    }
                    if (tenEquivalent > maxBallYDir) {
                        tenEquivalent = maxBallYDir;
                    }

                    if (tenEquivalent < minBallYDir) {
                        tenEquivalent = minBallYDir;
                    }
                }

                if (!map.isReverse) {
                    if (ball.y + ball.ydirection < 0) {
                        ball.y = 0;
                        ball.bounceVertical();
                        HUDNeedsTopRepaint = true;
                    }
                } else {
                    if (ball.y + ball.getHeight() + ball.ydirection > 171) {
                        ball.y = 171 - ball.getHeight();
                        ball.bounceVertical();
                        HUDNeedsTopRepaint = true;
                    }
                }

                ball.y += ball.ydirection * tenEquivalent + ball.randY;
                ball.randY = 0;

                // braucht ebenfalls ein update im falle das der ball sich
                // bewegt hat.
                int arrayPos2 = -1;
                if (ball.getYDirection() < 1) {
                    arrayPos2 = map.checkForPixelCollision(ball.getCenterX(),
                            ball.getCenterY() - ball.getHeight() / 2, ball);
                } else {
                    arrayPos2 = map.checkForPixelCollision(ball.getCenterX(),
                            ball.getCenterY() + ball.getHeight() / 2, ball);
                }

                if (arrayPos > -1 && map.getByteValueAtArrayPos(arrayPos) != 0) {
                    if (timeForFireball < 0 || (timeForFireball > 0
                            && map.getByteValueAtArrayPos(arrayPos) == 8)) {
                        ball.bounceHorizontal();
                    }
                    doBrickCollision(arrayPos);
                }
                if (arrayPos2 > -1 && map.getByteValueAtArrayPos(arrayPos2) != 0) {
                    if (timeForFireball < 0 || (timeForFireball > 0
                            && map.getByteValueAtArrayPos(arrayPos2) == 8)) {
                        ball.bounceVertical();
                    }
                    doBrickCollision(arrayPos2);
                }

                // bei pulsefreeze den stein hinter/unter/vor/über dem ball setzen
                if (timeForBlockpaint > -1 && ball.getY() > 12) {
                    if (!map.isReverse) {
                        if (ball.getYDirection() > 0) {
                            map.setBrickAtPixelPos(ball.x + ball.xdirection, ball.y + ball.ydirection, (byte) 12, true);
                        } else if (ball.getYDirection() < 0) {
                            map.setBrickAtPixelPos(ball.x - ball.xdirection, ball.y - ball.ydirection + ball.getHeight(), (byte) 12, true);
                        }
                    } else {
                        if (ball.getYDirection() > 0) {
                            map.setBrickAtPixelPos(ball.x - ball.xdirection, ball.y - ball.ydirection - ball.getHeight() - 74, (byte) 12, true);
                        } else if (ball.getYDirection() < 0) {
                            map.setBrickAtPixelPos(ball.x - ball.xdirection, ball.y - 74, (byte) 12, true);
                        }
                    }
                }
                // bat collision, bei glue bleibt der ball am bat haften
                if (timeForGlue >= 0) {
                    int iterator = 0;
                    Enumeration e = usedBallsVector.elements();
                    while (e.hasMoreElements()) {
                        if (ball.equals(e.nextElement())) {
                            break;
                        }
                        iterator++;
                    }
                    if (ball.getYDirection() != 0) {
                        if (ball.collidesWith(bat)) {
                            ball.y = (map.isReverse ? (bat.y + bat.getHeight())
                                    : (bat.y - ball.height));
                            ballsXToBatX[iterator] = ball.getX() - bat.getX();
                            if (ballsXToBatX[iterator] < 0) {
                                ballsXToBatX[iterator] = 0;
                            }
                            if (ballsXToBatX[iterator] > bat.getWidth() - ball.getWidth()) {
                                ballsXToBatX[iterator] = bat.getWidth() - ball.getWidth();
                            }
                            ball.setXDirection(0);
                            ball.setYDirection(0);
                        }
                    }
                    if (ball.getXDirection() == 0) {
                        ball.setX(bat.x + ballsXToBatX[iterator]);
                    }
                } else if (ball.collidesWith(bat)) {
                    ball.y = (map.isReverse ? (bat.y + bat.getHeight())
                            : (bat.y - ball.height));
                    ball.setXDirection(bat.getXDirectionForBallOnBatHit(ball.getX()));
                    ball.bounceVertical();
                    if (ball.getYDirection() == 0) {
                        ball.setYDirection(-1);
                    }
                }
                // wenn unten das level verlassen wird.
                int wallY = 0;
                if (map.isReverse) {
                    if (timeForWall > 0) {
                        wallY = 6;
                    } else {
                        wallY = 0;
                    }
                } else {
                    if (timeForWall > 0) {
                        wallY = 165;
                    } else {
                        wallY = 171;
                    }
                }

                if ((map != null && !map.isReverse && ball.y + ball.height >= wallY)
                        || (map.isReverse && ball.y <= wallY)) {
                    if (timeForWall > 0) {
                        ball.y = map.isReverse ? wallY : (wallY
                                - ball.height);
                        ball.bounceVertical();
                    } else {
                        if (usedBallsVector.size() <= 1) {
                            ball.setY(height);
                            lifeLost();
                        } else {
                            unusedBallsVector.addElement(ball);
                            usedBallsVector.removeElement(ball);
                            bgNeedsRepaint = true;
                        }
                    }
                }
            }
        }
    }

    private void launchShot(int x, int y) {
        timeTilNextShot = 0;
        int yDirection = 0;
        int yPos = -1;
        Sprite shot = (Sprite) unusedShotsVector.lastElement();
        int xPos = x - shot.width / 2;// Center
        if (!map.isReverse) {
            yDirection = -2;
            yPos = y - shot.getHeight();
        } else {
            yDirection = 2;
            yPos = y + bat.getHeight();
        }

        shot.setX(xPos);
        shot.setY(yPos);
        shot.setLastX(shot.getX());
        shot.setLastY(shot.getY());
        shot.setXOffset(6);
        shot.setYOffset(37);
        shot.setYDirection(yDirection);

        usedShotsVector.addElement(shot);
        unusedShotsVector.removeElement(shot);
        playSound(SOUND_SHOT, 1, true);
    }

    private void moveShots() {

        int i = -1;

        Sprite shot;
        Enumeration en = usedShotsVector.elements();
        Object elem = null;
        int speed = 5;
        int cache = -1;
        // main loop
        while (en.hasMoreElements()) {
            i++;
            shot = (Sprite) en.nextElement();

            // sonst gleich bewegen.
            shot.setY(map.isReverse ? (shot.getY() + speed) : (shot.getY() - speed));

            if (shot != null) {
                if (shot.getY() < map.getMapPixelHeight() + map.getYOffset()) {
                    cache = map.checkForPixelCollision(
                            shot.getX(),
                            shot.getY(),
                            shot);

                    if (cache < 0) {
                        cache = map.checkForPixelCollision(
                                shot.getCenterX(),
                                shot.getY(),
                                shot);
                    }
                    if (cache < 0) {
                        cache = map.checkForPixelCollision(
                                shot.getX() + shot.getWidth(),
                                shot.getY(),
                                shot);
                    }
                    if (cache > -1) {
                        unusedShotsVector.addElement(shot);
                        usedShotsVector.removeElement(shot);
                        doBrickCollision(cache);
                        bgNeedsRepaint = true;
                    } else {

                        if (shot.y <= 0 || shot.y > 171) {
                            bgNeedsRepaint = true;
                            unusedShotsVector.addElement(shot);
                            usedShotsVector.removeElement(shot);
                        }
                    }
                }
            }
        }
    }

    /**
     * wenn ein block gelöscht werden muss adden an ein modul das die extrakomp.
     * triggert (pick & up)
     *
     * @param arrayPos
     */
    private void doBrickCollision(int arrayPos) {
        byte byteValue = map.getByteValueAtArrayPos(arrayPos);
        if (byteValue > 0 && byteValue != 8) {
            if (byteValue == 10
                    || byteValue == 9) {
                if (byteValue == 10) {
                    map.setBrickAtArrayPos(arrayPos, (byte) 9, false);
                } else if (byteValue == 9) {
                    map.setBrickAtArrayPos(arrayPos, (byte) 11, false);
                }
            } else {
                if (timeTilNextExtra <= 0) {
                    timeTilNextExtra = 60;
                    int pickupType = -1;
                    byte rand = -1;

                    if (getGameMode() == MODE_SINGLE_PLAYER) {
                        if ((byte) Util.getRandomInt(0, 10) > 7) {
                            rand = (byte) Util.getRandomInt(6, 10);
                        } else {
                            rand = (byte) Util.getRandomInt(0, 6);
                        }
                        if (rand != lastPickup) {
                            if (!(timeForLaser > 0 && rand == 1)) {
                                if (!(rand == 0 && ((map.bricksLeft > 20 && currentLevel < 20)
                                        || timeForGlue > 0 || timeForLaser > 0))) {
                                    if (!(timeForWall > 0 && rand == 4)) {
                                        if (!(rand == 3 && usedBallsVector.size() > 2)) {
                                            if ((timeForLaser <= 0 || rand != 3)) {
                                                if (!(rand == 9 && (timeForBlockpaint > 0 || (currentLevel < 3)))) {
                                                    if (!(rand == 6 && (map.getHasMovedDownBy() > 24
                                                            || map.getYMovementDir() > 0 || currentLevel < 4 || map.isReverse))) {
                                                        if (!(rand == 5 && (map.getYMovementDir() < 0 || map.getHasMovedDownBy() == 0
                                                                || map.isReverse))) {
                                                            if (!(rand == 8 && (map.isReverse || currentLevel < 3))) {
                                                                pickupType = rand;

                                                                if (map.bricksLeft < 5) {
                                                                    pickupType = 0;
                                                                }

                                                                lastPickup = (byte) pickupType;
                                                                letPickupFall(
                                                                        map.getBrickXAtMapPos(arrayPos),
                                                                        map.getBrickYAtMapPos(arrayPos)
                                                                        + map.getHasMovedDownBy(),
                                                                        (byte) pickupType);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // multiplayer wählt in gegensatz zum einzelspieler auch
                    // wirkliche random pickups aus
                    if (getGameMode() == MODE_MULTI_PLAYER) {
                        rand = (byte) Util.getRandomInt(0, 10);
                        if (rand != lastPickup
                                || !(rand == 2 || rand == 3
                                || rand == 0 || rand == 1)) {
                            if (!(rand == 5 && (map.getYMovementDir() < 0
                                    || map.getHasMovedDownBy() == 0 || map.isReverse))) {
                                if (!(rand == 4 && (timeForWall > 0))) {
                                    if (!(rand == 3 && usedBallsVector.size() > 2)) {
                                        letPickupFall(map.getBrickXAtMapPos(arrayPos),
                                                map.getBrickYAtMapPos(arrayPos)
                                                + map.getHasMovedDownBy(), rand);
                                    }
                                }
                            }
                        }
                    }
                }
                if (getGameMode() == MODE_SINGLE_PLAYER) {
                    if (!(byteValue == 12
                            || byteValue == 10
                            || byteValue == 9)) {
                        score += byteValue * option_Difficulty;
                        HUDpaintScore = true;
                    }

                    if (lives <= 6) {
                        if (score >= extraLifeNextStep) {
                            lives += 1;
                            extraLifeNextStep += extraLifeStep;
                            HUDpaintLives = true;
                            playSound(SOUND_EXTRALIFE, 1, true);
                        }
                    }
                }
                HUDNeedsTopRepaint = true;
                map.deleteBrickAtArrayPos(arrayPos);
            }
        }
        HUDpaintOpponentBrickBar = true;
        HUDpaintOwnBrickBar = true;
    }

    /**
     * diese methode wird aufgerufen wenn ein Leben verloren wird. Abhängig vom
     * Single/Multiplayer.
     */
    public void lifeLost() {
        playSound(SOUND_LIFELOST, 1, true);
        if (lives > 0) {
            lives--;
            initLevel();
        } else {
            popupStringVector.removeAllElements();
            if (getGameMode() == MODE_SINGLE_PLAYER) {
                // game over, muss angezeigt werden.
                popupStringVector.addElement(manager.getText("gameover_sp"));
                startPopup(-1, true);
                setStatus(STATUS_GAME_GAME_OVER);
            } else if (getGameMode() == MODE_MULTI_PLAYER) {
                multiplayerLevelFinished(0);
            }
        }
    }

	/*
	 * *******************************************************************************************
	 * 
	 * Section  Pickups
	 * 
	 * *******************************************************************************************
	 */

	private void handleCaughtPickup(QuaviviaBrick theExtra) {

		if(theExtra.extraType == 2 
				|| theExtra.extraType == 0
				|| theExtra.extraType == 4
				|| theExtra.extraType == 3
				|| theExtra.extraType == 1 
				|| theExtra.extraType == 5 
				|| (theExtra.extraType == 8 && map.isReverse) ) {
			enableCurrentExtra(theExtra.getExtraType());
			playSound(SOUND_COLLECT_BONUS, 1, true);
		} else {
			if(getGameMode() == MODE_SINGLE_PLAYER) {
				// quavivia can use the new extra
				enableCurrentExtra(theExtra.getExtraType());
			} else if(getGameMode() == MODE_MULTI_PLAYER && caughtPickups < 4) {
				// player will use other players pickups.
				// so lets remember this one
				caughtPickups++;
				// make sure the specialbar is repainted
				HUDpaintPickups = true;
			}
			// anyway play the pickup sound
			playSound(SOUND_COLLECT_MALUS, 1, true);
		}
		
		// release the balls that rest on the bat
		for(Enumeration lEnum = usedBallsVector.elements(); lEnum.hasMoreElements(); ) {
			Sprite aBall = (QuaviviaBall)lEnum.nextElement();
			if(aBall != null && aBall.collidesWith(bat) && aBall.getYDirection() == 0) {
				aBall.ydirection = -1;
				aBall.setXDirection(bat.getXDirectionForBallOnBatHit(aBall.x));
			}
		}
		
		// return the pickup to the pool
		unusedExtrasVector.addElement(theExtra);
		usedExtrasVector.removeElement(theExtra);	
		
		// the background has to be repainted
		bgNeedsRepaint = true;
	}

	private void letPickupFall(int xPos, int yPos, byte type) {
		
		QuaviviaBrick theExtra = (QuaviviaBrick) unusedExtrasVector.lastElement();
		if(theExtra != null) {
			unusedExtrasVector.removeElement(theExtra);
			usedExtrasVector.addElement(theExtra);

			theExtra.setImage(manager.getImage("pickups"));
			theExtra.setHeight(6);

			theExtra.setWidth(11);
			switch(type) {
			case 0: 
			case 1: 
			case 2: 
			case 3: 
			case 4: 
			case 5: theExtra.setImageClippingY(0); break; 
			default: theExtra.setImageClippingY(6); 
			}
			theExtra.setExtraType(type);

			if(xPos + theExtra.width < 165) {
				theExtra.setX(xPos);
			} else {
				theExtra.setX(165 - theExtra.width - 1);
			}
			theExtra.setY(yPos + map.getYOffset() - 6 - 31 - map.getHasMovedDownBy());
			theExtra.setLastX(theExtra.getX());
			theExtra.setLastY(theExtra.getY());
			theExtra.setXOffset(6);
			theExtra.setYOffset(37);
			theExtra.setXDirection(0);
			theExtra.setYDirection(2);
		}
	}


	/*
	 * *******************************************************************************************
	 * 
	 * Section  Multiplayer
	 * 
	 * *******************************************************************************************
	 */
	
	private void multiplayerNextLevel() {

		playedGameNr++;
		if(playedGameNr < anzahlRunden) {
			int currentLevel = getCurrentLevel();
			if(getGameMode() == MODE_MULTI_PLAYER) {
				currentLevel++;
				if(levelOrder == LEVEL_ORDER_ORDERED) {
					// Ordered play wraps inside the chosen range. Range 1 gives a maximum of 20,
					// so level 20 goes back to 10. Range 3 (all levels) ends after 29 and restarts at 0.
					int maxLevelForRange = 10 + (levelRange * 10);
					if(levelRange == 3) {
						maxLevelForRange = 30;
					}
					if(currentLevel >= maxLevelForRange)  {
						if(levelRange == 3) {
							currentLevel = 0;
						} else {
							currentLevel -= 10;
						}
					}
				} else {
					currentLevel = multiplayerGetRandomLevelNumber();
				}
			}
			// Each message gets a table of its own: the queue serialises it only when it is sent.
			dataHash = new Hashtable();
			dataHash.put("EVENT", "NL");
			dataHash.put("SL",  new Integer(currentLevel));
			neutron_sendData(dataHash);
			newLevel((byte)currentLevel);
		} else {
			reactOnQuit = false;
			dataHash = new Hashtable();
			dataHash.put("EVENT", "GO");
			neutron_sendData(dataHash);
			multiplayerGameOver();
		}
	}
	
	private void multiplayerFirstLevel() {
		
		byte itsLevel;
		
		dataHash = new Hashtable();
		dataHash.put("EVENT", "ID");
		playedGameNr = 0; 
		roundsWon = 0;
		roundsLost = 0;
		roundsTie = 0;
		levelRange = (byte)option_Levelrange;
		levelOrder = (byte)option_Order;
		
		if(option_Order == 0) {
			if(currentLevel < 0) {
				// A negative currentLevel starts at the first level of the chosen range, e.g.
				// range 2 gives level 20 and range 3 (all levels) level 0. Otherwise play
				// continues with the next level.
				itsLevel = (byte)((option_Levelrange == 3) ? 0 : option_Levelrange * 10);
			} else {
				itsLevel = ++currentLevel;
			}
		} else {
			itsLevel = multiplayerGetRandomLevelNumber();
		}		
		currentLevel = itsLevel;
		dataHash.put("SL",  new Integer(itsLevel));
		dataHash.put("LO", new Integer(option_Order));
		dataHash.put("NG", new Integer(option_AnzahlRunden));
		neutron_sendData(dataHash);
	}
	
	private void multiplayerLevelFinished(int who) {
		sendFinished = true;
		popupStringVector.removeAllElements();
		popupStringVector.addElement(manager.getText("LVL_FINISHED1"));
		popupStringVector.addElement(manager.getText("LVL_FINISHED2"));
		popupStringVector.addElement(manager.getText("LVL_FINISHED3"));
		startPopup(-1, false);
		setStatus(STATUS_GAME_PAUSE);

		dataHash = new Hashtable();
		dataHash.put("EVENT", "OF");
		dataHash.put("LW", new Integer(who));
		neutron_sendData(dataHash);
	}
	
	private void multiplayerLevelWon() {
		roundsWon++;
		standbyText = manager.getText("WON2");
		if(userType == USER_JOINER)  {
			standbyText += "*";
			standbyText += manager.getText("WAIT_FOR_HOST");
		}
		setHUDNeedsTotalRepaint();
		setStatus(STATUS_WONLOSTSCREEN);
	}

	private void multiplayerLevelTie() {
		roundsTie++;
		standbyText = manager.getText("TIE2");
		if(userType == USER_JOINER)  {
			standbyText += "*";
			standbyText += manager.getText("WAIT_FOR_HOST");
		}
		setHUDNeedsTotalRepaint();
		setStatus(STATUS_WONLOSTSCREEN);
	}

	private void multiplayerLevelLost() {
		roundsLost++;
		standbyText = manager.getText("LOST2");
		if(userType == USER_JOINER)  {
			standbyText += "*";
			standbyText += manager.getText("WAIT_FOR_HOST");
		}
		setHUDNeedsTotalRepaint();
		setStatus(STATUS_WONLOSTSCREEN);
	}
	
	
	private void multiplayerGameOver() {
		standbyText = manager.getText("GAMEOVER");
		standbyText += "*";
		standbyText += manager.getText("WON1");
		standbyText += roundsWon;
		standbyText += "*";

		standbyText += manager.getText("LOST1");
		standbyText += roundsLost;
		standbyText += "*";
		
		if(roundsWon > roundsLost) {
		  standbyText += manager.getText("GAMEOVER_WON");
		} else if(roundsWon < roundsLost) {
		  standbyText += manager.getText("GAMEOVER_LOST");
		  standbyText += opponentUsername;
		} else {
		  standbyText += manager.getText("GAMEOVER_TIE");
		}
		setStatus(STATUS_MP_GAMEOVERSCREEN);
	}
	
	
	private void singleplayerNextLevel() {		
		setStatus(STATUS_GAME_WAIT_FOR_INIT);
		clearLevel();

		currentLevel++;

		if(getGameMode() == MODE_SINGLE_PLAYER)  {
			if(currentLevel < 30) {
				// singleplayer
				newLevel(currentLevel);
			} else {

				// singleplayer game over
				newLevel((byte)0);
				currentLevel = 29;

				popupStringVector.removeAllElements();
				popupStringVector.addElement(manager.getText("Congratulations"));
				popupStringVector.addElement("");
				popupStringVector.addElement(manager.getText("YouHaveBeaten"));
				popupStringVector.addElement(manager.getText("AllStages"));
				popupStringVector.addElement("");
				popupStringVector.addElement(manager.getText("ConsiderYourself"));
				String playerGrade = "";
				if(option_Difficulty == DIFFICULTY_EASY) {
					playerGrade = manager.getText("Good");
				} else {
					playerGrade = manager.getText("Perfect");
				}
				popupStringVector.addElement(manager.getText("A")
						+ playerGrade
						+ manager.getText("Player"));
				popupStringVector.addElement("");
				if(option_Difficulty == DIFFICULTY_EASY) {	
					popupStringVector.addElement(manager.getText("NowTryTheHardLevel1"));
					popupStringVector.addElement(manager.getText("NowTryTheHardLevel2"));
				} else {
					popupStringVector.addElement(manager.getText("WeAdoreYou"));
				}
				popupStringVector.addElement("");
				popupStringVector.addElement(manager.getText("PressFire"));
				
				store("highestLevel", new String[]{"0"});
				storedHighestLevel = 0;
				option_Difficulty = DIFFICULTY_HARD;
				startPopup(-1, true);
				setStatus(STATUS_GAME_CONGRATULATIONS);
			}
		} 
	}
	
	private byte multiplayerGetRandomLevelNumber() {
		byte theLevel = 0;
		switch(levelRange) {
		
		case 0: theLevel = (byte)Util.getRandomInt(0, 10); break;
		case 1: theLevel = (byte)Util.getRandomInt(10, 20); break;
		case 2: theLevel = (byte)Util.getRandomInt(20, 30); break;
		case 3: theLevel = (byte)Util.getRandomInt(0, 30); break;
		}
		return theLevel;
	}


	private void setBallClippingAccordingToCurrentExtra() {
		for(Enumeration lEnum = usedBallsVector.elements(); lEnum.hasMoreElements(); ) {
			Sprite aBall = ((QuaviviaBall) lEnum.nextElement());
			aBall.setImageClippingY(0);
			if(timeForBlackout > 0) {
				aBall.setImageClippingY(8);
			}
			if(timeForFireball > 0) {
				aBall.setImageClippingY(16);
			}
		}
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(byte currentLevelParam) {
		currentLevel = currentLevelParam;
	}
	
	private void setBatClippingAccordingToCurrentBatModifier() {
		
		if(map != null && bat != null) {
			// in reverse mode the bat images lie three bat heights further down
			int reverseSupportOffset = 0;
			if(map.isReverse) {
				reverseSupportOffset = 3*bat.getHeight();
			}
			
			if(timeForLaser > 0) {
				bat.setImageClippingY(bat.height * 2  + reverseSupportOffset);
			} else { if(timeForGlue > 0) {
				bat.setImageClippingY(bat.height * 1 + reverseSupportOffset);
			} else {
				bat.setImageClippingY(0 + reverseSupportOffset);
			} }
		}
	}
	

	private void enableCurrentExtra(byte theExtraType) {

		map.timeTilNextMove = -1;
		timeTilNextShot = -1;
		// apply the effect of the given extra
		switch(theExtraType) {

		case PICKUP_GLUE: timeForGlue = TIMER_GLUE; timeForLaser = -1; break;
		case PICKUP_WALL: timeForWall = TIMER_WALL; break;
		case PICKUP_MULTIBALL: initMultiball(); break;
		case PICKUP_MAP_MOVE_UP: map.timeTilNextMove = MAP_MOVEMENT_TIMER; map.setYMovementDir((byte)-1); break;
		case PICKUP_MAP_MOVE_DOWN: map.timeTilNextMove = MAP_MOVEMENT_TIMER; map.setYMovementDir((byte)1); break;
		case PICKUP_FIREBALL: timeForFireball = TIMER_FIREBALL; break;
		case PICKUP_BLACKOUT: timeForBlackout = TIMER_BLACKOUT; timeForGlue = -1; timeForLaser = -1; break;
		case PICKUP_LASER: timeTilNextShot = TIMER_NEXT_SHOT; timeForLaser = TIMER_LASER; timeForGlue = -1; break;
		case PICKUP_BLOCKPAINT: timeForBlockpaint = TIMER_BLOCKPAINT; break;
		case PICKUP_REVERSE: if(!map.isReverse)  {

			if(timeForBlackout > 0) {
				timeForBlackout = 0;
				bgNeedsRepaint = true;
			}

			// turn the playfield upside down
			popupStringVector.removeAllElements();
			popupStringVector.addElement(manager.getText("reverse"));
			playFieldUpsideDown();
			startPopup(50, true);
			setStatus(STATUS_GAME_PAUSE);
		} else { break; }
		default:
		}
		setBatClippingAccordingToCurrentBatModifier();
		setBallClippingAccordingToCurrentExtra();
	}


	private void newLevel(byte newLevel) {

		caughtPickups = 0;
		triggeredPickup = -1;
		sendFinished = false;
		setStatus(STATUS_GAME_WAIT_FOR_INIT);

		setCurrentLevel(newLevel);

		// singleplayer: remember the highest level reached
		if(getGameMode() == MODE_SINGLE_PLAYER) {
			// if currentLevel is higher than stored one, overwrite it
			if(storedHighestLevel < currentLevel) {
				store("highestLevel", new String[]{"" + currentLevel});
				storedHighestLevel = currentLevel;
			}
		}

		levelByteArray = new byte[225];
		InputStream is = (new Object()).getClass().getResourceAsStream("/" + (currentLevel + 1) + ".dat");

		DataInputStream dis = new DataInputStream(is);
		try {
			int cnt = 0;
			byte b;
			for(int i = 0; i < 225; i++) {
				b = dis.readByte();
				levelByteArray[cnt] = b;
				cnt++;
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Image bgImage = getBackgroundImage();
		Image bricksImage = getBrickImage();

		bgYOffset = 0;
		bgTooHigh = bgImage.getHeight() - 171;

		map = new QuaviviaMap(levelByteArray, bricksImage, bgImage, (byte)11, (byte)6, (byte)15, (byte)0, 6,
				37,
				-bgTooHigh);

		if(option_Difficulty == DIFFICULTY_HARD) {
			maxBallYDir = 8;
			minBallYDir = 2;
		} else {
			maxBallYDir = 4;
			minBallYDir = 3;
		}

		if(minBallYDir <= 0) minBallYDir = 1;
		initialLives = (byte)((currentLevel / 10) + 2);
		if(getGameMode() == MODE_SINGLE_PLAYER && getLives() < initialLives) {
			if(currentLevel < 20) {
				// add a life
				lives++;
			} else {
				lives = initialLives;
			}
		}
		if(getGameMode() == MODE_MULTI_PLAYER) {
			lives = initialLives;
			opponentBricksLeft = map.bricksLeft;
		}

		setStatus(lastStatus);
		initLevel();
	}

	private void initLevel() {

		setStatus(STATUS_GAME_WAIT_FOR_INIT);
		System.gc();
		if(usedExtrasVector.size() > 0 || usedShotsVector.size() > 0 || usedBallsVector.size() > 0) {
			emptyUsedPools();
		}
		if(map.isReverse) {
			map.setYOffset(37 + map.getHasMovedDownBy());
			map.reverseMap();
		}
		showPopup = false;

		bgNeedsRepaint = true;
		setHUDNeedsTotalRepaint();

		timeForFireball = -1; timeForBlackout = -1; timeForWall = -1; timeForBlockpaint = -1; timeForReverse = -1; timeForLaser = -1; timeForGlue = -1;

		bat.setX(82 - bat.getWidth() / 2);
		bat.setY(171 - bat.getHeight() - 6);

		QuaviviaBall newBall = (QuaviviaBall)unusedBallsVector.lastElement();
		usedBallsVector.addElement(newBall);	
		unusedBallsVector.removeElement(newBall);

		newBall.setX(bat.x + (bat.width - newBall.width) / 2);
		newBall.setY(bat.y - newBall.height);

		newBall.setXOffset(6);
		newBall.setYOffset(37);

		enableCurrentExtra((byte)-1);
		
		setStatus(STATUS_GAME_WAIT_FOR_PLAYER);
		popupStringVector.removeAllElements();
		popupStringVector.addElement(manager.getText("ready"));
		startPopup(50, true);
		setStatus(STATUS_GAME_PAUSE);
	}


	private void initMultiball() {
		unusedBallsVector.size();
		unusedBallsVector.elements();
		QuaviviaBall currentBall;
		
		QuaviviaBall firstBall = (QuaviviaBall)usedBallsVector.lastElement();
		
		if(firstBall != null) {
			for(int i = 0; i < 2; i++) {
				if(unusedBallsVector.size() > 0) {
					currentBall = (QuaviviaBall)unusedBallsVector.lastElement();
					if(currentBall != null) {
						
						usedBallsVector.addElement(currentBall);	
						unusedBallsVector.removeElement(currentBall);

						switch(i) {
						case 0: {
							currentBall.setX(firstBall.x - firstBall.width);
							currentBall.setY(firstBall.y - firstBall.height);
							currentBall.setXDirection(-firstBall.xdirection);
							if(currentBall.getXDirection() == 0) {
								currentBall.setXDirection(-1);
							}
							currentBall.setYDirection(firstBall.ydirection);
							if(currentBall.getYDirection() == 0) {
								currentBall.setYDirection(-1);
							}
							break;
						}
						case 1: {
							currentBall.setX(firstBall.x + firstBall.width);
							currentBall.setY(firstBall.y - firstBall.height);

							currentBall.setXDirection(firstBall.xdirection);
							if(currentBall.getXDirection() == 0) {
								currentBall.setXDirection(1);
							}
							currentBall.setYDirection(-firstBall.ydirection);
							if(currentBall.getYDirection() == 0) {
								currentBall.setYDirection(-1);
							}
							break;
						}
						case 2: {
							currentBall.setX(firstBall.x - firstBall.width);
							currentBall.setY(firstBall.y + firstBall.height);

							currentBall.setXDirection(-firstBall.xdirection);
							if(currentBall.getXDirection() == 0) {
								currentBall.setXDirection(-2);
							}
							currentBall.setYDirection(-firstBall.ydirection);
							if(currentBall.getYDirection() == 0) {
								currentBall.setYDirection(-1);
							}
							break;
						}
						}
						
						byte heightOffset = 0;
						if(map.isReverse) {
							heightOffset = (byte)currentBall.getHeight();
						}
						
						int yOffsettor = 1;
						if(map.isReverse) {
							yOffsettor = -1;
						}
						// move the new ball out of bricks of type 8
						while(map.getByteValueAtArrayPos(map.getBrickInArrayAtPixelPos(currentBall.x,
												currentBall.y + heightOffset)) == 8) {
							currentBall.setY(currentBall.getY() + yOffsettor * (6));
						}
					}
				}
			}
		}
	}

	public void clearEngine() {
		if(map != null) {
			map.clearMap();
			map = null;
		}
		if(unusedExtrasVector != null) {
			unusedExtrasVector.removeAllElements();
			unusedExtrasVector = null;
		}
		if(usedExtrasVector != null) {
			usedExtrasVector.removeAllElements();
			usedExtrasVector = null;
		}
		if(usedShotsVector != null) {
			usedShotsVector.removeAllElements();
			usedShotsVector = null;
		}
		if(unusedShotsVector != null) {
			unusedShotsVector.removeAllElements();
			unusedShotsVector = null;
		}
		if(usedBallsVector != null) {
			usedBallsVector.removeAllElements();
			usedBallsVector = null;
		}
		if(unusedBallsVector != null) {
			unusedBallsVector.removeAllElements();
			unusedBallsVector = null;
		}
		if(popupStringVector != null) {
			popupStringVector.removeAllElements();
			popupStringVector = null;
		}
		if(bat != null) {
			bat = null;
		}
	}
	
	
	private int getYDirectionForYPosition(int yPos) {
		int divider = 171/3;
		int direction;
		if(!map.isReverse) {
			direction = 1 + (43 + yPos) / divider;
		} else {
			direction = -(1 + (165 - yPos) / divider); 
		}
		if(direction == 0) {
			direction = map.isReverse?-1:1;
		}
		return direction;
	}
	
	private void emptyUsedShotsPool() {

		Enumeration enumer = usedShotsVector.elements();
		while(enumer.hasMoreElements()) {
			Sprite aSprite = (Sprite) enumer.nextElement();
			unusedShotsVector.addElement(aSprite);
			usedShotsVector.removeElement(aSprite);
			// The removal moves the rest up, so the walk starts again at the first.
			enumer = usedShotsVector.elements();
		}
	}

	public void emptyUsedPools()
	{
		// Extras
		Enumeration enumU = usedExtrasVector.elements();
		QuaviviaBrick tempBrick;
		while(enumU.hasMoreElements())
		{
			tempBrick = (QuaviviaBrick)enumU.nextElement();
			unusedExtrasVector.addElement(tempBrick);
			usedExtrasVector.removeElement(tempBrick);
			// The removal moves the rest up, so the walk starts again at the first.
			enumU = usedExtrasVector.elements();
		}
		
		// Shots
		enumU = usedShotsVector.elements();
		Sprite tempSprite;
		while(enumU.hasMoreElements())
		{
			tempSprite = (Sprite)enumU.nextElement();
			unusedShotsVector.addElement(tempSprite);
			usedShotsVector.removeElement(tempSprite);
			enumU = usedShotsVector.elements();
		}
		
		// Balls
		enumU = usedBallsVector.elements();
		QuaviviaBall tempBall;
		while(enumU.hasMoreElements())
		{
			tempBall = (QuaviviaBall)enumU.nextElement();
			unusedBallsVector.addElement(tempBall);
			usedBallsVector.removeElement(tempBall);
			enumU = usedBallsVector.elements();
		}
		
		usedShotsVector.removeAllElements();
		usedExtrasVector.removeAllElements();
		usedBallsVector.removeAllElements();
	}
	
	// Malt den Hintergrund nur an den relevanten Stellen neu
	private void paintBackground(Graphics g)
	{
		Image backgroundImage = getBackgroundImage();
		
		int yUpperSideOffset = bgYOffset - bgTooHigh;
		
		if(timeForBlackout <= 0)
		{
			g.translate(6, 37);
			
			g.setClip(0, 0, 165, 171);
			
			// Wenn sich im vorherigen Frame bewegung ergeben hat, muss der hintergrund neu gemalt werden
			if(bgNeedsRepaint)
			{
				// Übermalt das letzte Zeichnen
				g.translate(0, -bgTooHigh);
				if(backgroundImage != null)
					g.drawImage(backgroundImage, 0, bgYOffset, 20);
				bgNeedsRepaint = false;
				g.translate(0, bgTooHigh);
			}
			
			Enumeration enumUsedBalls = usedBallsVector.elements();
			Sprite spriteTemp;
			while(enumUsedBalls.hasMoreElements())
			{
				spriteTemp = (Sprite)enumUsedBalls.nextElement();
				if(spriteTemp.lastX != spriteTemp.x || spriteTemp.lastY != spriteTemp.y)
				{
					g.setClip(spriteTemp.lastX, spriteTemp.lastY, spriteTemp.width, spriteTemp.height);
					g.drawImage(backgroundImage, 0, yUpperSideOffset, 20);
					spriteTemp.setLastX(spriteTemp.getX());
					spriteTemp.setLastY(spriteTemp.getY());
				}
			}
			
			Enumeration enumExtras = usedExtrasVector.elements();
			while(enumExtras.hasMoreElements())
			{
				spriteTemp = (Sprite)enumExtras.nextElement();
				if(spriteTemp.lastX != spriteTemp.x || spriteTemp.lastY != spriteTemp.y)
				{
					g.setClip(spriteTemp.lastX, spriteTemp.lastY, spriteTemp.width, spriteTemp.height);
					g.drawImage(backgroundImage, 0, yUpperSideOffset, 20);
					spriteTemp.setLastX(spriteTemp.getX());
					spriteTemp.setLastY(spriteTemp.getY());
				}
			}
			
			Enumeration enumUsedShots = usedShotsVector.elements();
			while(enumUsedShots.hasMoreElements())
			{
				spriteTemp = (Sprite)enumUsedShots.nextElement();
				if(spriteTemp.lastX != spriteTemp.x || spriteTemp.lastY != spriteTemp.y)
				{
					g.setClip(spriteTemp.lastX, spriteTemp.lastY, spriteTemp.width, spriteTemp.height);
					g.drawImage(backgroundImage, 0, yUpperSideOffset, 20);
					spriteTemp.setLastX(spriteTemp.getX());
					spriteTemp.setLastY(spriteTemp.getY());
				}
			}
			
			if(bat != null)
				// Bat Position hat sich geändert
				if(bat.lastX != bat.x || bat.lastY != bat.y)
				{
					g.setClip(bat.lastX, bat.lastY, bat.width, bat.height);
					g.drawImage(backgroundImage, 0, yUpperSideOffset, 20);
					bat.setLastX(bat.getX());
					bat.setLastY(bat.getY());
				}
			
			enumUsedBalls = null;
			spriteTemp = null;
			g.translate(-6, -37);
		}
		else
		{
			// Blackout Mode
			g.setClip(6, 37, 165, 171);
			g.setColor(0, 0, 0);
			g.fillRect(6, 37, 165, 171);
		}
	}
	
	private void deviceSpecific_paintMenuBackground(Graphics g, int rows, int borderWidth, int yPosition, int color, int squareWidth)
	{
		
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// Malt den Menühintergrund in der übergebenen Farbe mit Rahmen
		int squareHeight = FORMAT_CHAR_ROW_DISTANCE * rows;
		if(rows == 1)
			squareHeight = FORMAT_CHAR_ROW_DISTANCE;
		
		int xPosition = (getWidth() - squareWidth) / 2;
		
		int[] xPoints = { xPosition, xPosition + squareWidth, xPosition + squareWidth, xPosition };
		int[] yPoints = { yPosition, yPosition, yPosition + squareHeight, yPosition + squareHeight };
		
		g.setClip(0, 0, getWidth(), getHeight());
		
		dg.setARGBColor(color);
		dg.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
		
		dg.setARGBColor(0xEEA29084);
		g.drawRect(xPosition, yPosition, squareWidth, squareHeight);
		
		g.setColor(0x000FFFFF);
	}
	
	private void paintGameScreen(Graphics g)
	{
	if(timeForBlackout <= 0)
	{
		// solange noch nicht alles initialisiert ist, soll auch kein
		// graphics-befehl erteilt werden!
		if(map != null)
			map.paint(g);
	}
	if(bat != null)
	{
		bat.paint(g);
	}
	
	if(usedExtrasVector != null && usedExtrasVector.size() > 0)
		paintSpriteVector(usedExtrasVector, g);
	if(usedShotsVector != null && usedShotsVector.size() > 0)
		paintSpriteVector(usedShotsVector, g);
	if(usedBallsVector != null)
		paintSpriteVector(usedBallsVector, g);
	
	if(timeForWall > 0)
		paintWall(g);
}

private void paintSpriteVector(UnsynchronizedVector vector, Graphics g)
{
	Sprite tempShot = null;
	Enumeration enumVector = vector.elements();
	while(enumVector.hasMoreElements())
	{
		tempShot = (Sprite)enumVector.nextElement();
		if(tempShot != null)
			if(tempShot.y < 171)
				tempShot.paint(g);
	}
}

public int getScore()
{
	return score;
}

public void setScore(int score)
{
	this.score = score;
}

public byte getLives()
{
	return lives;
}

private void setHUDNeedsTotalRepaint()
{
	HUDNeedsBorderRepaint = true;
	HUDNeedsTopRepaint = true;
	HUDpaintLives = true;
	HUDpaintOpponentBrickBar = true;
	HUDpaintOpponentName = true;
	HUDpaintOwnBrickBar = true;
	HUDpaintPickups = true;
	HUDpaintScore = true;
	HUDpaintLevelNr = true;
}

public void setLives(byte lives)
{
	this.lives = lives;
}

public byte getGameMode()
{
	return gameMode;
}

public void setGameMode(byte gameMode)
{
	this.gameMode = gameMode;
}

private void playFieldUpsideDown()
{
	emptyUsedShotsPool();
	if(!map.isReverse)
	{
		timeForReverse = 700;
		map.setYOffset(208 - map.getMapPixelHeight() - map.getHasMovedDownBy());
		bat.setY(6);
	}
	else
	{
		map.setYOffset(37 + map.getHasMovedDownBy());
		bat.setY(165 - bat.getHeight());
	}
	
	map.reverseMap();
	
	QuaviviaBall ball;
	Enumeration enumU = usedBallsVector.elements();
	while(enumU.hasMoreElements())
	{
		ball = (QuaviviaBall)enumU.nextElement();
		if(ball != null)
		{
			ball.setX(165 - ball.getX() - ball.getWidth());
			ball.setY(171 - ball.getY() - ball.getHeight());
			if(map.isReverse)
			{
				if(ball.getYDirection() < 0)
					ball.bounceVertical();
			}
			else
			// nichtreverse
			{
				if(ball.getYDirection() > 0)
					ball.bounceVertical();
			}
		}
	}
	
	bat.setX(165 - bat.getX() - bat.getWidth());
	setBatClippingAccordingToCurrentBatModifier();
	bgNeedsRepaint = true;
}

private void startPopup(int popupDuration, boolean isAbbrechBar)
{
	this.timeForPopup = popupDuration;
	popUpIstAbbrechBar = isAbbrechBar;
	
	maxPopupWidth = 0; // damit die Breite neu berechnet werden kann
	showPopup = true;
	bgNeedsRepaint = true;
	popupHeight = 0;
	
	int actualWidth;
	for(int i = 0; i < popupStringVector.size(); i++)
	{
		actualWidth = standardFont.stringWidth((String)popupStringVector.elementAt(i));
		if(maxPopupWidth < actualWidth + 30)
			maxPopupWidth = actualWidth + 30; // damit noch ein rand bleibt
	}
}

// Setzt einen neuen Status
public synchronized void setStatus(byte newStatus)
{
	lastStatus = currentStatus;
	currentStatus = newStatus;
}

private synchronized void showWaitingScreen(String text)
{
	timeout = -2;
	setStatus(STATUS_STANDBY);
	if(text == null)
	{
		standbyText = manager.getText("WAIT");
	}
	else
	{
		standbyText = text;
	}
}

private synchronized void handleNeutronException(int errCode)
{
	if(errCode == 107)
	{
		loggedIn = false;
		switchToMainMenu();
	}
	Display.getDisplay(midlet).setCurrent(this);
	setStatus(STATUS_ERROR);
}

private synchronized void setMenuItems(String[] items, byte status, int indexToSelect)
{
	menuItems = items;
	selectedIndex = indexToSelect;
	setStatus(status);
}

private synchronized void switchToMultiplayerMenu()
{
	menuHeadline = "";
	if(subscriptionExpired)
	{
		setMenuItems(MULTI_MENU_OFFLINE_ITEMS, (byte)0, 0);
	}
	else
	{
		setMenuItems(MULTI_MENU_ITEMS, (byte)0, 0);
	}
}

private synchronized void switchToSinglePlayerMenu()
{
	SINGLE_MENU_ITEMS[0] = manager.getText("SINGLE2");
	SINGLE_MENU_ITEMS[1] = manager.getText("SINGLE1");
	SINGLE_MENU_ITEMS[2] = manager.getText("MULTI4");
	SINGLE_MENU_ITEMS[3] = manager.getText("SINGLE4");
	SINGLE_MENU_ITEMS_WITHOUT_GOON[0] = manager.getText("SINGLE1");
	SINGLE_MENU_ITEMS_WITHOUT_GOON[1] = manager.getText("MULTI4");
	SINGLE_MENU_ITEMS_WITHOUT_GOON[2] = manager.getText("SINGLE4");
	
	// laedt immer den Difficulty-level wie er gewesen ist
	String[] options = load("Difficulty", 1);
	if(options != null)
	{
		if(options[0] != null)
		{
			if(options[0].equals("easy"))
				option_Difficulty = DIFFICULTY_EASY;
			else if(options[0].equals("hard"))
				option_Difficulty = DIFFICULTY_HARD;
		}
	}
	
	menuHeadline = "";
	subscriptionExpired = false;
	if(storedHighestLevel == 0)
	{
		setMenuItems(SINGLE_MENU_ITEMS_WITHOUT_GOON, (byte)0, 0);
	}
	else
	{
		setMenuItems(SINGLE_MENU_ITEMS, (byte)0, 0);
	}
	
	// laedt immer die HighscoreListe
	String[] highscore = load("highscore", 10);
	
	if(highscore == null)
	{
		store("highscore", TOP10_PLAYER);
	}
	else
	{
		TOP10_PLAYER = highscore;
	}
}

public synchronized void switchToMultiplayerOptionsMenu()
{
	option_Levelrange = 0;
	option_Order = 0;
	option_AnzahlRunden = 1;
	currentLevel = -1;
	Display.getDisplay(midlet).setCurrent(this);
	menuHeadline = manager.getText("NEWGAME");
	setMenuItems(MULTIPLAYER_OPTIONS_ITEMS, (byte)0, 0);
}

private synchronized void switchToIngameMenu()
{
	byte toReturnTo = -1;
	if(currentStatus == STATUS_GAME_PAUSE)
		toReturnTo = lastStatus;
	
	menuHeadline = manager.getText("PAUSE");
	if(getGameMode() == MODE_SINGLE_PLAYER) // SP
	{
		setMenuItems(INGAME_SP_MENU_ITEMS, (byte)18, 0);
	}
	else
	{
		setMenuItems(INGAME_MP_MENU_ITEMS, (byte)18, 0);
	}
	if(toReturnTo >= 0)
		lastStatus = toReturnTo;
}

public synchronized void switchToMainMenu()
{
	// hat vorher ein (ggf. gekündigtes) Multiplayerspiel gerade gelaufen?
	menuHeadline = "";
	if(neutronSession.activeGame != null)
		neutron_closeNeutronGame();
	
	if(loggedIn)
		neutron_logout();
	else
	{
		subscriptionExpired = false;
		setMenuItems(MAIN_MENU_ITEMS, (byte)0, 0);
	}
}

public void returnToLowLevelApiScreen(int msgType)
{
	Display.getDisplay(midlet).setCurrent(this);
	
	switch(msgType)
	{
	case 1:
	case 2:
	case 7:
		switchToMainMenu();
		break;
	case 5:
		switchToMultiplayerMenu();
		break;
	case 6:
		setStatus(STATUS_HIGHSCORES);
		onlineHighscore = false;
		break;
	default:
		break;
	}
	
}

public String getUserName()
{
	return userName;
}

public void setUserName(String userName)
{
	this.userName = userName;
}

public String getUserPassword()
{
	return userPass;
}

public void setUserPassword(String password)
{
	userPass = password;
}

public boolean autoLoginActivated()
{
	return autoLoginActivated;
}

public void setAutoLogin(boolean autoLogin)
{
	autoLoginActivated = autoLogin;
}

public void setRegistering(boolean registering)
{
	this.registering = registering;
}

// Kommunikation
public void eventAction(int eventCode, Hashtable dict)
{
	boolean selfAction = false;
	if(eventCode == 5 || eventCode == 0)
		selfAction = true;
	
	if(selfAction)
	{
		if(eventCode == 5)
		{
			opponentUsername = (String)dict.get("Username");
			opponentNr = ((Integer)dict.get("ActorNr")).intValue();
			if(currentStatus == STATUS_WAITING_MSG_INPUT)
			{
				neutronSession.activeGame.start();
			}
		}
		else
		{
			// wer wird zuerst drannkommen
			opponentNr = neutronSession.activeGame.playerGetNext();
			opponentUsername = neutronSession.activeGame.playerGetName(opponentNr);
		}
		
		if(isprivgame)
		{
			neutronSession.activeGame.start();
		}
		
	}
	else if(eventCode == 2 && reactOnQuit)
	{
		if(currentStatus != STATUS_WAITING_MSG_INPUT)
		{
			roundsWon++;
		}
		setStatus(STATUS_OPPONENTLEFT);
	}
	else if(eventCode == 8)
	{
		// The received Data table is read here; each reply is sent in a new table.
		dataHash = (Hashtable)dict.get("Data");
		String incomingEvent = (String)dataHash.get("EVENT");
		// hier werden aktuelle infos ausgetauscht und zum server geleitet
		if(incomingEvent.equals("ID")) // Initialisierung
		{
			byte levelNr = (byte)((Integer)dataHash.get("SL")).intValue();
			byte levelOrt = (byte)((Integer)dataHash.get("LO")).intValue();
			anzahlRunden = (byte)((Integer)dataHash.get("NG")).intValue();
			
			newGame(MODE_MULTI_PLAYER, levelNr, levelOrt);
			dataHash = new Hashtable();
			dataHash.put("EVENT", "GT");
			dataHash.put("BL", new Integer(map.bricksLeft));
			dataHash.put("TP", new Integer(-1));
			neutron_sendData(dataHash);
		}
		else if(incomingEvent.equals("NL"))
		{
			byte toLoadLevelData = ((Integer)dataHash.get("SL")).byteValue();
			newLevel(toLoadLevelData);
			dataHash = new Hashtable();
			dataHash.put("EVENT", "GT");
			dataHash.put("BL", new Integer(map.bricksLeft));
			dataHash.put("TP", new Integer(-1));
			neutron_sendData(dataHash);
		}
		else if(incomingEvent.equals("GO"))
		{
			reactOnQuit = false;
			multiplayerGameOver();
		}
		else if(incomingEvent.equals("GT")) // status
		{
			if(currentStatus == STATUS_GAME_WAIT_FOR_PLAYER || currentStatus == STATUS_GAME_PLAY || currentStatus == STATUS_INGAME_MENU || currentStatus == STATUS_GAME_PAUSE)
			{
				opponentBricksLeft = ((Integer)dataHash.get("BL")).intValue();
				byte receivedTriggeredPickup = ((Integer)dataHash.get("TP")).byteValue();
				if(receivedTriggeredPickup >= 0 && currentStatus != STATUS_INGAME_MENU && currentStatus != STATUS_GAME_PAUSE)
				{
					enableCurrentExtra(receivedTriggeredPickup);
				}
				dataHash = new Hashtable();
				dataHash.put("EVENT", "GT");
				dataHash.put("BL", new Integer(map.bricksLeft));
				dataHash.put("TP", new Integer(triggeredPickup));
				triggeredPickup = -1;
				
				neutron_sendData(dataHash);
			}
		}
		else if(incomingEvent.equals("OF"))
		{
			int levelwon = ((Integer)dataHash.get("LW")).intValue();
			if(levelwon == 1)
			{
				if(map.bricksLeft > 0)
				{
					if(!sendFinished)
					{
						dataHash = new Hashtable();
						dataHash.put("EVENT", "OL");
						neutron_sendData(dataHash);
					}
					multiplayerLevelLost();
				}
				else if(map.bricksLeft == 0)
				{
					if(!sendFinished)
					{
						dataHash = new Hashtable();
						dataHash.put("EVENT", "OT");
						neutron_sendData(dataHash);
					}
					multiplayerLevelTie();
				}
			}
			else if(levelwon == 0)
			{
				if(sendFinished && map.bricksLeft > 0)
				{
					multiplayerLevelTie();
				}
				else
				{
					if(!sendFinished)
					{
						dataHash = new Hashtable();
						dataHash.put("EVENT", "OW");
						neutron_sendData(dataHash);
					}
					multiplayerLevelWon();
				}
			}
			caughtPickups = 0;
		}
		else if(incomingEvent.equals("OL"))
		{
			multiplayerLevelWon();
		}
		else if(incomingEvent.equals("OW"))
		{
			multiplayerLevelLost();
		}
		else if(incomingEvent.equals("OT"))
		{
			multiplayerLevelTie();
		}
		
	}
	else if(eventCode == 4)
	{
		int leavingActorNr = ((Integer)dict.get("ActorNr")).intValue();
		if(neutronSession.activeGame.playerLocalActorNr == leavingActorNr)
		{
			userType = USER_CREATOR;
		}
	}
}

public static void deviceSpecific_paintImage(Graphics g, Image img, int x, int y, int width, int height)
{
}

public void deviceSpecific_drawIngameText(int statusMessageY, Graphics g)
{
	
	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
	
	int squareWidth = STANDARD_MENU_WIDTH;
	
	int xPosition = (getWidth() - squareWidth) / 2;
	int yPosition = statusMessageY - (FORMAT_CHAR_ROW_DISTANCE + FORMAT_CHAR_ROW_DISTANCE / 2);
	
	int[] xPoints = { xPosition, xPosition + squareWidth, xPosition + squareWidth, xPosition };
	int[] yPoints = { yPosition, yPosition, yPosition + FORMAT_CHAR_ROW_DISTANCE, yPosition + FORMAT_CHAR_ROW_DISTANCE };
	
	dg.fillPolygon(xPoints, 0, yPoints, 0, 4, COLOR_INGAME_TEXT);
	
	int textPositionY = yPosition + 2;
	
	int textX = getWidth() / 2;
	drawText(g, menuHeadline, textX, textPositionY, Graphics.HCENTER | Graphics.TOP, false, COLOR_TEXT, false, false);
}

    private void deviceSpecific_paintSoftkey(Graphics graphics, int softkeyId, String softkeyText) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

        int left = SIZE_SOFTKEY_DISTANCE_TO_HORIZONTAL_BORDER;

        if (softkeyId == 1) {
            left = getWidth() - SIZE_SOFTKEY_DISTANCE_TO_HORIZONTAL_BORDER - SIZE_SOFTKEY_WIDTH;
        }
        directGraphics.fillPolygon(new int[]
        {
            left, left + SIZE_SOFTKEY_WIDTH, left + SIZE_SOFTKEY_WIDTH, left
        }, 0, new int[]
        {
            getHeight() - SIZE_SOFTKEY_DISTANCE_TO_BOTTOM - SIZE_SOFTKEY_HEIGHT, getHeight() - SIZE_SOFTKEY_DISTANCE_TO_BOTTOM -
            SIZE_SOFTKEY_HEIGHT, getHeight() - SIZE_SOFTKEY_DISTANCE_TO_BOTTOM, getHeight() -
            SIZE_SOFTKEY_DISTANCE_TO_BOTTOM
        }, 0, 4, COLOR_SOFTKEY_BACKGROUND);
        directGraphics.setARGBColor(COLOR_SOFTKEY_BACKGROUND_BORDER);
        graphics.drawRect(left, getHeight() - SIZE_SOFTKEY_DISTANCE_TO_BOTTOM - SIZE_SOFTKEY_HEIGHT, SIZE_SOFTKEY_WIDTH,
                        SIZE_SOFTKEY_HEIGHT);

        int stringWidth = standardFont.stringWidth(softkeyText);
        int textPositioning = (SIZE_SOFTKEY_WIDTH - stringWidth) / 2;

        graphics.setColor(COLOR_SOFTKEY_TEXT_COLOR);
        graphics.drawString(softkeyText, left + textPositioning,
                          getHeight() - SIZE_SOFTKEY_DISTANCE_TO_BOTTOM - SIZE_SOFTKEY_HEIGHT + 2,
                          Graphics.TOP | Graphics.LEFT);
        graphics.setColor(1048575);
    }

    private void deviceSpecific_paintTitleImage(Graphics graphics) {
        if (image_titleImage == null) {
            image_titleImage = manager.getImage("title");
        }

        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.drawImage(image_titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        DirectUtils.getDirectGraphics(graphics).drawImage(image_titleImage, image_titleImage.getWidth(), 0,
                                                        Graphics.TOP | Graphics.LEFT,
                                                        DirectGraphics.FLIP_HORIZONTAL);

    }

    /**
     * Stores what the constructor reads back from the record stores.
     */
    public void saveAll() {
        store("highestLevel", new String[] { "" + storedHighestLevel });
        store("userName", new String[] { userName });
        store("userPass", new String[] { userPass });
        store("Sound", new String[] { (option_Sound == 1) ? "ON" : "OFF" });
        store("AutoLogin", new String[] { autoLoginActivated ? "ON" : "OFF" });
        store("Difficulty", new String[] { (option_Difficulty == DIFFICULTY_HARD) ? "hard" : "easy" });
    }

    public void loginReturn(int returnCode) {
        neutronReturn = NEUTRON_RETURN_LOGIN_RETURN;
        neutronReturnCode = returnCode;
    }

    private void doLoginReturn() {
        if (loginCancel == 0) {
            Display.getDisplay(midlet).setCurrent(this);
            lockLoginLogout = false;
            switch (neutronReturnCode) {
            case 0:
                setMenuItems(MULTI_MENU_ITEMS, (byte) 4, 0);
                loggedIn = true;
                if (registering) {
                    neutronSession.setScore(0);
                    registering = false;
                }
                break;
            case 103:
                setStatus(STATUS_NEUTRON_WRONG_PASSWORD);
                Display.getDisplay(midlet).setCurrent(this);
                break;
            case 116:
                handleNeutronException(neutronReturnCode);
                break;
            case 101:
                Forms f = new Forms(this, "Brick Challenge", Forms.REGISTER_FORM);
                Display.getDisplay(midlet).setCurrent(f);
                break;
            case 102:
                setStatus(STATUS_NEUTRON_USER_ALREADY_REGISTERED);
                Display.getDisplay(midlet).setCurrent(this);
                break;
            case 200:
                handleNeutronException(neutronReturnCode);
                break;
            case 117:
                subscriptionExpired = true;
                switchToMultiplayerMenu();
                Display.getDisplay(midlet).setCurrent(this);
                break;
            default:
                handleNeutronException(neutronReturnCode);
                break;
            }
        } else {
            loginCancel--;
        }
        neutronReturn = NEUTRON_RETURN_NO_RETURN;
        neutronReturnCode = -1;
    }

    public void logoutReturn(int returnCode) {
        neutronReturn = NEUTRON_RETURN_LOGOUT_RETURN;
        neutronReturnCode = returnCode;
    }

    private void doLogoutReturn() {
        lockLoginLogout = false;
        switch (neutronReturnCode) {
        case 0:
            loggedIn = false;
            switchToMainMenu();
            break;
        default:
            subscriptionExpired = false;
            setMenuItems(MAIN_MENU_ITEMS, (byte) 0, 0);
            loggedIn = false;
            break;
        }
        neutronReturn = NEUTRON_RETURN_NO_RETURN;
        neutronReturnCode = -1;
    }

    public void resubscribeReturn(int returnCode) {
        switch (returnCode) {
        case 0:
            subscriptionExpired = false;
            neutronSession.login(userName, userPass);
            lockLoginLogout = true;
            break;
        default:
            break;
        }
    }

    public void sendGameDataReturn(int returnCode) {
        switch (returnCode) {
        case 0:

            break;
        default:
            handleNeutronException(returnCode);
            break;
        }
    }

    public void getPackagesReturn(int returnCode, String[] arrayOfPackages) {
        if (returnCode == 0) {
            packages = arrayOfPackages;
            setStatus(STATUS_SUBSCRIPTION_EXPIRED);
        }
    }

    public void gamesListReturn(int returnCode, String[] arrayOfInvitations) {
        neutronReturn = NEUTRON_RETURN_INVITATION_RETURN;
        neutronReturnCode = returnCode;
        if (returnCode == 0) {
            invitations = arrayOfInvitations;
        }
    }

    private void doGamesListReturn() {
        if (neutronReturnCode == 0) {
            entriesOnLastPage = ((invitations != null ? invitations.length / 4 : 0) - 1) % 6 + 1;
            page = 0;
            if (isSpecialCase) {
                if (invitations != null && invitations.length > 0) {
                    setStatus(STATUS_SHOW_INVITATION_SCREEN_AT_STARTUP);
                } else {
                    switchToMultiplayerMenu();
                }
            } else {
                selectedIndex = 0;
                setStatus(STATUS_SHOWINVITATIONS);
            }
            isSpecialCase = false;
        }
        neutronReturn = NEUTRON_RETURN_NO_RETURN;
        neutronReturnCode = -1;
    }

    public void newActiveGameReturn(int returnCode) {
        neutronReturn = NEUTRON_RETURN_NEW_ACTIVE_GAME_RETURN;
        neutronReturnCode = returnCode;
    }

    private void doNewActiveGameReturn() {
        switch (neutronReturnCode) {
        case 0:
            hasQuit = false;
            if (neutronSession != null && neutronSession.activeGame != null) {
                if (neutronSession.activeGame.playerLocalActorNr == neutronSession.activeGame.playerGetFirstActive()) {
                    userType = USER_CREATOR;
                    if (israndomgame) {
                        switchToMultiplayerOptionsMenu();
                    }
                } else {
                    userType = USER_JOINER;
                    opponentNr = neutronSession.activeGame.playerGetNext();
                    opponentUsername = neutronSession.activeGame.playerGetName(opponentNr);
                    if (opponentUsername == null) {
                        neutronSession.activeGame.end();
                        setStatus(STATUS_ERROR);
                        break;
                    }
                    showWaitingScreen(manager.getText("GF1") + opponentUsername + manager.getText("GF2"));
                    timeout = 60;
                }
            }
            break;
        case 111:
            setStatus(STATUS_INVITATION_NAME_NOT_FOUND);
            break;
        default:

            break;
        }
        neutronReturn = NEUTRON_RETURN_NO_RETURN;
        neutronReturnCode = -1;
    }

    public void startEndReturn(int returnCode) {
        neutronReturn = NEUTRON_RETURN_START_END_RETURN;
        neutronReturnCode = returnCode;
    }

    private void doStartEndReturn() {
        switch (neutronReturnCode) {
        case 0:
            if (neutronSession.activeGame.state == 2) {
                multiplayerFirstLevel();
                newGame(MODE_MULTI_PLAYER, currentLevel, levelOrder);
            } else if (neutronSession.activeGame.state == 2) {}
            break;
        default:

            break;
        }
        gameStarted = false;
        neutronReturn = NEUTRON_RETURN_NO_RETURN;
        neutronReturnCode = -1;
    }

    public void deactivateQuitReturn(int returnCode) {

        opponentUsername = "computer";
        neutronReturn = NEUTRON_RETURN_DEACTIVATE_QUIT_RETURN;
        neutronReturnCode = returnCode;
    }

    private void doDeactivateQuitReturn() {
        if (roundsWon > 0 || roundsTie > 0) {
            neutronSession.setScore((roundsWon * 5) + (roundsTie * 2));
            showWaitingScreen(manager.getText("UpdatingHighscores"));
            roundsWon = 0;
            roundsTie = 0;
        } else {
            if (showHighscores) {
                neutron_receiveScores();
            } else {
                switchToMultiplayerMenu();
            }
        }
        neutronReturn = NEUTRON_RETURN_NO_RETURN;
        neutronReturnCode = -1;
    }

    public void getShadowReturn(int returnCode, byte[] serializedInstance) {}

    public void setScoreReturn(int returnCode, String playerName) {
        neutronReturn = NEUTRON_RETURN_SET_SCORE_RETURN;
        neutronReturnCode = returnCode;
    }

    private void doSetScoreReturn() {
        if (showHighscores) {
            neutron_receiveScores();

        } else {
            switchToMultiplayerMenu();
        }
        neutronReturn = NEUTRON_RETURN_NO_RETURN;
        neutronReturnCode = -1;
    }

    public void getScorePositionReturn(int returnCode, int scorePosition) {}

    public void getScoresByReturn(int returnCode, String[] scores) {
        neutronReturn = NEUTRON_RETURN_HIGHSCORE_RETURN;
        neutronReturnCode = returnCode;
        highscores = scores;
    }

    private void doGetScoresByReturn() {
        if (neutronReturnCode == 0) {
            switch (highscoreStatus) {
            case HS_GET_SCORE_POSITION:
                highscorePos = Integer.parseInt(highscores[0]);
                highscoreStatus = HS_GET_SCORES_BY_POS;
                if (highscorePos <= 10) {

                    neutronSession.getScoresByPos(1, 12, "{p,4}.$${u}$${s}", "o", 0);
                } else {
                    neutronSession.getScoresByPos(1, 5, "{p,4}.$${u}$${s}", "o", 0);
                }

                break;
            case HS_GET_SCORES_BY_POS:
                highScores = new String[36];
                for (int i = 0; i < highscores.length; i++) {
                    highScores[i] = highscores[i];
                }
                if (highscorePos > 10) {
                    highscoreStatus = HS_GET_SCORES_BY_USER;
                    neutronSession.getScoresByUser(userName, -2, 5, "{p,4}.$${u}$${s}", "o", 0);
                    for (int i = 15; i < 21; i++) {
                        if (i % 3 == 0) {
                            highScores[i] = "";
                        } else {
                            highScores[i] = "*";
                        }
                    }
                } else {
                    if (highScores.length > highscores.length) {
                        highScores = highscores;
                    }
                    selectedIndex = 0;
                    onlineHighscore = true;
                    setStatus(STATUS_HIGHSCORES);
                    highscoreStatus = HS_NO_OPERATION;
                }
                break;
            case HS_GET_SCORES_BY_USER:
                if (highScores.length > 21 + highscores.length) {
                    String[] oldHighScores = highScores;
                    highScores = new String[21 + highscores.length];
                    for (int i = 0; i < 21; i++) {
                        highScores[i] = oldHighScores[i];
                    }
                }
                for (int i = 0; i < highscores.length; i++) {
                    highScores[i + 21] = highscores[i];
                }
                selectedIndex = 0;
                onlineHighscore = true;
                setStatus(STATUS_HIGHSCORES);
                highscoreStatus = HS_NO_OPERATION;
                break;
            default:
                break;
            }
        } else {
            highscoreStatus = HS_NO_OPERATION;
            switchToMultiplayerMenu();
        }
        neutronReturn = NEUTRON_RETURN_NO_RETURN;
        neutronReturnCode = -1;
    }

    public void networkStatusReturn(int returnCode, int roundTripTime) {
        if (returnCode == 202 || returnCode == 200) {
            neutronReturn = NEUTRON_RETURN_NETWORK_STATUS_RETURN;
            neutronReturnCode = returnCode;
        }
    }

    private void doNetworkStatusReturn() {
        Display.getDisplay(midlet).setCurrent(this);
        if (neutronReturnCode == 202) {
            setStatus(STATUS_NETWORK_SETUP_ERROR);
        } else if (neutronReturnCode == 200) {
            setStatus(STATUS_NETWORK_LOSS);
        }
        neutronReturn = NEUTRON_RETURN_NO_RETURN;
        neutronReturnCode = -1;
    }

    public void getEventHistoryReturn(int returnCode) {}

    public void pingReturn(int returnCode) {}

    private void neutron_closeNeutronGame() {
        hasQuit = true;
        if (neutronSession != null && neutronSession.activeGame != null) {
            neutronSession.activeGame.quit();
        }
    }

    // Calls username & pass form
    private void neutron_Login() {
        if (autoLoginActivated() && !"".equals(userName) && !"".equals(userPass)) {
            neutron_proceedLogin();
            return;
        }
        Forms f = new Forms(this, "Brick Challenge", Forms.LOGIN_FORM);
        Display.getDisplay(midlet).setCurrent(f);
    }

    // Calls "logging in" waiting form, calls login
    public synchronized void neutron_proceedLogin() {
        Forms f = new Forms(this, "Brick Challenge", Forms.LOGGIN_IN_FORM);
        Display.getDisplay(midlet).setCurrent(f);
        if (!lockLoginLogout) {
            neutronSession.login(userName, userPass);
            lockLoginLogout = true;
        }
    }

    //Calls searhing for game form, calls forceGameRandom
    private void neutron_joinOrCreateGame() {
        showHighscores = false;
        roundsWon = 0;
        roundsLost = 0;
        roundsTie = 0;
        reactOnQuit = true;
        showWaitingScreen(manager.getText("SEARCH"));
        Display.getDisplay(midlet).setCurrent(this);
        gameMode = MODE_MULTI_PLAYER;
        if (neutronSession != null) {
            neutronSession.forceGameRandom(2, 2, neutronSession.username);
        }
    }

    // Calls Invitation lists, calls getInvitations
    private void neutron_refreshInvitations(boolean n) {
        invitations = null;
        isSpecialCase = n;
        neutronSession.getInvitations("{a}$${n}$${d}$${p}");
    }

    //Calls "load highscores" waiting window, calls getScoresByUser
    private void neutron_receiveScores() {
        showWaitingScreen(manager.getText("LoadingHighscores"));
        highscoreStatus = HS_GET_SCORE_POSITION;
        neutronSession.getScoresByUser(userName, 0, 1, "{p}", "o", 0);
    }

    //Calls getPackages
    private void neutron_getPackages() {
        neutronSession.getPackages("{i}$${b}$${t} " + manager.getText("DAYS") + " " + "{p:0.00}{c}");
    }

    // Shows waiting screen, creates a private game named after the user and the current date and time
    public void neutron_createPrivateGame(String name) {
        showHighscores = false;
        roundsWon = 0;
        roundsLost = 0;
        roundsTie = 0;
        reactOnQuit = true;
        showWaitingScreen(manager.getText("STANDBY3"));
        Display.getDisplay(midlet).setCurrent(this);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        String invitation;
        String[] m_userNames = new String[1];
        m_userNames[0] = name;

        String minutesString = String.valueOf(cal.get(Calendar.MINUTE));
        minutesString = (minutesString.length() > 1) ? minutesString : ("0" + String.valueOf(minutesString));

        String hoursString = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        hoursString = (hoursString.length() > 1) ? hoursString : ("0" + String.valueOf(hoursString));

        String dayString = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        dayString = (dayString.length() > 1) ? dayString : ("0" + String.valueOf(dayString));

        String monthString = String.valueOf(cal.get(Calendar.MONTH) + 1);
        monthString = (monthString.length() > 1) ? monthString : ("0" + String.valueOf(monthString));

        invitation = userName + " " + dayString + "." + monthString + "-" + hoursString + ":" + minutesString;
        neutronSession.createGamePrivate(m_userNames, 2, 2, invitation);
        setStatus(STATUS_WAITING_FOR_OPPONENT);
    }

    // Resubscribes with the chosen package data
    private void neutron_reSubscribe(String[] f) {
        neutronSession.reSubscribe(f[0], f[1]);
        showWaitingScreen(manager.getText("GF2"));
    }

    // Shows waiting screen, opens the private game
    private void neutron_joinPrivateGame(String gamename) {
        showHighscores = false;
        roundsWon = 0;
        roundsLost = 0;
        roundsTie = 0;
        reactOnQuit = true;
        showWaitingScreen(manager.getText("JOINPRIV"));
        neutronSession.openGame(gamename);
        gameMode = MODE_MULTI_PLAYER;
        userType = USER_JOINER;
    }

    // Calls Logging out form, calls logout
    private synchronized void neutron_logout() {
        showWaitingScreen(manager.getText("LoggingOut"));
        if (!lockLoginLogout) {
            neutronSession.logout();
            lockLoginLogout = true;
        }
    }

    // Form to register calls form and register
    public void neutron_register() {
        showWaitingScreen(manager.getText("STANDBY2"));
        Display.getDisplay(midlet).setCurrent(this);
        neutronSession.register(userName, userPass);
    }

    // Sends move data to the active game
    private void neutron_sendData(Hashtable ht) {
        if (neutronSession != null && neutronSession.activeGame != null) {
            neutronSession.activeGame.sendData(ht);
        }
    }

    private synchronized void startGame() {
        if (!gameStarted) {
            gameStarted = true;
            neutronSession.activeGame.start();
            setStatus(STATUS_WAITING_FOR_OPPONENT);
        }
    }

    public void buddyGetListReturn(int returnCode, byte type, byte len, String[] names, byte[] statuses) {}

    public void buddySetReturn(int returnCode, String name, byte id) {}

    public void forceGameSkilledReturn(int returnCode) {}
}
