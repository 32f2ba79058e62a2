/*
 * Runs one diner level as static state: loadLevel reads /loc<world>_<level>.txt, builds up to six
 * table slots, counter and control icons and themed sprites, then resets timers and the customer
 * queue. During play, tickSpawner appends waiting groups to customerQueue, either from the level's
 * scripted sequence (gameMode 0) or by weighted random choice on a shrinking interval (gameMode
 * 1). The selection methods move selectedIndex over the first six queued entries, and
 * assignCustomer seats the selected one. updateLevel advances tables, seated and waiting
 * customers, per-table countdowns, the podium progress bar and turbulence shakes, and paint draws
 * that state in layers. loadLevel must run before the other methods, and stageLimits and font are
 * read here but never assigned in this class.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DinerLevel {
	/**
	 * Six table positions in layout order; a null entry is a position with no table, either
	 * because its row in the level file starts with -1 or because it has not been added through
	 * handleEvent.
	 */
	public static TableSlot[] tables;
	public static TableSlot[] pickupSpots;
	/**
	 * Customer types in scripted order for gameMode 0; queueDelays[i] is the countdown that must
	 * run out before entry i spawns.
	 */
	private static int[] queueSequence;
	private static int[] queueDelays;
	/**
	 * Per scripted entry, an array whose length sets that group's size in gameMode 0, unless the
	 * type forces a size.
	 */
	private static int[][] groupStructure;
	/**
	 * Next entry of queueSequence to spawn; it only advances in gameMode 0 and equals
	 * queueSequence.length once the script is exhausted.
	 */
	private static int queueIndex;
	private static int randomDelayIndex;
	/**
	 * Time accumulated since the last turbulence shake; compared against
	 * delayOptions[randomDelayIndex].
	 */
	private static int delayTimer;
	private static int servedCount;
	public static TableSlot ticketIcon;
	public static TableSlot sinkIcon;
	public static TableSlot drinkIcon;
	public static TableSlot mopIcon;
	public static TableSlot babyChairIcon;
	public static TableSlot podiumIcon;
	private static int drinkY;
	private static int iconX;
	private static int iconY;
	private static int buttonX;
	private static int buttonY;
	private static int leftOffset;
	private static int rightOffset;
	private static int trayStartX;
	private static int trayY;
	public static int rowY;
	/**
	 * Fixed y of the bottom control row, 18 pixels above the canvas bottom, taken once when the
	 * class initialises.
	 */
	private static int controlsY = GameEngine.canvasHeight - 18;
	private static int screenCenterX;
	/**
	 * Background scroll rate per world, indexed by world - 1, so it covers worlds 1 to 5.
	 */
	private static int[] scrollRates = {-20, -92, -15, -25, -25};
	private static int[] scrollDivisors = {256, 32, 4, 1};
	private static int[] backgroundColors = {10780502, 13544828, 10059051, 9415622, 13685974};
	/**
	 * Possible gaps between turbulence shakes, in the same units as the delta passed to
	 * updateLevel; a new one is picked at random after each shake.
	 */
	private static int[] delayOptions = {30000, 60000, 90000, 120000, 150000};
	/**
	 * Row 0, indexed by the drink upgrade level, is the elapsedTime that isDrinkReady requires; at
	 * level 0 the threshold is 0.
	 */
	public static final int[][] patienceLimits = {{0, 10000, 5000, 5000}, {0, 3, 3, 5}};
	/**
	 * Indexed by the podium upgrade level: row 0 is the progress target, row 1 the idle time
	 * before overtime starts, row 2 the patience granted to waiting customers when the target is
	 * reached.
	 */
	public static int[][] stageLimits;
	public static final int[][] bonusTable = {{0, 4000, 3000, 2000}, {0, 20000, 20000, 20000}, {0, 1, 2, 2}};
	public static final int[][] penaltyTable = {{0, 3500, 2500, 1500}, {0, 7500, 7000, 6000}, {0, 1, 2, 3}};
	private static int[] serveDurations = {4000, 3500, 3000, 2000};
	public static Sprite warningSprite = new Sprite();
	public static Sprite calmSprite = new Sprite();
	private static Sprite wallSprite = new Sprite();
	private static Sprite smallMarker = new Sprite();
	private static Sprite largeMarker = new Sprite();
	public static Sprite alertSprite = new Sprite();
	/**
	 * Four background layers; loadLevel creates the Sprite instances before initButtons loads
	 * them.
	 */
	private static Sprite[] cellSprites = new Sprite[4];
	private static Sprite podiumSprite = new Sprite();
	private static Sprite progressBar = new Sprite();
	private static Sprite drinkButton = new Sprite();
	private static Sprite hashButton = new Sprite();
	public static Sprite counterSprite = new Sprite();
	private static Sprite sinkButton = new Sprite();
	private static Sprite firstButton = new Sprite();
	private static Sprite babyChairButton = new Sprite();
	private static Sprite menuSprite = new Sprite();
	private static Sprite cursorSprite = new Sprite();
	/**
	 * Waiting groups in arrival order. Entries created while more than six were already queued are
	 * plain Order objects; removeCustomer turns the one that reaches index 5 into a Customer, and
	 * the selection and drawing code only walks the first six.
	 */
	public static Vector customerQueue;
	private static int customersSpawned;
	/**
	 * Serve countdowns indexed by table number; -1 means no countdown is running.
	 */
	private static int[] tableTimers;
	/**
	 * Per-table marker state drawn in the counter tray: 1 draws the small marker, 5 the large one,
	 * -1 nothing.
	 */
	public static int[] tableFlags;
	public static BitmapFont font;
	/**
	 * Index into customerQueue of the highlighted group, or -1 before the first group arrives.
	 */
	public static int selectedIndex;
	private static boolean anyTableDirty;
	private static boolean orderPending;
	private static boolean paused;
	private static boolean overtimeActive;
	public static boolean mopAvailable;
	public static boolean babyChairAvailable;
	public static boolean podiumAvailable;
	public static boolean drinksAvailable;
	private static boolean timerArmed;
	public static boolean dessertsAvailable;
	public static boolean colorBonuses;
	public static boolean forceColorsMatch;
	public static boolean transitioning;
	public static boolean cleared;
	private static boolean allServed;
	private static boolean startDirty;
	private static boolean queueFinished;
	public static int[] slotCenters;
	public static int firstRowY;
	public static int lastRowY;
	private static int level;
	private static int world;
	/**
	 * Time left before the next spawn, reduced by each tickSpawner call.
	 */
	private static long nextCustomerCountdown;
	private static int idleTimer;
	/**
	 * Podium progress accumulated while paused during overtime, clamped to stageLimits[0].
	 */
	private static int progressAmount;
	/**
	 * Time left on the progress bar's completion animation; -1 or 0 lets idleTimer count again.
	 */
	private static int cooldown;
	private static int elapsedTime;
	/**
	 * Counts down from 7 to 0 during a shake; paint derives the translation from it.
	 */
	private static int shakeFrame;
	private static boolean shaking;
	private static boolean turbulence;
	/**
	 * Horizontal scroll per background layer in fixed point with 10 fractional bits; paint shifts
	 * right by 10 to get pixels.
	 */
	private static int[] tileOffsets;
	private static int tileWidth;
	/**
	 * Per-difficulty factors over 1024 applied by speedUpSpawner; 1003/1024 is about 0.98 and
	 * 921/1024 about 0.90.
	 */
	private static int[] spawnMultipliers = {1003, 972, 921};
	/**
	 * Spawn interval for gameMode 1, kept shifted left by 10 so repeated scaling in speedUpSpawner
	 * keeps its fractional part.
	 */
	private static long spawnInterval;

	/**
	 * Puts per-run counters, timers and the queue back to their start values. In gameMode 0 it
	 * reads queueDelays[0], so it must run after the level file has been parsed.
	 */
	private static final void resetLevel() {
		paused = false;
		overtimeActive = false;
		transitioning = false;
		cleared = false;
		idleTimer = 0;
		progressAmount = 0;
		cooldown = -1;
		elapsedTime = 0;
		selectedIndex = -1;
		servedCount = 0;
		delayTimer = 0;
		shakeFrame = 7;
		randomDelayIndex = Haptics.randomInt(0, delayOptions.length);
		queueIndex = 0;
		customersSpawned = 0;
		if (GameState.gameMode == 1) {
			// The interval is stored shifted left by 10, and a zero countdown makes the first
			// random group spawn on the first tickSpawner call.
			spawnInterval = LevelTable.worldData[GameState.worldNumber - 1][0 + GameState.difficulty] << 10;
			nextCustomerCountdown = 0L;
		} else if (GameState.gameMode == 0) {
			nextCustomerCountdown = queueDelays[0];
		}
		customerQueue = new Vector();
		// Twenty entries so they can be indexed directly by table number; both arrays start at -1
		// just below.
		tableTimers = new int[20];
		tableFlags = new int[20];
		podiumIcon = null;
		drinkIcon = null;
		for (int i = 0; i < tableTimers.length; ++i) {
			tableTimers[i] = -1;
			tableFlags[i] = -1;
		}
	}

	/**
	 * Loads and starts every sprite this level draws; the asset ids of the themed sprites are
	 * offset by the current theme index. cellSprites must already hold Sprite instances, which
	 * loadLevel creates first.
	 */
	private static void initButtons() {
		int theme = GameState.themeIndex;
		menuSprite.load(theme + 26, 0);
		menuSprite.play(0, false);
		podiumSprite.load(theme + 27, 0);
		podiumSprite.play(0, false);
		drinkButton.load(theme + 22, 0);
		drinkButton.play(0, false);
		hashButton.load(theme + 23, 0);
		hashButton.play(0, false);
		counterSprite.load(theme + 25, 0);
		// The counter, wall and background layers loop their animation; the other sprites play
		// once.
		counterSprite.play(0, true);
		sinkButton.load(theme + 24, 0);
		sinkButton.play(0, false);
		wallSprite.load(theme + 20, 0);
		wallSprite.play(0, true);
		progressBar.load(1, 0);
		progressBar.setFrame(6);
		cursorSprite.load(1, 0);
		firstButton.load(96, 0);
		firstButton.play(0, false);
		babyChairButton.load(95, 0);
		babyChairButton.play(0, false);
		smallMarker.load(98, 0);
		smallMarker.play(0, false);
		largeMarker.load(99, 0);
		largeMarker.play(0, false);
		alertSprite.load(100, 0);
		alertSprite.play(0, false);
		warningSprite.load(102, 0);
		warningSprite.play(0, false);
		calmSprite.load(101, 0);
		calmSprite.play(0, false);
		for (int i = 0; i < cellSprites.length; i++) {
			cellSprites[i].load(theme + 21, 0);
			cellSprites[i].play(i, true);
		}
	}

	/**
	 * Releases the theme-offset assets this level uses, including several (theme + 16 to theme +
	 * 19) that this class does not load itself.
	 */
	public static final void releaseLevelArt() {
		int theme;
		StageData.deactivate((theme = GameState.themeIndex) + 26, 0);
		StageData.deactivate(theme + 27, 0);
		StageData.deactivate(theme + 22, 0);
		StageData.deactivate(theme + 23, 0);
		StageData.deactivate(theme + 25, 0);
		StageData.deactivate(theme + 24, 0);
		StageData.deactivate(theme + 20, 0);
		StageData.deactivate(theme + 16, 0);
		StageData.deactivate(theme + 17, 0);
		StageData.deactivate(theme + 18, 0);
		StageData.deactivate(theme + 19, 5);
		StageData.deactivate(theme + 19, 4);
		StageData.deactivate(theme + 19, 2);
		StageData.deactivate(theme + 19, 0);
		StageData.deactivate(theme + 19, 1);
		StageData.deactivate(theme + 19, 3);
	}

	/**
	 * Builds a level in a fixed order: defaults, level file, resetLevel and sprite loading, pixel
	 * layout taken from sprite sizes, table slots and layoutTables, then the icons allowed by the
	 * file and game mode, and finally the starting dirt.
	 */
	public static final void loadLevel(int world, int level) {
		ScoreBoard.initialize();
		// Rounds are numbered five levels per world; for example, world 2, level 3 gives round 7.
		ScoreBoard.startRound((world - 1) * 5 + (level - 1));
		DinerLevel.level = level;
		DinerLevel.world = world;
		// Fresh sprites for the background layers, needed before initButtons calls load on them.
		for (int i = 0; i < cellSprites.length; ++i) {
			cellSprites[i] = new Sprite();
		}

		DinerLevel.groupStructure = null;
		turbulence = false;
		mopAvailable = true;
		babyChairAvailable = true;
		podiumAvailable = true;
		allServed = true;
		drinksAvailable = true;
		dessertsAvailable = true;
		colorBonuses = true;
		startDirty = false;
		forceColorsMatch = false;
		timerArmed = true;
		queueFinished = false;
		// For world 2, level 3 the file read is /loc2_3.txt.
		Hashtable hashtable = new Hashtable();
		LevelLoader.tableRows = new int[6][];
		// Default leave penalty, replaced below if the file supplies leavePenalty.
		ScoreBoard.setPenalty(500);
		PropertiesReader.load(hashtable, new StringBuffer().append("/loc").append(world).append("_").append(level).append(".txt").toString());
		// Read outside the try block, so a missing or non-numeric tablesperrow throws a
		// NumberFormatException out of loadLevel.
		LevelLoader.tablesPerRow = Integer.parseInt((String)hashtable.get("tablesperrow"));

		// Rows come from keys table1 to table6; each becomes the seat array of the matching table
		// slot.
		for (int row = 0; row < 6; row++) {
			LevelLoader.tableRows[row] = LevelLoader.parseArray((String)hashtable.get(new StringBuffer().append("table").append(row + 1).toString()));
		}

		// Keys are read in this order and any missing or non-numeric value stops the block, so
		// every setting after it keeps the default assigned above and the queue arrays are not
		// reassigned.
		try {
			if (Integer.parseInt((String)hashtable.get("turbulence")) == 0) {
				turbulence = false;
			} else {
				turbulence = true;
			}

			if (Integer.parseInt((String)hashtable.get("dessertsAvailable")) == 0) {
				dessertsAvailable = false;
			} else {
				dessertsAvailable = true;
			}

			ScoreBoard.setPenalty(Integer.parseInt((String)hashtable.get("leavePenalty")));

			if (Integer.parseInt((String)hashtable.get("startDirty")) == 0) {
				startDirty = false;
			} else {
				startDirty = true;
			}

			if (Integer.parseInt((String)hashtable.get("colorBonuses")) == 0) {
				colorBonuses = false;
			} else {
				colorBonuses = true;
			}

			if (Integer.parseInt((String)hashtable.get("forceColorsMatch")) == 0) {
				forceColorsMatch = false;
			} else {
				forceColorsMatch = true;
			}

			if (Integer.parseInt((String)hashtable.get("mopAvailable")) == 0) {
				mopAvailable = false;
			} else {
				mopAvailable = true;
			}

			// Turbulence forces the mop on, whatever the file says about mopAvailable.
			if (turbulence) {
				mopAvailable = true;
			}

			if (Integer.parseInt((String)hashtable.get("babychairAvailable")) == 0) {
				babyChairAvailable = false;
			} else {
				babyChairAvailable = true;
			}

			if (Integer.parseInt((String)hashtable.get("podiumAvailable")) == 0) {
				podiumAvailable = false;
			} else {
				podiumAvailable = true;
			}

			if (Integer.parseInt((String)hashtable.get("drinksAvailable")) == 0) {
				drinksAvailable = false;
			} else {
				drinksAvailable = true;
			}

			queueSequence = LevelLoader.parseArray((String)hashtable.get("queueSequence"));
			queueDelays = LevelLoader.parseArray((String)hashtable.get("queueDelays"));
			DinerLevel.groupStructure = LevelLoader.parseGroups((String)hashtable.get("groupStructure"));
		} catch (Exception e) {
		}

		// resetLevel comes after parsing because gameMode 0 reads queueDelays[0]; initButtons must
		// run before the layout below, which measures the loaded sprites.
		resetLevel();
		initButtons();
		DinerLevel.screenCenterX = GameEngine.canvasWidth >> 1;
		// rowY sits 12 pixels below the wall; drinkY is half the counter height and 5 more above
		// it. For example, a wall 20 high and a counter 30 high give rowY 32 and drinkY 32 - 15 -
		// 5 = 12.
		DinerLevel.drinkY = (DinerLevel.rowY = GameState.spriteHeight(wallSprite) + 12) - (GameState.spriteHeight(counterSprite) >> 1) - 5;
		// The subtraction binds before the shift, so this is half the space left beside the
		// counter plus 5; a 176-wide canvas and a 100-wide counter give 38 + 5 = 43.
		DinerLevel.iconX = (GameEngine.canvasWidth - GameState.spriteWidth(counterSprite) >> 1) + 5;
		DinerLevel.iconY = rowY - (GameState.spriteHeight(counterSprite) >> 1) - 9;
		DinerLevel.buttonX = GameEngine.canvasWidth - 5;
		DinerLevel.buttonY = GameState.spriteHeight(wallSprite) + 10;
		DinerLevel.leftOffset = GameState.spriteWidth(smallMarker) >> 1;
		DinerLevel.rightOffset = GameState.spriteWidth(largeMarker) >> 1;
		DinerLevel.trayStartX = (GameEngine.canvasWidth >> 1) - (GameState.spriteWidth(counterSprite) >> 1) + 5 + 6;
		DinerLevel.trayY = iconY;
		DinerLevel.tables = new TableSlot[6];
		DinerLevel.pickupSpots = new TableSlot[6];
		tileWidth = GameState.spriteWidth(cellSprites[0]);

		// Every position gets a pickup spot, while a table whose first seat value is -1 is dropped
		// to null after its seats are set.
		for (int i = 0; i < 6; i++) {
			tables[i] = new TableSlot(0, LevelLoader.tableRows[i].length >> 1, i + 4);
			pickupSpots[i] = new TableSlot(2, i + 4, (GameEngine.canvasWidth >> 1) - (GameState.spriteWidth(counterSprite) >> 1) + 5, rowY + 5);
			tables[i].setSeats(LevelLoader.tableRows[i]);
			if (LevelLoader.tableRows[i][0] == -1) {
				tables[i] = null;
			}
		}

		layoutTables();
		ticketIcon = new TableSlot(1, 7, iconX, rowY + 5);
		sinkIcon = new TableSlot(3, 9, GameEngine.canvasWidth - 5, GameState.spriteHeight(wallSprite) + 10);
		// Centres between adjacent columns, one fewer than tablesPerRow. With a 176-wide canvas,
		// tablesPerRow 3 and baseWidth 30: slotWidth 50, gap (176 - 150 - 12) / 4 = 3, step 173 /
		// 3 = 57, giving centres 58 and 115.
		slotCenters = new int[LevelLoader.tablesPerRow - 1];
		int slotWidth = TableSlot.baseWidth() + 20;
		int gap = (GameEngine.canvasWidth - LevelLoader.tablesPerRow * slotWidth - 12) / (LevelLoader.tablesPerRow + 1);
		int step = (GameEngine.canvasWidth - gap) / LevelLoader.tablesPerRow;

		for (int slot = 1; slot <= LevelLoader.tablesPerRow - 1; ++slot) {
			slotCenters[slot - 1] = step * slot + gap / 2;
		}

		DinerLevel.tileOffsets = new int[4];

		for (int layer = 0; layer < 4; ++layer) {
			tileOffsets[layer] = 0;
		}

		// At load, the drink and podium icons exist only in gameMode 0; otherwise they appear
		// through handleEvent.
		if (drinksAvailable && GameState.gameMode == 0) {
			drinkIcon = new TableSlot(4, 10, (GameEngine.canvasWidth + GameState.spriteWidth(counterSprite) >> 1) - 12, rowY + 5);
		}

		if (podiumAvailable && GameState.gameMode == 0) {
			podiumIcon = new TableSlot(7, 12, 95, controlsY);
		}

		// gameMode 1 always gets the mop and baby chair icons; gameMode 0 gets them only when the
		// file allows.
		if (GameState.gameMode == 1) {
			mopIcon = new TableSlot(5, 11, 120, controlsY);
			babyChairIcon = new TableSlot(6, 12, 110, controlsY);
		} else if (GameState.gameMode == 0) {
			if (mopAvailable && GameState.gameMode == 0) {
				mopIcon = new TableSlot(5, 11, 120, controlsY);
			}

			if (babyChairAvailable && GameState.gameMode == 0) {
				babyChairIcon = new TableSlot(6, 12, 110, controlsY);
			}
		}

		// Dirt is applied last so it reaches every table that survived the row check.
		cleanStartingTables();
		System.gc();
	}

	/**
	 * Places the six positions left to right, wrapping every tablesPerRow, with each row as tall
	 * as its tallest table. With a 176-wide canvas, tablesPerRow 3 and slotWidth 50, the gap term
	 * is 3, so centres fall at 34, 87 and 140; index 3 starts a new row at y = 35 + rowHeight + 2.
	 * Null positions still take up their column.
	 */
	private static void layoutTables() {
		int x = 6;
		int y = 35;
		int rowHeight = 0;
		int slotWidth = TableSlot.baseWidth() + 20;
		firstRowY = 0;

		for (int index = 0; index < 6; ++index) {
			if (index % LevelLoader.tablesPerRow == 0 && index != 0) {
				y += rowHeight + 2;
				// firstRowY is the midpoint of the first row, set only at the first wrap; lastRowY
				// ends as the y of the last row.
				if (firstRowY == 0) {
					firstRowY = y - (rowHeight >> 1);
				}

				x = 6;
			}

			int centerX = x + ((GameEngine.canvasWidth - LevelLoader.tablesPerRow * slotWidth - 12) / (LevelLoader.tablesPerRow + 1) + (slotWidth >> 1));
			if (tables[index] != null) {
				if (rowHeight < tables[index].getHeight()) {
					rowHeight = tables[index].getHeight();
				}

				tables[index].setPosition(centerX, y);
			}

			lastRowY = y;
			x = centerX + (slotWidth >> 1);
		}

	}

	/**
	 * Starts a serve countdown only when none is running, so seating again does not restart it.
	 */
	public static final void seatCustomer(int table) {
		if (tableTimers[table] == -1) {
			// A timer only starts when none is running. Its duration falls from 4000 to 2000 ms as
			// the kitchen upgrade level goes from 0 to 3.
			tableTimers[table] = serveDurations[GameState.upgradeLevels[GameState.kitchenLevel]];
		}

	}

	/**
	 * Table 0 is skipped here; otherwise a running countdown is cleared first, and only when there
	 * is none is the tray flag cleared. InputHandler is told in every case.
	 */
	public static final void clearTable(int table) {
		if (0 != table) {
			if (tableTimers[table] != -1) {
				tableTimers[table] = -1;
			} else if (tableFlags[table] != -1) {
				tableFlags[table] = -1;
			}
		}

		InputHandler.clearTable(table);
	}

	public static final boolean isAnyTableDirty() {
		return anyTableDirty;
	}

	public static final boolean isOrderPending() {
		return orderPending;
	}

	public static final boolean isQueueFinished() {
		return queueFinished;
	}

	public static final void updateTables() {
		for (int i = 0; i < tables.length; ++i) {
			Customer customer;
			if (tables[i] != null && (customer = tables[i].getCustomer()) != null) {
				customer.refresh();
			}
		}

	}

	/**
	 * Lowers the countdown by elapsed and, when it runs out, picks at most one group type and
	 * queues it. gameMode 1 draws a weighted random type; gameMode 0 takes the next scripted type
	 * and arms the countdown with the following delay.
	 */
	public static final void tickSpawner(int elapsed) {
		nextCustomerCountdown -= elapsed;
		int type = -1;
		int skipType = 0;
		if (GameState.gameMode == 1) {
			if (nextCustomerCountdown <= 0L) {
				// The countdown is re-armed before the cap check, so with 12 or more waiting this
				// tick is simply skipped.
				nextCustomerCountdown = spawnInterval >> 10;
				if (customerQueue.size() >= 12) {
					return;
				}

				int totalWeight = 0;
				int i = 0;

				// Weights are columns 8 to 16 of the world's row. In worlds 2 and 4, type 7 is
				// left out when two already exist in the queue or at tables, and skipType carries
				// that choice into the second loop.
				for (i = 0; i < 9; i++) {
					if ((GameState.worldNumber == 2 || GameState.worldNumber == 4) && i == 7) {
						int count = 0;

						int j;
						for (j = 0; j < customerQueue.size(); ++j) {
							if (((Order) customerQueue.elementAt(j)).type == 7) {
								++count;
							}
						}

						for (j = 0; j < tables.length; ++j) {
							if (tables[j] != null && tables[j].getCustomer() != null && tables[j].getCustomer().type == 7) {
								++count;
							}
						}

						if (count == 2) {
							skipType = 1;
							continue;
						}
					}

					totalWeight += LevelTable.worldData[GameState.worldNumber - 1][i + 8];
				}

				// The roll falls into the type whose cumulative weight first exceeds it; with
				// weights 5, 3 and 2 and a roll of 6, 6 - 5 = 1 and 1 - 3 = -2 pick type 1.
				int roll = Haptics.randomInt(0, totalWeight);

				for (i = 0; i < 9; i++) {
					if (GameState.worldNumber == 2 || GameState.worldNumber == 4) {
						if (i == 7) {
							if (skipType != 0) {
								skipType = 0;
								continue;
							}
						}
					}
					roll -= LevelTable.worldData[GameState.worldNumber - 1][i + 8];
					if (roll < 0) {
						type = i;
						break;
					}
				}

			}
		} else if (GameState.gameMode == 0) {
			if (nextCustomerCountdown <= 0L && queueIndex != queueSequence.length) {
				type = queueSequence[queueIndex];
				// After the last entry spawns, queueFinished is set and the countdown is left
				// alone.
				if (++queueIndex != queueSequence.length) {
					nextCustomerCountdown = queueDelays[queueIndex];
				} else {
					queueFinished = true;
				}
			}
		}

		if (type != -1) {
			// Group size starts random, gameMode 0 replaces it with the scripted group length, and
			// types 7 and 8 force 2 while type 6 forces 4.
			int groupSize = Haptics.randomInt(1, 5);
			if (GameState.gameMode == 0) {
				groupSize = groupStructure[queueIndex - 1].length;
			}

			if (type == 7 || type == 8) {
				groupSize = 2;
			} else if (type == 6) {
				groupSize = 4;
			}

			Order order = null;
			boolean overflow = false;
			if (GameState.gameMode == 0) {
				// With more than six already waiting, the new entry is a plain Order;
				// removeCustomer converts it once it moves up to index 5.
				if (customerQueue.size() > 6) {
					overflow = true;
				}

				if (!overflow) {
					order = new Customer(type, groupSize, groupStructure[queueIndex - 1], customersSpawned);
				} else {
					order = new Order(type, groupSize, groupStructure[queueIndex - 1], customersSpawned);
				}
			} else if (GameState.gameMode == 1) {
				if (customerQueue.size() > 6) {
					overflow = true;
				}

				if (!overflow) {
					order = new Customer(type, groupSize, null, customersSpawned);
				} else {
					order = new Order(type, groupSize, null, customersSpawned);
				}

				++servedCount;
			}

			// Each entry sits 14 pixels right of the previous last one, the first at x = 7, all 15
			// pixels above the canvas bottom.
			if (customerQueue.size() != 0) {
				order.setPosition(((Order) customerQueue.elementAt(customerQueue.size() - 1)).getX() + 13 + 1, GameEngine.canvasHeight - 15);
			} else {
				order.setPosition(7, GameEngine.canvasHeight - 15);
			}

			customerQueue.addElement(order);
			++customersSpawned;
			// The first group to arrive becomes the selection.
			if (selectedIndex == -1) {
				selectedIndex = 0;
			}
		}

	}

	public static final void resetTableFlag(int table) {
		tableFlags[table] = -1;
	}

	/**
	 * Removes a group from the queue and keeps the display consistent: the Order now at index 5
	 * becomes a Customer, the selection follows the previously selected group by id when another
	 * group left, and every later entry slides 14 pixels left. When the selected group itself
	 * leaves, selectedIndex keeps its number and so points at the group that moved into that
	 * place.
	 */
	public static final void removeCustomer(Customer customer) {
		int indexOf;
		if ((indexOf = customerQueue.indexOf(customer)) != -1) {
			int selectedId = ((Customer) customerQueue.elementAt(selectedIndex)).getId();
			if (customerQueue.removeElement(customer)) {
				if (customerQueue.size() >= 6 && !(customerQueue.elementAt(5) instanceof Customer)) {
					customerQueue.setElementAt(new Customer((Order) customerQueue.elementAt(5)), 5);
				}

				if (selectedIndex != indexOf) {
					for (int j = 0; j < customerQueue.size(); j++) {
						if (((Order) customerQueue.elementAt(j)).getId() == selectedId) {
							selectedIndex = j;
							break;
						}
					}
				}

				while (indexOf < customerQueue.size()) {
					Order order = (Order) customerQueue.elementAt(indexOf);
					order.setPosition(order.getX() - 13 - 1, GameEngine.canvasHeight - 15);
					++indexOf;
				}
			}
		}

	}

	/**
	 * A group can be selected only when it is neither removed nor busy.
	 */
	private static boolean isSelectable(int index) {
		Customer customer;
		if (!(customer = (Customer) customerQueue.elementAt(index)).removed && !customer.isBusy()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Steps forward within the first six entries, skipping groups that cannot be selected; running
	 * past the end falls back to selectFirstReady, which wraps to the first ready group.
	 */
	public static final int selectNext() {
		while (true) {
			int next = ++selectedIndex;
			int size;
			if ((size = customerQueue.size()) > 6) {
				size = 6;
			}

			if (next >= size) {
				selectFirstReady();
				return selectedIndex;
			}

			if (isSelectable(selectedIndex)) {
				return selectedIndex;
			}
		}
	}

	/**
	 * Steps backward; going below 0 wraps to the last ready group among the first six, and when
	 * none is ready it clears tableActive and selects 0.
	 */
	public static final int selectPrevious() {
		while (true) {
			if (--selectedIndex < 0) {
				int count = customerQueue.size() < 6 ? customerQueue.size() : 6;
				for (int i = count - 1; i >= 0; i--) {
					Customer cust;
					if ((cust = (Customer) customerQueue.elementAt(i)) != null) {
						if (!cust.removed && !cust.isBusy()) {
							selectedIndex = i;
							return selectedIndex;
						}
					}
				}
				GameState.tableActive = false;
				selectedIndex = 0;
				return selectedIndex;
			}

			if (isSelectable(selectedIndex)) {
				return selectedIndex;
			}
		}
	}

	/**
	 * Scales the fixed-point interval by a factor over 1024. At difficulty 0 an interval of 5000
	 * (stored as 5120000) becomes 5015000, so the next spawn gap is 5015000 >> 10 = 4897.
	 */
	public static final void speedUpSpawner() {
		spawnInterval *= spawnMultipliers[GameState.difficulty];
		spawnInterval >>= 10;
	}

	/**
	 * When the level file set startDirty, every existing table is marked dirty.
	 */
	private static void cleanStartingTables() {
		if (startDirty) {
			for (int i = 0; i < tables.length; ++i) {
				if (tables[i] != null) {
					tables[i].makeDirty();
				}
			}
		}
	}

	/**
	 * Selects the first ready group among the first six; with none ready it clears tableActive and
	 * falls back to index 0.
	 */
	public static final void selectFirstReady() {
		for (int i = 0; i < customerQueue.size() && i < 6; ++i) {
			Customer customer;
			if ((customer = (Customer) customerQueue.elementAt(i)) != null) {
				if (!customer.removed && !customer.isBusy()) {
					selectedIndex = i;
					return;
				}
			}
		}

		GameState.tableActive = false;
		selectedIndex = 0;
	}

	public static final int countChairsWanted(int kind, boolean strict) {
		int count = 0;

		for (int i = 0; i < tables.length; ++i) {
			Customer customer;
			// Counts seated type-6 customers whose patience is below 14 and who are not yet
			// satisfied.
			if (tables[i] != null && (customer = tables[i].getCustomer()) != null && customer.type == 6 && customer.getPatience() < 14 && !customer.isSatisfied()) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Looks a table up by its own id, not by array position.
	 */
	public static final Customer getTableCustomer(int id) {
		TableSlot slot;
		if ((slot = findTableAt(id)) != null) {
			return slot.getCustomer();
		} else {
			return null;
		}
	}

	private static TableSlot findTableAt(int id) {
		for (int i = 0; i < tables.length; ++i) {
			if (tables[i] != null && tables[i].getId() == id) {
				return tables[i];
			}
		}

		return null;
	}

	/**
	 * While tableActive, every table redraws its highlight for the size and type of the selected
	 * group.
	 */
	public static final void updateTableSelection() {
		if (!GameState.tableActive) {
			return;
		}
		for (int i = 0; i < tables.length; ++i) {
			Customer customer;
			if (tables[i] != null && customerQueue.size() != 0 && selectedIndex != -1 && (customer = (Customer) customerQueue.elementAt(selectedIndex)) != null) {
				tables[i].clearHighlight();
				tables[i].highlight(customer.getGroupSize(), customer.type);
			}
		}
	}

	public static final void pause() {
		paused = true;
	}

	public static final void resume() {
		paused = false;
	}

	/**
	 * True when some position has no table, the case that handleEvent fills with a new table.
	 */
	public static final boolean hasFreeTable() {
		for (int i = 0; i < tables.length; ++i) {
			if (tables[i] == null) {
				return true;
			}
		}

		return false;
	}

	public static final boolean isPaused() {
		return paused;
	}

	public static final boolean isDrinkReady() {
		return elapsedTime >= patienceLimits[0][GameState.upgradeLevels[GameState.drinkLevel]];
	}

	/**
	 * Restarts the drink countdown and re-arms the one-time animation switch that updateLevel
	 * makes when the drink becomes ready.
	 */
	public static final void restartDrinkTimer() {
		elapsedTime = 0;
		timerArmed = true;
		drinkButton.play(0, true);
	}

	/**
	 * Ends overtime. Below the target the bar plays animation 11 with no cooldown; at the target
	 * it plays animation 6, the cooldown lasts that animation, and idle time restarts. Progress
	 * and overtime are cleared in both cases.
	 */
	public static final void finishProgressBar() {
		if (overtimeActive && progressAmount < stageLimits[0][GameState.upgradeLevels[GameState.podiumLevel]]) {
			progressBar.play(11, false);
			cooldown = -1;
		} else if (overtimeActive && progressAmount >= stageLimits[0][GameState.upgradeLevels[GameState.podiumLevel]]) {
			progressBar.play(6, false);
			cooldown = progressBar.getDuration();
			idleTimer = 0;
		}

		progressAmount = 0;
		overtimeActive = false;
	}

	/**
	 * Seats the selected group only at an existing, free table and returns it, or null when it
	 * cannot be seated.
	 */
	public static final Customer assignCustomer(int table) {
		if (tables[table] != null && tables[table].isFree()) {
			Customer customer = (Customer) customerQueue.elementAt(selectedIndex);
			tables[table].seat(customer);
			customer.setTable(table);
			return customer;
		} else {
			return null;
		}
	}

	public static final void serveTable(int table) {
		if (tables[table] != null && tables[table].getCustomer() != null) {
			tables[table].serve();
		}
	}

	/**
	 * Applies one purchase: adding a table in the first empty position (then re-running the
	 * layout), adding the podium or drink icon, raising walk speed by 40, or raising an upgrade
	 * level.
	 */
	public static final void handleEvent(int event) {
		// Every event uses up a credit, including codes not handled below.
		--ScoreBoard.upgradeCredits;
		if (event == 570360132) {
			for (int i = 0; i < 6; ++i) {
				if (tables[i] == null) {
					tables[i] = new TableSlot(0, 2, i + 4);
					break;
				}
			}

			layoutTables();
		} else if (event == 570360133) {
			podiumIcon = new TableSlot(7, 12, 95, controlsY);
			++GameState.upgradeLevels[GameState.podiumLevel];
		} else if (event == 570360135) {
			DinerLevel.drinkIcon = new TableSlot(4, 10, (GameEngine.canvasWidth >> 1) + (GameState.spriteWidth(counterSprite) >> 1) - 30, GameState.spriteHeight(wallSprite) + 20);
			++GameState.upgradeLevels[GameState.drinkLevel];
		} else if (event == 570360134) {
			InputHandler.speedBonus += 40;
			++GameState.upgradeLevels[GameState.walkLevel];
		} else if (event == 570360136) {
			++GameState.upgradeLevels[GameState.kitchenLevel];
		}

	}

	/**
	 * True once nothing waits, the script is exhausted, InputHandler reports empty and the last
	 * update found every table clean, idle and without a customer.
	 */
	public static final boolean isLevelComplete() {
		if (customerQueue.size() == 0 && queueIndex == queueSequence.length && InputHandler.isEmpty() && allServed) {
			return true;
		}

		return false;
	}

	/**
	 * Advances one frame: sprites and the drink timer, tables and seated customers, podium
	 * progress, waiting customers, serve countdowns, scoreboard, shake and background, turbulence,
	 * then the button animations that follow the flags computed earlier in this call.
	 */
	public static final void updateLevel(int delta) {
		wallSprite.update(delta);
		counterSprite.update(delta);
		elapsedTime += delta;
		drinkButton.update(delta);
		// timerArmed makes the switch happen once per restartDrinkTimer.
		if (isDrinkReady() && timerArmed) {
			drinkButton.play(1, true);
			timerArmed = false;
		}

		sinkButton.update(delta);
		// These flags are rebuilt from the tables on every call, so they only describe the latest
		// update.
		anyTableDirty = false;
		orderPending = false;
		allServed = true;
		for (int t = 0; t < tables.length; ++t) {
			if (tables[t] != null) {
				tables[t].update(delta);
				if (tables[t].isDirty()) {
					anyTableDirty = true;
					allServed = false;
				}
				if (!tables[t].isIdle()) {
					allServed = false;
				}

				Customer seated;
				if ((seated = tables[t].getCustomer()) != null) {
					allServed = false;
					// A seated customer in state 17 makes its table serve.
					if (seated.getState() == 17) {
						tables[t].serve();
					}

					if (!seated.isSatisfied()) {
						orderPending = true;
					}

					seated.update(delta);
				}
			}
		}

		// Progress grows only while paused in overtime and stops at the target; the frame is
		// progress times frame count over target, so 1500 of 3000 with 12 frames shows frame 6.
		if (paused && overtimeActive) {
			if ((progressAmount += delta) >= stageLimits[0][GameState.upgradeLevels[GameState.podiumLevel]]) {
				progressAmount = stageLimits[0][GameState.upgradeLevels[GameState.podiumLevel]];
			}

			progressBar.setFrame(progressAmount * progressBar.getFrameCount() / stageLimits[0][GameState.upgradeLevels[GameState.podiumLevel]]);
		}

		// Walks the first six waiting entries from last to first; while a podium exists and
		// progress has reached the target, each one gains patience and the sound cue plays.
		for (int q = 6 > customerQueue.size() ? customerQueue.size() - 1 : 5; q >= 0; --q) {
			Customer waiting;
			if ((waiting = (Customer) customerQueue.elementAt(q)) != null) {
				if (podiumIcon != null && progressAmount >= stageLimits[0][GameState.upgradeLevels[GameState.podiumLevel]]) {
					GameState.cueSound(184549643);
					waiting.addPatience(stageLimits[2][GameState.upgradeLevels[GameState.podiumLevel]]);
				}

				waiting.update(delta);
			}
		}

		if (progressAmount >= stageLimits[0][GameState.upgradeLevels[GameState.podiumLevel]] && overtimeActive) {
			finishProgressBar();
		}

		// Counts down each running serve timer. If the last bus event is in the checked range and
		// fewer than two timers run, the loop stops, so a lone timer does not count down that
		// frame.
		for (int t = 0; t < tableTimers.length; ++t) {
			if (tableTimers[t] >= 0) {
				if (EventBus.lastEvent() >= 570360180 && EventBus.lastEvent() <= 570360182) {
					int running = 0;

					for (int k = 0; k < tableTimers.length; ++k) {
						if (tableTimers[k] >= 0) {
							++running;
						}
					}

					if (running < 2) {
						break;
					}
				}

				tableTimers[t] -= delta;
				// On expiry the timer stops, and if a table with that id still has a customer, its
				// tray flag becomes 1 and two events and a sound are posted.
				if (tableTimers[t] < 0) {
					TableSlot slot = findTableAt(t);
					tableTimers[t] = -1;
					if (slot != null && slot.getCustomer() != null) {
						tableFlags[t] = 1;
						EventBus.post(570360183);
						EventBus.post(570360168);
						GameState.cueSound(184549640);
					}
				}
			}
		}

		ScoreBoard.update(delta);
		// A shake lasts eight frames as shakeFrame runs from 7 to 0, then it is rearmed at 7.
		if (shaking && --shakeFrame < 0) {
			shakeFrame = 7;
			shaking = false;
		}

		for (int layer = 0; layer < cellSprites.length; ++layer) {
			// Background layers scroll in fixed point with 10 fractional bits, each dividing the
			// world's rate by its own divisor. At 50 ms with rate -20, layer 0 moves -1000/256 =
			// -3 units (integer division truncates toward zero) and layer 3 moves -1000, about one
			// pixel. world must be 1 to 5.
			tileOffsets[layer] += delta * scrollRates[world - 1] / scrollDivisors[layer];
			cellSprites[layer].update(delta);
		}

		if (babyChairAvailable) {
			babyChairButton.update(delta);
		}

		if (mopAvailable) {
			hashButton.update(delta);
		}

		firstButton.update(delta);
		if (!EventBus.muted) {
			// Turbulence runs only while the bus is not muted. After each chosen delay it shakes,
			// picks a new delay, and each seated customer in state 6 at a clean table has a
			// randomInt(0, 2) == 0 chance of being disturbed by 10.
			if (turbulence) {
				if ((delayTimer += delta) >= delayOptions[randomDelayIndex]) {
					GameState.cueSound(184549638);
					shaking = true;
					delayTimer = 0;
					randomDelayIndex = Haptics.randomInt(0, delayOptions.length);

					for (int t = 0; t < tables.length; ++t) {
						Customer seated;
						if (tables[t] != null && (seated = tables[t].getCustomer()) != null && seated.getState() == 6 && !tables[t].isDirty() && Haptics.randomInt(0, 2) == 0) {
							seated.disturb(10);
						}
					}
				}
			}
		}

		if (InputHandler.isHolding(3)) {
			if (sinkButton.isFinished()) {
				sinkButton.play(1, true);
			}
		} else {
			sinkButton.play(0, false);
		}

		if (InputHandler.isHolding(0)) {
			if (firstButton.isFinished()) {
				firstButton.play(1, true);
			}
		} else {
			firstButton.play(0, false);
		}

		// Once idle time reaches the podium's threshold, overtime starts and the bar plays
		// animation 11.
		if (idleTimer >= stageLimits[1][GameState.upgradeLevels[GameState.podiumLevel]] && !overtimeActive) {
			overtimeActive = true;
			progressBar.play(11, false);
		}

		// Outside overtime, an expired cooldown keeps the bar reset and lets idle time grow;
		// otherwise the cooldown counts down while the bar animates. The -1 set by resetLevel
		// counts as expired.
		if (!overtimeActive) {
			if (cooldown <= 0) {
				progressBar.reset();
				idleTimer += delta;
			} else {
				cooldown -= delta;
				progressBar.update(delta);
			}
		}

		// The baby chair button animates only while an order is pending and fewer chairs are held
		// than countChairsWanted returns.
		if (!orderPending || InputHandler.countHolding(8) >= countChairsWanted(6, true)) {
			babyChairButton.play(0, false);
		} else if (babyChairButton.isFinished()) {
			babyChairButton.play(1, true);
		}

		// The mop button animates only while some table is dirty and item 7 is not held.
		if (!anyTableDirty || InputHandler.isHolding(7)) {
			hashButton.play(0, false);
		} else if (hashButton.isFinished()) {
			hashButton.play(1, true);
		}

	}

	/**
	 * Draws an 8 by 8 badge centred on x; drawRect covers one pixel more than fillRect, so the
	 * dark right and bottom edges stay visible around the coloured fill.
	 */
	private static void drawLabel(Graphics graphics, int x, int y, String text, int color) {
		graphics.setColor(0);
		graphics.drawRect(x - 4, y, 8, 8);
		graphics.setColor(color);
		graphics.fillRect(x - 4, y, 8, 8);
		font.drawString(graphics, text, x - 3, y + 1, 0);
	}

	/**
	 * Part 0 draws every table top, part 1 the first three positions and part 2 the last three, so
	 * InputHandler can be drawn between rows.
	 */
	private static void drawTables(Graphics graphics, int part) {
		int start = 0;
		int end = tables.length;
		if (part == 1) {
			end = tables.length - 3;
		} else if (part == 2) {
			start = 3;
		}

		for (int i = start; i < end; ++i) {
			if (tables[i] != null) {
				tables[i].drawTop(graphics);
			}
		}

	}

	/**
	 * Draws the first six waiting groups; the selected one, if ready, gets three nested outlines
	 * behind it and a fill while tableActive, but only once Customer.queueTop is nonzero.
	 */
	private static void drawCustomerQueue(Graphics graphics) {
		Customer customer;
		for (int i = 0; i < customerQueue.size() && i < 6; ++i) {
			customer = (Customer) customerQueue.elementAt(i);
			if (i == selectedIndex && customer != null && !customer.removed && !customer.isBusy()) {
				int x = customer.getX();
				if (Customer.queueTop != 0) {
					int y = Customer.queueTop - 3;
					graphics.setColor(16769628);
					graphics.drawRect(x - 6, y, 13, 45);
					graphics.setColor(16577483);
					graphics.drawRect(x - 6 + 1, y + 1, 11, 43);
					graphics.setColor(16769628);
					graphics.drawRect(x - 6 + 2, y + 2, 9, 41);
					if (GameState.tableActive) {
						graphics.setColor(16776664);
						graphics.fillRect(customer.getX() - 6 + 3, y + 3, 10, 39);
					}
				}
			}

			customer.draw(graphics);
		}

	}

	public static final void paint(Graphics graphics) {
		// During a transition the whole screen is filled and cleared is set instead of drawing the
		// level.
		if (transitioning) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, GameEngine.canvasWidth, GameEngine.canvasHeight);
			cleared = true;
		} else {
			// screen shake: alternate the offset direction every frame
			if (shaking) {
				// Each translate subtracts the current translation, so the offset is absolute:
				// frames 7, 6, 5, 4 give 0, +1, -2, +3, and frame 0 first moves by 7 and is then
				// reset to the origin below.
				if (shakeFrame % 2 == 0) {
					graphics.translate(7 - shakeFrame - graphics.getTranslateX(), 7 - shakeFrame - graphics.getTranslateY());
				} else {
					graphics.translate(-(7 - shakeFrame) - graphics.getTranslateX(), -(7 - shakeFrame) - graphics.getTranslateY());
				}

				if (shakeFrame == 0) {
					graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
				}
			}

			graphics.setColor(backgroundColors[GameState.worldNumber - 1]);
			graphics.fillRect(0, 0, GameEngine.canvasWidth, GameEngine.canvasHeight);
			for (int layer = 0; layer < 4; ++layer) {
				// The first tile starts one tile width left of the wrapped offset; Java's
				// remainder keeps the sign, so an offset of -3 pixels with 30-wide tiles starts at
				// -33 and tiles cover the canvas from the left edge.
				for (int x = (tileOffsets[layer] >> 10) % tileWidth - tileWidth; x < GameEngine.canvasWidth; x += tileWidth) {
					cellSprites[layer].draw(graphics, x, 0);
				}
			}

			for (int x = 0; x < GameEngine.canvasWidth; x += GameState.spriteWidth(wallSprite)) {
				wallSprite.draw(graphics, x, 0);
			}

			counterSprite.draw(graphics, screenCenterX, rowY);
			graphics.setColor(16711680);
			int trayX = DinerLevel.trayStartX;

			// Flagged tables are packed left to right along the tray, each marker labelled with
			// its table number and advancing by its own sprite width; other flag values draw
			// nothing.
			for (int i = 0; i < tableFlags.length; ++i) {
				if (tableFlags[i] != -1) {
					if (tableFlags[i] == 1) {
						smallMarker.draw(graphics, trayX + leftOffset, trayY);
						font.drawString(graphics, new StringBuffer().append("").append(i).toString(), trayX + leftOffset + 1, trayY - 8, 3);
						trayX += GameState.spriteWidth(smallMarker);
					} else if (tableFlags[i] == 5) {
						largeMarker.draw(graphics, trayX + rightOffset, trayY);
						font.drawString(graphics, new StringBuffer().append("").append(i).toString(), trayX + rightOffset - 2, trayY - 9, 3);
						trayX += GameState.spriteWidth(largeMarker);
					}
				}
			}

			firstButton.draw(graphics, iconX, iconY);
			if (InputHandler.isHolding(0)) {
				drawLabel(graphics, iconX, iconY, "1", 16777215);
			}

			if (drinkIcon != null) {
				drinkButton.draw(graphics, drinkIcon.getX(), DinerLevel.drinkY);
				if (isDrinkReady()) {
					drawLabel(graphics, drinkIcon.getX(), DinerLevel.drinkY - 12 - 5, "2", 16777215);
				}
			}

			sinkButton.draw(graphics, buttonX, buttonY);
			if (InputHandler.isHolding(3)) {
				drawLabel(graphics, buttonX, buttonY - 16, "3", 16777215);
			}

			for (int i = 0; i < tables.length; ++i) {
				if (tables[i] != null) {
					tables[i].draw(graphics);
				}
			}

			// InputHandler's layer decides whether its drawing sits under all table tops (1),
			// between the first and last three (2), or above them (3).
			if (InputHandler.drawLayer() == 1) {
				InputHandler.draw(graphics);
				drawTables(graphics, 0);
			} else if (InputHandler.drawLayer() == 2) {
				drawTables(graphics, 1);
				InputHandler.draw(graphics);
				drawTables(graphics, 2);
			} else if (InputHandler.drawLayer() == 3) {
				drawTables(graphics, 0);
				InputHandler.draw(graphics);
			}

			if (mopAvailable) {
				hashButton.draw(graphics, 120, controlsY);
				if (anyTableDirty && !InputHandler.isHolding(7)) {
					drawLabel(graphics, 120, controlsY, "#", 16777215);
				}
			}

			if (babyChairAvailable) {
				babyChairButton.draw(graphics, 110, controlsY);
				if (orderPending && InputHandler.countHolding(8) < countChairsWanted(6, true)) {
					drawLabel(graphics, 110, controlsY, "*", 16777215);
				}
			}

			// The progress bar overlays the podium only during overtime or its cooldown.
			if (podiumIcon != null) {
				podiumSprite.draw(graphics, podiumIcon.getX(), podiumIcon.getY());
				if (overtimeActive || cooldown > 0) {
					progressBar.draw(graphics, podiumIcon.getX(), podiumIcon.getY());
				}
			}

			// The waiting queue and the scoreboard are drawn last, so they appear above everything
			// else.
			drawCustomerQueue(graphics);
			ScoreBoard.paint(graphics);
		}

	}

}
