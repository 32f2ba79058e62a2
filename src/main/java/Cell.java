import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The image of a StageData cell; bits 24..31 of flags mark the transform variants in use.
final class Cell {
	int flags;
	Image data;

	// Creates the image once from a non-null blob and marks the variant.
	void setData(byte[] blob, int flag) {
		if (data == null && blob != null) {
			data = Image.createImage(blob, 0, blob.length);
		}
		flags |= 1 << flag + 24;
	}

	boolean isReferenced() {
		return (flags & 0xff000000) != 0;
	}

	int getWidth() {
		return data.getWidth();
	}

	int getHeight() {
		return data.getHeight();
	}

	int getSize() {
		return Math.max(getWidth(), getHeight());
	}

	void paint(Graphics g, int x, int y, int anchor, int transform) {
		g.drawRegion(data, 0, 0, data.getWidth(), data.getHeight(), transform, x, y, anchor);
	}
}
