/*
 * Builds and handles the text-entry screens shown over the game canvas. The constructor chooses
 * which fields and commands to append from the form ID, and commandAction reads them back when a
 * command fires. Login and register copy the entered name and password into the QuaviviaScreen,
 * save them through store and start the network step. Invite and highscore forms pass one text
 * value to the screen. Back always hands control back to the canvas through
 * returnToLowLevelApiScreen; the settings and write-message IDs build an empty form with no
 * commands.
 */
package quavivia;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class Forms extends Form implements CommandListener {

	/**
	 * Owner of all game and account state; every accepted input is written into it, and it is
	 * asked to redisplay itself when the form closes.
	 */
	private final QuaviviaScreen canvas;
	/**
	 * IDs passed to the constructor to pick a layout; the same value is kept in formID so
	 * commandAction knows which fields exist.
	 */
	public static final int LOGIN_FORM = 1;
	public static final int REGISTER_FORM = 2;
	public static final int WRITE_MESSAGE_FORM = 3;
	public static final int SETTINGS_FORM = 4;
	public static final int INVITE_FORM = 5;
	public static final int HIGHSCORE_NAME_FORM = 6;
	public static final int LOGGIN_IN_FORM = 7;
	private int formID;
	/**
	 * Shared fields whose meaning depends on formID: t1 holds the user name or nickname and t2 the
	 * password. They stay null on forms that don't create them, so commandAction reads them only
	 * for IDs that set them.
	 */
	private TextField t1;
	private TextField t2;
	/**
	 * Auto-login choice on the login form only.
	 */
	private ChoiceGroup c1;
	private ChoiceGroup c2;
	private Command leftCommand = null;
	/**
	 * Each form instance gets its own back command; commandAction detects back by reference
	 * against this object, so any other command counts as confirm.
	 */
	private Command backCommand = new Command(
			ResourceManager.getInstance().getText("SOFT2"), Command.BACK,
			2);

	public Forms(QuaviviaScreen canvas, String title, int formID) {
		super(title);
		this.canvas = canvas;
		this.formID = formID;

		switch (formID) {
		case LOGIN_FORM:
			// Fields are prefilled with the remembered credentials only when a user name is known;
			// otherwise both start empty. 30 is the maximum character count.
			if (canvas.getUserName() != null) {
				t1 = new TextField(ResourceManager.getInstance()
						.getText("USER"), canvas.getUserName(), 30,
						TextField.ANY);
				t2 = new TextField(ResourceManager.getInstance()
						.getText("PASS"), canvas.getUserPassword(), 30,
						TextField.ANY);
			} else {
				t1 = new TextField(ResourceManager.getInstance()
						.getText("USER"), null, 30, TextField.ANY);
				t2 = new TextField(ResourceManager.getInstance()
						.getText("PASS"), null, 30, TextField.ANY);
			}
			this.append(ResourceManager.getInstance().getText("PLSLOG"));
			this.append(t1);
			this.append(t2);
			// Index 0 is YES and index 1 is NO; commandAction depends on this order when it tests
			// getSelectedIndex() == 0.
			c1 = new ChoiceGroup(ResourceManager.getInstance().getText(
					"AUTOLOG"), ChoiceGroup.EXCLUSIVE, new String[] {
					ResourceManager.getInstance().getText("YES"),
					ResourceManager.getInstance().getText("NO") }, null);
			if (canvas.autoLoginActivated()) {
				c1.setSelectedIndex(0, true);
			} else {
				c1.setSelectedIndex(1, true);
			}
			this.append(c1);
			leftCommand = new Command(ResourceManager.getInstance().getText(
					"OK"), Command.OK, 1);
			this.addCommand(leftCommand);
			this.addCommand(backCommand);
			break;
		case REGISTER_FORM:
			t1 = new TextField(ResourceManager.getInstance().getText("USER"),
					canvas.getUserName(), 30, TextField.ANY);
			t2 = new TextField(ResourceManager.getInstance().getText("PASS"),
					canvas.getUserPassword(), 30, TextField.ANY);
			this.append(ResourceManager.getInstance().getText("NOTREG"));
			this.append(t1);
			this.append(t2);
			leftCommand = new Command("Register", Command.OK, 1);
			this.addCommand(leftCommand);
			this.addCommand(backCommand);
			break;
		case INVITE_FORM:
			t1 = new TextField(null, null, 20, TextField.ANY);
			this.append(ResourceManager.getInstance().getText("ENTERNICK"));
			this.append(t1);
			leftCommand = new Command(ResourceManager.getInstance().getText(
					"SEND"), Command.OK, 1);
			this.addCommand(leftCommand);
			this.addCommand(backCommand);
			break;
		case HIGHSCORE_NAME_FORM:
			// The field allows 20 characters, but commandAction keeps only the first 6.
			t1 = new TextField(null, null, 20, TextField.ANY);
			this.append(ResourceManager.getInstance().getText("new_highscore"));
			this.append(t1);
			leftCommand = new Command(ResourceManager.getInstance().getText(
					"OK"), Command.OK, 1);
			this.addCommand(leftCommand);
			this.addCommand(backCommand);
			break;
		// Progress screen shown while a login runs: text and a back command only, so pressing back
		// is its sole action.
		case LOGGIN_IN_FORM:
			this.append(ResourceManager.getInstance().getText("LoginAs")
					+ canvas.userName);
			this.append("\n\n");
			this.append(ResourceManager.getInstance().getText("OperationMayTake"));
			this.addCommand(backCommand);
			break;
		case SETTINGS_FORM:
			break;
		case WRITE_MESSAGE_FORM:
			
			break;
		default:
			break;
		}

		// The form is its own listener, so both confirm and back arrive in commandAction.
		this.setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c != backCommand) {
			switch (formID) {
			case (LOGIN_FORM): {
				// Both fields must be non-empty; otherwise the press is ignored and the form stays
				// open.
				if (t1.getString().length() > 0 && t2.getString().length() > 0) {
					canvas.setAutoLogin(c1.getSelectedIndex() == 0);
					canvas.setUserName(t1.getString());
					canvas.setUserPassword(t2.getString());
					
					// store takes string arrays, so each value is wrapped in a one-element array;
					// auto-login is saved as the text ON or OFF.
					String userName[] = {t1.getString()};
		            String userPass[] = {t2.getString()};
		            String autoLogin[] = new String[1];
		            
		            autoLogin[0] = "OFF";
		            
					if (c1.getSelectedIndex() == 0) {
						canvas.setAutoLogin(true);
						autoLogin[0] = "ON";
					}
					// Credentials are saved before neutron_proceedLogin is called.
					canvas.store("userName", userName);
					canvas.store("userPass", userPass);
					canvas.store("AutoLogin", autoLogin);
					canvas.neutron_proceedLogin();
				}
				break;
			}
			case (REGISTER_FORM): {
				if (t1.getString().length() > 0 && t2.getString().length() > 0) {
					canvas.setUserName(t1.getString());
					canvas.setUserPassword(t2.getString());
					// Unlike login, the network call runs before the credentials are passed to
					// store, and setRegistering(true) comes last.
					canvas.saveAll();
					canvas.neutron_register();
					
					String userName[] = {t1.getString()};
		            String userPass[] = {t2.getString()};
		            
					canvas.store("userName", userName);
					canvas.store("userPass", userPass);
					
					canvas.setRegistering(true);
				}
				break;
			}
			case INVITE_FORM: {
				if (t1.getString().length() > 0) {
					// Marks this device as the side creating the game and keeps the trimmed
					// nickname before opening the multiplayer options.
					canvas.userType = QuaviviaScreen.USER_CREATOR;
					canvas.opponentUsername = t1.getString().trim();
					canvas.switchToMultiplayerOptionsMenu();
				}
				break;
			}
			case (HIGHSCORE_NAME_FORM): {
				// Names are cut to 6 characters, e.g. Maximilian becomes Maximi; an empty name is
				// still inserted.
				String s = t1.getString();
				if (s.length() > 6) {
					s = s.substring(0, 6);
				}
				canvas.insertIntoHighscore(s, canvas.score);
				canvas.returnToLowLevelApiScreen(formID);
				break;
			}
			case WRITE_MESSAGE_FORM:
				break;
			case SETTINGS_FORM:
				break;

			}
		} else {
			// On the logging-in form, back also releases lockLoginLogout and increments
			// loginCancel, but only if the lock is still held.
			canvas.returnToLowLevelApiScreen(formID);
			if(formID == LOGGIN_IN_FORM && canvas.lockLoginLogout){
				canvas.lockLoginLogout = false;
				canvas.loginCancel++;
			}
		}
	}

}
