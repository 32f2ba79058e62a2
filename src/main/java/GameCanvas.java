import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: paints through GameEngine, hands keys to KeyHandler and is the
 * Runnable of the frame loop.
 */
final class GameCanvas extends Canvas implements Runnable {
	GameCanvas() {
		setFullScreenMode(true);
	}

	public void run() {
		GameEngine.runLoop();
	}

	protected void paint(Graphics graphics) {
		GameEngine.paintFrame(graphics);
	}

	protected void keyPressed(int keyCode) {
		KeyHandler.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		KeyHandler.keyReleased(keyCode);
	}

	protected void sizeChanged(int width, int height) {
		GameEngine.resizeBackBuffer(width, height);
	}

	protected void hideNotify() {
		if (!GameEngine.ignoreNotify) {
			GameEngine.pauseGame(true);
		}
	}

	protected void showNotify() {
		if (!GameEngine.ignoreNotify) {
			GameEngine.resumeGame();
		}
	}
}
