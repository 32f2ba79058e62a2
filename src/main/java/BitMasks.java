// Single-bit masks for menu item sets: bits[i] == 1 << i.
final class BitMasks {
	static final int[] bits = new int[32];

	static {
		for (int i = 0; i < 32; i++) {
			bits[i] = 1 << i;
		}
	}
}
