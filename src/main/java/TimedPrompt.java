// Two countdown timers: 0 for menu popups, 1 for hints.
final class TimedPrompt {
	private static final int[] timers = new int[2];

	static void start(int i, int ms) {
		timers[i] = ms;
	}

	// True once, on the update that runs the timer out.
	static boolean update(int i, int ms) {
		if (timers[i] > 0 && (timers[i] -= ms) <= 0) {
			timers[i] = 0;
			return true;
		}
		return false;
	}

	static boolean isActive() {
		return timers[0] > 0;
	}
}
