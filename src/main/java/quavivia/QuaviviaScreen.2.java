package quavivia;
import com.nokia.mid.ui.FullCanvas;
import de.telbelix.neutron.client.NeutronListener;
import de.telbelix.neutron.client.NeutronSession;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The main screen of the game.
 */
public class QuaviviaScreen extends FullCanvas implements NeutronListener, Runnable {
    private int option_Sound = 0;
    private int option_AutoLogin = 0;
    private byte option_Difficulty = 2;
    private boolean autoLoginActivated = false;
    public NeutronSession neutronSession;
    private final String GAME_ID;
    /**
     * userName for login into Neutron
     */
    public String userName;
    public String userPass;
    public String opponentUsername;
    private long timeNeededSinceLast;
    private long oldTime;
    private long newTime;
    private long sleepTime;
    private long minSleep;
    private long totalTime;
    private int timeout;
    private Hashtable dataHash;
    private byte highscoreStatus;
    private int highscorePos;
    private boolean subscriptionExpired;
    private byte nextComTick;
    private boolean isSpecialCase;
    private Font standardFont;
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
    private boolean suppressKeyReleasedEventNextTime;
    /**
     * status of dialogs
     */
    private String textA;
    private String textB;
    private static String[] helpText;
    private static String[] creditText;
    private int currentDialog;
    private String standbyText;
    private int nrOfEntries;
    private byte statusAfterDialogAction;
    private String[] scrollText;
    private int standardFontHeight;
    /**
     * the colors of the main components
     */
    private int COLOR_MENU_BACKGROUND;
    private int COLOR_INGAME_TEXT;
    private int COLOR_OPTION_BACKGROUND;
    private int COLOR_SOFTKEY_BACKGROUND;
    private int COLOR_SELECTED_BACKGROUND;
    private int COLOR_SELECTED_TEXT;
    private int COLOR_TEXT;
    private int COLOR_DISABLED_TEXT;
    private int COLOR_SOFTKEY_BACKGROUND_BORDER;
    private int COLOR_SOFTKEY_TEXT_COLOR;
    /**
     * sizes of the softkeys
     */
    private int SIZE_SOFTKEY_DISTANCE_TO_BOTTOM;
    private int SIZE_SOFTKEY_DISTANCE_TO_HORIZONTAL_BORDER;
    private int SIZE_SOFTKEY_WIDTH;
    private int SIZE_SOFTKEY_HEIGHT;
    private int page;
    private String menuHeadline;
    private int STANDARD_MENU_WIDTH;
    protected String[] TOP10_PLAYER;
    private boolean onlineHighscore;
    /**
     * The left soft key.
     */
    private final int KEYCODE_LEFTSELECTIONKEY;
    /**
     * The right soft key.
     */
    private final int KEYCODE_RIGHTSELECTIONKEY;
    /**
     * The center button.
     */
    private final int KEYCODE_ACTIONKEY;
    public ResourceManager manager;
    private long startTime;
    private long endMin;
    private long endMax;
    private Font font_small;
    private Font font_small_bold;
    private static int width;
    private static int height;
    /**
     * the associated MIDlet
     */
    private MIDlet midlet;
    private String error;
    private boolean errorOccured;
    private byte storedHighestLevel;
    private String[] highestLevelString;
    /**
     * determines which pickup type was triggered last.
     */
    private int triggeredPickup;
    public byte LEVEL_ORDER_ORDERED;
    public byte LEVEL_ORDER_RANDOM;
    private byte playedGameNr;
    private byte roundsWon;
    private byte roundsLost;
    private byte roundsTie;
    public byte caughtPickups;
    private byte initialLives;
    private byte lives;
    public int score;
    /**
     * Flag that tells if a popup shall be shown.
     */
    public boolean showPopup;
    /**
     * The Strings used in a popup.
     */
    public Vector popupStringVector;
    /**
     * Indicator if the currently shown popup is an "abbrechBar" one or not.
     */
    private boolean popUpIstAbbrechBar;
    public byte mapStepsLeft;
    public int timeForBlackout;
    public byte timeTilNextShot;
    public int timeForWall;
    public int timeForPopup;
    public int timeForFireball;
    public int timeForLaser;
    public int timeForGlue;
    public int timeForBlockpaint;
    public int timeTilNextExtra;
    /**
     * Describes how long the "timeForReverse" effect is affecting the gameplay
     */
    public int timeForReverse;
    /**
     * Describes the type of pickup that was caught lastly
     */
    public byte lastPickup;
    /**
     * The Bat.
     */
    public QuaviviaBat bat;
    public byte batMovementCounter;
    /**
     * x coordinate equivalents for balls which are glued to the bat (relative to left side of bat!)
     */
    private int[] ballsXToBatX;
    public QuaviviaMap map;
    /**
     * boolean to prevent sending the quit more than once
     */
    private boolean sentquit;
    /**
     * flags to know what has to be repainted
     */
    private boolean bgNeedsRepaint;
    private boolean livesNeedRepaint;
    private boolean HUDNeedsTopRepaint;
    private boolean HUDNeedsBorderRepaint;
    private boolean HUDpaintOpponentBrickBar;
    private boolean HUDpaintOpponentName;
    private boolean HUDpaintOwnBrickBar;
    private boolean HUDpaintScore;
    private boolean HUDpaintLives;
    private boolean HUDpaintPickups;
    int bgYOffset;

    /**
     * Constructor. Sets the resolution, loads the data and starts the main thread.
     * @param midlet the midlet of this game
     */
    public QuaviviaScreen(MIDlet midlet) {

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
        highscoreStatus = 0;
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
        // menuItems shares the MAIN_MENU_ITEMS array rather than a copy, so filling that array in
        // loadMenuText() also fills the menu shown first.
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

        statusAfterDialogAction = 0;

        // Each colour is one alpha byte followed by three RGB bytes. For example, 0xCCBBBBBB has
        // alpha 0xCC over the grey 0xBBBBBB.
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

        // There are ten placeholder entries, each with two fields split by '|'.
        TOP10_PLAYER = new String[]{"empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0", "empty|0"};
        onlineHighscore = false;
        // -6 and -7 are negative device key codes, not Canvas game actions.
        KEYCODE_LEFTSELECTIONKEY = -6;
        KEYCODE_RIGHTSELECTIONKEY = -7;
        // 53 is the character code of '5', the same value as Canvas.KEY_NUM5.
        KEYCODE_ACTIONKEY = 53;

        startTime = 0;
        endMin = 100;
        endMax = 0;

        error = "";
        errorOccured = false;

        storedHighestLevel = 0;
        highestLevelString = new String[1];
        triggeredPickup = -1;
        // These values match the indices of ORDER_ITEMS: 0 is the ordered entry and 1 the random
        // one.
        LEVEL_ORDER_ORDERED = 0;
        LEVEL_ORDER_RANDOM = 1;
        playedGameNr = 0;
        roundsWon = 0;
        roundsLost = 0;
        roundsTie = 0;
        caughtPickups = 0;

        // The player starts a game with initialLives lives, here 2.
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
        // Ten slots, all starting at offset 0.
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
        font_small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font_small_bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        standardFont = font_small;
        standardFontHeight = standardFont.getHeight();


        this.midlet = midlet;

        //NEUTRON!!!
        this.neutronSession = new NeutronSession(this.midlet, GAME_ID, "Catapults", "Battlegrounds", this);
        // The session is created with this screen as its listener, before the sounds, resources
        // and engine are set up.
        dataHash = new Hashtable();

        //all sounds are initialized here!
        this.initSounds();

        manager = ResourceManager.getInstance();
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

        // The text is wrapped to STANDARD_MENU_WIDTH - 20, which is 140 - 20 = 120 pixels.
        helpText = cutText(manager.getText("HLP"), standardFont, STANDARD_MENU_WIDTH - 20);
        // creditText and scrollText refer to the same array.
        creditText = scrollText = cutText(manager.getText("CRD"), standardFont, STANDARD_MENU_WIDTH - 20);

        manager.loadImage("IMAGE_hud", true, 0);
        manager.loadImage("IMAGE_engine", true, 0);
        manager.loadImage("IMAGE_backgrounds", true, 0);

        currentLevel = -1;

        this.initEngine();

        String[] highestLevelRecord = load("highestLevel", 1);
        if (highestLevelRecord != null) {
            if (highestLevelRecord[0] != null) {
                // Byte.parseByte accepts only -128..127 written as decimal text.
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

        String[] soundRecord = load("Sound", 1);
        if (soundRecord != null) {
            if (soundRecord[0] != null) {
                // Any stored value other than "ON" turns sound off. The value 0 or 1 is the index
                // into ONOFF_MENU_ITEMS, where OFF is 0 and ON is 1.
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
                    // Only a stored "ON" sets autoLoginActivated. Without a record the flag keeps
                    // its false default.
                    autoLoginActivated = true;
                } else {
                    option_AutoLogin = 0;
                }
            }
        }

        String[] difficultyRecord = load("Difficulty", 1);
        if (difficultyRecord != null) {
            if (difficultyRecord[0] != null) {
                // Only "easy" and "hard" are recognised. Any other stored text leaves
                // option_Difficulty at its default of 2.
                if (difficultyRecord[0].equals("easy")) {
                    option_Difficulty = 2;
                } else if (difficultyRecord[0].equals("hard")) {
                    option_Difficulty = 3;
                }
            }
        }

        //creates and starts the main game thread
        thread = new Thread(this);
        thread.start();

    }

    /**
     * Closes a running Neutron game and resets the engine.
     */
    public void deinitialize() {
        // The status is switched before the game is closed and the engine cleared.
        setStatus((byte) 25);

        // The Neutron game is closed only when a session exists and it has an active game.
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
        // The whole store is deleted first so a new one is created and its record IDs start again
        // at 1. That keeps data[i - 1] at record ID i, which is what load() reads back. A failed
        // delete, for example when no store of that name exists yet, is ignored on purpose.
        try {
            RecordStore.deleteRecordStore(description);
        } catch (Exception e) {

        }
        RecordStore recordStore;
        try {
            recordStore = RecordStore.openRecordStore(description, true);
            for (int i = 1; i <= data.length; i++) {
                // getBytes() uses the platform default encoding, and load() decodes with new
                // String(byte[]), which uses the same default. The two must stay matched.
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
        RecordStore recordStore;
        byte[] Input;
        String[] data = null;
        try {
            // Passing false means a missing store throws instead of being created, so data stays
            // null and null is returned.
            recordStore = RecordStore.openRecordStore(description, false);

            // The array is allocated before any record is read. If the store holds fewer than
            // nrOfEntries records, getRecord throws partway through and the caller gets an array
            // whose later slots are null. That is why callers check both the array and element
            // [0].
            data = new String[nrOfEntries];
            for (int i = 0; i < nrOfEntries; i++) {
                Input = recordStore.getRecord(i + 1);
                data[i] = new String(Input);
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Loads in the menu text.
     */
    private void loadMenuText() {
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
        ONOFF_MENU_ITEMS[0] = manager.getText("OFF");
        ONOFF_MENU_ITEMS[1] = manager.getText("ON");
        // The list indices are 0 for easy and 1 for hard, while option_Difficulty stores 2 and 3,
        // so the two differ by 2.
        DIFFICULTY_MENU_ITEMS[0] = manager.getText("EASY");
        DIFFICULTY_MENU_ITEMS[1] = manager.getText("HARD");

        MULTI_MENU_ITEMS[0] = manager.getText("MULTI1");
        MULTI_MENU_ITEMS[1] = manager.getText("MULTI2");
        MULTI_MENU_ITEMS[2] = manager.getText("MULTI3");
        MULTI_MENU_ITEMS[3] = manager.getText("MULTI4");

        MULTI_MENU_OFFLINE_ITEMS[0] = manager.getText("MULTIOFF1");
        // The last offline entry reuses the "MULTI4" text, so it reads the same as the last online
        // entry.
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
        int action = getGameAction(keyCode);

        // Keys are routed by the current status. Any status not listed here ignores key presses.
        switch (this.currentStatus) {
            case 0:
            case 18:
            case 19:
                performMenuAction(action, keyCode);
                break;
            case 3:
            case 20:
            case 22:
                performDialogAction(action, keyCode);
                break;
            case 23:
            case 24:
            case 26:
            case 27:
            case 28:
            case 29:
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
        int action = getGameAction(keyCode);

        // Releasing LEFT or RIGHT, including number keys 4 and 6, stops the bat. This path
        // dereferences bat, so a bat must exist whenever those keys can be released. Other keys
        // never touch it.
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

        // Both branches use the same tile colour and differ only in the text colour.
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
        // MIDP's Graphics.setColor(int) ignores the high byte. The alpha byte in the colour
        // constants therefore has no effect on text drawn here.
        g.setColor(color);
        g.setFont(this.font_small_bold);
        if (!multiLine) {
            if (paintBackground) {
                // The single-line background always starts at x = 10 and is STANDARD_MENU_WIDTH
                // (140) wide, whatever x and anchor the text uses.
                deviceSpecific_paintMenuBackground(g, 1, 10, y, tileColor, STANDARD_MENU_WIDTH);
                g.setColor(textColor);
            }

            g.drawString(text, x, y, anchor);

        } else {
            // Each '*' ends a row, and the next row is drawn FORMAT_CHAR_ROW_DISTANCE (15) pixels
            // lower. For example, "a*b" draws "a" at y and "b" at y + 15.
            int startY = y;
            StringBuffer temp = new StringBuffer();
            if (text != null) {
                int textLenght = text.length();
                for (int i = 0; i < textLenght; i++) {

                    if (text.charAt(i) != '*') {
                        temp.append(text.charAt(i));
                    } else {

                        g.drawString(temp.toString(), x, startY, anchor);
                        temp.delete(0, temp.length());
                        startY += FORMAT_CHAR_ROW_DISTANCE;
                    }
                }
                // The text after the last '*' is drawn here. A trailing '*' therefore yields an
                // empty last row, and null text draws nothing.
                g.drawString(temp.toString(), x, startY, anchor);
                temp = null;
            }

        }
    }

    private void paintLoadingAnimation(Graphics g) {
    }

}
