import java.util.Vector;

// Parses the level files' lists: table rows and the numbers of the queue keys.
final class LevelLoader {
	static int[][] tableRows;
	static int tablesPerRow;

	// "3, 1,2" gives {3, 1, 2}.
	static int[] parseArray(String text) {
		Vector parts = split(text, ',');
		int[] values = new int[parts.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.parseInt((String) parts.elementAt(i));
		}
		return values;
	}

	// One group an arrival: "0,1;2" gives {{0, 1}, {2}}.
	static int[][] parseGroups(String text) {
		Vector parts = split(text, ';');
		int[][] groups = new int[parts.size()][];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = parseArray((String) parts.elementAt(i));
		}
		return groups;
	}

	private static Vector split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end).trim());
			start = end + 1;
		}
		parts.addElement(text.substring(start).trim());
		return parts;
	}
}
