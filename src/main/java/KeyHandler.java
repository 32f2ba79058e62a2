import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Key state as bits: 1 select softkey, 2 back, 16 fire, 32 right, 64 left, 128 down, 256 up,
// 512 '*', 1024 '#', digits 9..0 from 2048 up to 1048576; and the softkey labels.
final class KeyHandler {
	static int pressedKeys;
	static int leftKeyCode;
	static int rightKeyCode;
	static int backKeyCode;
	static boolean mirrorLayout;
	private static int heldKeys;
	private static int newKeys;
	private static int softKeys;
	// Glu-Key-Trans pairs: a key code, then the code it stands for.
	static int[] keyTranslation;
	// Label ids of the select softkey for setSoftKeys 0..5; 4 and 5 also show Back.
	private static final int[] selectLabels = { 0, 570360400, 570360401, 570360402, 0, 570360400 };

	private static int keyBits(int keyCode) {
		for (int n = 0; keyTranslation != null && n < keyTranslation.length; n += 2) {
			if (keyCode == keyTranslation[n]) {
				keyCode = keyTranslation[n + 1];
				break;
			}
		}
		if (keyCode == (mirrorLayout ? rightKeyCode : leftKeyCode)) {
			return 1;
		}
		if (keyCode == (mirrorLayout ? leftKeyCode : rightKeyCode) || keyCode == backKeyCode) {
			return 2;
		}
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return 1048576 >> keyCode - Canvas.KEY_NUM0;
		}
		if (keyCode == Canvas.KEY_STAR) {
			return 512;
		}
		if (keyCode == Canvas.KEY_POUND) {
			return 1024;
		}
		switch (GameEngine.canvas.getGameAction(keyCode)) {
		case Canvas.FIRE:
			return 16;
		case Canvas.RIGHT:
			return 32;
		case Canvas.LEFT:
			return 64;
		case Canvas.DOWN:
			return 128;
		case Canvas.UP:
			return 256;
		default:
			return 0;
		}
	}

	static synchronized void keyPressed(int keyCode) {
		int bits = keyBits(keyCode);
		heldKeys |= bits;
		newKeys |= bits;
	}

	static synchronized void keyReleased(int keyCode) {
		heldKeys = GameEngine.releaseAllKeys ? 0 : heldKeys & ~keyBits(keyCode);
	}

	// Once a frame: pressedKeys becomes the keys pressed since the last poll.
	static synchronized void pollKeys() {
		pressedKeys = newKeys;
		newKeys = 0;
	}

	static boolean isPressed(int mask) {
		return (pressedKeys & mask) != 0;
	}

	static boolean isHeld(int mask) {
		return (heldKeys & mask) != 0;
	}

	static synchronized void reset() {
		pressedKeys = 0;
		heldKeys = 0;
		newKeys = 0;
	}

	// Swaps the two softkeys; ScoreBoard mirrors its layout too.
	static void setSoftkeyReverse(boolean on) {
		mirrorLayout = on;
	}

	// 0 none, 1 Select, 2 Menu, 3 OK, 4 only Back, 5 Select and Back.
	static void setSoftKeys(int n) {
		softKeys = n;
	}

	static void draw(Graphics g) {
		int w = GameEngine.canvasWidth;
		int y = GameEngine.canvasHeight - 1;
		g.setClip(0, 0, w, GameEngine.canvasHeight);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0);
		if (selectLabels[softKeys] != 0) {
			g.drawString(Strings.get(selectLabels[softKeys]), mirrorLayout ? w - 2 : 2, y, Graphics.BOTTOM | (mirrorLayout ? Graphics.RIGHT : Graphics.LEFT));
		}
		if (softKeys >= 4) {
			g.drawString(Strings.get(570360403), mirrorLayout ? 2 : w - 2, y, Graphics.BOTTOM | (mirrorLayout ? Graphics.LEFT : Graphics.RIGHT));
		}
	}
}
