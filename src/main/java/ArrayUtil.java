// Stands where the program unmasks its own hidden resources; no decoder ships, the placeholder art needs none.
final class ArrayUtil {
	static void applyMask(byte[] data, byte[] mask) {
		throw new UnsupportedOperationException();
	}
}
