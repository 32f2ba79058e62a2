import javax.microedition.lcdui.Graphics;

// An animation over a StageData group: frames are entries of cell parts, animations list entries and
// frame times.
final class Sprite {
	int group = -1;
	int anim;
	int frame;
	int entry;
	private boolean loop;
	private boolean finished;
	private int flags;
	private int time;
	private int posX;
	private int posY;

	void load(int group, int step) {
		this.group = group;
		play(StageData.extras[group][step], false);
	}

	void play(int anim, boolean loop) {
		this.anim = anim;
		this.loop = loop;
		reset();
	}

	// Time carries over from frame to frame; a non-looping animation stops on its last frame.
	void update(int ms) {
		if ((flags & 1) != 0 || finished) {
			return;
		}
		int[] times = StageData.subTimes[group][anim];
		time += ms;
		while (time >= times[frame]) {
			time -= times[frame];
			if (frame + 1 < times.length) {
				frame++;
			} else if (loop) {
				frame = 0;
			} else {
				finished = true;
				time = 0;
				break;
			}
		}
		entry = StageData.subIndexes[group][anim][frame];
	}

	boolean isFinished() {
		return finished;
	}

	int getDuration() {
		int[] times = StageData.subTimes[group][anim];
		int sum = 0;
		for (int i = 0; i < times.length; i++) {
			sum += times[i];
		}
		return sum;
	}

	int getFrameCount() {
		return StageData.subIndexes[group][anim].length;
	}

	int getFrame() {
		return frame;
	}

	// A frame past the end shows the last one.
	void setFrame(int n) {
		frame = Math.min(n, getFrameCount() - 1);
		time = 0;
		entry = StageData.subIndexes[group][anim][frame];
	}

	void reset() {
		finished = false;
		setFrame(0);
	}

	// Flag 0 holds the frame.
	void setFlag(int flag, boolean on) {
		flags = on ? flags | 1 << flag : flags & ~(1 << flag);
	}

	void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	void draw(Graphics g) {
		draw(g, posX, posY);
	}

	void draw(Graphics g, int x, int y) {
		if (group < 0 || StageData.entryCellIds[group] == null) {
			return;
		}
		short[] cellIds = StageData.entryCellIds[group][entry];
		int[] values = StageData.entryValues[group][entry];
		for (int m = 0; m < cellIds.length; m++) {
			Cell cell = StageData.getCell(cellIds[m], false);
			if (cell != null) {
				cell.paint(g, x + (values[m] >> 16), y + (short) values[m], Graphics.TOP | Graphics.LEFT, StageData.getCellFlags(cellIds[m]) & 7);
			}
		}
	}
}
