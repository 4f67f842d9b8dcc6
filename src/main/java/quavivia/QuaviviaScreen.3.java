package quavivia;
import com.nokia.mid.ui.FullCanvas;
import de.telbelix.neutron.client.NeutronListener;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
	The screen of the game. It paints the menus, the dialogs, the highscore
	tables and the game screen, depending on the current status.
 */
public class QuaviviaScreen extends FullCanvas implements NeutronListener, Runnable {
	
	/*****************************
	 *  Screen Status
	 ******************************/

	private byte currentStatus = 0;
	
	/**
	 * Values above those of the numbered screens, checked in paint like the others.
	 */
	private byte STATUS_NETWORK_SETUP_ERROR = 101;
	private byte STATUS_NETWORK_LOSS = 102;
	
	public int userType;

	/**
	 * Used as an index into ONOFF_MENU_ITEMS, so it must stay within that array.
	 */
	private int option_Sound = 0;
	private int option_AutoLogin = 0;
	/**
	 * Value 2 is shown with the first difficulty label, and every other value with the second.
	 */
	private byte option_Difficulty = 2;

	private int option_Levelrange = 0;
	private int option_Order = 0;
	private int option_AnzahlRunden = 1; 
	private boolean loggedIn = false;
	
	/* Time in seconds until the current dialog is closed automatically */
	private int timeout;
	
	/* Data for the following dialogues */
	private String[] highScores;
	private String[] invitations;
	private String[] packages;
	
	/* Menu Entries */
	private String[] MAIN_MENU_ITEMS;
	private String[] REALLY_RESIGN_MENU_ITEMS; 
	private String[] SINGLE_MENU_ITEMS;
	private String[] SINGLE_MENU_ITEMS_WITHOUT_GOON;
	private String[] MULTIPLAYER_OPTIONS_ITEMS;
	private String[] ORDER_ITEMS;
	private String[] LEVELS_ITEMS;
	private String[] INGAME_SP_MENU_ITEMS;
	private String[] INGAME_MP_MENU_ITEMS;
	
	private String[] menuItems;
	private String[] ONOFF_MENU_ITEMS;
	private String[] DIFFICULTY_MENU_ITEMS;
	
	// an index within the menuItems, identifying which of them is
	// currently selected by the user
	private int selectedIndex;      
	
	/* The y position of the first row */
	private int FORMAT_TEXT_START_Y;
	
	/* The vertical distance between the menu items. */
	private int FORMAT_CHAR_ROW_DISTANCE;

	/* the text for the soft keys */
	private String textA;
	private String textB; 
	
	/* Tells the dialog which is currently showing, in order to know where in the tree
	 * the check result method has to continue.  */
	private int currentDialog; 

	private String standbyText;
	private String selectedInvitation;
	private int nrOfEntries;
	
	private byte statusAfterDialogAction;
	
	private String[] scrollText; 
	
	private int standardFontHeight;
	private int COLOR_MENU_BACKGROUND;
	private int COLOR_TEXT;
	
	/* what orientation should the text in the table get? */
	private int scrollScreenOrientation;	
	
	private int page;
	private int pagesTotal; 
	
	/* The Headline of the Menu. */
	private String menuHeadline;
	
	/* The width of the Menu */
	private int STANDARD_MENU_WIDTH;
	protected String[] TOP10_PLAYER;
	private boolean onlineHighscore;
	public ResourceManager manager; 

	private long startTime;
	
	private String error;
	private boolean errorOccured;
	public boolean showPopup;
	private boolean sentquit;
	
	private boolean bgNeedsRepaint;
	
	public void paint(Graphics graphics) {
		int oldClipX  = graphics.getClipX();
		int oldClipY  = graphics.getClipY();
		int oldClipW  = graphics.getClipWidth();
		int oldClipH  = graphics.getClipHeight();
		
		// Once an error has occurred, only the error text is painted and no game state is drawn.
		if (errorOccured) {
			graphics.setColor(0xffffff);
			graphics.drawString(error, 10, 10, Graphics.TOP | Graphics.LEFT);
		} else {
			startTime = System.currentTimeMillis();


			// Drawing the current status of the game.
			if (currentStatus == 26) {
				paintBackground(graphics);
				paintGameScreen(graphics);
				paintPopup(graphics);
			} else if ((currentStatus != 24) && (currentStatus != 23)
					&& (currentStatus != 28)
					&& (currentStatus != 27)) {
				if (currentStatus == 29) {
					// Set before paintBackground so that status 29 always gets a full background.
					bgNeedsRepaint = true;
					paintBackground(graphics);
					paintPopup(graphics);
					deviceSpecific_paintHUD(graphics);
				} else if ((currentStatus == 0) || (currentStatus == 19)) {
					// In the main menu and the options menu, every menu item counts as a
					// selectable entry.
					nrOfEntries = menuItems.length;
					deviceSpecific_paintMenu(graphics, false);
				} else if (currentStatus == 18) {
					paintBackground(graphics);
					paintGameScreen(graphics);
					deviceSpecific_paintHUD(graphics);
					deviceSpecific_paintMenu(graphics, true);
				} else {
					// Drawing a special message or overlay, depending on the current screen status
					if (currentStatus == 2) {
						paintMessage(graphics, manager.getText("WRONGPASS"), 2,
									manager.getText("RETRY"), manager.getText("SOFT2"), 0,
									0xffffff, linesNeeded(manager.getText("WRONGPASS")));
					} else if (currentStatus == 8) {
						// pausing / waiting for an action
						if (timeout > 0) {
							paintMessage(graphics, standbyText + manager.getText("AbortingIn") + timeout + manager.getText("Seconds"), 0,
									null, null, 4, 0xffffff, linesNeeded(standbyText
											+ manager.getText("AbortingIn") + timeout + manager.getText("Seconds")));
							
						} else if (timeout <= 0 && timeout > -1) {
							// For an int, this branch is reached only when timeout is exactly 0.
							paintMessage(graphics, manager.getText("AbortTryAgain"), 0, null, null, 4,
									0xffffff, linesNeeded(manager.getText("AbortTryAgain")));
							// Repaints happen many times while timeout stays 0. sentquit makes
							// sure the game is closed only once.
							if (!sentquit) {
								
								neutron_closeNeutronGame();
								sentquit = true;
							}
							
							
						} else if (timeout == -1) {
							// A dialog which closes without selected option shall continue in the main menu.
							if (loggedIn) {
								// When the dialog times out, a logged-in user returns to the
								// multiplayer menu and anyone else to the main menu.
								switchToMultiplayerMenu();
							} else {
								switchToMainMenu();
							}
						} else {
							paintMessage(graphics, standbyText, 0, null, null, 4, 0xffffff, linesNeeded(standbyText));
						}
						// The loading animation is drawn in every timeout state of status 8.
						paintLoadingAnimation(graphics);
						
					} else if (currentStatus == 16) {
						nrOfEntries = scrollText.length;
						// Remembers the list screen, because paintMessage switches the status to
						// 3.
						statusAfterDialogAction = 16; 
						
						paintMessage(graphics, standbyText, 1, null, manager.getText("SOFT2"),
								12, 0xdd8855, 7);

						if (scrollText != null) {	
							int ypos = 85;
							
							// selectedIndex works as the scroll offset here: six rows are shown
							// starting at it, the first at y = 85.
							for (int i = selectedIndex; i < selectedIndex + 6; i++) {
								if (i < scrollText.length) {
									// Other orientations draw no text.
									if (scrollScreenOrientation == (Graphics.TOP | Graphics.HCENTER)) {
										drawText(graphics, scrollText[i], getWidth()/2, ypos, scrollScreenOrientation, false, 0xffffff, false, false);
									} else if (scrollScreenOrientation == (Graphics.TOP | Graphics.LEFT)) {
										drawText(graphics, scrollText[i], (getWidth() - STANDARD_MENU_WIDTH)/2 + 5, ypos, scrollScreenOrientation, false, 0xffffff, false, false);
									}
									ypos += standardFontHeight;
								}
							}
						}
					} else if (currentStatus == 4) {
						paintMessage(graphics, 
								  manager.getText("LOGGEDIN"), 
								  1,
								  manager.getText("GOON"), null,
            	                  1, 0xffffff, 
            	                  linesNeeded(manager.getText("LOGGEDIN")));
						
					} else if (currentStatus == 20) {
						if (userType == 0) {
						paintMessage(graphics, standbyText, 
								  1,
								  manager.getText("GOON"), null,
								  13, 0xffffff,
								  linesNeeded(standbyText));
						} else {
						paintMessage(graphics, standbyText, 
								  1,
								  null, manager.getText("CANCEL"),
								  16, 0xffffff,
								  linesNeeded(standbyText));
						}
					} else if (currentStatus == 22) {
						
						
						paintMessage(graphics, standbyText, 
								  2,
								  manager.getText("GOON"), "Highscores", 
								  15, 0xffffff,
								  linesNeeded(standbyText));
						
					} else if (currentStatus == 15) {
						paintMessage(graphics, manager.getText("NEWMSG"), 
								  1,
								  manager.getText("GOON"), null,
								  10, 0xffffff,
								  linesNeeded(manager.getText("NEWMSG")));
					} else if (currentStatus == 21) {
						paintMessage(graphics, manager.getText("ALREG"), 
								  1,
								  manager.getText("GOON"), null,
								  14, 0xffffff, 
								  linesNeeded(manager.getText("ALREG")));
                	} else if (currentStatus == 9) {
                		paintMessage(graphics, manager.getText("REGSUC"), 
            	                  1,
            	                  manager.getText("GOON"), null,
            	                  5, 0xffffff, 
            	                  linesNeeded(manager.getText("REGSUC")));
                	} else if (currentStatus == 11) {
                		paintMessage(graphics, manager.getText("NOTFOUND"), 
          	                  1,
          	                  null, manager.getText("SOFT2"),
          	                  5, 0xffffff, 
          	                  linesNeeded(manager.getText("NOTFOUND")));
                	} else if (currentStatus == 3) {
                		if (currentDialog == 2) {
                			paintMessage(graphics, manager.getText("WAITING"), 
      	                  		1,
      	                  		null, manager.getText("SOFT2"),
      	                  		2, 0xffffff,
      	                  		linesNeeded(manager.getText("WAITING")));
               				paintLoadingAnimation(graphics);
               				graphics.setColor(0xffffff);
                		} else if (currentDialog == 16) {
                			paintMessage(graphics, standbyText, 
    		                  		1,
    		                  		null, manager.getText("SOFT2"),
    		                  		16, 0xffffff,
    		                  		linesNeeded(standbyText));
                			paintLoadingAnimation(graphics);
             				graphics.setColor(0xffffff);
                		}
                	} else if (currentStatus == 5) {
                		paintMessage(graphics, manager.getText("WAITING"), 
  	                  		1,
  	                  		null, manager.getText("SOFT2"),
  	                  		2, 0xffffff,
  	                  		linesNeeded(manager.getText("WAITING")));
					} else if (currentStatus == 6) {
						// Showing the error screen
						paintMessage(graphics, manager.getText("ERROR"), 
  	                  		1,
  	                  		null, manager.getText("SOFT2"),
  	                  		3, 0xffffff,
  	                  		linesNeeded(manager.getText("ERROR")));
					} else if (currentStatus == 10) {
						if (onlineHighscore) {
							// Each online entry takes three strings, so 12 strings give 4 rows.
							// The first string is drawn at x = 20, the name at x = 55 and the
							// third right-aligned.
							nrOfEntries = highScores.length / 3;
						} else {
							nrOfEntries = TOP10_PLAYER.length;
						}
						statusAfterDialogAction = 10;
						
						paintMessage(graphics, manager.getText("MULTI4"), 1, null, manager.getText("SOFT2"),
								6, 0xffffff, 7);
						
						// && binds tighter than ||. The list is drawn either when the online
						// scores exist or when the local table is used.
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
										// Local ranks are shown 1-based, beside the name and score
										// parsed from "name|score".
										drawText(graphics, String.valueOf(i + 1), 30, ypos, Graphics.TOP | Graphics.LEFT, false, 0xffffff, false, false);
										drawText(graphics, getPlayerNameValue(i), 45, ypos, Graphics.TOP | Graphics.LEFT, false, 0xffffff, false, false);
										drawText(graphics, String.valueOf(getScoreValue(i)), getWidth() - 30, ypos, Graphics.TOP | Graphics.RIGHT, false, 0xffffff, false, false);
									}
									ypos += standardFontHeight;
								}
							}
						}
				} else if (currentStatus == 13) {
					paintMessage(graphics, manager.getText("RESIGN2"), 
  	                  		1,
  	                  		"Weiter", null,
  	                  		103, 0xffffff,
  	                  		linesNeeded(manager.getText("RESIGN2")));
					
               	} else if (currentStatus == STATUS_NETWORK_SETUP_ERROR) {
					paintMessage(graphics, manager.getText("SetupError"), 
  	                  		1,
  	                  		"Weiter", null,
  	                  		101, 0xffffff,
  	                  		linesNeeded(manager.getText("SetupError")));
					
				} else if (currentStatus == STATUS_NETWORK_LOSS) {
					paintMessage(graphics, manager.getText("NetworkLoss"), 
  	                  		2,
  	                  		"Resume", "Cancel",
  	                  		102, 0xffffff,
  	                  		linesNeeded(manager.getText("NetworkLoss")));
					
               	} else if (currentStatus == 12) {
               		
               		// Each invitation takes four strings, and six invitations make a page. 56
               		// strings are 14 invitations, which gives 14/6 + 1 = 3 pages, with 14 % 6 = 2
               		// entries on the last page.
               		pagesTotal = invitations.length / 4 / 6 + 1;
               		
               		if (page + 1 == pagesTotal) {
               			nrOfEntries = invitations.length/4 % 6;
               		} else {
               			nrOfEntries = 6;
               		}
               		

	               	statusAfterDialogAction = 12;
              		
 					// Numbers in the headline are 1-based. On page 1 with six entries, the
 					// headline shows "7-12".
 					int pageVonAnfang = page * 6 + 1;
					int pageVonEnde = pageVonAnfang + nrOfEntries - 1;
					
					
					
					if (invitations == null || (invitations != null && invitations.length/4 == 0)) {
	               		paintMessage(graphics, manager.getText("MULTI2") + " (0)", 
              				2,
              				manager.getText("REFRESH"), manager.getText("MainMenue"),
              				7, 0xffffff, 7);
					} else {
						paintMessage(graphics,  manager.getText("MULTI2") + " (" + pageVonAnfang + "-" + pageVonEnde + ")", 
	              				2,
	              				manager.getText("REFRESH"), manager.getText("SOFT2"),
	              				7, 0xffffff, 7);
					}
					
					if (invitations != null && invitations.length/4 > 0) {
						String[] datatoShow = null;
						datatoShow = invitations;
						int j = 0;
						// The loop uses absolute invitation indices, so selectedIndex is compared
						// against the position in the whole list, not within the page.
						int endcount = Math.min(datatoShow.length / 4, ((page + 1) * 6));
						for (int i = (page * 6); i < endcount; i++) {
							graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
							// The second string of an invitation is shown.
							drawText(graphics, datatoShow[i*4+1], 20, 85 + i * standardFontHeight, Graphics.TOP | Graphics.LEFT, false, COLOR_TEXT, selectedIndex == i, false);
							if (selectedIndex == i) {
								// The first string of the selected invitation is kept for the
								// later action.
								selectedInvitation = datatoShow[i*4];
							}
						}
					} 
					else  {
						drawText(graphics, manager.getText("NOINV"), getWidth()/2, 85, Graphics.TOP | Graphics.HCENTER, true, 0xffffff, false, false);
					}
					
               	} else if (currentStatus == 17) {
               		// Each package takes three strings, and the third is shown as its label.
               		nrOfEntries = packages.length / 3;
               		statusAfterDialogAction = 17;
               		
               		int firstPackage = 0;
               		if (packages != null) {
               			int packageCount = packages.length / 3;
               		}
               		
               		paintMessage(graphics, manager.getText("SUBSEX"), 
              				2,
              				manager.getText("SOFT1"), manager.getText("SOFT2"),
              				11, 0xffffff,
              				linesNeeded(manager.getText("SUBSEX")) + packages.length / 3);
               		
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
				// Status 25 paints only the HUD over whatever is already on screen. Statuses 23,
				// 24, 27 and 28 repaint the background and game screen first.
				if (currentStatus != 25) {
					paintBackground(graphics);
					paintGameScreen(graphics);
				}
				deviceSpecific_paintHUD(graphics);
				// The popup in this branch appears only in status 27, and only while showPopup is
				// set.
				if (currentStatus == 27 && showPopup) {
					paintPopup(graphics);
				}
			}
		}
		
		// Restores the clip saved on entry, because the centered in-game menu widens the clip to
		// the whole screen.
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
		// Requires a score above at least one stored score. getReachedHighscoreRank returns -1
		// otherwise, and the indices used below would then be negative.
		int neuerHighscore = getReachedHighscoreRank(score);
		
		String[] scores = null;
		
		int index = 0;
		
		// Alle nachfolgenden, niedrigeren Einträge werden verschoben
		for (int i= 8; i > (neuerHighscore-2); i--) {
			TOP10_PLAYER[i+1] = TOP10_PLAYER[i];
		}
		
		//	Neuer Eintrag wird eingefügt
		TOP10_PLAYER[neuerHighscore-1] = name + "|" + score;
		
		// The table is stored under the key "highscore" after every insert.
		store("highscore", TOP10_PLAYER);
	}
			
	/**
	 *  Returns the rank reached in the highscore table.
	 *  The methods does only calculate the rank but does not store the highscore table.
	 */
	private int getReachedHighscoreRank(int score) {
		int neuerHighscore = -1;
		for (int i= 0; i < TOP10_PLAYER.length; i++) {
			// Strictly greater, so a score equal to a stored one ranks below it. The first lower
			// entry gives the rank, which assumes the table is sorted from highest to lowest.
			if (score > getScoreValue(i)) {
				// The rank is 1-based: beating the entry at index 0 gives rank 1.
				neuerHighscore = i+1;
				break;
			}
		}
		return neuerHighscore;
	}
	
	private int getScoreValue(int i) {
		String rahm = TOP10_PLAYER[i];
		// Entries have the form "name|score", and the score is the text after the first '|'.
		// "abc|1200" gives 1200. A score part that is not an integer makes parseInt throw
		// NumberFormatException.
		String substring = rahm.substring(rahm.indexOf("|")+1, TOP10_PLAYER[i].length());
		return Integer.parseInt(substring);
	}
	
	private String getPlayerNameValue(int i) {
		String rahm = TOP10_PLAYER[i];
		// The name is the text before the first '|'.
		String substring = rahm.substring(0, rahm.indexOf("|"));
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
		// Counts every '*' in the message. "a*b*c" has two of them and needs 3 lines; a message
		// without '*' needs 1.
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
		// Every dialog except the pause screen (8) is switched to status 3 when it is first
		// painted. The following paints land in the status 3 branch, so currentDialog must be set
		// before this.
		if (currentStatus != 8 && currentStatus != 3) {
			setStatus((byte) 3);
		}
		
		// The box behind the message is painted only if lines are given
		if (lines > 0){

			deviceSpecific_paintMenuBackground(graphics, lines, 10, FORMAT_TEXT_START_Y  , COLOR_MENU_BACKGROUND, STANDARD_MENU_WIDTH);
			
		}
		drawText(graphics, message, getWidth()/2, FORMAT_TEXT_START_Y, Graphics.TOP | Graphics.HCENTER, true, color, false, false);
				
		
		// Remembering the softkey texts
		textA = buttonAText;
		textB = buttonBText;
		
		// With two buttons both softkeys are painted, even when one text is null.
		if (numberButtons == 2) {
			
			deviceSpecific_paintSoftkey(graphics, 0, buttonAText);
						
			deviceSpecific_paintSoftkey(graphics, 1, buttonBText);
		}
		
		//Drawing a single button
		if (numberButtons == 1) {
			// With one button, text A wins over text B; B is painted only when A is null.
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
		// The in-game menu is painted over the game screen and needs the full-screen clip. paint
		// restores the previous clip afterwards.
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
				
				if (currentStatus == 19) {
					switch (i) {
					// In the options menu, rows 0 and 1 show the sound and auto-login values. Both
					// option values must be valid indices into ONOFF_MENU_ITEMS.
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
					// The number of rounds is shown as a plain number.
					case 3: temp = ": " + option_AnzahlRunden;
						item = item + temp;
						break;
					}
				}
				else if (menuItems.equals(SINGLE_MENU_ITEMS)) {
					switch (i) {
					// Difficulty 2 shows the first difficulty label, and any other value shows the
					// second.
					case 3: if (option_Difficulty == 2) {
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
					// Without the continue entry, the difficulty row moves up from index 3 to 2.
					case 2: if (option_Difficulty == 2) {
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
			
			// The in-game menus and the resign confirmation paint no softkeys.
			if (menuItems != INGAME_SP_MENU_ITEMS && menuItems != INGAME_MP_MENU_ITEMS
					&& menuItems != REALLY_RESIGN_MENU_ITEMS) {
				//Drawing softkeys
				if (currentStatus != 19) {
					deviceSpecific_paintSoftkey(graphics, 0, manager.getText("SOFT1"));
				} else {
					// The options menu uses a different left softkey text.
					deviceSpecific_paintSoftkey(graphics, 0, manager.getText("SOFT1_2"));
				}
				
				// The main menu has only the left softkey.
				if (menuItems != MAIN_MENU_ITEMS) {
				deviceSpecific_paintSoftkey(graphics, 1, manager.getText("SOFT2"));
				}
			}
			
		}
	}


}
