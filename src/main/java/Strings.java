/*
 * Looks up texts by id in a key=value language resource, and caches binary resources by id:
 * openStream or setIndexes read a resource into the cache, loadBlob fetches it from there, and
 * releaseStream or releaseIndexes drop it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

// Texts by id from /lang_<locale>.txt, and the cache of binary resources named "/" + hex id.
final class Strings {
	static boolean testLocalisation;
	static boolean ready;
	private static Hashtable texts = new Hashtable();
	private static final Hashtable blobs = new Hashtable();

	static void setLocale(String locale) {
		texts = new Hashtable();
		if (locale != null) {
			PropertiesReader.load(texts, "/lang_" + locale + ".txt");
		}
		// A null locale or a missing or empty locale file leaves no texts, so English is loaded
		// instead.
		if (texts.isEmpty()) {
			PropertiesReader.load(texts, "/lang_en.txt");
		}
	}

	static String get(int id) {
		if (testLocalisation) {
			return "[" + id + "]";
		}
		String text = (String) texts.get(String.valueOf(id));
		// An id without text comes back as its digits: 12345 gives "12345".
		return text != null ? text : String.valueOf(id);
	}

	static DataInputStream openStream(int id) {
		byte[] data = read(id);
		blobs.put(new Integer(id), data);
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	static void releaseStream(int id) {
		blobs.remove(new Integer(id));
	}

	static void setIndexes(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			blobs.put(new Integer(ids[i]), read(ids[i]));
		}
	}

	static byte[] loadBlob(int id) {
		return (byte[]) blobs.get(new Integer(id));
	}

	static void releaseIndexes(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			releaseStream(ids[i]);
		}
	}

	private static byte[] read(int id) {
		return PropertiesReader.readAll("/" + Integer.toHexString(id));
	}
}
