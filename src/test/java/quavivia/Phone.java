package quavivia;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Map;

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
			display().keyPressed(keyCodes[i]);
			display().keyReleased(keyCodes[i]);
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

	private static Object canvasObject() {
		Object m = MIDletBridge.getMIDletAccess().midlet;
		return read(m, "screen");
	}

	/** What the game stored under the record store's name, record by record. */
	public static String[] stored(String name) throws Exception {
		Map stores = (Map) read(MIDletBridge.getRecordStoreManager(), "recordStores");
		Object store = stores.get(name);
		if (store == null) {
			return null;
		}
		javax.microedition.rms.RecordStore rs = (javax.microedition.rms.RecordStore) store;
		String[] records = new String[rs.getNumRecords()];
		for (int i = 0; i < records.length; i++) {
			records[i] = new String(rs.getRecord(i + 1));
		}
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

	public static void waitForStatus(final int status) throws Exception {
		waitFor("status " + status, new Condition() {
			public boolean holds() {
				return screen() != null && status() == status;
			}
		});
	}
}
