package quavivia;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import de.telbelix.neutron.client.NeutronListener;
import de.telbelix.neutron.client.NeutronSession;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class QuaviviaScreen extends FullCanvas implements NeutronListener, Runnable {
    private byte STATUS_NETWORK_SETUP_ERROR = 101;
    private byte STATUS_NETWORK_LOSS = 102;

    private byte neutronReturn = 0;
    private int neutronReturnCode = -1;
    private String[] highscores = null;
    public int userType;
    private byte gameMode = 0;
    private boolean israndomgame = false;
    private boolean gameStarted = false;
    private boolean registering = false;

    public int loginCancel = 0;
    private boolean ShowHighscores = false;
    private boolean autoLoginActivated = false;

    public NeutronSession neutronSession = null;

    private boolean loggedIn = false;
    public String userName;

    public String userPass;
    public String opponentUsername;
    private int opponentNr;

    private int timeout;

    private String[] highScores;

    private byte highscoreStatus;
    private int highscorePos;
    private String[] invitations;
    private boolean subscriptionExpired;
    private String[] packages;

    private boolean isSpecialCase;

    private Font standardFont;

    private Image image_titleImage;

    private String[] MAIN_MENU_ITEMS;
    private String[] MULTI_MENU_ITEMS;
    private int selectedIndex;

    // Softkeys
    private int COLOR_SOFTKEY_BACKGROUND;

    private int COLOR_SOFTKEY_BACKGROUND_BORDER;

    private int COLOR_SOFTKEY_TEXT_COLOR;
    private int SIZE_SOFTKEY_DISTANCE_TO_BOTTOM;
    private int SIZE_SOFTKEY_DISTANCE_TO_HORIZONTAL_BORDER;
    private int SIZE_SOFTKEY_WIDTH;
    private int SIZE_SOFTKEY_HEIGHT;

    private int page;
    private int entriesOnLastPage;
    private boolean onlineHighscore;

    public ResourceManager manager;
    private MIDlet midlet;
    public byte levelOrder;
    private byte roundsWon;
    private byte roundsLost;
    private byte roundsTie;
    public byte currentLevel;
    public boolean lockLoginLogout;
    private boolean hasQuit;
    private boolean reactOnQuit;

    private void deviceSpecific_paintSoftkey(Graphics grphcs, int SoftkeyId, String SoftkeyText) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(grphcs);

        int left = SIZE_SOFTKEY_DISTANCE_TO_HORIZONTAL_BORDER;

        // Softkey 1 is placed at the right edge; any other id is placed at the left.
        if (SoftkeyId == 1) {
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
        grphcs.drawRect(left, getHeight() - SIZE_SOFTKEY_DISTANCE_TO_BOTTOM - SIZE_SOFTKEY_HEIGHT, SIZE_SOFTKEY_WIDTH,
                        SIZE_SOFTKEY_HEIGHT);

        int stringWidth = standardFont.stringWidth(SoftkeyText);
        // Centres the label, e.g. a width of 60 and text 40 wide give an offset of 10; a label
        // wider than the key gives a negative offset and overhangs both sides.
        int textPositioning = (SIZE_SOFTKEY_WIDTH - stringWidth) / 2;

        grphcs.setColor(COLOR_SOFTKEY_TEXT_COLOR);
        grphcs.drawString(SoftkeyText, left + textPositioning,
                          getHeight() - SIZE_SOFTKEY_DISTANCE_TO_BOTTOM - SIZE_SOFTKEY_HEIGHT + 2,
                          Graphics.TOP | Graphics.LEFT);
        grphcs.setColor(1048575);
    }

    private void deviceSpecific_paintTitleImage(Graphics grphcs) {
        if (image_titleImage == null) {
            image_titleImage = manager.getImage("title");
        }

        // Resets the clip to the whole screen so an earlier clip cannot cut off the title.
        grphcs.setClip(0, 0, getWidth(), getHeight());
        grphcs.drawImage(image_titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The mirrored copy is placed right after the first one, so the title spans twice the
        // image width.
        DirectUtils.getDirectGraphics(grphcs).drawImage(image_titleImage, image_titleImage.getWidth(), 0,
                                                        Graphics.TOP | Graphics.LEFT,
                                                        DirectGraphics.FLIP_HORIZONTAL);

    }

    public void saveAll() {}

    /**
     * Neutron callbacks only record which reply arrived and its code; the matching private do
     * method acts on it and then resets neutronReturn to 0 and the code to -1.
     */
    public void loginReturn(int returnCode) {
        neutronReturn = 2;
        neutronReturnCode = returnCode;
    }

    private void doLoginReturn() {
        // Each cancelled login leaves one reply still to come; loginCancel counts them, and each
        // such reply is dropped without changing the screen.
        if (loginCancel == 0) {
            Display.getDisplay(midlet).setCurrent(this);
            // Clearing the lock lets the next login or logout request go out; while it is set,
            // neutron_proceedLogin and neutron_logout send nothing.
            lockLoginLogout = false;
            switch (neutronReturnCode) {
            case 0:
                setMenuItems(MULTI_MENU_ITEMS, (byte) 4, 0);
                loggedIn = true;
                // Set only for a login right after registration, so an initial score of 0 is sent
                // once.
                if (registering) {
                    neutronSession.setScore(0);
                    registering = false;
                }
                break;
            case 103:
                setStatus((byte) 2);
                Display.getDisplay(midlet).setCurrent(this);
                break;
            case 116:
                handleNeutronException(neutronReturnCode);
                break;
            case 101:
                Forms f = new Forms(this, "Brick Challenge", 2);
                Display.getDisplay(midlet).setCurrent(f);
                break;
            case 102:
                setStatus((byte) 21);
                Display.getDisplay(midlet).setCurrent(this);
                break;
            case 200:
                handleNeutronException(neutronReturnCode);
                break;
            // Login failed with this code but the user still gets the multiplayer menu, marked
            // with an expired subscription.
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
        neutronReturn = 0;
        neutronReturnCode = -1;
    }

    public void logoutReturn(int returnCode) {
        neutronReturn = 3;
        neutronReturnCode = returnCode;
    }

    private void doLogoutReturn() {
        lockLoginLogout = false;
        // Whatever the reply code, the user ends up logged out; only a failed logout also clears
        // subscriptionExpired and resets the menu directly.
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
        neutronReturn = 0;
        neutronReturnCode = -1;
    }

    public void resubscribeReturn(int returnCode) {
        switch (returnCode) {
        case 0:
            subscriptionExpired = false;
            // After a successful resubscribe the stored credentials log in again at once, and the
            // lock blocks a second login meanwhile.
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
            setStatus((byte) 17);
        }
    }

    public void gamesListReturn(int returnCode, String[] arrayOfInvitations) {
        neutronReturn = 1;
        neutronReturnCode = returnCode;
        if (returnCode == 0) {
            invitations = arrayOfInvitations;
        }
    }

    private void doGamesListReturn() {
        if (neutronReturnCode == 0) {
            // Each invitation takes four strings ({a}, {n}, {d}, {p}) and a page holds six
            // invitations, e.g. 40 strings give 10 invitations and 4 on the last page.
            entriesOnLastPage = invitations.length / 4 % 6;
            page = 0;
            if (isSpecialCase) {
                if (invitations != null && invitations.length > 0) {
                    setStatus((byte) 15);
                } else {
                    switchToMultiplayerMenu();
                }
            } else {
                selectedIndex = 0;
                setStatus((byte) 12);
            }
            isSpecialCase = false;
        }
        neutronReturn = 0;
        neutronReturnCode = -1;
    }

    public void newActiveGameReturn(int returnCode) {
        neutronReturn = 9;
        neutronReturnCode = returnCode;
    }

    private void doNewActiveGameReturn() {
        switch (neutronReturnCode) {
        case 0:
            hasQuit = false;
            if (neutronSession != null && neutronSession.activeGame != null) {
                // The local player who is first active becomes userType 0; the other side is
                // userType 1 and needs the opponent's name for the waiting text.
                if (neutronSession.activeGame.playerLocalActorNr == neutronSession.activeGame.playerGetFirstActive()) {
                    userType = 0;
                    if (israndomgame) {
                        switchToMultiplayerOptionsMenu();
                    }
                } else {
                    userType = 1;
                    opponentNr = neutronSession.activeGame.playerGetNext();
                    opponentUsername = neutronSession.activeGame.playerGetName(opponentNr);
                    // Without an opponent name the game is ended at once and status 6 is shown.
                    if (opponentUsername == null) {
                        neutronSession.activeGame.end();
                        setStatus((byte) 6);
                        return;
                    }
                    showWaitingScreen(manager.getText("GF1") + opponentUsername + manager.getText("GF2"));
                    timeout = 60;
                }
            }
            break;
        default:

            break;
        }
        neutronReturn = 0;
        neutronReturnCode = -1;
    }

    public void startEndReturn(int returnCode) {
        neutronReturn = 7;
        neutronReturnCode = returnCode;
    }

    private void doStartEndReturn() {
        switch (neutronReturnCode) {
        case 0:
            // Only state 2 starts the first multiplayer level.
            if (neutronSession.activeGame.state == 2) {
                multiplayerFirstLevel();
                newGame((byte) 1, currentLevel, levelOrder);
            } else if (neutronSession.activeGame.state == 2) {}
            break;
        default:

            break;
        }
        // Cleared on any reply so startGame can start a later game.
        gameStarted = false;
        neutronReturn = 0;
        neutronReturnCode = -1;
    }

    public void deactivateQuitReturn(int returnCode) {

        // After deactivate or quit the opponent name is replaced with "computer".
        opponentUsername = "computer";
        neutronReturn = 6;
        neutronReturnCode = returnCode;
    }

    private void doDeactivateQuitReturn() {
        // When nothing was won or tied, no score is sent and setScoreReturn will not follow, so
        // the next screen is chosen here.
        if (roundsWon > 0 || roundsTie > 0) {
            // Online score is 5 per won round plus 2 per tie, e.g. 2 wins and 1 tie give 12; lost
            // rounds add nothing.
            neutronSession.setScore((roundsWon * 5) + (roundsTie * 2));
            showWaitingScreen(manager.getText("UpdatingHighscores"));
            roundsWon = 0;
            roundsTie = 0;
        } else {
            if (ShowHighscores) {
                neutron_receiveScores();
            } else {
                switchToMultiplayerMenu();
            }
        }
        neutronReturn = 0;
        neutronReturnCode = -1;
    }

    public void getShadowReturn(int returnCode, byte[] serializedInstance) {}

    public void setScoreReturn(int returnCode, String playerName) {
        neutronReturn = 5;
        neutronReturnCode = returnCode;
    }

    private void doSetScoreReturn() {
        if (ShowHighscores) {
            neutron_receiveScores();

        } else {
            switchToMultiplayerMenu();
        }
        neutronReturn = 0;
        neutronReturnCode = -1;
    }

    public void getScorePositionReturn(int returnCode, int scorePosition) {}

    public void getScoresByReturn(int returnCode, String[] scores) {
        neutronReturn = 4;
        neutronReturnCode = returnCode;
        highscores = scores;
    }

    private void doGetScoresByReturn() {
        if (neutronReturnCode == 0) {
            switch (highscoreStatus) {
            case 1:
                // Step 1 of the highscore load: the request used format "{p}" with one entry, so
                // the first string is the user's own position.
                highscorePos = Integer.parseInt(highscores[0]);
                highscoreStatus = 2;
                if (highscorePos <= 10) {

                    // Positions up to 10 fit in the top 12 list and need no second user-centred
                    // request, which ends the load at step 2.
                    neutronSession.getScoresByPos(1, 12, "{p,4}.$${u}$${s}", "o", 0);
                } else {
                    neutronSession.getScoresByPos(1, 5, "{p,4}.$${u}$${s}", "o", 0);
                }

                break;
            case 2:
                // Each entry is three strings (position, user, score), so 36 holds 12 entries.
                highScores = new String[36];
                for (int i = 0; i < highscores.length; i++) {
                    highScores[i] = highscores[i];
                }
                if (highscorePos > 10) {
                    highscoreStatus = 3;
                    // Step 3 asks for five entries starting two places above the user, appended
                    // after string 21.
                    neutronSession.getScoresByUser(userName, -2, 5, "{p,4}.$${u}$${s}", "o", 0);
                    // Rows 5 and 6 (strings 15 to 20) become a gap marker between the top five and
                    // the user's neighbourhood: a blank position column and "*" in the other two.
                    for (int i = 15; i < 21; i++) {
                        if (i % 3 == 0) {
                            highScores[i] = "";
                        } else {
                            highScores[i] = "*";
                        }
                    }
                } else {
                    // Fewer than 12 entries came back, so the returned array is used directly and
                    // its length matches the real entry count.
                    if (highScores.length > highscores.length) {
                        highScores = highscores;
                    }
                    selectedIndex = 0;
                    onlineHighscore = true;
                    setStatus((byte) 10);
                    highscoreStatus = 0;
                }
                break;
            case 3:
                // Seven rows (21 strings) come first, then the user's neighbourhood; the array is
                // cut down to fit when fewer than five entries come back.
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
                setStatus((byte) 10);
                highscoreStatus = 0;
                break;
            default:
                break;
            }
        } else {
            highscoreStatus = 0;
            setStatus((byte) 0);
        }
        neutronReturn = 0;
        neutronReturnCode = -1;
    }

    public void networkStatusReturn(int returnCode, int roundTripTime) {
        // Only codes 202 and 200 are queued; any other network status reply is ignored.
        if (returnCode == 202 || returnCode == 200) {
            neutronReturn = 8;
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
        neutronReturn = 0;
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
        // Auto-login skips the credential form only when both stored values are non-empty.
        if (autoLoginActivated() && !"".equals(userName) && !"".equals(userPass)) {
            neutron_proceedLogin();
            return;
        }
        Forms f = new Forms(this, "Brick Challenge", 1);
        Display.getDisplay(midlet).setCurrent(f);
    }

    // Calls "logging in" waiting form, calls login
    public synchronized void neutron_proceedLogin() {
        Forms f = new Forms(this, "Brick Challenge", 7);
        Display.getDisplay(midlet).setCurrent(f);
        if (!lockLoginLogout) {
            neutronSession.login(userName, userPass);
            lockLoginLogout = true;
        }
    }

    //Calls searhing for game form, calls forceGameRandom
    private void neutron_joinOrCreateGame() {
        ShowHighscores = false;
        roundsWon = 0;
        roundsLost = 0;
        roundsTie = 0;
        reactOnQuit = true;
        showWaitingScreen(manager.getText("SEARCH"));
        Display.getDisplay(midlet).setCurrent(this);
        gameMode = 1;
        if (neutronSession != null) {
            neutronSession.forceGameRandom(2, 2, neutronSession.username);
        }
    }

    // Calls Invitation lists, calls getInvitations
    private void neutron_refreshInvitations(boolean n) {
        // Cleared first so a failed request does not leave the previous list in place;
        // gamesListReturn only stores a list on code 0.
        invitations = null;
        // When true, a non-empty list opens status 15 and an empty one goes back to the
        // multiplayer menu; when false, status 12 opens with the first entry selected.
        isSpecialCase = n;
        neutronSession.getInvitations("{a}$${n}$${d}$${p}");
    }

    //Calls "load highscores" waiting window, calls getScoresByUser
    private void neutron_receiveScores() {
        showWaitingScreen(manager.getText("LoadingHighscores"));
        highscoreStatus = 1;
        neutronSession.getScoresByUser(userName, 0, 1, "{p}", "o", 0);
    }

    //Calls getPackages
    private void neutron_getPackages() {
        // The package list is requested with the local "DAYS" text placed inside the format, so
        // each entry arrives ready to display.
        neutronSession.getPackages("{i}$${b}$${t} " + manager.getText("DAYS") + " " + "{p:0.00}{c}");
    }

    // Shows waiting screen, creates a private game named after the user and the current date and time
    public void neutron_createPrivateGame(String name) {
        ShowHighscores = false;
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
        // Each field is padded to two digits, e.g. minute 7 gives "07".
        minutesString = (minutesString.length() > 1) ? minutesString : ("0" + String.valueOf(minutesString));

        String hoursString = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        hoursString = (hoursString.length() > 1) ? hoursString : ("0" + String.valueOf(hoursString));

        String dayString = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        dayString = (dayString.length() > 1) ? dayString : ("0" + String.valueOf(dayString));

        // Calendar.MONTH counts from 0, so March gives 2 and becomes "03".
        String monthString = String.valueOf(cal.get(Calendar.MONTH) + 1);
        monthString = (monthString.length() > 1) ? monthString : ("0" + String.valueOf(monthString));

        // Example name: userName followed by " 05.03-14:07".
        invitation = userName + " " + dayString + "." + monthString + "-" + hoursString + ":" + minutesString;
        neutronSession.createGamePrivate(m_userNames, 2, 2, invitation);
        setStatus((byte) 5);
    }

    // Resubscribes with the chosen package data
    private void neutron_reSubscribe(String[] f) {
        // Only the first two entries of the chosen package are sent, so the array needs at least
        // two.
        neutronSession.reSubscribe(f[0], f[1]);
        showWaitingScreen(manager.getText("GF2"));
    }

    // Shows waiting screen, opens the private game
    private void neutron_joinPrivateGame(String gamename) {
        ShowHighscores = false;
        roundsWon = 0;
        roundsLost = 0;
        roundsTie = 0;
        reactOnQuit = true;
        showWaitingScreen(manager.getText("JOINPRIV"));
        neutronSession.openGame(gamename);
        gameMode = 1;
        userType = 1;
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
        // Synchronized with the flag so that repeated calls start the active game only once until
        // startEndReturn comes back.
        if (!gameStarted) {
            gameStarted = true;
            neutronSession.activeGame.start();
            setStatus((byte) 5);
        }
    }

    public void buddyGetListReturn(int returnCode, byte type, byte len, String[] names, byte[] statuses) {}

    public void buddySetReturn(int returnCode, String name, byte id) {}

    public void forceGameSkilledReturn(int returnCode) {}
}
