import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text in one colour; its glyph art is missing, so it draws with a device font. Anchor bits: 1 centre,
// 2 vertical centre, 4 left, 8 right, 16 top, 32 bottom, 0 top-left.
final class BitmapFont {
	private final Font font;
	private final int color;

	BitmapFont(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	int getHeight() {
		return font.getHeight();
	}

	int stringWidth(String s) {
		return font.stringWidth(s);
	}

	int stringWidth(char[] chars) {
		return font.charsWidth(chars, 0, chars.length);
	}

	void drawString(Graphics g, String s, int x, int y, int anchor) {
		char[] chars = s.toCharArray();
		drawChars(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
	}

	void drawChars(Graphics g, char[] chars, int start, int len, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor) {
		if ((anchor & 1) != 0) {
			x -= font.charsWidth(chars, start, len) >> 1;
		} else if ((anchor & 8) != 0) {
			x -= font.charsWidth(chars, start, len);
		}
		if ((anchor & 2) != 0) {
			y -= font.getHeight() >> 1;
		} else if ((anchor & 32) != 0) {
			y -= font.getHeight();
		}
		g.setClip(clipX, clipY, clipW, clipH);
		g.setFont(font);
		g.setColor(color);
		g.drawChars(chars, start, len, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// Breaks text at spaces and '\n' into lines no wider than width (a longer word keeps a line
	// of its own): {chars, lineStarts, lineLengths}, one entry a line.
	char[][] wrap(String text, int width) {
		char[] chars = text.toCharArray();
		int n = chars.length;
		StringBuffer starts = new StringBuffer();
		StringBuffer lengths = new StringBuffer();
		int pos = 0;
		do {
			int end = pos;
			int next = pos;
			while (next < n && chars[next] != '\n') {
				int word = next;
				while (word < n && chars[word] != ' ' && chars[word] != '\n') {
					word++;
				}
				if (end > pos && font.charsWidth(chars, pos, word - pos) > width) {
					break;
				}
				end = word;
				next = word < n && chars[word] == ' ' ? word + 1 : word;
			}
			starts.append((char) pos);
			lengths.append((char) (end - pos));
			pos = next < n && chars[next] == '\n' ? next + 1 : next;
		} while (pos < n);
		return new char[][] { chars, starts.toString().toCharArray(), lengths.toString().toCharArray() };
	}
}
