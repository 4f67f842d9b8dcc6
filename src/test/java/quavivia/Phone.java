package quavivia;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless mode inside the test JVM (one emulator per JVM, as
 * Surefire forks one per test class) and plays it as a player does: key presses, commands and what
 * the display shows. The game's classes come from the emulator's MIDlet class loader, so its
 * fields are read by name.
 */
public final class Phone {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	private static Object midlet;

	private Phone() {
	}

	/** Starts the MIDlet once, with the given JAD properties (key, value, ...). */
	public static synchronized void start(String... jadProperties) throws Exception {
		if (midlet != null) {
			return;
		}
		File jad = File.createTempFile("quavivia", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Quavivia, , quavivia.QuaviviaMIDlet\nMIDlet-Name: Quavivia\nMIDlet-Vendor: quavivia\n"
				+ "MIDlet-Version: 1.0\n");
		for (int i = 0; i < jadProperties.length; i += 2) {
			w.write(jadProperties[i] + ": " + jadProperties[i + 1] + "\n");
		}
		w.close();
		Headless.main(new String[] { "--rms", "memory", "--propertiesjad", jad.getPath(), "--appclasspath",
				new File("target/classes").getAbsolutePath(), "quavivia.QuaviviaMIDlet" });
		waitFor("the game screen", new Condition() {
			public boolean holds() {
				return screen() != null && get("menuItems") != null && get("thread") != null;
			}
		});
		midlet = MIDletBridge.getMIDletAccess().midlet;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** The game's canvas, or null while another screen (a form) is shown. */
	public static Displayable screen() {
		Displayable d = current();
		return d != null && d.getClass().getName().equals("quavivia.QuaviviaScreen") ? d : null;
	}

	public static void press(int... keyCodes) throws InterruptedException {
		for (int i = 0; i < keyCodes.length; i++) {
			DisplayAccess d = display();
			d.keyPressed(keyCodes[i]);
			d.keyReleased(keyCodes[i]);
			Thread.sleep(60);
		}
	}

	/** Reads a field of the game's canvas. */
	public static Object get(String name) {
		return read(canvasObject(), name);
	}

	public static void set(String name, Object value) {
		try {
			Field f = field(canvasObject().getClass(), name);
			f.set(canvasObject(), value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a method of the game's canvas by name. */
	public static Object call(String name, Object... args) {
		return invoke(canvasObject(), name, args);
	}

	public static Object invoke(Object o, String name, Object... args) {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			java.lang.reflect.Method[] ms = c.getDeclaredMethods();
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
					try {
						ms[i].setAccessible(true);
						return ms[i].invoke(o, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Leaves whatever the game shows for its main menu. */
	public static void mainMenu() throws Exception {
		if (get("map") != null) {
			call("clearLevel");
		}
		call("switchToMainMenu");
		// After the switch: setCurrent queues a hideNotify even for the shown canvas, and during
		// play that would open the in-game menu over the main menu.
		display().setCurrent((Displayable) canvasObject());
		waitForStatus(0);
	}

	/** Types into the shown form's text fields and confirms it with its first command. */
	public static void fillForm(String... texts) throws Exception {
		waitFor("a form", new Condition() {
			public boolean holds() {
				return current() instanceof javax.microedition.lcdui.Form;
			}
		});
		javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) current();
		for (int i = 0, t = 0; i < form.size() && t < texts.length; i++) {
			if (form.get(i) instanceof javax.microedition.lcdui.TextField) {
				((javax.microedition.lcdui.TextField) form.get(i)).setString(texts[t++]);
			}
		}
		display().commandAction((javax.microedition.lcdui.Command) read(form, "leftCommand"), form);
	}

	/** Selects an entry of the shown form's first choice group. */
	public static void choose(int index) {
		javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof javax.microedition.lcdui.ChoiceGroup) {
				((javax.microedition.lcdui.ChoiceGroup) form.get(i)).setSelectedIndex(index, true);
				return;
			}
		}
	}

	public static int status() {
		return ((Number) get("currentStatus")).intValue();
	}

	public static Object read(Object o, String name) {
		try {
			return field(o.getClass(), name).get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The game's MIDlet. */
	public static Object midlet() {
		return midlet != null ? midlet : MIDletBridge.getMIDletAccess().midlet;
	}

	private static Object canvasObject() {
		return read(midlet(), "screen");
	}

	/** What the game stored under the record store's name, record by record; null for none. */
	public static String[] stored(String name) throws Exception {
		javax.microedition.rms.RecordStore rs;
		try {
			rs = javax.microedition.rms.RecordStore.openRecordStore(name, false);
		} catch (javax.microedition.rms.RecordStoreNotFoundException e) {
			return null;
		}
		String[] records = new String[rs.getNumRecords()];
		for (int i = 0; i < records.length; i++) {
			records[i] = new String(rs.getRecord(i + 1));
		}
		rs.closeRecordStore();
		return records;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try {
				if (c.holds()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	/** Waits until the canvas shows the dialog. */
	public static void dialog(final int dialog) throws Exception {
		waitFor("dialog " + dialog, new Condition() {
			public boolean holds() {
				return screen() != null && status() == 3 && get("currentDialog").equals(Integer.valueOf(dialog));
			}
		});
	}

	public static void waitForStatus(final int status) throws Exception {
		waitFor("status " + status, new Condition() {
			public boolean holds() {
				return screen() != null && status() == status;
			}
		});
	}
}
