/*
 * Starts the MIDlet on the test device and checks startup into the main menu, exit from it, and
 * the settings read from JAD properties. running waits in 50 ms steps, up to 30 s, for the game's
 * own loop to reach state 26 on menu screen 1. press sends one key and sleeps 200 ms so that loop
 * can react. clearJad empties the shared properties after each test, so entries set in one test
 * never reach another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the exit test comes after the start test, on the MIDlet it left running
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@After
	public void clearJad() {
		// props is the same static object TestDevice serves app properties from.
		TestDevice.props.clear();
	}

	// the MIDlet started as the emulator starts it, running its own loop, in the main menu
	private static void running() throws Exception {
		TestDevice.init();
		((DINER3DLX) GameEngine.midlet).startApp();
		// The MIDlet runs its loop on its own thread, so the state is polled rather than stepped.
		for (int waited = 0; GameState.state != 26 && waited < 30000; waited += 50) {
			Thread.sleep(50);
		}
		assertEquals(26, GameState.state);
		assertEquals(1, MenuScreens.screenId);
	}

	private static void press(int code) throws Exception {
		KeyHandler.keyPressed(code);
		KeyHandler.keyReleased(code);
		Thread.sleep(200);
	}

	@Test
	public void midletStartsIntoTheMainMenu() throws Exception {
		running();
	}

	@Test
	public void midletStopsOnExitFromTheMainMenu() throws Exception {
		running();
		// Moves down at most 8 times until the highlighted entry's index is 6. Then -6, the left
		// key code that loadSettings uses when the JAD is empty, is pressed.
		for (int i = 0; MenuScreens.menuItemIndices[MenuScreens.selectedIndex] != 6 && i < 8; i++) {
			press(GameEngine.canvas.getKeyCode(Canvas.DOWN));
		}
		assertFalse(TestDevice.destroyed);
		press(-6);
		// destroyed is set by TestDevice's notifyDestroyed, so this waits up to 5 s for the MIDlet
		// to end itself.
		for (int waited = 0; !TestDevice.destroyed && waited < 5000; waited += 50) {
			Thread.sleep(50);
		}
		assertTrue(TestDevice.destroyed);
		assertEquals(50, GameState.state);
	}

	@Test
	public void loadSettingsReadsTheJadOrItsDefaults() throws Exception {
		TestDevice.init();
		GameEngine.loadSettings(true);
		assertEquals(-6, KeyHandler.leftKeyCode);
		assertEquals(-7, KeyHandler.rightKeyCode);
		assertEquals(-11, KeyHandler.backKeyCode);
		assertFalse(KeyHandler.mirrorLayout);
		assertFalse(GameEngine.featureFlags[2]);
		assertFalse(GameEngine.featureFlags[0]);

		// With these entries the soft-key codes and mirrored layout change at once, while the
		// feature flags stay off.
		TestDevice.props.put("Glu-Left-Key-Code", "21");
		TestDevice.props.put("Glu-Right-Key-Code", "22");
		TestDevice.props.put("Glu-Back-Key-Code", "-8");
		TestDevice.props.put("Glu-Softkey-Reverse", "Yes");
		TestDevice.props.put("Glu-Demo-Enabled", "true");
		TestDevice.props.put("Glu-Upsell-Enabled", "1");
		TestDevice.props.put("Glu-Upsell-URL", "http://localhost/more");
		GameEngine.loadSettings(false);
		assertEquals(21, KeyHandler.leftKeyCode);
		assertEquals(22, KeyHandler.rightKeyCode);
		assertEquals(-8, KeyHandler.backKeyCode);
		assertTrue(KeyHandler.mirrorLayout);
		// demo and upsell need wap type push
		assertFalse(GameEngine.featureFlags[2]);
		assertFalse(GameEngine.featureFlags[0]);

		TestDevice.props.put("Glu-Wap-Type", "push");
		GameEngine.loadSettings(false);
		assertTrue(GameEngine.featureFlags[2]);
		assertTrue(GameEngine.featureFlags[0]);
		assertEquals("http://localhost/more", GameEngine.upsellUrl);
		// a demo without limits is limited to one game
		assertEquals(1, GameEngine.demoGameLimit);

		// An explicit play limit replaces the one-game default, and demoGameLimit drops to 0.
		TestDevice.props.put("Glu-Demo-Play-Limit", "2");
		GameEngine.loadSettings(false);
		assertEquals(2, GameEngine.demoPlayLimit);
		assertEquals(0, GameEngine.demoGameLimit);

		// key translation pairs: -20 stands for 5
		TestDevice.props.put("Glu-Key-Trans", "-20 53");
		GameEngine.loadSettings(false);
		// -20 is pressed and, after pollKeys, is read as the translated key, checked by the 32768
		// mask.
		KeyHandler.keyPressed(-20);
		KeyHandler.pollKeys();
		assertTrue(KeyHandler.isPressed(32768));
	}
}
