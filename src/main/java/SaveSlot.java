// Whether story progress exists, and the save of the whole state.
final class SaveSlot {
	static boolean hasSave;

	static void flush() {
		GameEngine.saveState();
	}
}
