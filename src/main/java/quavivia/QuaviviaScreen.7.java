package quavivia;

import com.nokia.mid.ui.FullCanvas;
import de.telbelix.neutron.client.NeutronListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class QuaviviaScreen extends FullCanvas implements NeutronListener, Runnable {

	private byte lastStatus = 0;

	// user type in a multiplayer session; 1 waits for the host
	public int userType;

	// defines diverse options
	private byte option_Difficulty = 2;
	private int option_Levelrange = 0,
		option_Order = 0,	option_AnzahlRunden = 1;

	// multiplayer
	public String opponentUsername;
	private Hashtable dataHash;
	private String standbyText;

	// the manager 
	public ResourceManager manager;

	private byte storedHighestLevel;

	// internal	
	private int opponentBricksLeft;
	private int triggeredPickup;
	private byte anzahlRunden;
	private byte initialLives;
	private byte lives;
	public boolean showPopup;
	public Vector popupStringVector;
	
	public byte levelRange;
	public byte levelOrder;
	public byte LEVEL_ORDER_ORDERED;

	private byte playedGameNr;
	private byte roundsWon;
	private byte roundsLost;
	private byte roundsTie;
	public byte caughtPickups;
	
	// internal
	private boolean bgNeedsRepaint;
	private boolean HUDpaintPickups;

	public byte timeTilNextShot;

	// times 
	public int timeForBlackout, timeForWall, timeForFireball, timeForLaser, timeForGlue, timeForBlockpaint, timeForReverse;

	private byte maxBallYDir;
	private byte minBallYDir;

	public QuaviviaBat bat;
	public QuaviviaMap map;

	// the byte array which is loaded from ressources
	private byte[] levelByteArray;

	// pools & vectors
	public UnsynchronizedVector 
	  unusedExtrasVector, usedExtrasVector, 
	  unusedShotsVector, usedShotsVector, 
	  unusedBallsVector, usedBallsVector;

	int bgYOffset;
	public static int bgTooHigh;

	public byte currentLevel;
	
	private boolean sendFinished;
	private boolean reactOnQuit;
	

	/*
	 * *******************************************************************************************
	 * 
	 * Section  Pickups
	 * 
	 * *******************************************************************************************
	 */

	private void handleCaughtPickup(QuaviviaBrick theExtra) {

		// Types 0 to 5, and type 8 while the field is already reversed, take effect at once with
		// sound 0. Every other type goes to the branch below.
		if(theExtra.extraType == 2 
				|| theExtra.extraType == 0
				|| theExtra.extraType == 4
				|| theExtra.extraType == 3
				|| theExtra.extraType == 1 
				|| theExtra.extraType == 5 
				|| (theExtra.extraType == 8 && map.isReverse) ) {
			enableCurrentExtra(theExtra.getExtraType());
			playSound((byte)0, 1, true);
		} else {
			// In mode 1 at most 4 pickups are kept for the opponent. Further ones are dropped, but
			// the sound still plays.
			if(getGameMode() == 0) {
				// quavivia can use the new extra
				enableCurrentExtra(theExtra.getExtraType());
			} else if(getGameMode() == 1 && caughtPickups < 4) {
				// player will use other players pickups.
				// so lets remember this one
				caughtPickups++;
				// make sure the specialbar is repainted
				HUDpaintPickups = true;
			}
			// anyway play the pickup sound
			playSound((byte)1, 1, true);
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
			// Types 0 to 5 use the first image row and all others the row 6 px lower, which
			// matches the height of 6.
			case 5: theExtra.setImageClippingY(0); break; 
			default: theExtra.setImageClippingY(6); 
			}
			theExtra.setExtraType(type);

			// Keeps the pickup inside the 165 px field. With width 11 and xPos 160, x becomes 165
			// - 11 - 1 = 153.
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
		// The counter is raised first, so "GO" is sent once anzahlRunden rounds have been played.
		if(playedGameNr < anzahlRunden) {
			int currentLevel = getCurrentLevel();
			if(getGameMode() == 1) {
				currentLevel++;
				if(levelOrder == LEVEL_ORDER_ORDERED) {
					// Ordered play wraps inside the chosen range. Range 1 gives a maximum of 20,
					// so level 20 goes back to 10. Range 4 stops at 29 and restarts at 0.
					int maxLevelForRange = 10 + (levelRange * 10);
					if(levelRange == 4) {
						maxLevelForRange = 29;
					}
					if(currentLevel >= maxLevelForRange)  {
						if(levelRange == 4) {
							currentLevel = 0;
						} else {
							currentLevel -= 10;
						}
					}
				} else {
					currentLevel = multiplayerGetRandomLevelNumber();
				}
			}
			// dataHash is shared by all messages and is cleared first so no key from an earlier
			// event is sent along.
			dataHash.clear();
			dataHash.put("EVENT", "NL");
			dataHash.put("SL",  new Integer(currentLevel));
			neutron_sendData(dataHash);
			newLevel((byte)currentLevel);
		} else {
			reactOnQuit = false;
			dataHash.clear();
			dataHash.put("EVENT", "GO");
			neutron_sendData(dataHash);
			multiplayerGameOver();
		}
	}
	
	private void multiplayerFirstLevel() {
		
		byte itsLevel;
		
		dataHash.clear();
		dataHash.put("EVENT", "ID");
		playedGameNr = 0; 
		roundsWon = 0;
		roundsLost = 0;
		roundsTie = 0;
		
		if(option_Order == 0) {
			if(currentLevel < 0) {
				// A negative currentLevel starts at the first level of the chosen range, e.g.
				// range 2 gives level 20. Otherwise play continues with the next level.
				itsLevel = (byte)(option_Levelrange * 10);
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
		setStatus((byte)27);

		dataHash.clear();
		dataHash.put("EVENT", "OF");
		dataHash.put("LW", new Integer(who));
		neutron_sendData(dataHash);
	}
	
	/**
	 * Parts of the standby text are joined by '*'. A user of type 1 also gets the wait-for-host
	 * text.
	 */
	private void multiplayerLevelWon() {
		roundsWon++;
		standbyText = manager.getText("WON2");
		if(userType == 1)  {
			standbyText += "*";
			standbyText += manager.getText("WAIT_FOR_HOST");
		}
		setHUDNeedsTotalRepaint();
		setStatus((byte)20);
	}

	private void multiplayerLevelTie() {
		roundsTie++;
		standbyText = manager.getText("TIE2");
		if(userType == 1)  {
			standbyText += "*";
			standbyText += manager.getText("WAIT_FOR_HOST");
		}
		setHUDNeedsTotalRepaint();
		setStatus((byte)20);
	}

	private void multiplayerLevelLost() {
		roundsLost++;
		standbyText = manager.getText("LOST2");
		if(userType == 1)  {
			standbyText += "*";
			standbyText += manager.getText("WAIT_FOR_HOST");
		}
		setHUDNeedsTotalRepaint();
		setStatus((byte)20);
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
		
		// Only wins and losses decide the verdict. Ties are not counted.
		if(roundsWon > roundsLost) {
		  standbyText += manager.getText("GAMEOVER_WON");
		} else if(roundsWon < roundsLost) {
		  standbyText += manager.getText("GAMEOVER_LOST");
		  standbyText += opponentUsername;
		} else {
		  standbyText += manager.getText("GAMEOVER_TIE");
		}
		setStatus((byte)22);
	}
	
	
	private void singleplayerNextLevel() {		
		setStatus((byte)25);
		clearLevel();

		currentLevel++;

		if(getGameMode() == 0)  {
			if(currentLevel < 30) {
				// singleplayer
				newLevel(currentLevel);
			} else {

				// singleplayer game over
				newLevel((byte)0);
				// newLevel(0) set currentLevel to 0; it is set to 29 again here after the restart.
				currentLevel = 29;

				popupStringVector.removeAllElements();
				popupStringVector.addElement(manager.getText("Congratulations"));
				popupStringVector.addElement("");
				popupStringVector.addElement(manager.getText("YouHaveBeaten"));
				popupStringVector.addElement(manager.getText("AllStages"));
				popupStringVector.addElement("");
				popupStringVector.addElement(manager.getText("ConsiderYourself"));
				String playerGrade = "";
				// Difficulty 2 is graded "Good" and every other difficulty "Perfect".
				if(option_Difficulty == 2) {
					playerGrade = manager.getText("Good");
				} else {
					playerGrade = manager.getText("Perfect");
				}
				popupStringVector.addElement(manager.getText("A")
						+ playerGrade
						+ manager.getText("Player"));
				popupStringVector.addElement("");
				if(option_Difficulty == 2) {	
					popupStringVector.addElement(manager.getText("NowTryTheHardLevel1"));
					popupStringVector.addElement(manager.getText("NowTryTheHardLevel2"));
				} else {
					popupStringVector.addElement(manager.getText("WeAdoreYou"));
				}
				popupStringVector.addElement("");
				popupStringVector.addElement(manager.getText("PressFire"));
				
				// The stored record is reset to 0, and difficulty 3 applies from here on.
				store("highestLevel", new String[]{"0"});
				storedHighestLevel = 0;
				option_Difficulty = 3;
				startPopup(-1, true);
				setStatus((byte)29);
			}
		} 
	}
	
	private byte multiplayerGetRandomLevelNumber() {
		byte theLevel = 0;
		switch(levelRange) {
		
		case 0: theLevel = (byte)Util.getRandomInt(0, 10); break;
		case 1: theLevel = (byte)Util.getRandomInt(11, 20); break;
		case 2: theLevel = (byte)Util.getRandomInt(21, 30); break;
		case 3: theLevel = (byte)Util.getRandomInt(0, 30); break;
		}
		return theLevel;
	}


	private void setBallClippingAccordingToCurrentExtra() {
		for(Enumeration lEnum = usedBallsVector.elements(); lEnum.hasMoreElements(); ) {
			Sprite aBall = ((QuaviviaBall) lEnum.nextElement());
			aBall.setImageClippingY(0);
			// Fireball is checked last, so it overrides blackout. Ball image rows are 8 px apart.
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
			
			// Laser outranks glue when both timers run.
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

		// The type -1 matches no case, so initLevel uses this call only to reset these timers and
		// refresh the bat and ball clipping.
		map.timeTilNextMove = -1;
		timeTilNextShot = -1;
		// apply the effect of the given extra
		switch(theExtraType) {

		// Glue and laser exclude each other, and blackout cancels both.
		case 0: timeForGlue = 700; timeForLaser = -1; break;
		case 4: timeForWall = 350; break;
		case 3: initMultiball(); break;
		case 5: map.timeTilNextMove = 30; map.setYMovementDir((byte)-1); break;
		case 6: map.timeTilNextMove = 30; map.setYMovementDir((byte)1); break;
		case 2: timeForFireball = 200; break;
		case 7: timeForBlackout = 350; timeForGlue = -1; timeForLaser = -1; break;
		case 1: timeTilNextShot = 10; timeForLaser = 700; timeForGlue = -1; break;
		case 9: timeForBlockpaint = 90; break;
		// When the field is not yet reversed, this case falls through to the empty default and the
		// clipping below is updated. When it is already reversed, nothing changes.
		case 8: if(!map.isReverse)  {

			// Blackout is ended before the flip, and the background is marked for repaint.
			if(timeForBlackout > 0) {
				timeForBlackout = 0;
				bgNeedsRepaint = true;
			}

			// turn the playfield upside down
			popupStringVector.removeAllElements();
			popupStringVector.addElement(manager.getText("reverse"));
			playFieldUpsideDown();
			startPopup(50, true);
			setStatus((byte)27);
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
		setStatus((byte)25);

		setCurrentLevel(newLevel);

		// singleplayer: remember the highest level reached
		if(getGameMode() == 0) {
			// if currentLevel is higher than stored one, overwrite it
			if(storedHighestLevel < currentLevel) {
				store("highestLevel", new String[]{"" + currentLevel});
				storedHighestLevel = currentLevel;
			}
		}

		levelByteArray = new byte[225];
		// The resource name is the level plus one, so level 0 reads "/1.dat". After an IOException
		// the rest of the array stays 0.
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
		// The amount by which the background is taller than the 171 px field. A 300 px image gives
		// 129, passed negated to the map.
		bgTooHigh = bgImage.getHeight() - 171;

		map = new QuaviviaMap(levelByteArray, bricksImage, bgImage, (byte)11, (byte)6, (byte)15, (byte)0, 6,
				37,
				-bgTooHigh);

		// Difficulty 3, set after all stages are beaten, allows y speeds from 2 to 8 instead of 3
		// to 4.
		if(option_Difficulty == 3) {
			maxBallYDir = 8;
			minBallYDir = 2;
		} else {
			maxBallYDir = 4;
			minBallYDir = 3;
		}

		if(minBallYDir <= 0) minBallYDir = 1;
		// Levels 0-9 give 2 lives, 10-19 give 3 and 20-29 give 4. In single player, below that
		// count one life is added per level under 20, and from level 20 lives are refilled.
		// Multiplayer always resets them.
		initialLives = (byte)((currentLevel / 10) + 2);
		if(getGameMode() == 0 && getLives() < initialLives) {
			if(currentLevel < 20) {
				// add a life
				lives++;
			} else {
				lives = initialLives;
			}
		}
		if(getGameMode() == 1) {
			lives = initialLives;
			opponentBricksLeft = map.bricksLeft;
		}

		setStatus(lastStatus);
		initLevel();
	}

	private void initLevel() {

		setStatus((byte)25);
		System.gc();
		if(usedExtrasVector.size() > 0 || usedExtrasVector.size() > 0 || usedBallsVector.size() > 0) {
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

		// The bat is centred on x 82 and its bottom sits 6 px above 171. A 20 px bat starts at x
		// 72.
		bat.setX(82 - bat.getWidth() / 2);
		bat.setY(171 - bat.getHeight() - 6);

		// One ball moves from the pool to the used list and is placed centred on top of the bat.
		QuaviviaBall newBall = (QuaviviaBall)unusedBallsVector.lastElement();
		usedBallsVector.addElement(newBall);	
		unusedBallsVector.removeElement(newBall);

		newBall.setX(bat.x + (bat.width - newBall.width) / 2);
		newBall.setY(bat.y - newBall.height);

		newBall.setXOffset(6);
		newBall.setYOffset(37);

		enableCurrentExtra((byte)-1);
		
		setStatus((byte)23);
		popupStringVector.removeAllElements();
		popupStringVector.addElement(manager.getText("ready"));
		startPopup(50, true);
		setStatus((byte)27);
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
							// The new ball mirrors the first ball's x direction. A zero direction
							// is replaced so the ball does not move straight up or down.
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

	/**
	 * Every pool, the map and the bat are set to null, so the pools and map must be created again
	 * before a level can start.
	 */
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
			// The divisor is 171/3 = 57 and integer division truncates toward zero. For example,
			// yPos 0 gives 1 + 43/57 = 1 and yPos 100 gives 1 + 143/57 = 3. In reverse mode, yPos
			// 0 gives -(1 + 165/57) = -3.
			direction = 1 + (43 + yPos) / divider;
		} else {
			direction = -(1 + (165 - yPos) / divider); 
		}
		// Keeps the vertical direction nonzero. In normal mode, a yPos of -101 or below gives 1 +
		// (-1) = 0, which becomes 1 here.
		if(direction == 0) {
			direction = map.isReverse?-1:1;
		}
		return direction;
	}
	
	/**
	 * Moves every active shot back to the unused pool.
	 */
	private void emptyUsedShotsPool() {

		Enumeration enumer = usedShotsVector.elements();
		while(enumer.hasMoreElements()) {
			Sprite aSprite = (Sprite) enumer.nextElement();
			unusedShotsVector.addElement(aSprite);
			usedShotsVector.removeElement(aSprite);
		}
	}

}
