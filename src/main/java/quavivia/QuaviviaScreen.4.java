package quavivia;

import com.nokia.mid.ui.FullCanvas;
import de.telbelix.neutron.client.NeutronListener;
import de.telbelix.neutron.client.NeutronSession;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class QuaviviaScreen extends FullCanvas implements NeutronListener, Runnable  {

    // globale modi
    private byte currentStatus = 0;
    private byte lastStatus = 0;
    public int userType;
    private byte gameMode = 0;
    private boolean isprivgame = false;
    private boolean israndomgame = false;

    // menüauswahloptionen
    private int option_Sound = 0;
    private int option_AutoLogin = 0;
    private byte option_Difficulty = 2;
    private boolean autoLoginActivated = false;
    private int option_Levelrange = 0;
    private int option_Order = 0;
    private int option_AnzahlRunden = 1;

    // neutron
    public NeutronSession neutronSession = null;
    public String opponentUsername;

    // menu
    private String[] MAIN_MENU_ITEMS;
    private String[] REALLY_RESIGN_MENU_ITEMS;
    private String[] SINGLE_MENU_ITEMS;
    private String[] SINGLE_MENU_ITEMS_WITHOUT_GOON;
    private String[] OPTIONS_MENU_ITEMS;
    private String[] MULTI_MENU_ITEMS;
    private String[] MULTI_MENU_OFFLINE_ITEMS;
    private String[] MULTIPLAYER_OPTIONS_ITEMS;
    private String[] LEVELS_ITEMS;
    private String[] INGAME_SP_MENU_ITEMS;
    private String[] INGAME_MP_MENU_ITEMS;
    private String[] menuItems;
    private int selectedIndex;
    private boolean suppressKeyReleasedEventNextTime;

    // strings
    private static String[] helpText;
    private static String[] creditText;
    private String standbyText;
    private String[] scrollText;
    private int scrollScreenOrientation;
    private String menuHeadline;
    protected String[] TOP10_PLAYER;
    private boolean onlineHighscore;

    // ressourcen
    public ResourceManager manager;
    private MIDlet midlet;
    private byte storedHighestLevel;

    private int triggeredPickup;
    private byte anzahlRunden;
    public byte LEVEL_ORDER_ORDERED;
    private byte roundsLost;
    public byte caughtPickups;
    public int score;

    public boolean showPopup;
    private boolean popUpIstAbbrechBar;
    public byte timeTilNextShot;
    public int timeForPopup;
    public int timeForLaser;
    public int timeForGlue;

    // spielobjekte
    public QuaviviaBat bat;
    public QuaviviaMap map;
    public UnsynchronizedVector usedBallsVector;

    // layout
    private boolean bgNeedsRepaint;
    private boolean HUDpaintPickups;

    

    private void setOptions( int direction )
    {
        // Array equals compares references, so each menu test only matches when menuItems is that
        // very array object.
        if( menuItems.equals( SINGLE_MENU_ITEMS ) )
        {
            switch( selectedIndex )
            {
            case 3:
                // Difficulty only toggles between 2 and 3, whatever the direction.
                if( option_Difficulty == 2 )
                    option_Difficulty = 3;
                else
                    option_Difficulty = 2;
                break;
            }
        }
        else if( menuItems.equals( SINGLE_MENU_ITEMS_WITHOUT_GOON ) )
        {
            switch( selectedIndex )
            {
            case 2:
                if( option_Difficulty == 2 )
                    option_Difficulty = 3;
                else
                    option_Difficulty = 2;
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
                // Level range wraps around LEVELS_ITEMS. With 4 items, stepping left from 0 gives
                // 3, and stepping right from 3 gives 0.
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
                // Round count wraps within 1..10. Stepping right from 9 gives 10, which wraps to
                // 1. Stepping left from 1 gives 0, which becomes 10. anzahlRunden is updated on
                // every change.
                option_AnzahlRunden += direction;
                if( (option_AnzahlRunden <= 0) && (direction < 0) )
                    option_AnzahlRunden = 10;
                else if( (option_AnzahlRunden >= 10) && (direction > 0) )
                    option_AnzahlRunden = 1;
                anzahlRunden = (byte)option_AnzahlRunden;                
                break;
            }
    }

    private void performMenuAction( int gameAction, int keyCode )
    {
        if( (gameAction == Canvas.UP) || (keyCode == Canvas.KEY_NUM2) )
        {
            // Up and down wrap around the ends of the current menu.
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
            // Left and right change values only on option rows. Index 3 in SINGLE_MENU_ITEMS and
            // index 2 in SINGLE_MENU_ITEMS_WITHOUT_GOON are the difficulty rows that setOptions
            // handles.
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
                    gameMode = 1;
                    // Online play always uses difficulty 2, whatever was chosen for single play.
                    option_Difficulty = 2;
                    neutron_Login();
                    break;
                case 1: // offlinespiel/highscores
                    gameMode = 0;
                    switchToSinglePlayerMenu();
                    break;
                case 2: // optionen
                {
                    // Stored settings override the current values only when the record exists. Any
                    // stored value other than "ON" means off.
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
                    setStatus( (byte)16 );
                    break;
                case 4: // info/credits
                    scrollText = creditText;
                    standbyText = manager.getText( "MAIN5" );
                    scrollScreenOrientation = 17;
                    selectedIndex = 0;
                    setStatus( (byte)16 );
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
                    Forms form = new Forms(this, "Brick Challenge", 5);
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
                        setStatus( (byte)5 );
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
                    // currentStatus is set back to the status before the in-game menu before the
                    // confirmation menu is shown. Choosing "no" returns to lastStatus.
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
                    // Event execution of the active game is stopped before the lost round is
                    // counted and the game is ended. This needs a live neutronSession.activeGame.
                    neutronSession.activeGame.setEventExecution( false );
                    roundsLost++;
                    setStatus( (byte)22 );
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
                // Confirming the options menu saves both settings and returns to the main menu.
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
                    gameMode = 0;
                    suppressKeyReleasedEventNextTime = true;
                    // Continuing only starts a game when a highest level has been stored.
                    // Otherwise selecting this entry does nothing more.
                    if( storedHighestLevel != 0 )
                        newGame( (byte)0,
                                storedHighestLevel, LEVEL_ORDER_ORDERED );
                    break;
                case 1:
                    // von vorne
                    newGame( (byte)0, (byte)0, LEVEL_ORDER_ORDERED );
                    break;
                case 2: // highscore  
                    setStatus( (byte)10 );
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
                    newGame( (byte)0, (byte)0, LEVEL_ORDER_ORDERED );
                    break;
                case 1: // highscore  
                    setStatus( (byte)10 );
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
            // The right softkey returns from the listed menus to the main menu. From the
            // multiplayer options menu it closes the game and shows a waiting screen.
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
        // The appended " ." makes sure the last real word is followed by a space, so the indexOf
        // loop still picks it up. The "." itself has no space after it and is never added.
        // Example: "ab cd" becomes "ab cd .", which yields the words "ab" and "cd" and a last line
        // "ab cd ".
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
            // A "<BR>" token (any case) ends the current line without being added to it.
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
                // When a line overflows, index is not advanced, so the same word is tried again on
                // the fresh line. The exception is a single word that is wider than lineWidth: it
                // goes out on its own line and index moves past it, otherwise the loop would never
                // end.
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
        // The last partial line is always added, so the result has at least one element even for
        // an empty string. Lines keep their trailing space.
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
            // The in-game menu opens only from these play states.
            if( (currentStatus == 28)
                  || (currentStatus == 24)
                  || (currentStatus == 23)
                  || (currentStatus == 27)
                  || (currentStatus == 26) ) 
              switchToIngameMenu();  
        }
        else if ( (gameAction != Canvas.LEFT) && (keyCode != '4') )
        {
            if ( (gameAction == Canvas.RIGHT) || (keyCode == '6') )
            {
                // The bat's right edge is kept at 165 or less. When reverse is set on the map,
                // every bat and ball direction is inverted.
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
                case 23:
                    setStatus( (byte)24 );
                    // This launches the first ball in usedBallsVector, so the vector must not be
                    // empty in status 23. The ball's x direction depends on where it sits on the
                    // bat.
                    QuaviviaBall b = (QuaviviaBall)usedBallsVector.firstElement();
                    int newxdirection = bat.getXDirectionForBallOnBatHit( b.x );
                    b.setXDirection( newxdirection );
                    b.ydirection = ( (map.isReverse)?(1):(-1) );
                    break;
                case 24:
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
                          // Every ball touching the bat is released. Moving it one pixel off the
                          // bat, in its new y direction, keeps it from colliding with the bat
                          // again straight away.
                          if( ball.collidesWith( bat ) )
                          {
                              ball.setXDirection( bat.getXDirectionForBallOnBatHit( ball.x ) );
                              ball.setYDirection( (map.isReverse)?(1):(-1) );
                              ball.setY((map.isReverse)?(ball.getY() + 1): ball.getY() - 1);
                          }
                      }
                    }
                break;
                case 26:
                    if( getGameMode() == 0 )
                    {
                        // Only a score strictly higher than the last top-10 entry opens the name
                        // form. A tie goes back to the main menu.
                        int lastsc = getScoreValue(TOP10_PLAYER.length - 1);
                        if(score > lastsc)
                        {
                          Forms name = new Forms(this, "Brick Challenge", 6);
                          Display disp = Display.getDisplay(midlet);
                          disp.setCurrent(name);
                        }
                        else
                          switchToMainMenu();
                    }
                    else if( (getGameMode() == 1) && (userType == 0) )
                    {
                              multiplayerNextLevel();
                    }
                break;
                case 27: 
                // The popup can be dismissed only when it is marked as cancelable and its timer is
                // still running. Setting timeForPopup to -1 ends the timer.
                if(popUpIstAbbrechBar)
                  if(timeForPopup > 0)
                  {
                    timeForPopup =-1;
                    showPopup = false;
                    setStatus(lastStatus); 
                  }
               break; 
                  
                    case 29:
                    newLevel( (byte)0 );
                    break;
                }
            }
            else if( ((gameAction == Canvas.DOWN) || (gameAction == Canvas.KEY_NUM7))
                    && (getGameMode() == 1)
                    && ((currentStatus == 24) || (currentStatus == 23) || (currentStatus == 28)) )
            {
                // gefangenes Pickup auslösen
                switch( caughtPickups )
                {
                // Each caught pickup code maps to a triggered pickup and empties the slot. Any
                // other value, including 0, leaves everything unchanged.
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

}
