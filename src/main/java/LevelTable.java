import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Story progress: the state of the 25 levels and their best scores, and the level names; and the
 * tuning tables: per-world timings and customer weights, endless score targets, story goals.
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

	// 0..2 endless spawn interval ms by difficulty, 3 reading ms, 4 eating ms, 5 ms per patience
	// point, 6 walking px/s, 7 dessert chance %, 8..16 weights of the nine customer types
	public static int[][] worldData = {
		{9000, 7000, 5500, 4000, 6000, 1500, 80, 20, 30, 25, 20, 10, 0, 0, 5, 5, 5},
		{8500, 6600, 5200, 3800, 5800, 1400, 80, 25, 25, 20, 20, 10, 5, 0, 8, 6, 6},
		{8000, 6200, 4900, 3600, 5600, 1300, 78, 30, 20, 20, 15, 10, 10, 5, 8, 6, 6},
		{7500, 5800, 4600, 3400, 5400, 1200, 76, 35, 20, 15, 15, 10, 10, 10, 8, 6, 6},
		{7000, 5400, 4300, 3200, 5200, 1100, 75, 40, 15, 15, 15, 10, 10, 10, 10, 8, 7}
	};

	// rising endless targets by difficulty; reaching index 9 is the goal
	public static int[][] scoreTargets = {
		{1000, 2000, 3500, 5000, 7000, 9000, 11500, 14000, 17000, 20000, 24000, 28000},
		{1500, 3000, 5000, 7000, 9500, 12000, 15000, 18500, 22000, 26000, 30500, 35000},
		{2000, 4000, 6500, 9000, 12000, 15000, 18500, 22500, 27000, 32000, 37500, 43000}
	};

	// goal and expert score of each story level
	public static int[][] levelGoals = {
		{1000, 1600}, {1300, 2000}, {1500, 2700}, {1700, 2800}, {1900, 3600},
		{2000, 3600}, {2200, 4400}, {2200, 4100}, {2400, 4500}, {2600, 5200},
		{2800, 5300}, {3000, 5400}, {3200, 5300}, {3400, 6400}, {3700, 6700},
		{3600, 6600}, {3800, 6500}, {4100, 7400}, {4300, 7300}, {4600, 7600},
		{4500, 7900}, {4800, 8000}, {5000, 8400}, {5200, 8700}, {5500, 9300}
	};
}
