/*
 * Holds the MIDlet's global state. It reads application properties into static settings, restores
 * and saves the fixed-size game record, and runs the frame loop that updates and paints the game.
 * resizeBackBuffer creates the back buffer only when loadSettings has turned on double buffering.
 * resumeGame clears paused and starts a thread on the canvas. runLoop admits one running thread
 * and keeps looping while that thread is still loopThread. pauseGame(true) clears loopThread, and
 * that ends the loop. Game updates and painting both lock on midlet, so a paint never overlaps an
 * update.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {
	/**
	 * Index 0 is the upsell flag and index 2 is the demo flag; loadSettings turns both off unless
	 * the WAP type ends up as "2".
	 */
	public static final boolean[] featureFlags = new boolean[3];

	public static GameCanvas canvas;

	public static DINER3DLX midlet;
	/**
	 * Frame gap in milliseconds above which the loop calls pauseGame(false); 0 turns the check
	 * off.
	 */
	private static int idleThreshold = 0;
	public static Thread[] threads = new Thread[5];
	public static int threadIndex;

	/**
	 * Set by the loop before each repaint and cleared by paintFrame, so a system repaint with no
	 * new frame draws nothing in the unbuffered path.
	 */
	private static boolean repaintPending = true;

	/**
	 * Starts true, so no update runs until resumeGame.
	 */
	private static boolean paused = true;
	/**
	 * Set by pauseGame and cleared at the top of each loop pass; while set, paintFrame redraws the
	 * background over the frame.
	 */
	private static boolean redrawRequested = false;

	public static Display display;

	public static int canvasHeight;
	public static int canvasWidth;
	public static int halfCanvasWidth;

	private static boolean useDoubleBuffer;
	private static Image backBufferImage = null;
	private static Graphics backBufferGraphics = null;

	public static String pendingUrl = null;
	private static long lastFrameTime;

	/**
	 * Last accepted frame delta; it replaces any gap longer than one second.
	 */
	private static long frameTimeSmoothed;

	private static long elapsedTime;
	public static boolean releaseAllKeys;
	/**
	 * 0 makes the loop sleep 60 ms per frame; any other value makes it sleep 100 ms.
	 */
	public static int idleMode = 0;

	/**
	 * loopThread is the thread allowed to keep looping, and runningThread is the one inside
	 * runLoop now.
	 */
	private static Thread loopThread;
	private static Thread runningThread;
	public static String demoUrl;

	public static String upgradePrompt;

	public static String demoUnavailableText;

	public static String demoPlayExpiredText;

	public static String demoTimeExpiredPrompt;

	public static int demoPlayLimit;

	public static int demoPlaysLeft;

	public static int demoTimeLimit;

	public static int reservedCounter;

	public static int demoGameLimit;

	public static boolean crossPromotion;

	private static boolean platformDebug;

	public static String wapType;

	public static String upsellUrl;

	public static boolean cheatsEnabled;

	public static boolean unusedFlag = true;

	public static boolean sprintEnabled = false;

	public static boolean ignoreNotify = true;
	/**
	 * Added to every height passed to resizeBackBuffer.
	 */
	private static int canvasVariance;
	public static String appVersion;
	public static boolean needsInit = true;

	public static GameCanvas initCanvas() {
		canvas = new GameCanvas();
		display = Display.getDisplay(midlet);
		canvasVariance = Integer.parseInt(getProperty("Glu-Canvas-Variance", "0"));
		resizeBackBuffer(canvas.getWidth(), canvas.getHeight());
		return canvas;
	}

	public static void collectGarbage() {
		System.gc();
	}

	public static void loadSettings(boolean firstLoad) {
		String value;
		// The value is space-separated integers and is used only when their count is even; "-6 21
		// -7 22" gives four codes, and a parse failure leaves keyTranslation as it was.
		if ((value = getProperty("Glu-Key-Trans", null)) != null && !value.equals("")) {
			try {
				Vector parts = new Vector();
				int start = 0;
				int end;
				while ((end = value.indexOf(' ', start)) != -1) {
					parts.addElement(value.substring(start, end));
					start = end + 1;
				}
				parts.addElement(value.substring(start));
				String[] tokens = new String[parts.size()];
				parts.copyInto(tokens);
				if ((tokens.length & 1) == 0) {
					int[] codes = new int[tokens.length];
					for (int n = 0; n < codes.length; ++n) {
						codes[n] = Integer.parseInt(tokens[n]);
					}
					KeyHandler.keyTranslation = codes;
				}
			} catch (Exception ex) {
			}
		}
		appVersion = getProperty("MIDlet-Version", "1.0.0");
		Strings.setLocale(getProperty("Glu-Locale", null));
		// A non-numeric value throws NumberFormatException out of loadSettings, because nothing
		// here catches it.
		KeyHandler.leftKeyCode = Integer.parseInt(getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
		KeyHandler.rightKeyCode = Integer.parseInt(getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
		KeyHandler.backKeyCode = Integer.parseInt(getProperty("Glu-Back-Key-Code", String.valueOf(-11)));
		KeyHandler.setSoftkeyReverse(FlagParser.parse(getProperty("Glu-Softkey-Reverse", null)));
		featureFlags[2] = FlagParser.parse(getProperty("Glu-Demo-Enabled", null));
		crossPromotion = Integer.parseInt(getProperty("Glu-Cross-Promotion", "0")) == 1;
		if (featureFlags[2]) {
			demoUrl = getProperty("Glu-Demo-URL", null);
			GameState.menuLabels[3] = getProperty("Glu-Demo-Menu", Strings.get(570360335));
			demoPlayLimit = Integer.parseInt(getProperty("Glu-Demo-Play-Limit", "0"));
			demoTimeLimit = Integer.parseInt(getProperty("Glu-Demo-Time-Limit", "0"));
			demoGameLimit = Integer.parseInt(getProperty("Glu-Demo-Game-Limit", "0"));
			platformDebug = FlagParser.parse(getProperty("Glu-Platform-Debug", null));
			getProperty("Glu-Demo-Info-Text", Strings.get(570360321));
			demoPlayExpiredText = getProperty("Glu-Demo-Play-Exp", Strings.get(570360290));
			demoTimeExpiredPrompt = getProperty("Glu-Demo-Time-Exp-Prompt", Strings.get(570360324));
			upgradePrompt = getProperty("Glu-Demo-Upgrade-Prompt", Strings.get(570360300));
			demoUnavailableText = getProperty("Glu-Demo-Unavailable-Text", Strings.get(570360313));
			// A demo with no play, time or game limit gets a one-game limit.
			if (demoPlayLimit == 0 && demoTimeLimit == 0 && demoGameLimit == 0) {
				demoGameLimit = 1;
			}
		}
		ignoreNotify = FlagParser.parse(getProperty("Glu-Ignore-Notify", null));
		// "push" is stored as "2", the only type that keeps demo and upsell enabled below.
		if ((wapType = getProperty("Glu-Wap-Type", "0")).equals("push")) {
			wapType = "2";
		}
		featureFlags[0] = FlagParser.parse(getProperty("Glu-Upsell-Enabled", null));
		if (featureFlags[0]) {
			upsellUrl = getProperty("Glu-Upsell-URL", null);
		}
		if (!wapType.equals("2")) {
			featureFlags[2] = false;
			featureFlags[0] = false;
		}
		sprintEnabled = FlagParser.parse(getProperty("Glu-Sprint_Enable", null));
		useDoubleBuffer = FlagParser.parse(getProperty("Glu-Use-Double-Buffer", null));
		cheatsEnabled = FlagParser.parse(getProperty("Glu-Cheats-Enable", null));
		Strings.testLocalisation = FlagParser.parse(getProperty("Glu-Test-Localisation", null));
		idleThreshold = Integer.parseInt(getProperty("Glu-Idle-Threshold", "0"));
		releaseAllKeys = FlagParser.parse(getProperty("Glu-Release-All-Keys", null));
	}

	/**
	 * Reads record 0 in the same order saveState writes it; an IOException deletes the record, and
	 * the defaults below are used instead.
	 */
	public static void loadState() {
		boolean loaded = false;
		if (RecordStorage.exists(0)) {
			try {
				byte[] data = RecordStorage.read(0, 1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				SaveSlot.hasSave = in.readBoolean();
				LevelTable.load(in);
				InputHandler.load(in);
				InputHandler.loadExtra(in);
				in.close();
				loaded = true;
			} catch (IOException ex) {
				RecordStorage.delete(0);
			}
		}
		if (!loaded) {
			SaveSlot.hasSave = false;
			LevelTable.reset();
			InputHandler.reset();
		}
		if (featureFlags[2]) {
			if (RecordStorage.exists(2)) {
				// The first byte of record 2 is read as a signed byte; without that record the
				// full play limit applies.
				demoPlaysLeft = RecordStorage.read(2, 1)[0];
			} else {
				demoPlaysLeft = demoPlayLimit;
			}
		}
	}

	/**
	 * The padding loop makes the record 512 bytes whenever the data is shorter; longer data is
	 * written as is, and IOExceptions are dropped.
	 */
	public static void saveState() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeBoolean(SaveSlot.hasSave);
			LevelTable.save(out);
			InputHandler.save(out);
			// Pad the record to a fixed size of 512 bytes
			for (int remaining = 512 - buffer.size(); remaining-- > 0;) {
				buffer.write(0);
			}
			buffer.close();
			RecordStorage.write(0, 1, buffer.toByteArray());
		} catch (IOException ex) {
		}
	}

	public static void resizeBackBuffer(int width, int height) {
		height += canvasVariance;
		// The image is reallocated only when there is none or the new size is larger; on a shrink
		// the bigger image is kept. With a variance of 0, a 176x208 canvas sets halfCanvasWidth to
		// 88.
		if (useDoubleBuffer && (backBufferImage == null || height > canvasHeight || width > canvasWidth)) {
			backBufferImage = null;
			backBufferGraphics = (backBufferImage = Image.createImage(width, height)).getGraphics();
		}
		canvasWidth = width;
		halfCanvasWidth = width >>> 1;
		canvasHeight = height;
	}

	public static void runLoop() {
		Thread current = Thread.currentThread();
		synchronized (canvas) {
			// A second thread waits here in 50 ms steps; once it is no longer loopThread it leaves
			// without running.
			while (runningThread != null) {
				if (loopThread != current) {
					return;
				}
				Haptics.waitMillis(50L);
			}
			runningThread = current;
		}
		do {
			redrawRequested = false;
			long now;
			long elapsed;
			// Spins until at least 10 ms have passed since the last frame.
			while ((elapsed = (now = System.currentTimeMillis()) - lastFrameTime) < 10L) {
			}
			lastFrameTime = now;
			if (idleThreshold > 0 && elapsed > idleThreshold) {
				// pauseGame(false) leaves paused unset; it only resets keys and flags a redraw.
				pauseGame(false);
			}
			// After a stall, for example a 3000 ms gap, the previous delta is used so that one
			// update does not jump far ahead.
			if (elapsed > 1000L) {
				elapsed = frameTimeSmoothed;
			}
			frameTimeSmoothed = elapsed;
			if (paused) {
				Haptics.waitMillis(50L);
			} else {
				// Update exceptions are swallowed so the loop keeps running.
				synchronized (midlet) {
					try {
						KeyHandler.pollKeys();
						GameState.update((int) elapsed);
					} catch (Exception ex) {
					}
				}
				// State 50 exits the game; clearing loopThread makes this the last pass of the
				// loop.
				if (GameState.state == 50) {
					loopThread = null;
					if (pendingUrl != null) {
						try {
							SaveSlot.flush();
							midlet.platformRequest(pendingUrl);
							midlet.notifyDestroyed();
						} catch (Exception ex) {
							// When platformRequest fails and debug is off, the code waits one
							// second and then until the current screen is shown before destroying.
							if (!platformDebug) {
								Haptics.waitMillis(1000L);
								while (!Display.getDisplay(midlet).getCurrent().isShown()) {
									Haptics.waitMillis(100L);
								}
							}
							midlet.notifyDestroyed();
						}
					} else {
						midlet.notifyDestroyed();
					}
				}
			}
			if (!paused) {
				repaintPending = true;
				// With double buffering the frame is drawn into the back buffer here, and the
				// canvas paint copies that image.
				if (useDoubleBuffer && backBufferGraphics != null) {
					paintFrame(backBufferGraphics);
				}
				canvas.repaint();
				canvas.serviceRepaints();
			}
			long sleepMs = 100L;
			if (idleMode == 0) {
				// elapsed is at least 10, so 0 - elapsed is negative and the sleep comes out as 60
				// ms.
				sleepMs = Math.max(0L - elapsed, 60L);
			}
			elapsedTime += elapsed;
			if (sleepMs > 0L) {
				Haptics.waitMillis(sleepMs);
			}
		} while (loopThread == runningThread);
		runningThread = null;
	}

	/**
	 * When the graphics belong to the screen and double buffering is on, only the back buffer is
	 * copied; otherwise the frame is drawn in full, and only when the loop has marked a repaint
	 * pending.
	 */
	public static void paintFrame(Graphics graphics) {
		try {
			synchronized (midlet) {
				if (useDoubleBuffer && graphics != backBufferGraphics) {
					graphics.drawImage(backBufferImage, 0, 0, 0);
				} else {
					if (!repaintPending) {
						return;
					}
					if (needsInit) {
						Background.drawBackground(graphics);
						Background.drawLayer(graphics, 0);
						needsInit = false;
					}
					GameState.paint(graphics);
					KeyHandler.draw(graphics);
					if (redrawRequested) {
						Background.drawBackground(graphics);
						Background.drawLayer(graphics, 0);
					}
				}
				repaintPending = false;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * save=true stops the loop and saves; state 110 is never paused; redrawRequested is set in
	 * every case.
	 */
	protected static void pauseGame(boolean save) {
		if (!paused && GameState.state != 110) {
			if (save) {
				loopThread = null;
				paused = true;
				Strings.ready = true;
				SaveSlot.flush();
			}
			GameState.dirty = true;
			KeyHandler.reset();
			needsInit = true;
			MenuScreens.needsRepaint = true;
		}
		redrawRequested = true;
	}

	protected static void resumeGame() {
		MenuScreens.needsRepaint = true;
		if (paused) {
			paused = false;
			Strings.ready = false;
			// Resetting the timer keeps the first delta small, and the smoothed delta starts at
			// 1000 ms.
			lastFrameTime = System.currentTimeMillis();
			frameTimeSmoothed = 1000L;
			(loopThread = new Thread(canvas)).start();
		}
	}

	public static String getProperty(String key, String defaultValue) {
		String value;
		// Missing properties return the default, which may be null; found values are trimmed.
		if ((value = midlet.getAppProperty(key)) == null) {
			return defaultValue;
		}
		return value.trim();
	}

	public static void startThread(int index) {
		// threadIndex is overwritten by each call, so it holds only the most recent index.
		threadIndex = index;
		threads[index] = new Thread(midlet);
		threads[index].start();
	}
}
