import javax.microedition.media.Manager;

/**
 * Shared game state: mode, world, difficulty, upgrades, the shop items, endless lives, sprite sizes
 * and sound cues.
 */
final class GameState2 {
	public static int gameMode;
	public static int difficulty;
	public static int worldNumber = 1;
	public static int themeIndex;
	public static int stage;
	public static int[] upgradeLevels = new int[5];
	public static final int podiumLevel = 1;
	public static final int spawnLevel = 2;
	public static final int drinkLevel = 3;
	public static final int mopLevel = 4;
	public static final int itemCount = 5;
	// the items the shop lists, in display order, with their description ids
	public static int[] itemIds = {570360132, 570360133, 570360134, 570360135, 570360136};
	public static int[] itemTextIds = {570360140, 570360141, 570360142, 570360143, 570360144};
	public static boolean[] itemUnlocked = new boolean[5];
	public static boolean cheatMode;
	public static boolean tableActive;
	public static boolean dirty;
	public static int bonusesLeft = 5;
	public static boolean[] bonusTaken = new boolean[5];

	public static int indexOfItem(int id) {
		int i = id - 570360132;
		return i >= 0 && i < itemCount ? i : -1;
	}

	public static int levelState(int world0, int level0) {
		int s = LevelTable.states[world0 * 5 + level0];
		return s == 3 && cheatMode ? 0 : s;
	}

	public static int spriteWidth(Sprite s) {
		return extent(s, true);
	}

	public static int spriteHeight(Sprite s) {
		return extent(s, false);
	}

	// bounding box of the current entry's parts along one axis
	private static int extent(Sprite s, boolean horizontal) {
		if (s.group < 0 || StageData.entryIndexA[s.group] == null) {
			return 0;
		}
		short[] cellIds = StageData.entryIndexA[s.group][s.entry];
		int[] values = StageData.entryValues[s.group][s.entry];
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int m = 0; m < cellIds.length; m++) {
			if (StageData.getCell(cellIds[m], false) != null) {
				int size = StageData.packCoords(cellIds[m]);
				int p = horizontal ? values[m] >> 16 : (short) values[m];
				min = Math.min(min, p);
				max = Math.max(max, p + (horizontal ? size >>> 16 : size & 0xffff));
			}
		}
		return max < min ? 0 : max - min;
	}

	public static void cueSound(int id) {
		try {
			Manager.playTone(60 + id % 24, 120, 60);
		} catch (Exception ex) {
		}
	}
}
