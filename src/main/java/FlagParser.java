// Reads a yes/no application property.
final class FlagParser {
	static boolean parse(String s) {
		return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1"));
	}
}
