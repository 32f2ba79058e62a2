/*
 * Plays levels headlessly through the emulated device and checks what the game state, score, queue
 * and tables hold afterwards. start sets up the device only on its first call, loads settings,
 * waits for loading to reach 100 percent and then enters a level with one fire press. frame sends
 * one press and release, polls keys, advances the game 50 ms and paints. run repeats empty frames
 * until a condition holds, and walk queues a waitress destination and runs until that queue
 * drains. Every test shares the same static game, so each one calls start, which clears queued
 * input before setting the mode, world and level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class PlayTest {
	/**
	 * Drawing target for paint, the size of the canvas; being non-null also tells start that
	 * device setup has already run in this JVM.
	 */
	private static Graphics g;

	// A level chosen in the level list (story) or the difficulty list (endless) and started by GameState.
	private static void start(int mode, int world, int level) throws Exception {
		// Only the first call pays for setup and loading; later tests reuse the loaded game.
		if (g == null) {
			TestDevice.init();
			GameEngine.loadSettings(true);
			GameState.update(0);
			while (MenuScreens.progressPercent < 100) {
				Thread.sleep(20);
			}
			g = Image.createImage(GameEngine.canvasWidth, GameEngine.canvasHeight).getGraphics();
		}
		// InputHandler is static, so destinations left over from an earlier test would otherwise
		// be walked first.
		InputHandler.reset();
		GameState.gameMode = mode;
		GameState.worldNumber = world;
		// Story mode opens list state 36 and selects level - 1 (level 1 is index 0); endless opens
		// state 37 on its first entry.
		GameState.state = mode == 0 ? 36 : 37;
		MenuScreens.selectedIndex = mode == 0 ? level - 1 : 0;
		// One fire press must land in state 41, the state every play loop here keeps running in.
		frame(GameEngine.canvas.getKeyCode(Canvas.FIRE));
		assertEquals(41, GameState.state);
		// 3000 ms is the span after which hintShowsOnceARunForThreeSeconds sees muted end, so a
		// hint posted at start has lapsed before play.
		EventBus.update(3000);
	}

	private static void frame(int keyCode) {
		if (keyCode != 0) {
			KeyHandler.keyPressed(keyCode);
			KeyHandler.keyReleased(keyCode);
		}
		// Press and release come before pollKeys, so the key acts within this same frame; 0 sends
		// no key.
		KeyHandler.pollKeys();
		GameState.update(50);
		GameState.paint(g);
	}

	private static boolean run(BooleanSupplier done) {
		// 3000 frames of 50 ms is 150 s of game time; the final check returns false if the
		// condition never held.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			frame(0);
		}
		return done.getAsBoolean();
	}

	private static void walk(int key) {
		// Digits follow job(): 4 to 9 reach tables 0 to 5. True means the queue drained, meaning
		// she reached the spot.
		InputHandler.sendTo(key);
		assertTrue(run(InputHandler::isEmpty));
	}

	// A group put first in line and sent to table index t.
	private static Customer seat(int type, int[] colors, int t) {
		Customer c = new Customer(type, colors.length, colors, 900 + t);
		// Putting the group at index 0 and selecting index 0 makes it the group assignCustomer
		// seats, ahead of any who wait.
		DinerLevel.customerQueue.insertElementAt(c, 0);
		DinerLevel.selectedIndex = 0;
		DinerLevel.assignCustomer(t);
		return c;
	}

	private static boolean fits(Customer c) {
		// A null or busy group never fits, so the play loop presses RIGHT to move to the next
		// group.
		for (int t = 0; c != null && !c.isBusy() && t < 6; t++) {
			if (DinerLevel.tables[t] != null && DinerLevel.tables[t].isFree() && DinerLevel.tables[t].seats >= c.getGroupSize()) {
				return true;
			}
		}
		return false;
	}

	// The next digit a player sends the waitress to, or -1.
	private static int job() {
		// Tries these in order: two of item 3 held, item 0 held, a customer to serve, a dirty
		// table, and last a single item 3 still held.
		if (InputHandler.countHolding(3) == 2) {
			return 3;
		}
		if (InputHandler.isHolding(0)) {
			return 1;
		}
		for (int t = 4; t < 10; t++) {
			Customer c = DinerLevel.getTableCustomer(t);
			// Table digits run 4 to 9 for table indices 0 to 5, as tables[t - 4] in the next loop
			// shows.
			if (c != null && (c.getState() == 3 || c.getState() == 7 || c.getState() == 4 && DinerLevel.tableFlags[t] > 0)) {
				return t;
			}
		}
		for (int t = 4; t < 10; t++) {
			if (DinerLevel.tables[t - 4] != null && DinerLevel.tables[t - 4].isDirty()) {
				return t;
			}
		}
		return InputHandler.isHolding(3) ? 3 : -1;
	}

	@Test
	public void storyLevelIsPlayedWithTheKeysToAPassingResult() throws Exception {
		start(0, 1, 1);
		// the world's colour is filled under the scrolling layers, not over them
		final int[] drawn = new int[2];
		// Only the call counts matter: regions drawn, and full-canvas fills made after a region
		// was drawn.
		Graphics2D area = new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB).createGraphics();
		area.setClip(0, 0, 9, 9);
		DinerLevel.paint(new J2SEDisplayGraphics(area, null) {
			public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) {
				drawn[0]++;
			}

			public void fillRect(int x, int y, int w, int h) {
				// A full-canvas fill counts only after a region, so any count means the colour
				// covered the layers.
				drawn[1] += w == GameEngine.canvasWidth && h == GameEngine.canvasHeight && drawn[0] > 0 ? 1 : 0;
			}
		});
		assertTrue(drawn[0] > 0);
		assertEquals(0, drawn[1]);
		int fire = GameEngine.canvas.getKeyCode(Canvas.FIRE);
		// 20000 frames is 1000 s of game time. In table choice the key is fire, unless a
		// highlighted table's digit (KEY_NUM4 + index) replaces it.
		for (int i = 0; i < 20000 && GameState.state == 41; i++) {
			int key = 0;
			if (GameState.tableActive) {
				key = fire;
				for (int t = 0; t < 6; t++) {
					if (DinerLevel.tables[t] != null && DinerLevel.tables[t].highlighted) {
						key = Canvas.KEY_NUM4 + t;
					}
				}
			} else if (DinerLevel.customerQueue.size() > 0) {
				key = fits((Customer) DinerLevel.customerQueue.elementAt(DinerLevel.selectedIndex)) ? fire : GameEngine.canvas.getKeyCode(Canvas.RIGHT);
			}
			// A waitress job goes out on odd frames or when no other key is due, and only once her
			// queue is empty, so seating and serving take turns.
			if ((key == 0 || i % 2 == 1) && InputHandler.isEmpty() && job() >= 0) {
				key = Canvas.KEY_NUM0 + job();
			}
			frame(key);
		}
		assertEquals(43, GameState.state);
		assertTrue(ScoreBoard.score >= ScoreBoard.getSlotValue(0));
		assertEquals(0, DinerLevel.customerQueue.size());
		assertTrue(DinerLevel.isQueueFinished());
	}

	@Test
	public void endlessRunEndsWhenTheLivesAreGone() throws Exception {
		start(1, 1, 1);
		// No key is pressed, so nobody is served and the lives are expected to run out before the
		// cap.
		for (int i = 0; i < 20000 && GameState.state == 41; i++) {
			frame(0);
		}
		assertEquals(0, GameState.livesLeft);
		assertEquals(43, GameState.state);
	}

	@Test
	public void helpersDoTheirWork() throws Exception {
		start(0, 2, 1);
		// the bought table for two (no seat row of its own) takes a pair
		DinerLevel.handleEvent(570360132);
		// Table index 5 is reached by digit 9 (5 + 4), which the later walks use.
		Customer pair = seat(0, new int[] {1, 1}, 5);
		assertTrue(run(() -> pair.getState() == 3));
		// drinks wait for the station's time limit
		walk(2);
		assertFalse(InputHandler.isHolding(2));
		walk(9);
		assertEquals(4, pair.getState());
		assertTrue(run(DinerLevel::isDrinkReady));
		walk(2);
		assertTrue(InputHandler.isHolding(2));
		assertFalse(DinerLevel.isDrinkReady());
		// Patience is read after the disturb, so the drink's effect shows as a rise above this
		// value.
		pair.disturb(10);
		int patience = pair.getPatience();
		walk(9);
		assertFalse(InputHandler.isHolding(2));
		assertTrue(pair.getPatience() > patience);
		pair.addPatience(20);
		// the podium pauses the level while she stands there
		walk(0);
		assertTrue(DinerLevel.isPaused());
		frame(Canvas.KEY_NUM1);
		assertFalse(DinerLevel.isPaused());
		// a dessert ticket puts the dessert on the tray at once
		int chance = LevelTable.worldData[1][7];
		// Entry 7 of world 2 (index 1) is raised to 100 for this run, then put back once the pair
		// returns to state 3.
		LevelTable.worldData[1][7] = 100;
		assertTrue(run(() -> DinerLevel.tableFlags[9] == 1));
		walk(9);
		assertEquals(6, pair.getState());
		assertTrue(run(() -> pair.getState() == 3));
		LevelTable.worldData[1][7] = chance;
		walk(9);
		walk(1);
		assertEquals(5, DinerLevel.tableFlags[9]);
		walk(9);
		assertEquals(6, pair.getState());
		assertTrue(run(() -> pair.getState() == 7));
		// a family below 14 gets a baby chair and full patience
		Customer family = seat(6, new int[] {1, 1, 1, 1}, 1);
		assertTrue(run(() -> family.getState() == 3));
		walk(5);
		family.disturb(10);
		// Digit 10 lies past the table digits; after it she holds one of item 8, which walk(5)
		// hands to the family.
		walk(10);
		assertEquals(1, InputHandler.countHolding(8));
		walk(5);
		assertEquals(0, InputHandler.countHolding(8));
		assertEquals(20, family.getPatience());
		// the bus tub clears two tables in one hand; the sink takes dishes and tub
		DinerLevel.tables[2].makeDirty();
		DinerLevel.tables[4].makeDirty();
		walk(11);
		walk(6);
		walk(8);
		assertTrue(DinerLevel.tables[2].isFree() && DinerLevel.tables[4].isFree());
		assertEquals(2, InputHandler.countHolding(3));
		walk(3);
		assertFalse(InputHandler.isHolding(3) || InputHandler.isHolding(7));
	}

	@Test
	public void seatingFitsTheGroupAndScoresColoursAndCombos() throws Exception {
		start(0, 2, 1);
		Customer three = new Customer(0, 3, new int[] {0, 0, 0}, 50);
		DinerLevel.customerQueue.addElement(three);
		DinerLevel.selectedIndex = 0;
		DinerLevel.tables[3].makeDirty();
		GameState.tableActive = true;
		// The group of three serves only this highlight check and is taken out of the queue before
		// the real seating.
		DinerLevel.updateTableSelection();
		assertFalse(DinerLevel.tables[0].highlighted);
		assertTrue(DinerLevel.tables[1].highlighted);
		assertFalse(DinerLevel.tables[3].highlighted);
		DinerLevel.customerQueue.removeElement(three);
		seat(0, new int[] {0, 0}, 0);
		// Worked steps: the first seat adds 220; with forced colour match the next adds 240 (to
		// 460); with colour bonuses off, a third adds 60 (to 520).
		assertEquals(220, ScoreBoard.score);
		DinerLevel.forceColorsMatch = true;
		seat(0, new int[] {3, 1}, 2);
		assertEquals(460, ScoreBoard.score);
		DinerLevel.colorBonuses = false;
		seat(0, new int[] {1, 1, 1}, 1);
		assertEquals(520, ScoreBoard.score);
	}

	@Test
	public void patienceRunsOutInLineAndAtTheTable() throws Exception {
		start(0, 1, 1);
		assertTrue(run(() -> DinerLevel.customerQueue.size() == 1));
		Customer first = (Customer) DinerLevel.customerQueue.elementAt(0);
		// A score of 500 makes the 100 lost when the first group leaves the line exact.
		ScoreBoard.score = 500;
		assertTrue(run(() -> !DinerLevel.customerQueue.contains(first)));
		assertTrue(first.removed);
		assertEquals(400, ScoreBoard.score);
		assertTrue(DinerLevel.selectedIndex < DinerLevel.customerQueue.size());
		// angry at the table: the table is free and the waitress drops its trips and ticket
		Customer c = seat(0, new int[] {1}, 1);
		assertTrue(run(() -> c.getState() == 3));
		walk(5);
		// Two more trips to the same table are queued before the disturb, so the one frame that
		// follows must drop them along with the ticket.
		InputHandler.sendTo(5);
		InputHandler.sendTo(5);
		c.disturb(20);
		frame(0);
		assertNull(DinerLevel.getTableCustomer(5));
		assertTrue(DinerLevel.tables[1].isFree());
		assertTrue(InputHandler.isEmpty());
		assertFalse(InputHandler.isHolding(0));
	}

	@Test
	public void foodIsTakenOnlyForTheTableSentTo() throws Exception {
		start(0, 2, 1);
		Customer a = seat(0, new int[] {0}, 0);
		Customer b = seat(0, new int[] {1}, 1);
		assertTrue(run(() -> a.getState() == 3 && b.getState() == 3));
		// Tickets are taken at tables 0 and 1 (digits 4 and 5), then handed in at digit 1.
		walk(4);
		walk(5);
		int score = ScoreBoard.score;
		walk(1);
		// two tickets in a row: the second counts double
		assertEquals(score + 40 + 80, ScoreBoard.score);
		assertTrue(run(() -> DinerLevel.tableFlags[4] == 1 && DinerLevel.tableFlags[5] == 1));
		// Only table 1 (digit 5) is served: b moves on and that flag becomes -1, while a at digit
		// 4 keeps flag 1.
		walk(5);
		assertEquals(6, b.getState());
		assertEquals(4, a.getState());
		assertEquals(1, DinerLevel.tableFlags[4]);
		assertEquals(-1, DinerLevel.tableFlags[5]);
		assertFalse(InputHandler.isHolding(1));
	}

	@Test
	public void hintShowsOnceARunForThreeSeconds() {
		// Uses only the static EventBus without start; the first 3000 ms lets any earlier mute run
		// out.
		EventBus.update(3000);
		EventBus.post(570360170);
		EventBus.post(570360171);
		assertTrue(EventBus.muted);
		assertEquals(570360170, EventBus.lastEvent());
		// 2950 + 50 = 3000 ms, so the mute lasts exactly three seconds, and afterwards the same
		// event no longer mutes.
		EventBus.update(2950);
		assertTrue(EventBus.muted);
		EventBus.update(50);
		assertFalse(EventBus.muted);
		assertEquals(0, EventBus.lastEvent());
		EventBus.post(570360170);
		assertFalse(EventBus.muted);
		EventBus.post(570360171);
		assertEquals(570360171, EventBus.lastEvent());
	}
}
