/*
 * Drives the game through its menus as a player would: key presses go into KeyHandler, and each
 * frame polls keys, updates GameState and paints to an offscreen 176 x 220 screen under the
 * midlet's lock. boot starts each test from a fresh profile with the given JAD properties and runs
 * frames until the main menu, state 26. Tests check states, menu screens, progress, upgrades, demo
 * limits, cheats, endless goals and pausing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class FlowTest {
	/**
	 * Key code of the select softkey; -7 is pressed below to go back.
	 */
	private static final int SELECT = -6;

	@After
	public void clearJad() {
		TestDevice.props.clear();
	}

	private static Graphics screen;

	// one frame as GameEngine.runLoop runs it, painted
	private static void frame(int ms) {
		if (screen == null) {
			screen = Image.createImage(176, 220).getGraphics();
		}
		synchronized (GameEngine.midlet) {
			// Polling first turns presses since the last frame into this update's pressed keys.
			KeyHandler.pollKeys();
			GameState.update(ms);
			GameState.paint(screen);
		}
	}

	private static void key(int code) {
		KeyHandler.keyPressed(code);
		// Releasing in the same frame still leaves the press to be seen, since release clears held
		// bits, not the keys pressed since the last poll.
		KeyHandler.keyReleased(code);
		frame(50);
	}

	private static int action(int gameAction) {
		return GameEngine.canvas.getKeyCode(gameAction);
	}

	// a new profile with these JAD properties, from state 0 to the main menu
	private static void boot(String... jad) throws Exception {
		TestDevice.init();
		// stops a game loop another test may have started
		GameEngine.pauseGame(true);
		Thread.sleep(100);
		for (int i = 0; i < jad.length; i += 2) {
			TestDevice.props.put(jad[i], jad[i + 1]);
		}
		// Settings are read after the properties are set; removing stores 0 and 2 makes loadState
		// find no save.
		GameEngine.loadSettings(true);
		RecordStorage.delete(0);
		RecordStorage.delete(2);
		GameEngine.loadState();
		GameState.cheatMode = false;
		GameState.state = 0;
		for (int i = 0; GameState.state != 26 && i < 300; i++) {
			frame(1000);
			Thread.sleep(10);
		}
		assertEquals(26, GameState.state);
		assertEquals(1, MenuScreens.screenId);
	}

	// main menu item n of the shown ones
	private static void choose(int item) {
		// Presses down until the highlighted entry is the wanted item, at most 8 times, so the
		// item must be among the shown ones.
		for (int i = 0; MenuScreens.menuItemIndices[MenuScreens.selectedIndex] != item && i < 8; i++) {
			key(action(Canvas.DOWN));
		}
		key(SELECT);
	}

	// a text MenuScreens shows, which it keeps to itself
	private static Object shown(String name) throws Exception {
		Field field = MenuScreens.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void helpAndAboutShowTheirTextAndBackReturns() throws Exception {
		boot();
		choose(2);
		assertEquals(44, GameState.state);
		assertEquals("Help", shown("titleText"));
		assertEquals(Strings.get(570360112), shown("bodyText"));
		key(-7);
		assertEquals(26, GameState.state);
		choose(5);
		assertEquals(45, GameState.state);
		assertEquals("About", shown("titleText"));
		assertTrue(((String) shown("bodyText")).endsWith("\nVersion 1.0.0"));
		key(-7);
		assertEquals(26, GameState.state);
	}

	@Test
	public void menuWalkStartsAnOpenLevelAndAPassOpensTheNext() throws Exception {
		boot();
		// Level 1 is opened with a save present; fire on the main menu leads to the world screen,
		// state 35.
		SaveSlot.hasSave = true;
		LevelTable.states[1] = 0;
		key(action(Canvas.FIRE));
		assertEquals(35, GameState.state);
		key(action(Canvas.DOWN));
		key(SELECT);
		assertEquals("world 2 is locked", 35, GameState.state);
		key(action(Canvas.UP));
		// '5' is the KEY_NUM5 key code; here it moves on from the world screen to the level
		// screen, state 36.
		key('5');
		assertEquals(36, GameState.state);
		assertEquals(3, MenuScreens.screenId);
		// Two steps right land on a locked level; one step left and fire start level 1, opened
		// above, in story mode 0.
		key(action(Canvas.RIGHT));
		key(action(Canvas.RIGHT));
		key(SELECT);
		assertEquals("level 3 is locked", 36, GameState.state);
		key(action(Canvas.LEFT));
		key(action(Canvas.FIRE));
		assertEquals(41, GameState.state);
		assertEquals(1, GameState.worldNumber);
		assertEquals(0, GameState.gameMode);
		assertTrue(DinerLevel.stageLimits == DinerLevel.bonusTable);
		frame(50);
		assertEquals(41, GameState.state);

		// Scoring exactly the level's slot value and ending the level: one frame clears it, the
		// next shows the results, state 43.
		ScoreBoard.score = ScoreBoard.getSlotValue(1);
		DinerLevel.transitioning = true;
		frame(50);
		assertTrue(DinerLevel.cleared);
		frame(50);
		assertEquals(43, GameState.state);
		// The pass marks level 1 state 2, opens level 2, leaves level 3 locked, keeps the best
		// score, grants a credit and saves.
		assertEquals(2, LevelTable.states[1]);
		assertEquals(0, LevelTable.states[2]);
		assertEquals(3, LevelTable.states[3]);
		assertEquals(ScoreBoard.getSlotValue(1), ScoreBoard.topScores[1]);
		assertEquals(1, ScoreBoard.upgradeCredits);
		assertTrue(RecordStorage.exists(0));
		key(SELECT);
		assertEquals(36, GameState.state);

		// an expert pass marks state 1; a later plain pass keeps it and the best score
		int expert = ScoreBoard.getSlotExtra(1);
		for (int i = 0; i < 2; i++) {
			ScoreBoard.upgradeCredits = 0;
			key(action(Canvas.RIGHT));
			key(SELECT);
			assertEquals(41, GameState.state);
			ScoreBoard.score = i == 0 ? expert : ScoreBoard.getSlotValue(1);
			DinerLevel.transitioning = true;
			frame(50);
			frame(50);
			assertEquals(1, LevelTable.states[1]);
			key(SELECT);
		}
		assertEquals(expert, ScoreBoard.topScores[1]);
	}

	@Test
	public void shopPurchaseRaisesTheUpgradeAndPlays() throws Exception {
		boot();
		// Level 5 open and one credit to spend: select on the main menu opens the shop, state 40,
		// screen 7.
		LevelTable.states[5] = 0;
		ScoreBoard.upgradeCredits = 1;
		key(SELECT);
		assertEquals(40, GameState.state);
		assertEquals(7, MenuScreens.screenId);
		int shown = MenuScreens.menuItemIndices.length;
		assertTrue("only the items of open worlds", shown <= 2);
		key(action(Canvas.UP));
		assertEquals(570360133, GameState.itemIds[MenuScreens.selectedIndex]);
		// Buying spends the credit, raises the podium upgrade to 2, loads its icon and starts
		// play, state 41.
		key(SELECT);
		assertEquals(0, ScoreBoard.upgradeCredits);
		assertEquals(2, GameState.upgradeLevels[GameState.podiumLevel]);
		assertNotNull(DinerLevel.podiumIcon);
		assertEquals(41, GameState.state);
	}

	@Test
	public void saveAndLoadKeepProgressAndUpgrades() throws Exception {
		boot();
		LevelTable.states[3] = 1;
		LevelTable.states[4] = 0;
		ScoreBoard.topScores[3] = 4321;
		GameState.upgradeLevels[GameState.drinkLevel] = 3;
		ScoreBoard.upgradeCredits = 2;
		InputHandler.speedBonus = 40;
		SaveSlot.hasSave = true;
		GameEngine.saveState();
		LevelTable.reset();
		InputHandler.reset();
		SaveSlot.hasSave = false;
		GameEngine.loadState();
		assertTrue(SaveSlot.hasSave);
		assertEquals(1, LevelTable.states[3]);
		assertEquals(0, LevelTable.states[4]);
		assertEquals(3, LevelTable.states[5]);
		assertEquals(4321, ScoreBoard.topScores[3]);
		assertEquals(3, GameState.upgradeLevels[GameState.drinkLevel]);
		assertEquals(2, ScoreBoard.upgradeCredits);
		assertEquals(40, InputHandler.speedBonus);

		// Without store 0, loadState clears hasSave and resets progress: level 0 open, others
		// locked, best scores 0.
		RecordStorage.delete(0);
		GameEngine.loadState();
		assertFalse(SaveSlot.hasSave);
		assertEquals(0, LevelTable.states[0]);
		assertEquals(3, LevelTable.states[3]);
		assertEquals(0, ScoreBoard.topScores[3]);
	}

	@Test
	public void demoPlayLimitAllowsOneStartThenShowsTheDemoMessage() throws Exception {
		// One demo play allowed: the first start leaves 0 plays in store 2, and after quitting
		// through the pause menu the next start shows the demo message, state 46.
		boot("Glu-Wap-Type", "push", "Glu-Demo-Enabled", "true", "Glu-Demo-Play-Limit", "1", "Glu-Demo-URL", "http://localhost/buy");
		assertEquals(2, GameState.mode);
		assertEquals(1, GameEngine.demoPlaysLeft);
		key(SELECT);
		assertEquals(41, GameState.state);
		assertEquals(0, RecordStorage.read(2, 1)[0]);
		key(SELECT);
		key(action(Canvas.DOWN));
		key(SELECT);
		assertEquals(26, GameState.state);
		key(SELECT);
		assertEquals(46, GameState.state);
		assertEquals(2, MenuScreens.screenId);
		key(-7);
		assertEquals(26, GameState.state);
		choose(3);
		assertEquals(46, GameState.state);
		// Selecting on the demo message goes to state 50 with the JAD's demo URL pending.
		key(SELECT);
		assertEquals(50, GameState.state);
		assertEquals("http://localhost/buy", GameEngine.pendingUrl);
	}

	@Test
	public void demoGameAndTimeLimitsEndInTheDemoMessage() throws Exception {
		// Level 2 is refused in the demo; with a time limit of 2, a first 1500 ms frame keeps
		// playing and the second, 3000 ms in all, ends it.
		boot("Glu-Wap-Type", "push", "Glu-Demo-Enabled", "true", "Glu-Demo-Game-Limit", "1", "Glu-Demo-Time-Limit", "2");
		SaveSlot.hasSave = true;
		LevelTable.states[1] = 0;
		key(SELECT);
		key(SELECT);
		key(action(Canvas.RIGHT));
		key(SELECT);
		assertEquals("level 2 is past the demo", 46, GameState.state);
		key(-7);
		key(SELECT);
		key(SELECT);
		key(SELECT);
		assertEquals(41, GameState.state);
		frame(1500);
		assertEquals(41, GameState.state);
		frame(1500);
		assertEquals(46, GameState.state);
	}

	@Test
	public void cheatSequenceUnlocksLockedWorlds() throws Exception {
		boot("Glu-Cheats-Enable", "true");
		choose(1);
		assertEquals(35, GameState.state);
		key(action(Canvas.UP));
		key(SELECT);
		assertEquals("world 5 is locked", 35, GameState.state);
		key(-7);
		assertEquals(26, GameState.state);
		// The digits are typed one per frame on the main menu; the sequence sets cheat mode and
		// opens the last level.
		String seq = "602214179";
		for (int i = 0; i < seq.length(); i++) {
			key(seq.charAt(i));
		}
		assertTrue(GameState.cheatMode);
		assertEquals(0, GameState.levelState(4, 4));
		choose(1);
		key(action(Canvas.UP));
		key(SELECT);
		// Cheat-opened world 5 goes to state 37, where right picks difficulty 1 of endless mode 1.
		assertEquals(37, GameState.state);
		assertEquals(5, GameState.worldNumber);
		key(action(Canvas.RIGHT));
		key(SELECT);
		assertEquals(41, GameState.state);
		assertEquals(1, GameState.gameMode);
		assertEquals(1, GameState.difficulty);
		assertTrue(DinerLevel.stageLimits == DinerLevel.penaltyTable);
	}

	@Test
	public void endlessGoalStopsLifeLossAndNoLivesEndsTheRun() throws Exception {
		boot();
		choose(1);
		key(SELECT);
		key(SELECT);
		assertEquals(41, GameState.state);
		assertEquals(5, GameState.livesLeft);
		// Reaching target 9 of difficulty 0 meets the endless goal; then losing all lives ends the
		// run at state 43 two frames later.
		ScoreBoard.score = LevelTable.scoreTargets[0][9];
		frame(50);
		assertTrue(ScoreBoard.finished);
		assertTrue(GameState.goalReached[0]);
		GameState.livesLeft = 0;
		frame(50);
		assertTrue(DinerLevel.transitioning);
		frame(50);
		assertEquals(43, GameState.state);
	}

	@Test
	public void pauseMenuResumesOrQuits() throws Exception {
		boot();
		key(SELECT);
		assertEquals(41, GameState.state);
		key(SELECT);
		assertEquals(42, GameState.state);
		key(-7);
		assertEquals(41, GameState.state);
		// Setting dirty is taken as a system pause: the next frame opens the pause menu, and fire
		// resumes and clears the flag.
		GameState.dirty = true;
		frame(50);
		assertEquals("a system pause brings the menu", 42, GameState.state);
		key(action(Canvas.FIRE));
		assertEquals(41, GameState.state);
		assertFalse(GameState.dirty);
		key(SELECT);
		key(action(Canvas.DOWN));
		key(SELECT);
		assertEquals(26, GameState.state);
	}
}
