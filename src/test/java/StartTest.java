import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
	@After
	public void clearJad() {
		TestDevice.props.clear();
	}

	@Test
	public void midletStartsIntoTheMainMenu() throws Exception {
		TestDevice.init();
		((DINER3DLX) GameEngine.midlet).startApp();
		for (int waited = 0; GameState.state != 26 && waited < 30000; waited += 50) {
			Thread.sleep(50);
		}
		assertEquals(26, GameState.state);
		assertEquals(1, MenuScreens.screenId);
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

		TestDevice.props.put("Glu-Demo-Play-Limit", "2");
		GameEngine.loadSettings(false);
		assertEquals(2, GameEngine.demoPlayLimit);
		assertEquals(0, GameEngine.demoGameLimit);
	}
}
