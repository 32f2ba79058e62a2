/*
 * Drives the game as a state machine keyed on state. update runs the one-time load in state 0 and
 * the play step in state 41; in every other state it lets MenuScreens update and then reacts to
 * the select and back keys for the current screen. Every menu is entered through open, which sets
 * the state, screen, titles, items with their enable mask, body text and soft keys together.
 * Starting a level activates its stage groups, loads DinerLevel and passes through the shop before
 * play. Finishing a level builds the result text and, in story mode, records progress and saves.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * The game's flow: loading, the menus, level start and play, pause, results and the demo limits;
 * and the shared game state: mode, world, difficulty, upgrades, the shop items, endless lives,
 * sprite sizes and sound cues.
 */
final class GameState {
	/**
	 * The current screen: 0 runs the load, 110 the loading screen, 26 the main menu, 35 worlds, 36
	 * levels, 37 difficulty, 40 shop, 41 play, 42 the pause menu, 43 results, 44 help, 45 about
	 * and 46 the demo screen. It is set to 50 when pendingUrl is to be opened and on the last main
	 * menu row, and paint draws nothing in that state.
	 */
	public static int state;
	// 2 when the demo is enabled, else 0
	public static int mode;
	// Play, Endless, Help, demo item, More games, About, Exit
	public static String[] menuLabels = new String[7];
	public static Cell splashImage;
	/**
	 * The 1-based level within the world; finishLevel uses it to find the level's progress slot.
	 */
	private static int level;
	/**
	 * Milliseconds of play in this level; updatePlay adds to it only while a demo time limit
	 * applies.
	 */
	private static int playTime;

	/**
	 * 0 for story levels and 1 for endless play by difficulty; it picks the end condition, the
	 * shop tables and the result text.
	 */
	public static int gameMode;
	public static int difficulty;
	/**
	 * 1-based, so LevelTable.worldData and the level names are indexed with worldNumber - 1.
	 */
	public static int worldNumber = 1;
	public static int themeIndex;
	public static int stage;
	/**
	 * Indexed by the level constants below; InputHandler reads the drinkLevel entry when a drink
	 * is served.
	 */
	public static int[] upgradeLevels = new int[5];
	public static final int podiumLevel = 1;
	public static final int walkLevel = 2;
	public static final int drinkLevel = 3;
	public static final int kitchenLevel = 4;
	public static final int itemCount = 5;
	// the items the shop lists, in display order, with their description ids
	public static int[] itemIds = {570360132, 570360133, 570360134, 570360135, 570360136};
	public static int[] itemTextIds = {570360140, 570360141, 570360142, 570360143, 570360144};
	public static boolean[] itemUnlocked = new boolean[itemCount];
	public static boolean cheatMode;
	public static boolean tableActive;
	public static boolean dirty;
	public static int livesLeft = 5;
	/**
	 * Indexed by stage; it is cleared when a level starts and set once an endless score reaches
	 * its target.
	 */
	public static boolean[] goalReached = new boolean[5];

	public static void update(int ms) {
		if (state == 0) {
			load();
			return;
		}
		if (state == 41) {
			updatePlay(ms);
			return;
		}
		MenuScreens.update(ms);
		boolean select = KeyHandler.isPressed(32785);
		boolean back = KeyHandler.isPressed(2);
		int sel = MenuScreens.selectedIndex;
		switch (state) {
		case 110:
			// The loader thread raises progressPercent. At 100 the splash is shown as a popup, and
			// when MenuScreens moves on to screen 12 the main menu opens.
			if (MenuScreens.screenId == 9 && MenuScreens.progressPercent >= 100) {
				MenuScreens.showPopup(splashImage);
			} else if (MenuScreens.screenId == 12) {
				openMainMenu();
			}
			break;
		case 26:
			if (select) {
				// menuItemIndices maps the highlighted row back to its label index, so these cases
				// follow the menuLabels order even when openMainMenu hides the demo or More games
				// rows.
				switch (MenuScreens.menuItemIndices[sel]) {
				case 0:
					gameMode = 0;
					difficulty = 0;
					// With a save, Play goes to world selection; without one it starts world 1,
					// level 1 directly.
					if (SaveSlot.hasSave) {
						openWorlds();
					} else {
						startLevel(1, 1);
					}
					break;
				case 1:
					gameMode = 1;
					openWorlds();
					break;
				case 2:
					open(44, 8, 570360129, null, 0, Strings.get(570360112), 4);
					break;
				case 3:
					showDemo(null);
					break;
				case 4:
					GameEngine.pendingUrl = GameEngine.upsellUrl;
					state = 50;
					break;
				case 5:
					open(45, 11, 570360130, null, 0, Strings.get(570360113) + "\n" + Strings.get(570360114) + GameEngine.appVersion, 4);
					break;
				default:
					state = 50;
					break;
				}
			}
			break;
		case 35:
			if (back) {
				openMainMenu();
			} else if (select && levelState(sel, 0) != 3) {
				worldNumber = sel + 1;
				if (gameMode == 0) {
					openLevels();
				} else {
					// Endless mode asks for a difficulty next: three names starting at 570360137,
					// with mask 7 enabling all three.
					open(37, 4, 0, names(570360137, 3), 7, null, 5);
				}
			}
			break;
		case 36:
			if (back) {
				openWorlds();
			} else if (select && levelState(worldNumber - 1, sel) != 3) {
				// In the demo, levels at or past demoGameLimit lead to the demo screen. For
				// example, a limit of 2 allows rows 0 and 1 only.
				if (GameEngine.featureFlags[2] && GameEngine.demoGameLimit > 0 && sel >= GameEngine.demoGameLimit) {
					showDemo(GameEngine.demoUnavailableText);
				} else {
					startLevel(worldNumber, sel + 1);
				}
			}
			break;
		case 37:
			if (back) {
				openWorlds();
			} else if (select) {
				difficulty = sel;
				startLevel(worldNumber, 1);
			}
			break;
		case 40:
			if (back) {
				startPlay();
			} else if (select) {
				// The chosen item is applied through DinerLevel.handleEvent. openShop then
				// rebuilds the list and goes straight to play if nothing is left to offer.
				DinerLevel.handleEvent(itemIds[sel]);
				openShop();
			}
			break;
		case 42:
			// In the pause menu, row 0 or back resumes play; the other row releases the level and
			// returns to the main menu.
			if (back || select && sel == 0) {
				startPlay();
			} else if (select) {
				leaveLevel();
				openMainMenu();
			}
			break;
		case 43:
			if (select || back) {
				if (gameMode == 0) {
					openLevels();
				} else {
					openWorlds();
				}
			}
			break;
		case 44:
		case 45:
			if (back) {
				openMainMenu();
			}
			break;
		case 46:
			// On the demo screen, row 0 opens demoUrl; any other choice returns to the main menu.
			if (select && sel == 0) {
				GameEngine.pendingUrl = GameEngine.demoUrl;
				state = 50;
			} else if (select || back) {
				openMainMenu();
			}
			break;
		}
	}

	public static void paint(Graphics g) {
		if (state == 41) {
			DinerLevel.paint(g);
			EventBus.paint(g);
		} else if (state != 0 && state != 50) {
			if (MenuScreens.screenId == 9) {
				Background.fill(g, 7388101);
				Background.drawLayer(g, 0);
			}
			MenuScreens.paint(g);
		}
	}

	private static void load() {
		StageData.loadTables();
		Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		MenuScreens.normalFont = new BitmapFont(plain, 0x202050);
		MenuScreens.selectedFont = new BitmapFont(bold, 0xc01010);
		MenuScreens.titleFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x803000);
		MenuScreens.hintFont = new BitmapFont(plain, 0x404040);
		MenuScreens.headerFont = new BitmapFont(bold, 0xffffff);
		DinerLevel.font = new BitmapFont(plain, 0);
		ScoreBoard.textRenderer = new BitmapFont(bold, 0xffff00);
		MenuScreens.scrollStep = MenuScreens.normalFont.getHeight();
		mode = GameEngine.featureFlags[2] ? 2 : 0;
		// Labels come from 570360100 + i. Label 3 is only defaulted when still null, so a value
		// already stored there is kept.
		for (int i = 0; i < 7; i++) {
			if (i != 3) {
				menuLabels[i] = Strings.get(570360100 + i);
			} else if (menuLabels[3] == null) {
				menuLabels[3] = Strings.get(570360335);
			}
		}
		MenuScreens.enterScreen(9);
		MenuScreens.setBodyText(Strings.get(570360111));
		KeyHandler.setSoftKeys(0);
		// Thread 0 loads the splash and the stage groups and raises progressPercent; state 110
		// waits for it to reach 100.
		GameEngine.startThread(0);
		state = 110;
	}

	private static String[] names(int firstId, int count) {
		String[] s = new String[count];
		for (int i = 0; i < count; i++) {
			s[i] = Strings.get(firstId + i);
		}
		return s;
	}

	/**
	 * A title of 0 means no title. Null items keep the screen's current items. Bit i of mask
	 * enables row i.
	 */
	private static void open(int newState, int screen, int title, String[] items, int mask, String body, int softKeys) {
		state = newState;
		MenuScreens.enterScreen(screen);
		MenuScreens.setTitles(title == 0 ? null : Strings.get(title), null);
		if (items != null) {
			MenuScreens.setMenuItems(items, mask);
		}
		MenuScreens.setBodyText(body);
		KeyHandler.setSoftKeys(softKeys);
	}

	private static void openMainMenu() {
		// 127 sets one bit for each of the seven labels. With the demo off and featureFlags[0]
		// off, the mask becomes 127 ^ 8 ^ 16 = 103, hiding rows 3 and 4.
		int mask = 127;
		if (!GameEngine.featureFlags[2]) {
			mask ^= BitMasks.bits[3];
		}
		if (!GameEngine.featureFlags[0]) {
			mask ^= BitMasks.bits[4];
		}
		open(26, 1, 0, menuLabels, mask, null, 1);
	}

	private static void openWorlds() {
		// All five worlds are listed and enabled; locked ones are refused only when selected.
		open(35, 1, 570360115, names(570360240, 5), 31, null, 5);
	}

	private static void openLevels() {
		// Each world has five level names: world 2 uses 570360205..570360209.
		open(36, 3, 0, names(570360200 + (worldNumber - 1) * 5, 5), 31, null, 5);
	}

	private static void showDemo(String text) {
		open(46, 2, 570360131, names(570360109, 2), 3, text == null ? GameEngine.upgradePrompt : text + "\n" + GameEngine.upgradePrompt, 5);
	}

	private static void startLevel(int world, int lvl) {
		// Each demo start pre-decrements the remaining plays and writes the new count to record 2,
		// so 3 left stores 2. At 0 the start is refused and the demo screen is shown instead.
		if (GameEngine.featureFlags[2] && GameEngine.demoPlayLimit > 0) {
			if (GameEngine.demoPlaysLeft <= 0) {
				showDemo(GameEngine.demoPlayExpiredText);
				return;
			}
			RecordStorage.write(2, 1, new byte[] {(byte) --GameEngine.demoPlaysLeft});
		}
		level = lvl;
		playTime = 0;
		worldNumber = world;
		stage = world - 1;
		// Each world's groups start 12 apart: world 2 gives 12, which activates groups 28..39 and
		// then steps 1..5 of group 31.
		int theme = themeIndex = 12 * (world - 1);
		for (int g = theme + 16; g <= theme + 27; g++) {
			StageData.activate(g, 0);
		}
		for (int step = 1; step < 6; step++) {
			StageData.activate(theme + 19, step);
		}
		DinerLevel.stageLimits = gameMode == 0 ? DinerLevel.bonusTable : DinerLevel.penaltyTable;
		livesLeft = 5;
		goalReached[stage] = false;
		tableActive = false;
		// Endless play always loads level 1 of the world.
		DinerLevel.loadLevel(world, gameMode == 0 ? lvl : 1);
		InputHandler.init();
		openShop();
	}

	// lists the unlocked items below level 3 while credits last, else goes on to play
	private static void openShop() {
		String[] items = new String[itemCount];
		int[] ids = new int[itemCount];
		int[] textIds = new int[itemCount];
		int n = 0;
		// Credits do not change inside the loop, so either every item is considered or, with no
		// credits, none is and play starts at once.
		for (int i = 0; i < itemCount && ScoreBoard.upgradeCredits > 0; i++) {
			// Item i is unlocked when the first level of world i + 1 is not locked.
			itemUnlocked[i] = levelState(i, 0) != 3;
			// Item 0 is offered while a table is free; the others are offered while their upgrade
			// level is below 3.
			if (itemUnlocked[i] && (i == 0 ? DinerLevel.hasFreeTable() : upgradeLevels[i] < 3)) {
				// The ids are packed so that row n of the shop maps to the n-th offered item,
				// which case 40 reads back through itemIds[sel].
				ids[n] = 570360132 + i;
				textIds[n] = 570360140 + i;
				items[n++] = Strings.get(570360132 + i);
			}
		}
		if (n == 0) {
			startPlay();
			return;
		}
		itemIds = ids;
		itemTextIds = textIds;
		// The mask enables the first n rows, so 3 offered items give (1 << 3) - 1 = 7.
		open(40, 7, 570360116, items, (1 << n) - 1, null, 5);
	}

	private static void startPlay() {
		state = 41;
		dirty = false;
		KeyHandler.setSoftKeys(2);
	}

	private static void leaveLevel() {
		DinerLevel.releaseLevelArt();
		ScoreBoard.clearEffects();
		tableActive = false;
	}

	private static void updatePlay(int ms) {
		// The dirty flag or key mask 1 opens the pause menu before anything else runs this frame.
		if (dirty || KeyHandler.isPressed(1)) {
			open(42, 1, 570360117, names(570360107, 2), 3, null, 5);
			return;
		}
		// Once a level has ended, play stops and the result appears only after DinerLevel reports
		// cleared.
		if (DinerLevel.transitioning) {
			if (DinerLevel.cleared) {
				finishLevel();
			}
			return;
		}
		// A story level ends when DinerLevel says it is complete; endless play ends when no lives
		// are left.
		if (gameMode == 0 ? DinerLevel.isLevelComplete() : livesLeft <= 0) {
			DinerLevel.transitioning = true;
			return;
		}
		// The demo limit is given in seconds, so a limit of 60 ends play after 60000 ms.
		if (GameEngine.featureFlags[2] && GameEngine.demoTimeLimit > 0 && (playTime += ms) >= GameEngine.demoTimeLimit * 1000) {
			leaveLevel();
			showDemo(GameEngine.demoTimeExpiredPrompt);
			return;
		}
		if (KeyHandler.isPressed(64)) {
			DinerLevel.selectPrevious();
		}
		if (KeyHandler.isPressed(32)) {
			DinerLevel.selectNext();
		}
		if (KeyHandler.isPressed(16)) {
			// This toggles table choosing; it can only switch on while a customer waits in the
			// queue.
			tableActive = !tableActive && DinerLevel.customerQueue.size() > 0;
		}
		// digits 0..9, then '*' and '#'
		for (int key = 0; key < 12; key++) {
			// Digit k tests the mask 1048576 >> k, so digit 0 is bit 20 and digit 9 is bit 11; '*'
			// uses 512 and '#' uses 1024.
			if (KeyHandler.isPressed(key < 10 ? 1048576 >> key : key == 10 ? 512 : 1024)) {
				TableSlot table = key >= 4 && key <= 9 ? DinerLevel.tables[key - 4] : null;
				// While choosing, pressing a highlighted table's key (4..9 for tables 0..5) seats
				// the selected customer there; otherwise the key becomes a waitress trip.
				if (tableActive && table != null && table.highlighted) {
					DinerLevel.assignCustomer(key - 4);
					tableActive = false;
					DinerLevel.selectFirstReady();
				} else {
					InputHandler.sendTo(key);
				}
			}
		}
		// Customers spawn first, then the level, tables, waitress and hints update, each with the
		// same frame time.
		DinerLevel.tickSpawner(ms);
		DinerLevel.updateLevel(ms);
		DinerLevel.updateTables();
		InputHandler.update(ms);
		EventBus.update(ms);
		if (tableActive) {
			DinerLevel.updateTableSelection();
		} else {
			for (int i = 0; i < 6; i++) {
				if (DinerLevel.tables[i] != null) {
					DinerLevel.tables[i].clearHighlight();
				}
			}
		}
		// The endless target is entry 9 of the difficulty's score row. finished makes it count
		// only once.
		if (gameMode == 1 && !ScoreBoard.finished && ScoreBoard.score >= LevelTable.scoreTargets[difficulty][9]) {
			ScoreBoard.finished = true;
			goalReached[stage] = true;
		}
	}

	// the result: story keeps the progress of a passed level and saves it
	private static void finishLevel() {
		leaveLevel();
		int score = ScoreBoard.score;
		StringBuffer text = new StringBuffer(Strings.get(570360121)).append(score).append('\n').append(Strings.get(570360122));
		int title;
		if (gameMode == 1) {
			title = 570360120;
			text.append(LevelTable.scoreTargets[difficulty][9]).append('\n').append(Strings.get(ScoreBoard.finished ? 570360127 : 570360128));
		} else {
			// Levels are stored five per world: world 2, level 3 gives slot 7.
			int slot = (worldNumber - 1) * 5 + level - 1;
			int goal = ScoreBoard.getSlotValue(slot);
			int expert = ScoreBoard.getSlotExtra(slot);
			text.append(goal).append('\n').append(Strings.get(570360123)).append(expert).append('\n');
			title = 570360119;
			if (score < goal) {
				text.append(Strings.get(570360126));
			} else {
				title = 570360118;
				text.append(Strings.get(570360124));
				if (score >= expert) {
					// Reaching the expert score stores state 1. A plain pass stores 2 but never
					// lowers an earlier 1.
					LevelTable.states[slot] = 1;
					text.append('\n').append(Strings.get(570360125));
				} else if (LevelTable.states[slot] != 1) {
					LevelTable.states[slot] = 2;
				}
				// Passing unlocks the next slot when it is locked; slot 24 is the last, so nothing
				// follows it.
				if (slot < 24 && LevelTable.states[slot + 1] == 3) {
					LevelTable.states[slot + 1] = 0;
				}
				if (score > ScoreBoard.topScores[slot]) {
					ScoreBoard.topScores[slot] = score;
				}
				// Each pass earns one upgrade credit, marks that a save exists and saves at once.
				ScoreBoard.upgradeCredits++;
				SaveSlot.hasSave = true;
				GameEngine.saveState();
			}
		}
		open(43, 8, title, null, 0, text.toString(), 3);
	}

	public static int indexOfItem(int id) {
		int i = id - 570360132;
		return i >= 0 && i < itemCount ? i : -1;
	}

	public static int levelState(int world0, int level0) {
		int s = LevelTable.states[world0 * 5 + level0];
		// Cheat mode reports locked levels as 0, so the menus let them through.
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
		// A negative group or a group without cell data measures 0.
		if (s.group < 0 || StageData.entryCellIds[s.group] == null) {
			return 0;
		}
		short[] cellIds = StageData.entryCellIds[s.group][s.entry];
		int[] values = StageData.entryValues[s.group][s.entry];
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int m = 0; m < cellIds.length; m++) {
			if (StageData.getCell(cellIds[m], false) != null) {
				// packCoords gives the cell width in the high 16 bits and the height in the low 16
				// bits. The entry value holds x in its high half and a signed y in its low half.
				int size = StageData.packCoords(cellIds[m]);
				int p = horizontal ? values[m] >> 16 : (short) values[m];
				min = Math.min(min, p);
				max = Math.max(max, p + (horizontal ? size >>> 16 : size & 0xffff));
			}
		}
		// When no part had a loaded cell, min is still MAX_VALUE and max is MIN_VALUE, so the
		// extent is 0.
		return max < min ? 0 : max - min;
	}

	public static void cueSound(int id) {
		try {
			// Plays note 60 + id % 24 for 120 ms at volume 60; any failure is ignored and the
			// sound is skipped.
			Manager.playTone(60 + id % 24, 120, 60);
		} catch (Exception ex) {
		}
	}
}
