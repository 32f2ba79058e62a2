import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// Hints: the first post of a text id in a run shows it at the top for three seconds (timer 1)
// while play goes on; a post while one shows is dropped.
final class EventBus {
	static boolean muted;
	private static int current;
	private static Hashtable shown = new Hashtable();
	private static char[][] lines;

	static void post(int id) {
		Integer key = new Integer(id);
		if (muted || shown.containsKey(key)) {
			return;
		}
		shown.put(key, key);
		current = id;
		muted = true;
		lines = null;
		TimedPrompt.start(1, 3000);
	}

	static int lastEvent() {
		return current;
	}

	static void update(int ms) {
		if (TimedPrompt.update(1, ms)) {
			current = 0;
			muted = false;
		}
	}

	static void paint(Graphics g) {
		if (!muted) {
			return;
		}
		BitmapFont font = DinerLevel.font;
		if (lines == null) {
			lines = font.wrap(Strings.get(current), GameEngine.canvasWidth - 12);
		}
		int height = font.getHeight();
		g.setColor(0xffffff);
		g.fillRect(2, 2, GameEngine.canvasWidth - 5, lines[1].length * height + 6);
		g.setColor(0);
		g.drawRect(2, 2, GameEngine.canvasWidth - 5, lines[1].length * height + 6);
		for (int i = 0; i < lines[1].length; i++) {
			font.drawString(g, new String(lines[0], lines[1][i], lines[2][i]), GameEngine.canvasWidth >> 1, 5 + i * height, 1);
		}
	}
}
