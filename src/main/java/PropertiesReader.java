import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

// Reads "key=value" text resources and whole resource files.
final class PropertiesReader {
	// Lines are key=value; '#' starts a comment line and "\n" in a value is a line break. A missing
	// resource leaves the table unchanged.
	static void load(Hashtable table, String path) {
		byte[] bytes = readAll(path);
		if (bytes == null) {
			return;
		}
		String text;
		try {
			text = new String(bytes, "UTF-8");
		} catch (Exception ex) {
			return;
		}
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			String line = text.substring(start, end);
			start = end + 1;
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq == -1) {
				continue;
			}
			StringBuffer value = new StringBuffer();
			for (int i = eq + 1; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
					c = '\n';
					i++;
				}
				value.append(c);
			}
			table.put(line.substring(0, eq).trim(), value.toString());
		}
	}

	static void writeShort(byte[] buf, int off, short value) {
		buf[off] = (byte) (value >> 8);
		buf[off + 1] = (byte) value;
	}

	// The bytes of a resource, or null when there is none.
	static byte[] readAll(String path) {
		InputStream in = PropertiesReader.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception ex) {
			return null;
		}
	}
}
