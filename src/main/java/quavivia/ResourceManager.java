package quavivia;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Singleton that reads a resource index file, then loads and flushes text strings and cached
 * images on demand.
 */
public class ResourceManager {
	private String fileName;
	private Hashtable hashtable;
	private String languageName;
	private String[][] imageInfo;
	private Hashtable textInfo;
	private Hashtable images;
	int textLength = 0;

	// Definiert ob der Key eine Gruppe von Bildern ist oder ein Einzelbild
	public static final int GROUP = 0;
	public static final int SINGLE_KEY = 1;
	private static ResourceManager instance = null;

	private ResourceManager() {
		textInfo = new Hashtable();
		hashtable = new Hashtable();
		images = new Hashtable();
		// Room for 22 image entries; each row holds {byte length as a string, type, image name},
		// filled in the order the index lists them.
		imageInfo = new String[22][3];
	}

	public static ResourceManager getInstance() {
		if (instance == null)
			instance = new ResourceManager();
		return instance;
	}

	/**
	 * This is called when all resources were loaded. It frees memory which was
	 * needed for loading.
	 * */
	public void deinitializeResourceManager() {
		// Remove all cached strings
		for (Enumeration e = hashtable.elements(); e.hasMoreElements();) {
			Object obj = e.nextElement();
			// Set the mappings references to null.
			// The GC will free the rest, when the mappings were cleared
			obj = null;
		}
		// Must run only after all text is loaded: hashtable is null afterwards, and getText and
		// loadText both use it.
		hashtable.clear();
		hashtable = null;
		// clear filenames
		fileName = null;
		languageName = null;
	}

	/**
	 * Sets the filename and reads from it the available text- and
	 * image-resources
	 * 
	 * @param fileName
	 *            String
	 */
	public void setFileName(String fileName) {
		DataInputStream is = null;
		try {
			this.fileName = fileName;

			Object o = new Object();
			InputStream inputStream = o.getClass().getResourceAsStream(
					"/" + fileName);

			is = new DataInputStream(inputStream);
			languageName = is.readUTF();

			// Index layout: UTF language name, int key count, then per key an int type. SINGLE_KEY
			// is followed by a UTF key and an int that is read and skipped; type GROUP + 2 is
			// followed by an int count of UTF pairs (type, "…-_-name-_-length").
			int numberOfKeys = is.readInt();
			int count = 0;
			for (int i = 0; i < numberOfKeys; i++) {
				int typeOfKey = is.readInt();
				if (typeOfKey == SINGLE_KEY) {
					String key = is.readUTF();

					is.readInt();
					// Text file path is /<fileName>_<key>_<language>.dat, using the language
					// current when the index is read.
					textInfo.put(key, "/" + fileName + "_" + key + "_"
							+ QuaviviaMIDlet.language + ".dat");
				} else if (typeOfKey == GROUP + 2) {
					int numberOfImages = is.readInt();
					for (int a = 0; a < numberOfImages; a++) {
						String type = is.readUTF();
						String stringsplit = is.readUTF();

						// Example: "x-_-logo-_-1200" gives pos1 = 1, pos2 = 8, image name "logo"
						// and length "1200".
						int pos1 = stringsplit.indexOf("-_-");
						int pos2 = stringsplit.indexOf("-_-", pos1 + 2);
						String imageName = stringsplit.substring(pos1 + 3,
								pos2);
						// Validates the image length
						Integer.parseInt(stringsplit
								.substring(pos2 + 3, stringsplit.length()));
						imageInfo[count][0] = stringsplit.substring(pos2 + 3,
								stringsplit.length());
						imageInfo[count][1] = type;
						imageInfo[count][2] = imageName;
						count++;
					}
				}
			}

		} catch (EOFException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	public String getLanguageName() {
		return languageName;
	}

	/**
	 * Loads or deletes an image from cache
	 * 
	 */
	public void loadImage(String sub, boolean load, int type) {
		Object o = null;
		try {
			// GROUP matches column 2 (name), so every image of that group is loaded or flushed;
			// SINGLE_KEY matches column 1 and returns after the first hit.
			for (int i = 0; i < imageInfo.length; i++) {

				if ((imageInfo[i][2].equals(sub) && type == GROUP)
						|| (imageInfo[i][1].equals(sub) && type == SINGLE_KEY)) {

					if (load) {
						// Buffer is sized from the length in the index; readFully needs exactly
						// that many bytes in the file.
						byte[] b = new byte[Integer
								.parseInt(imageInfo[i][0])];

						o = new Object();
						InputStream inputStream = o.getClass()
								.getResourceAsStream(
										"/ext-_-" + imageInfo[i][2] + "-_-"
												+ imageInfo[i][1] + ".dat");

						DataInputStream is = new DataInputStream(inputStream);
						is.readFully(b);
						// Cached under column 1, which is also the key getImage expects.
						Image obj = Image.createImage(b, 0, b.length);
						is.close();
						// Put it into the cache
						images.put(imageInfo[i][1], obj);
					} else
						// Just remove from the cache
						images.remove(imageInfo[i][1]);

					// Stop here, if that is a single key
					if (type == SINGLE_KEY)
						return;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an image reference
	 * 
	 * @param key
	 *            The image name
	 * @return Image The image (or null)
	 */
	public Image getImage(String key) {
		Object obj = images.get(key);
		if (obj != null)
			return (Image) obj;
		else
			return null;
	}

	/**
	 * Loads/flushes text-resources
	 * 
	 * @param key
	 *            The key of the text resource
	 * @param load
	 *            The action to do, boolean parameter. true loads resources,
	 *            false flushes resources
	 */
	public void loadText(String key, boolean load) {
		// Text files are UTF key/value pairs up to end of file; load adds them, flush removes the
		// same keys.
		String fileName = (String) textInfo.get(key);
		// Reset on every call, so the count covers only the last call and is 0 for an unknown key
		// or a flush.
		textLength = 0;
		if (fileName != null) {

			Object o = new Object();
			InputStream inputStream = o.getClass().getResourceAsStream(
					fileName);

			DataInputStream is = new DataInputStream(inputStream);

			try {
				while (true) {
					String textKey = is.readUTF();
					String textValue = is.readUTF();
					// The action to do: load/flush
					if (load) {
						textLength++;
						hashtable.put(textKey, textValue);
					} else
						hashtable.remove(textKey);
				}
			} catch (EOFException e) {
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public int getLastLoadedTextLength() {
		return textLength;
	}

	public String getText(String key) {
		String s = (String) hashtable.get(key);
		// A missing key yields "n/a", never null.
		return (s == null) ? "n/a" : s;
	}
}
