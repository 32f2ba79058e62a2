// Bitset buffers laid out as [capacity short][count short][bits...].
final class BitUtil {
	static boolean testBit(byte[] buf, int i) {
		return (buf[4 + (i >> 3)] & 1 << (i & 7)) != 0;
	}

	static int countBits(byte[] buf) {
		return (buf[2] & 0xff) << 8 | buf[3] & 0xff;
	}
}
