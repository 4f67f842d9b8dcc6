package quavivia;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import de.telbelix.neutron.client.Neutron;
import de.telbelix.neutron.client.NeutronListener;
import de.telbelix.neutron.client.NeutronSession;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The main canvas of the application Brick Challenge
 *
 */
public class QuaviviaScreen extends FullCanvas implements
							NeutronListener,
							Runnable {
	
	
	//Neutron
	private byte currentStatus = 0;
	private byte lastStatus = 0;
	private byte neutronReturn = 0;
	public int loginCancel = 0;
	private boolean ShowHighscores = false;
	private int option_Sound = 0;
	public NeutronSession neutronSession = null;
	private boolean loggedIn = false;
	public String opponentUsername;
	//frame timing
	private long timeNeededSinceLast;
	private long oldTime;
	private long newTime;
	private long sleepTime;
	private long minSleep;
	private long totalTime;
	private int timeout;
	//invitations
	private String[] invitations;
	//highscore packages
	private String[] packages;
	private byte nextComTick;
	//DialogusManager
	private Font standardFont;
	private int selectedIndex;
	private int FORMAT_CHAR_ROW_DISTANCE;
	private String textA;
	private String textB;
	private int currentDialog;
	private String selectedInvitation;
	private int nrOfEntries;
	private byte statusAfterDialogAction;
	private int standardFontHeight;
	//Highscore & InGame
	private int page;
	private int pagesTotal;
	private int entriesOnLastPage;
	//Menu
	private String menuHeadline;
	//MainCanvas
	private boolean onlineHighscore;	// false = LocalHighscore
	//Ressource Manager
	public ResourceManager manager;
	private Hashtable sounds;
	private Image bgImage;
	private Image brickImage;
	private Font font_small;
	private Font font_small_bold;
	private static int width  = 0;
	private static int height = 0;
	//MainMidlet
	private MIDlet midlet;
	//Error Box
	private String error;
	private boolean errorOccured;
	
	//Game Start Parameters
	private int opponentBricksLeft;
	
	
	
	
	
	public int skipFrames = 0;
	public long maxNegSleep = 0;
	
	/** collected "MALUS" Bonuses */
	public byte caughtPickups;
	
	private byte lives;
	public int score;
	
	//POPUP-Implementierung
	public boolean showPopup;
	public int popupHeight;
	public int maxPopupWidth;
	public Vector popupStringVector;			//< String
	public int timeForBlackout;
	public int timeForWall;
	public int timeForPopup;
	public QuaviviaMap map;
	public UnsynchronizedVector usedExtrasVector;					// < Extra
	public UnsynchronizedVector usedBallsVector;					// < Ball
	
	
	
	
	
	/** Boolean Cache for OnScreenRepaints */
	private boolean bgNeedsRepaint;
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
	public static int bgTooHigh = 0;
	
	private boolean running;
	
	//DialogusManager
	/**
	 * performs actions that the user performed in a Dialog
	 * @param action ActionType
	 * @param keyCode integer key code
	 */
	private void performDialogAction(int action, int keyCode){
		// Game actions 1/6/2/5/8 are Canvas UP/DOWN/LEFT/RIGHT/FIRE. Key codes 50/56/52/54/53 are
		// the number keys 2/8/4/6/5, and -6/-7 are the left and right soft keys. Only list dialogs
		// 6, 7, 11 and 12 react to up and down.
		if((action==1 || keyCode==50) && (currentDialog==11 || currentDialog==12 || currentDialog==7 || currentDialog==6)) {
			// UP
			if (selectedIndex>0) selectedIndex--;
			else if (currentDialog == 7){
				// Dialog 7 pages its list. Moving up from the top entry goes to entry 5 of the
				// previous page (six entries per page). From the first page it wraps to the last
				// entry of the last page.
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
		else if((action==6 || keyCode==56) && (currentDialog==11 || currentDialog==12 || currentDialog==7 || currentDialog==6)) {
			// DOWN
			if (selectedIndex<nrOfEntries-1) selectedIndex++;
			else {
				if (currentDialog == 7){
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
				case 0:
					if (keyCode==-6 || action==Canvas.FIRE || keyCode==53) {
	// start
						
						Forms Form1 = new Forms(this,"Brick Challenge",1);
						Display.getDisplay(midlet).setCurrent(Form1);
					}
					else if (keyCode==-7) {
						switchToMainMenu();
					}
					break;
				
				case 1:
					showWaitingScreen(manager.getText("SEARINV"));
					neutron_refreshInvitations(true);
					break;
					
				case 2:
					showWaitingScreen(null);
					neutron_closeNeutronGame();
					showWaitingScreen(manager.getText("EndingGame"));
					break;
		
				case 3:
				case 12:
				case 14:
					switchToMainMenu();
					break;
					
				case 5:
					switchToMultiplayerMenu();
					break;
					
				case 6:
					if (onlineHighscore) {	// no back to SinglePlayer
						switchToMultiplayerMenu();
					}
					else {
						switchToSinglePlayerMenu();
					}
					break;
				
				case 7: /** choose invitation or refresh list */
					if (keyCode==-6) {
						showWaitingScreen(manager.getText("SEARINV"));
						neutron_refreshInvitations(false);
					}
					else if (keyCode==-7) {
						switchToMultiplayerMenu();
					}
					else if(action==Canvas.FIRE || keyCode==53) {
						// invitations holds four strings per entry; joining needs at least one
						// complete entry.
						if(invitations != null && invitations.length/4 > 0)
							neutron_joinPrivateGame(selectedInvitation);
					}
					break;	
				case 10:
					switchToMultiplayerMenu();
					break;
				case 11:
					if (action==Canvas.FIRE || keyCode==-6) {
						// packages holds three strings per entry. The first two of the selected
						// entry are passed to the resubscribe call.
						int index = 3 * selectedIndex;
						String oldID = packages[index];
	
						neutron_reSubscribe(new String[]{oldID, packages[index+1]});

					}
					else if (keyCode==-7) {
						switchToMultiplayerMenu();
					}
					break;
				case 13:
					multiplayerNextLevel();
					break;
				
				case 15:
					neutron_closeNeutronGame();
					showWaitingScreen(manager.getText("EndingGame"));
					if (keyCode==-7) {
						ShowHighscores = true;
					}
					break;
					
				case 16:
					if (keyCode==-7) {
						menuHeadline = "";
						// Event execution is turned off before the status changes to 22 and the
						// game-over handling runs.
						neutronSession.activeGame.setEventExecution(false);
						setStatus((byte) 22);
						multiplayerGameOver();
					}
					break;
					
				case 101:
					neutronSession.resumeCommunication(true);
					loginCancel = 0;
					setStatus((byte) 0);
					switchToMainMenu();
					break;
					
				case 102:
					if (action==Canvas.FIRE || keyCode==-6) {
						// Retry restores the status from before the failure and resumes with
						// false. Giving up resumes with true and drops the login.
						setStatus(lastStatus);
						neutronSession.resumeCommunication(false);
						showWaitingScreen(manager.getText("Retrying"));
					}
					else if (keyCode==-7) {
						neutronSession.resumeCommunication(true);
						setStatus((byte) 0);
						loggedIn = false;
						switchToMainMenu();
					}
					break;
					
				case 103:
					setStatus((byte) 22);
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
					// Growth in steps of 4 can overshoot height by up to 3 px; this snaps it back.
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
							// Repaints the background strip of the bottom 6 rows of the play area.
							// The translations must cancel out exactly, since everything after
							// uses screen coordinates.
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
	
			// The HUD background image covers every element, so each element flag is set again.
			// Opponent items are only redrawn in game mode 1.
			if (HUDNeedsTopRepaint) {
				
				// HUD Hintergrund
				g.setClip(0, 0, width, 37);
				g.setColor(0);
				g.drawImage(manager.getImage("hud_top"), 0, 0, Graphics.LEFT|Graphics.TOP);

				// Alles repainten
				if(getGameMode() == 1){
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
				// Inside this block, width means the 75 px bar width and hides the static screen
				// width.
				final int width = 75;
				// Both divisors use 100000 to keep precision in integer arithmetic. Zero maxBricks
				// would throw here.
				final int bricksPerPixel = 100000 / QuaviviaMap.maxBricks;
				final int maxWidthPerPixel = 100000 / width;
				
				// own bricks
				int bricksLeftPromille = (map.bricksLeft * bricksPerPixel) / 1000;
				/// HP-BARS
				// opponent Bricks
				if(HUDpaintOpponentBrickBar && getGameMode() == 1){
					// Opposite Player Zeichnen
					final int offset1 = 88;				
					final int offset2 = 23;
					g.setClip(offset1, offset2, width, 7);
					g.drawImage(manager.getImage("hud_player2_full"),offset1,23, 20);

					// Scales the opponent's remaining bricks to a pixel count on the 75 px bar.
					// For example, if maxBricks were 100, bricksPerPixel is 1000, maxWidthPerPixel
					// is 1333, and 40 bricks left gives 40 * 1000 / 1333 + 1 = 31 px.
					final int prozent = (opponentBricksLeft * bricksPerPixel / 1000) *1000 / maxWidthPerPixel + 1;
					// The "empty" image is clipped to the part right of the filled pixels, so only
					// the first prozent pixels keep the "full" image.
					g.setClip(offset1 + width - (width-prozent), offset2, width-prozent, 7);
					g.drawImage(manager.getImage("hud_player2_empty"),offset1,23, 20);
					
					HUDpaintOpponentBrickBar = false;	
				}
				
				// Eigener Balken
				if(HUDpaintOwnBrickBar && getGameMode() == 1){
					g.setClip(88, 32, width, 3);
					g.drawImage(manager.getImage("hud_player2_full"),88,32, 20);
					final int prozent2 = (bricksLeftPromille*1000 / maxWidthPerPixel)+1;
					g.setClip(88 + width - (width-prozent2), 32, width-prozent2, 3);
					g.drawImage(manager.getImage("hud_player2_empty"),88,32, 20);		
					
					HUDpaintOwnBrickBar = false;
				}
				
				if(HUDpaintOwnBrickBar && getGameMode() == 0){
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
				// The clip starts at x 6 and the image at x 14, so lives 2 shows 21 - 8 = 13 px of
				// the lives image.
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
			if(getGameMode() == 1 &&	HUDpaintPickups){
				int bonusPerBar = 15;
				// Only the segment of the most recent pickup is clipped to the active image, e.g.
				// caughtPickups 3 gives x 37 to 52.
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
			
			if(getGameMode() == 0){
				if(HUDpaintScore){
					// SCORE (only in SinglePlayer)
					g.setFont(font_small);
					g.setClip(94, 5, 60, standardFontHeight);
					g.setColor(0,0,0);
					g.drawString(""+score, 98, 5, Graphics.LEFT|Graphics.TOP);
					HUDpaintScore = false;
				}
			}
			else if(getGameMode() == 1 && HUDpaintOpponentName){
				int xOff = 21;
				g.setFont(font_small);
				int stringWidth = font_small.stringWidth(opponentUsername);
				// Right-aligns the name so that it ends 21 px before the right screen edge.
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
				// Levels are zero-based internally; the display shows level + 1, right-aligned at
				// x 79.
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
		// Sounds play only when option_Sound is 1. Codes 4 and 5 both use the shot sound.
		if(option_Sound == 1) {
			switch(toPlay){
				case 0:
					s = (Sound)sounds.get("collect_bonus");
					break;
				case 1:
					s = (Sound)sounds.get("collect_malus");
					break;
				case 2:
					s = (Sound)sounds.get("lifelost");
					break;
				case 3:
					s = (Sound)sounds.get("extralife");
					break;
				case 4:
					s = (Sound)sounds.get("shot");
					break;
				case 5:
					s = (Sound)sounds.get("shot");
					break;
				}
			// A sound is not restarted while soundPlaying reports it as playing.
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
		// State 0 counts as playing.
		if (s.getState() == 0) return true;
		return false;
	}
	
	// default Midlet Behaviour
	public void exit() {
		// Local resources are released before the MIDlet is told to exit.
		deinitialize();
		((QuaviviaMIDlet) midlet).exit();
	}
	
	protected void hideNotify() {
		// Leaving the canvas during play (statuses 23, 24, 27, 28) switches to the in-game menu.
		switch(currentStatus) {
		case 23:
		case 24:
		case 27:
		case 28:
			switchToIngameMenu();
			break;
		}
		
	}
	
	protected void showNotify() {
		// The display contents may be lost while hidden, so the full HUD and background are marked
		// for repaint.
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
			// Levels cycle through four colour themes. The image is cached until clearLevel resets
			// it to null.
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
			// Uses the same four-theme cycle as the background, so bricks and background always
			// match.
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
	
	
	
	/**
	 * Returns how many 10 ms steps the frame ran over its budget, or 0 if there was time left to
	 * sleep. The cast applies before the division, so sleepTime -45 gives 45 / 10 = 4; any
	 * positive sleepTime gives 0.
	 */
	public int waitFrameTime(long waitTime)
	{
		// Remaining budget. A negative value means the frame took longer than waitTime; minSleep
		// and maxNegSleep record the worst value seen.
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
		// Runs one frame per pass: network replies first, then gameplay or popup, then timing and
		// a blocking repaint.
		while(running){
			switch (neutronReturn){
				case 1:
					doGamesListReturn();
					break;
				case 2:
					doLoginReturn();
					break;
				case 3:
					doLogoutReturn();
					break;
				case 4:
					doGetScoresByReturn();
					break;
				case 5:
					doSetScoreReturn();
					break;
				case 6:
					doDeactivateQuitReturn();
					break;
				case 7:
					doStartEndReturn();
					break;
				case 8:
					doNetworkStatusReturn();
					break;
				case 9:
					doNewActiveGameReturn();
					break;
			}
			// Gameplay only advances in the play statuses, and the popup only in status 27.
			if (currentStatus==24 ||
				currentStatus==23 ||
				currentStatus==28){
					doGamePlay();
				
			}
			if (currentStatus==27 
					&& showPopup){
				doPopup();
			}
			
			//sendCommunicationToken
			if (getGameMode()==1) {
				// Neutron.tick() runs only while nextComTick is 0. A nonzero value counts up and
				// returns to 0 once it reaches 10.
				if (nextComTick == 0) {
					Neutron.tick();
				}
				else if (++nextComTick >= 10) {
					nextComTick = 0;
				}
			}
			
			newTime = System.currentTimeMillis();
			timeNeededSinceLast = newTime - oldTime;
			totalTime += timeNeededSinceLast;

			//sekunden Zähler
			if (totalTime > 1000) {
				totalTime = 0;
				
				if (timeout>-2) timeout--;
			}
			
			
			// oldTime is taken after the frame's work, so the 30 ms target in waitFrameTime is
			// measured from here.
			oldTime = System.currentTimeMillis();
			skipFrames = waitFrameTime(30L);
			repaint();
			serviceRepaints();
		}
		
	}

}
