package quavivia;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import de.telbelix.neutron.client.NeutronListener;
import de.telbelix.neutron.client.NeutronSession;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class QuaviviaScreen extends FullCanvas
					       implements NeutronListener, Runnable {
	
	// Statuscodes
	private byte                         currentStatus = 0;
	private byte                         lastStatus    = 0;
	
	public int                           userType;
	
	private byte                         gameMode                              = 0;
	
	private boolean                      isprivgame                            = false;
	
	private boolean                      registering                           = false;
	
	// Variablen fuer Optionen
	private byte                         option_Difficulty                     = 2;
	
	// userdaten
	private boolean                      autoLoginActivated                    = false;
	
	// userdaten menu
	private int                          option_Levelrange                     = 0;
	private int                          option_Order                          = 0;
	private int                          option_AnzahlRunden                   = 1;
	
	public NeutronSession                neutronSession                        = null;
	private boolean                      loggedIn                              = false;
	public String                        userName, userPass;
	public String                        opponentUsername;
	private int                          opponentNr;
	private int                          timeout;
	private Hashtable                    dataHash;
	private boolean                      subscriptionExpired;
	
	// Grafik
	private Font                         standardFont;
	
	// Menus
	private String[]                     MAIN_MENU_ITEMS;
	private String[]                     SINGLE_MENU_ITEMS;
	private String[]                     SINGLE_MENU_ITEMS_WITHOUT_GOON;
	private String[]                     MULTI_MENU_ITEMS;
	private String[]                     MULTI_MENU_OFFLINE_ITEMS;
	private String[]                     MULTIPLAYER_OPTIONS_ITEMS;
	private String[]                     INGAME_SP_MENU_ITEMS;
	private String[]                     INGAME_MP_MENU_ITEMS;
	private String[]                     menuItems;
	private int                          selectedIndex;
	private int                          FORMAT_CHAR_ROW_DISTANCE;
	private String                       standbyText;
	private int                          COLOR_INGAME_TEXT;
	private int                          COLOR_TEXT;
	private String                       menuHeadline;
	private int                          STANDARD_MENU_WIDTH;
	
	// Leaderboards
	protected String[]                   TOP10_PLAYER;
	
	public ResourceManager               manager;
	
	private MIDlet                       midlet;
	
	private byte                         storedHighestLevel;
	
	// Gameplay
	// Spielvariablen
	private int                          opponentBricksLeft, triggeredPickup;
	private byte                         anzahlRunden, roundsWon;
	public byte                          caughtPickups;
	private byte                         lives;
	public int                           score;
	//
	// Popups
	public boolean                       showPopup;
	public int                           popupHeight;
	public int                           maxPopupWidth;
	public Vector                        popupStringVector;
	private boolean                      popUpIstAbbrechBar;
	// Pickup-Times
	public int                           timeForBlackout, timeForWall, timeForPopup, timeForReverse;
	// Game-Objects
	public QuaviviaBat                     bat;
	public QuaviviaMap                     map;
	// Pools for ballResources
	public UnsynchronizedVector          unusedExtrasVector, usedExtrasVector, unusedShotsVector, usedShotsVector, unusedBallsVector, usedBallsVector;
	// Misc
	private boolean                      bgNeedsRepaint, HUDNeedsTopRepaint, HUDNeedsBorderRepaint, HUDpaintOpponentBrickBar, HUDpaintOpponentName, HUDpaintOwnBrickBar, HUDpaintScore,
	        HUDpaintLives, HUDpaintPickups, HUDpaintLevelNr;
	int                                  bgYOffset;
	public static int                    bgTooHigh;
	public byte                          currentLevel;
	
	private boolean                      sendFinished, reactOnQuit;
	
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
		}
		
		// Shots
		enumU = usedShotsVector.elements();
		Sprite tempSprite;
		while(enumU.hasMoreElements())
		{
			tempSprite = (Sprite)enumU.nextElement();
			unusedShotsVector.addElement(tempSprite);
			usedShotsVector.removeElement(tempSprite);
		}
		
		// Balls
		enumU = usedBallsVector.elements();
		QuaviviaBall tempBall;
		while(enumU.hasMoreElements())
		{
			tempBall = (QuaviviaBall)enumU.nextElement();
			unusedBallsVector.addElement(tempBall);
			usedBallsVector.removeElement(tempBall);
		}
		
		// Clears the used pools once all three have been walked, so each ends empty.
		usedShotsVector.removeAllElements();
		usedExtrasVector.removeAllElements();
		usedBallsVector.removeAllElements();
	}
	
	// Malt den Hintergrund nur an den relevanten Stellen neu
	private void paintBackground(Graphics g)
	{
		Image backgroundImage = getBackgroundImage();
		
		// Same offset the full repaint gets from translating by -bgTooHigh and drawing at
		// bgYOffset, so patches line up with the full background.
		int yUpperSideOffset = bgYOffset - bgTooHigh;
		
		if(timeForBlackout <= 0)
		{
			// Moves the origin to the playfield's top-left corner. The clip matches the 165 x 171
			// playfield, and the translation is undone at the end.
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
					// Only the rectangle the sprite covered last frame is repainted. Its position
					// is then recorded, so an unmoved sprite costs nothing next frame.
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
		
		// Centres the box: a width of 176 with squareWidth 150 gives x 13.
		int xPosition = (getWidth() - squareWidth) / 2;
		
		int[] xPoints = { xPosition, xPosition + squareWidth, xPosition + squareWidth, xPosition };
		int[] yPoints = { yPosition, yPosition, yPosition + squareHeight, yPosition + squareHeight };
		
		g.setClip(0, 0, getWidth(), getHeight());
		
		dg.setARGBColor(color);
		dg.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
		
		// The border colour goes through DirectGraphics, and the closing setColor sets the colour
		// left on g for the next drawing.
		dg.setARGBColor(0xEEA29084);
		g.drawRect(xPosition, yPosition, squareWidth, squareHeight);
		
		g.setColor(0x000FFFFF);
	}
	
	private void paintGameScreen(Graphics g)
	{
	// During a blackout the map is hidden, but the bat, sprites and wall are still drawn.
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
		// Sprites at y 171 or lower start below the playfield and are not painted.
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

/**
 * Marks every HUD part for repainting on the next frame.
 */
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
	// Shots are discarded instead of being mirrored.
	emptyUsedShotsPool();
	// 208 is the playfield bottom on screen (37 + 171). In reverse the map's bottom sits there,
	// raised by how far it had moved down.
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
			// Mirrors each ball in the playfield: x 10 with width 5 becomes 165 - 10 - 5 = 150.
			ball.setX(165 - ball.getX() - ball.getWidth());
			ball.setY(171 - ball.getY() - ball.getHeight());
			// Read after reverseMap(), so the vertical direction is forced to match the layout
			// reverseMap() leaves: positive in reverse, negative otherwise.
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
		// The popup is the widest line plus a 30-pixel margin: a 100-pixel line gives 130. An
		// empty vector leaves the width at 0.
		if(maxPopupWidth < actualWidth + 30)
			maxPopupWidth = actualWidth + 30; // damit noch ein rand bleibt
	}
}

// Setzt einen neuen Status
public synchronized void setStatus(byte NewStatus)
{
	// The previous status is kept for screens that return to it.
	lastStatus = currentStatus;
	currentStatus = NewStatus;
}

private synchronized void showWaitingScreen(String text)
{
	// Status 8 with timeout -2. A null text shows the localised WAIT string.
	timeout = -2;
	setStatus((byte)8);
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
	// Runs last, so even after error 107 has set up the main menu the status ends at 6.
	setStatus((byte)6);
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
	// Only "easy" or "hard" changes the difficulty. Anything else keeps the current value.
	if(options != null)
	{
		if(options[0] != null)
		{
			if(options[0].equals("easy"))
				option_Difficulty = 2;
			else if(options[0].equals("hard"))
				option_Difficulty = 3;
		}
	}
	
	menuHeadline = "";
	subscriptionExpired = false;
	// The continue entry is offered only when a highest level has been stored.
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
	
	// With no stored list, the current TOP10_PLAYER is saved as the list. Otherwise the stored
	// list replaces it.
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
	// Each new multiplayer game starts from default options, with no level chosen (-1).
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
	// setMenuItems below makes lastStatus equal the current status. Coming from 27, the status
	// before 27 is kept so it can be returned to; -1 marks nothing to keep.
	if(currentStatus == 27)
		toReturnTo = lastStatus;
	
	menuHeadline = manager.getText("PAUSE");
	if(getGameMode() == 0) // SP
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
	// neutronSession must not be null here. Any active game is closed before the logout.
	if(neutronSession.activeGame != null)
		neutron_closeNeutronGame();
	
	// When logged in, the main menu items are not set here.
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
		setStatus((byte)10);
		break;
	// Other message types only bring this canvas back to the display.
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
	// Codes 5 and 0 name the opponent. Code 5 carries the name in the event and starts the game
	// when status is 3; code 0 reads it from the active game's next player.
	if(eventCode == 5 || eventCode == 0)
		selfAction = true;
	
	if(selfAction)
	{
		if(eventCode == 5)
		{
			opponentUsername = (String)dict.get("Username");
			// ActorNr must be present as an Integer, or this throws.
			opponentNr = ((Integer)dict.get("ActorNr")).intValue();
			if(currentStatus == 3)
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
		if(currentStatus != 3)
		{
			// A quit in status 3 counts no round; in any other status it counts as a round won.
			roundsWon++;
		}
		setStatus((byte)13);
	}
	else if(eventCode == 8)
	{
		// The received Data table is cleared and refilled as the reply, so every read from it has
		// to happen before the clear.
		dataHash = (Hashtable)dict.get("Data");
		String incomingEvent = (String)dataHash.get("EVENT");
		// hier werden aktuelle infos ausgetauscht und zum server geleitet
		if(incomingEvent.equals("ID")) // Initialisierung
		{
			byte levelNr = (byte)((Integer)dataHash.get("SL")).intValue();
			byte levelOrt = (byte)((Integer)dataHash.get("LO")).intValue();
			anzahlRunden = (byte)((Integer)dataHash.get("NG")).intValue();
			
			newGame((byte)1, levelNr, levelOrt);
			dataHash.clear();
			dataHash.put("EVENT", "GT");
			dataHash.put("BL", new Integer(map.bricksLeft));
			dataHash.put("TP", new Integer(-1));
			neutron_sendData(dataHash);
		}
		else if(incomingEvent.equals("NL"))
		{
			byte toLoadLevelData = ((Integer)dataHash.get("SL")).byteValue();
			newLevel(toLoadLevelData);
			dataHash.clear();
			dataHash.put("EVENT", "GT");
			dataHash.put("BL", new Integer(map.bricksLeft));
			dataHash.put("TP", new Integer(-1));
			neutron_sendData(dataHash);
		}
		else if(incomingEvent.equals("GO"))
		{
			// Cleared before game over, so a later quit event (code 2) neither adds a won round
			// nor switches to status 13.
			reactOnQuit = false;
			multiplayerGameOver();
		}
		else if(incomingEvent.equals("GT")) // status
		{
			// GT is answered only in these statuses. Each reply is itself a GT, so the exchange
			// keeps going only while both sides stay in one of them.
			if(currentStatus == 23 || currentStatus == 24 || currentStatus == 18 || currentStatus == 27)
			{
				opponentBricksLeft = ((Integer)dataHash.get("BL")).intValue();
				byte receivedTriggeredPickup = ((Integer)dataHash.get("TP")).byteValue();
				// An opponent's pickup is applied only when its code is not negative (-1 means
				// none) and this side is not in status 18 (the pause menu) or 27.
				if(receivedTriggeredPickup >= 0 && currentStatus != 18 && currentStatus != 27)
				{
					enableCurrentExtra(receivedTriggeredPickup);
				}
				dataHash.clear();
				dataHash.put("EVENT", "GT");
				dataHash.put("BL", new Integer(map.bricksLeft));
				dataHash.put("TP", new Integer(triggeredPickup));
				// The pending pickup is cleared right after it is queued, so each triggered pickup
				// goes out in exactly one GT reply.
				triggeredPickup = -1;
				
				neutron_sendData(dataHash);
			}
		}
		else if(incomingEvent.equals("OF"))
		{
			// LW 1 means the opponent cleared the level. With bricks left this side loses and
			// sends OL; with none left it is a tie and sends OT. Neither is sent once sendFinished
			// is set.
			int levelwon = ((Integer)dataHash.get("LW")).intValue();
			if(levelwon == 1)
			{
				if(map.bricksLeft > 0)
				{
					if(!sendFinished)
					{
						dataHash.clear();
						dataHash.put("EVENT", "OL");
						neutron_sendData(dataHash);
					}
					multiplayerLevelLost();
				}
				else if(map.bricksLeft == 0)
				{
					if(!sendFinished)
					{
						dataHash.clear();
						dataHash.put("EVENT", "OT");
						neutron_sendData(dataHash);
					}
					multiplayerLevelTie();
				}
			}
			else if(levelwon == 0)
			{
				// LW 0: if this side has already sent its finish and still has bricks left, it is
				// a tie. Otherwise this side wins and sends OW, unless it already reported.
				if(sendFinished && map.bricksLeft > 0)
				{
					multiplayerLevelTie();
				}
				else
				{
					if(!sendFinished)
					{
						dataHash.clear();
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
		// userType is reset only when the leaving actor is the local player.
		if(neutronSession.activeGame.playerLocalActorNr == leavingActorNr)
		{
			userType = 0;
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
	// The box is one row high and its top is 1.5 rows above statusMessageY. With 16-pixel rows and
	// y 100 it spans 76 to 92, and the text starts at 78.
	int yPosition = statusMessageY - (FORMAT_CHAR_ROW_DISTANCE + FORMAT_CHAR_ROW_DISTANCE / 2);
	
	int[] xPoints = { xPosition, xPosition + squareWidth, xPosition + squareWidth, xPosition };
	int[] yPoints = { yPosition, yPosition, yPosition + FORMAT_CHAR_ROW_DISTANCE, yPosition + FORMAT_CHAR_ROW_DISTANCE };
	
	dg.fillPolygon(xPoints, 0, yPoints, 0, 4, COLOR_INGAME_TEXT);
	
	int textPositionY = yPosition + 2;
	
	int textX = getWidth() / 2;
	drawText(g, menuHeadline, textX, textPositionY, Graphics.HCENTER | Graphics.TOP, false, COLOR_TEXT, false, false);
}

}
