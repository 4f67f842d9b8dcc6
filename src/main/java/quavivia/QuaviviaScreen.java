package quavivia;
import com.nokia.mid.ui.FullCanvas;
import de.telbelix.neutron.client.NeutronListener;
import de.telbelix.neutron.client.NeutronSession;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * One canvas holds the menus, the Neutron session callbacks and the game state. The Runnable part
 * is the game loop run by the thread field.
 */
public class QuaviviaScreen extends FullCanvas implements NeutronListener, Runnable {
    public int skipFrames = 0;
    public int maxSkipFrames = 0;
    public long maxNegSleep = 0L;

    /**
     * Status codes 1 and 14 are unused. STATUS_NETWORK_SETUP_ERROR and STATUS_NETWORK_LOSS
     * continue at 101 and 102 further down.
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
     * Both status fields start in the menu. lastStatus keeps the previous status.
     */
    private byte currentStatus = STATUS_MENU;
    private byte lastStatus = STATUS_MENU;

    /**
     * These two are per-instance and assignable, unlike the static status constants. Their values
     * 101 and 102 equal DIALOGTYPE_NETWORK_SETUP_ERROR and DIALOGTYPE_NETWORK_LOSS and still fit
     * in a byte, whose maximum is 127.
     */
    private byte STATUS_NETWORK_SETUP_ERROR=101;
    private byte STATUS_NETWORK_LOSS=102;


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


    /**
     * Holds one of the NEUTRON_RETURN_ constants above, numbered 0 to 9.
     */
    private byte neutronReturn = NEUTRON_RETURN_NO_RETURN;
    /**
     * -1 means no return code has been recorded yet. neutronReturn starts at
     * NEUTRON_RETURN_NO_RETURN for the same reason.
     */
    private int neutronReturnCode = -1;
    private String[] highscores = null;

    /**
     * userType is an int but only takes these byte constants.
     */
    public static final byte USER_CREATOR = 0;
    public static final byte USER_JOINER = 1;
    public int userType;

    public static final byte MODE_SINGLE_PLAYER=0;
    public static final byte MODE_MULTI_PLAYER=1;

    private byte gameMode=MODE_SINGLE_PLAYER;

    private boolean isprivgame = false;
    private boolean israndomgame=false;
    private boolean gameStarted = false;
    private boolean registering=false;
    public int loginCancel=0;
    private boolean ShowHighscores = false;



    /**
     * Difficulty values start at 2, not 0, so they cannot be used directly as indexes into a list
     * starting with easy.
     */
    private static final byte DIFFICULTY_EASY=2;
    private static final byte DIFFICULTY_HARD=3;



    private int option_Sound = 0;
    private int option_AutoLogin = 0;
    private byte option_Difficulty = DIFFICULTY_EASY;
    private boolean autoLoginActivated = false;
    private int option_Levelrange = 0;
    private int option_Order = 0;
    /**
     * The round count starts at 1, not 0, unlike the other options.
     */
    private int option_AnzahlRunden = 1;


    public NeutronSession neutronSession = null;
    private boolean loggedIn = false;

    /**
     * Final without an initializer, so every constructor must assign it exactly once.
     */
    private final String GAME_ID;

    public String userName;
    public String userPass;
    public String opponentUsername;

    private int opponentNr;

    // sychronisation stuff
    private long timeNeededSinceLast;
    private long oldTime;
    private long newTime;
    private long sleepTime;
    private long minSleep;
    private long totalTime;
    private int timeout;


    /**
     * This limit is an int, in the same unit as the timeout counter declared above.
     */
    private static final int CLIENT_SIDE_TIMEOUT = 60;


    // neutron server state query

    private Hashtable dataHash;

    // custom events
    private static final String CUSTOM_EVENT_START_PLAYER = "SP";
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
    private static final int WHY_NOBRICKS = 1;

    //values for game init
    private static final String GAME_INIT_DATA_START_LEVEL = "SL";
    private static final String GAME_INIT_DATA_LEVEL_ORDER = "LO";

    // Hash keys
    private static final String GAME_INIT_DATA_NO_OF_GAMES = "NG";

    private static final String GAME_DATA_BRICKS_LEFT = "BL";
    private static final String GAME_DATA_TRIGGERED_PICKUP = "TP";

    // highscore stuff
    private String[] highScores;
    private static final int ENTRIES_HIGHSCORE = 3;
    private static final int TOP_X_PLAYERS = 5;


    private static final int HIGHSCORE_OFFSET = 2;

    private static final byte HS_NO_OPERATION = 0;
    private static final byte HS_GET_SCORE_POSITION = 1;
    private static final byte HS_GET_SCORES_BY_POS = 2;
    private static final byte HS_GET_SCORES_BY_USER = 3;


    /**
     * Holds one of the HS_ constants, HS_NO_OPERATION through HS_GET_SCORES_BY_USER (0 to 3).
     */
    private byte highscoreStatus; // fuer welche highscore zahlen

    private int highscorePos;

    // invitation stuff
    private String[] invitations;
    private static final int ENTRIES_INV=4;

    // subscription stuff
    private boolean subscriptionExpired; // true, wenn Subscription abgelaufen
    private String[] packages; // gibt Auskunft ueber durch User gebuchte
   			       // packages
   private static final int ENTRIES_PACKAGES = 3; // Anzahl gebuchte, Ablaufdatum, package ID

	
   // for Neutron Message Dispatch
    private byte nextComTick;

    private boolean isSpecialCase = false;  // kann waehrend der Gameover-Phase auf ein weiteres Spiel
                                            // gecheckt werden, welches wuenschen und annehmen dann zum
                                            // einen Reseten und Start des naechsten Spiels fuehrt.


    // menu variables
    private Font standardFont;
    private Image image_titleImage;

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
    private int selectedIndex;

    private int FORMAT_TEXT_START_Y;
    private int FORMAT_CHAR_ROW_DISTANCE;

    // dialoge
    public static final int DIALOG_WITHOUT_MENU = 0;
    public static final int DIALOG_PROCEED_MENU = 1;
    public static final int DIALOG_YES_NO = 2;


    private boolean suppressKeyReleasedEventNextTime;

    private String textA;
    private String textB;

    private static String[] helpText = null;
    private static String[] creditText = null;

    /**
     * Dialog types skip 4, 8 and 9. The three network-related types are 101 to 103.
     */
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



    /**
     * Unlike the network dialog types, this one does not match its status: STATUS_OPPONENTLEFT is
     * 13, but this is 103.
     */
    public static final byte DIALOGTYPE_OPPONENTLEFT = 103;


    private int currentDialog;
    private String standbyText;
    private String selectedInvitation;
    private int nrOfEntries = 0; // anzahl highscore-Eintraege

    private byte statusAfterDialogAction;

    // fuer das Scrollscreen
    private String[] scrollText;

    // colour constants

    private int  standardFontHeight;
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
    private int  SIZE_SOFTKEY_DISTANCE_TO_HORIZONTAL_BORDER;
    private int  SIZE_SOFTKEY_WIDTH;
    private int  SIZE_SOFTKEY_HEIGHT;


    // konstanten fuer das scrollscreen
    private int scrollScreenOrientation;
    private int page;
    private int pagesTotal;
    private int entriesOnLastPage;

    // Auswahl menue variablen

    private String menuHeadline;
    private int STANDARD_MENU_WIDTH;

    // highscore variables
    protected String[] TOP10_PLAYER;
    private boolean onlineHighscore;

    // keycodes
    private final int KEYCODE_LEFTSELECTIONKEY;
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
    private Image brickImage;
    private Font font_small;
    private Font font_small_bold;

    /**
     * Static, so every instance shares these screen dimensions.
     */
    private static int width;
    private static int height;

    /**
     * Each anchor combines one horizontal and one vertical flag, which is the form Graphics
     * accepts for drawString and drawImage anchors in MIDP.
     */
    private static final int TL_ANCHOR = Graphics.LEFT | Graphics.TOP;
    private static final int TR_ANCHOR = Graphics.RIGHT | Graphics.TOP;
    private static final int TH_ANCHOR = Graphics.HCENTER | Graphics.TOP;

    private MIDlet midlet;
    private String error;
    private boolean errorOccured;

    // level handling
    private static final byte NO_OF_LEVELS = 30;
    /**
     * 225 is 15 × 15. Fifteen bricks of BRICK_WIDTH 11 exactly fill PLAY_FIELD_WIDTH 165.
     */
    private static final int MAX_NO_OF_BRICKS = 225;
    private byte storedHighestLevel;
    private String[] highestLevelString; // used for writing it into rms
    private int opponentBricksLeft;
    private int triggeredPickup;
    private byte anzahlRunden;
    public byte levelRange;
    public byte levelOrder;
    /**
     * Both level-order fields are non-final and have no initializer, so each is 0 until assigned.
     * Until then ordered and random compare equal.
     */
    public byte LEVEL_ORDER_ORDERED;
    public byte LEVEL_ORDER_RANDOM;
    private byte playedGameNr; // zaehler um herauszufinden, welches das finale Spiel ist

    // variables for single player
    private byte roundsWon;
    private byte roundsLost;
    private byte roundsTie;
    public byte caughtPickups;

    // Leben
    private byte initialLives; // Initial-Anzahl der Leben am Anfang des Spiels
    private byte lives; // aktuelle Anzahl an Leben
    /**
     * MAX_LIVES and the life counters are bytes, so the limit must stay at or below 127.
     */
    private static final byte MAX_LIVES = 6; // konstante initial max-anzall an Leben

    // Punkte
    public int score;
    //extra life stuff
    private int extraLifeStep; // Punkteschwelle fuer Extraleben
    private int extraLifeNextStep; // naechste Punkteschwelle fuer Extraleben
    // popup window stuff
    public boolean showPopup;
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

    public int timeForBlackout;
    /**
     * This counter is a byte, so TIMER_NEXT_SHOT must stay at or below 127. The longer timers
     * below are ints because 200 and 700 would overflow a byte.
     */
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

    /**
     * -1 lies outside the pickup range 0 to 9, so it can mark "no pickup" in the byte lastPickup
     * without clashing with a real pickup.
     */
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


    private byte maxBallYDir;
    private byte minBallYDir;

    // Spielobjekte
    public QuaviviaBat bat;
    public byte batMovementCounter;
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
    public UnsynchronizedVector usedExtrasVector;
    public UnsynchronizedVector unusedShotsVector;
    public UnsynchronizedVector usedShotsVector;
    public UnsynchronizedVector unusedBallsVector;
    public UnsynchronizedVector usedBallsVector;

    // Zeichnen Variablen
    private boolean bgNeedsRepaint;
    /**
     * The HUD flags let each area of the display be repainted on its own instead of redrawing the
     * whole screen.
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

    int bgYOffset;
    /**
     * Also static and public, shared across instances like width and height.
     */
    public static int bgTooHigh;
    public byte currentLevel;

    // Spiellogik
    public Thread thread;//thread for the game loop

    /**
     * The running flag stays true as long as the game-loop thread runs.
     */
    private boolean running; // solange noch ein thread laeuft -> true;
    public boolean lockLoginLogout = false;
    private boolean sendFinished = false;
    private boolean hasQuit=false;
	
    private boolean reactOnQuit=false;
	
	
}
