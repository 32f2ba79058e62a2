/*
 * Supplies integers from one shared Random, lo inclusive and hi exclusive, and sleeps that ignore
 * interruption.
 */
import java.util.Random;

// Random numbers and waits.
final class Haptics {
	private static final Random random = new Random();

	static int randomInt(int lo, int hi) {
		return lo + random.nextInt(hi - lo);
	}

	static void waitMillis(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
		}
	}
}
