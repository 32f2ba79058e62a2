/*
 * Fills the whole canvas with one colour after widening the clip to all of it, and for layer 0
 * paints the splash image centred once it has been loaded.
 */
import javax.microedition.lcdui.Graphics;

// Whole-canvas fills and the splash image behind a paused frame.
final class Background {
	static void fill(Graphics g, int color) {
		g.setClip(0, 0, GameEngine.canvasWidth, GameEngine.canvasHeight);
		g.setColor(color);
		g.fillRect(0, 0, GameEngine.canvasWidth, GameEngine.canvasHeight);
	}

	static void drawBackground(Graphics g) {
		fill(g, 0);
	}

	static void drawLayer(Graphics g, int layer) {
		if (layer == 0 && GameState.splashImage != null) {
			GameState.splashImage.paint(g, GameEngine.canvasWidth >> 1, GameEngine.canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER, 0);
		}
	}
}
