import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Story progress: the state of the 25 levels and their best scores, and the level names.
 */
final class LevelTable {
	// 3 locked, 0 open, 2 passed, 1 passed at the expert score
	public static int[] states = new int[25];

	// 0..24 story levels, 25..39 endless choices (25 + world0 * 3 + difficulty)
	public static String get(int i) {
		return Strings.get(570360200 + i);
	}

	public static void load(DataInputStream in) throws IOException {
		for (int i = 0; i < 25; i++) {
			states[i] = in.readByte();
			ScoreBoard.topScores[i] = in.readInt();
		}
	}

	public static void save(DataOutputStream out) throws IOException {
		for (int i = 0; i < 25; i++) {
			out.writeByte(states[i]);
			out.writeInt(ScoreBoard.topScores[i]);
		}
	}

	public static void reset() {
		for (int i = 0; i < 25; i++) {
			states[i] = i == 0 ? 0 : 3;
			ScoreBoard.topScores[i] = 0;
		}
	}
}
