/*
 * Checks engine parts on the emulated test device: StageData groups loaded per step, the bitset
 * header, Sprite timing, BitmapFont wrapping and anchors, language texts, records across a store
 * restart, and GameCanvas key events reaching KeyHandler bits. Drawing checks paint on a white
 * image and measure the box of non-white pixels. Tests share static engine state, so flags, key
 * codes and the record manager are put back in finally blocks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.util.FileRecordStoreManager;

public class EngineTest {
	@BeforeClass
	public static void device() throws Exception {
		// Runs once for the class: the device comes up first, then the stage tables every test
		// reads.
		TestDevice.init();
		StageData.loadTables();
	}

	@Test
	public void everyShippedGroupActivatesAndDeactivates() {
		// A group an earlier test left loaded stays loaded; only groups this loop loaded are
		// deactivated and checked to be null again.
		for (int g = 0; g < 109; g++) {
			boolean wasLoaded = StageData.entryCellIds[g] != null;
			StageData.activate(g, 5);
			assertEquals(64, StageData.entryCellIds[g].length);
			// Coordinates pack x in the high 16 bits and y in the low 16, as Sprite.draw unpacks
			// them with >> 16 and a short cast: here x -4, y -3.
			assertEquals(-4 << 16 | -3 & 0xffff, StageData.entryValues[g][63][0]);
			assertEquals(8, StageData.subIndexes[g][11].length);
			assertEquals(0, StageData.extras[g][5]);
			if (!wasLoaded) {
				StageData.deactivate(g, 5);
				assertNull(StageData.entryCellIds[g]);
			}
		}
		// the group stays while one of its steps is active
		StageData.activate(108, 0);
		StageData.activate(108, 1);
		StageData.deactivate(108, 0);
		assertEquals(64, StageData.entryCellIds[108].length);
		assertEquals(8 << 16 | 6, StageData.packCoords(0));
		StageData.deactivate(108, 1);
		assertNull(StageData.entryCellIds[108]);
	}

	@Test
	public void bitsetHeaderHoldsCapacityThenCount() {
		// Four header bytes, capacity 608 then count 300, written high byte first, are followed by
		// 76 data bytes, which is 608 bits.
		byte[] buf = new byte[4 + 76];
		PropertiesReader.writeShort(buf, 0, (short) 608);
		PropertiesReader.writeShort(buf, 2, (short) 300);
		buf[4 + 37] = 4;
		assertEquals(300, BitUtil.countBits(buf));
		// Data byte 37 with value 4 sets only bit 298, 37 * 8 + 2, so bits count from the low end
		// of each byte.
		assertTrue(BitUtil.testBit(buf, 298));
		assertFalse(BitUtil.testBit(buf, 297));
		assertFalse(BitUtil.testBit(buf, 2));
	}

	@Test
	public void spritePlaysLoopsFinishesAndDraws() {
		StageData.activate(107, 0);
		Sprite s = new Sprite();
		s.load(107, 0);
		assertEquals(64, s.getFrameCount());
		assertEquals(6400, s.getDuration());
		s.play(1, false);
		assertEquals(800, s.getDuration());
		// Animation 1 spans 800 ms over 8 frames, 100 ms each by these steps: 250 ms ends on frame
		// 2 with 50 ms over, and 50 more reach frame 3.
		s.update(250);
		s.update(50);
		// the 50 ms left of the first update carry over
		assertEquals(3, s.getFrame());
		assertEquals(StageData.subIndexes[107][1][3], s.entry);
		s.update(499);
		assertFalse(s.isFinished());
		s.update(1);
		assertTrue(s.isFinished());
		assertEquals(7, s.getFrame());
		s.play(1, true);
		// Looping, 850 ms runs past frame 7 back to frame 0 with 50 ms over, so 50 more reach
		// frame 1.
		s.update(850);
		assertEquals(0, s.getFrame());
		s.update(50);
		assertEquals(1, s.getFrame());
		assertFalse(s.isFinished());
		// Flag 0 freezes the frame however much time passes.
		s.setFlag(0, true);
		s.update(1000);
		assertEquals(1, s.getFrame());
		// a full progress bar asks for the frame past the end
		s.setFrame(8);
		assertEquals(7, s.getFrame());
		s.reset();
		assertEquals(0, s.getFrame());

		Image img = blank(40, 40);
		// A new Sprite has group -1 and draws nothing.
		new Sprite().draw(img.getGraphics(), 20, 20);
		assertNull(box(img));
		s.setPosition(20, 20);
		s.draw(img.getGraphics());
		assertArrayEquals(new int[] { 16, 17, 23, 22 }, box(img));
		assertEquals(0xc8c8c8, pixel(img, 20, 20));
	}

	@Test
	public void bitmapFontWrapsAndAnchors() {
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		BitmapFont font = new BitmapFont(f, 0);
		// wrap returns the text, each line's start and each line's length; the blank line between
		// the two line feeds has length 0.
		char[][] w = font.wrap("aaa bbb ccc\n\nddd", f.stringWidth("aaa bbb"));
		assertEquals("aaa bbb ccc\n\nddd", new String(w[0]));
		assertArrayEquals(new char[] { 0, 8, 12, 13 }, w[1]);
		assertArrayEquals(new char[] { 7, 3, 0, 3 }, w[2]);
		assertEquals(1, font.wrap("", 10)[1].length);
		// a word wider than the line keeps a line of its own
		assertArrayEquals(new char[] { 2, 9 }, font.wrap("ab wwwwwwwww", f.stringWidth("ab w"))[2]);

		int width = font.stringWidth("Menu");
		assertEquals(width, font.stringWidth("Menu".toCharArray()));
		// Anchors are MIDP Graphics bits: 17 centre and top, 36 left and bottom, 8 right, 3 both
		// centres, 0 taken as top-left.
		int[] b = drawn(font, 17);
		assertTrue(Math.abs((b[0] + b[2]) / 2 - 60) <= 2 && b[2] - b[0] < width && b[1] >= 30);
		b = drawn(font, 36);
		assertTrue(b[0] >= 60 && b[3] < 30 && b[1] >= 30 - font.getHeight());
		b = drawn(font, 8);
		assertTrue(b[2] < 60 && b[0] >= 60 - width && b[1] >= 30);
		b = drawn(font, 3);
		assertTrue(b[1] >= 30 - font.getHeight() / 2 && b[3] < 30 + font.getHeight() / 2);
		b = drawn(font, 0);
		assertTrue(b[0] >= 60 && b[1] >= 30);
	}

	@Test
	public void stringsReturnTheFileText() throws Exception {
		// The locale xx gives no texts, so every line of the English file, with \n made a line
		// feed, must come back from get.
		Strings.setLocale("xx");
		BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/lang_en.txt"), "UTF-8"));
		int count = 0;
		for (String line; (line = in.readLine()) != null;) {
			int eq = line.indexOf('=');
			if (!line.startsWith("#") && eq > 0) {
				int id = Integer.parseInt(line.substring(0, eq).trim());
				assertEquals(line.substring(eq + 1).replace("\\n", "\n"), Strings.get(id));
				count++;
			}
		}
		assertTrue(count > 4);
		assertEquals("Back", Strings.get(570360403));
		assertEquals("12345", Strings.get(12345));
		Strings.testLocalisation = true;
		try {
			assertEquals("[570360403]", Strings.get(570360403));
		} finally {
			Strings.testLocalisation = false;
		}
	}

	@Test
	public void recordsSurviveARestartOfTheStore() throws Exception {
		// Each call to store builds a new file-backed manager on the same folder, which acts as a
		// restart; the in-memory one is restored afterwards.
		RecordStoreManager memory = TestDevice.records;
		File dir = Files.createTempDirectory("rms").toFile();
		try {
			TestDevice.records = store(dir);
			assertFalse(RecordStorage.exists(5));
			assertNull(RecordStorage.read(5, 1));
			RecordStorage.write(5, 1, new byte[] { 1, 2 });
			// The second write replaces record 1, so it reads back as {3}, and record 2 never
			// exists.
			RecordStorage.write(5, 1, new byte[] { 3 });
			SaveSlot.hasSave = true;
			SaveSlot.flush();
			TestDevice.records = store(dir);
			assertArrayEquals(new byte[] { 3 }, RecordStorage.read(5, 1));
			assertNull(RecordStorage.read(5, 2));
			SaveSlot.hasSave = false;
			// loadState finds the save flushed above, sets hasSave again, and record 1 of store 0
			// holds 512 bytes.
			GameEngine.loadState();
			assertTrue(SaveSlot.hasSave);
			assertEquals(512, RecordStorage.read(0, 1).length);
			RecordStorage.delete(5);
			assertFalse(RecordStorage.exists(5));
		} finally {
			TestDevice.records = memory;
		}
	}

	@Test
	public void canvasKeysReachKeyHandlerBits() {
		GameCanvas c = GameEngine.canvas;
		KeyHandler.leftKeyCode = -6;
		KeyHandler.rightKeyCode = -7;
		KeyHandler.backKeyCode = -11;
		KeyHandler.reset();
		int[] actions = { Canvas.FIRE, Canvas.RIGHT, Canvas.LEFT, Canvas.DOWN, Canvas.UP };
		for (int i = 0; i < 5; i++) {
			// Each game action's key code maps to its bit, 16 for fire up to 256 for up.
			assertEquals(16 << i, press(c, c.getKeyCode(actions[i])));
		}
		for (int d = 0; d <= 9; d++) {
			// a digit sets only its own bit, whatever game action the device gives it
			assertEquals(1048576 >> d, press(c, Canvas.KEY_NUM0 + d));
		}
		assertEquals(512, press(c, Canvas.KEY_STAR));
		assertEquals(1024, press(c, Canvas.KEY_POUND));
		assertEquals(1, press(c, -6));
		assertEquals(2, press(c, -7));
		assertEquals(2, press(c, -11));
		assertTrue(KeyHandler.isHeld(1));
		c.keyReleased(-6);
		assertFalse(KeyHandler.isHeld(1));
		assertTrue(KeyHandler.isHeld(2));
		KeyHandler.pollKeys();
		// A mask of -1 tests every bit; pressed keys are 0 because nothing was pressed since the
		// last poll.
		assertFalse(KeyHandler.isPressed(-1));

		// With releaseAllKeys any release clears every held bit.
		GameEngine.releaseAllKeys = true;
		c.keyReleased(Canvas.KEY_NUM5);
		GameEngine.releaseAllKeys = false;
		assertFalse(KeyHandler.isHeld(-1));

		// Softkey mode 4 draws only Back, at the right edge, and the mirrored layout moves it to
		// the left.
		KeyHandler.setSoftKeys(4);
		int[] back = softkeys();
		assertTrue(back[0] > GameEngine.canvasWidth / 2);
		KeyHandler.setSoftkeyReverse(true);
		try {
			assertTrue(KeyHandler.mirrorLayout);
			assertEquals(2, press(c, -6));
			assertEquals(1, press(c, -7));
			back = softkeys();
			assertTrue(back[2] < GameEngine.canvasWidth / 2 && back[3] < GameEngine.canvasHeight);
		} finally {
			KeyHandler.setSoftkeyReverse(false);
			KeyHandler.setSoftKeys(0);
			KeyHandler.reset();
		}
	}

	private static int press(GameCanvas c, int keyCode) {
		c.keyPressed(keyCode);
		KeyHandler.pollKeys();
		assertTrue(KeyHandler.isPressed(KeyHandler.pressedKeys));
		return KeyHandler.pressedKeys;
	}

	private static int[] softkeys() {
		Image img = blank(GameEngine.canvasWidth, GameEngine.canvasHeight);
		KeyHandler.draw(img.getGraphics());
		return box(img);
	}

	private static RecordStoreManager store(final File dir) {
		// The suite folder is overridden so records land in the test's temporary folder.
		FileRecordStoreManager m = new FileRecordStoreManager() {
			protected File getSuiteFolder() {
				return dir;
			}
		};
		m.init(MIDletBridge.getMicroEmulator());
		return m;
	}

	private static int[] drawn(BitmapFont font, int anchor) {
		Image img = blank(120, 60);
		font.drawString(img.getGraphics(), "Menu", 60, 30, anchor);
		return box(img);
	}

	private static Image blank(int w, int h) {
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		return img;
	}

	private static int pixel(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xffffff;
	}

	// {left, top, right, bottom} of the painted pixels, or null
	private static int[] box(Image img) {
		int[] b = null;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if (pixel(img, x, y) != 0xffffff) {
					if (b == null) {
						b = new int[] { x, y, x, y };
					}
					b[0] = Math.min(b[0], x);
					b[1] = Math.min(b[1], y);
					b[2] = Math.max(b[2], x);
					b[3] = Math.max(b[3], y);
				}
			}
		}
		return b;
	}
}
