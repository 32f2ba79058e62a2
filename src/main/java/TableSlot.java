import javax.microedition.lcdui.Graphics;

// A table (kind 0; its id 4..9 is its key) with seats given as `color,side` pairs, or a station the
// waitress walks to (1 tickets, 2 food pick-up of table id, 3 sink, 4 drinks, 5 bus tub, 6 baby
// chair, 7 podium).
final class TableSlot {
	boolean highlighted;
	int seats;
	private int id;
	private int x;
	private int y;
	private int[] row;
	private Customer customer;
	private boolean dirty;
	private int coinTimer;

	// Seats without a colour, alternating sides, until setSeats gives the level's row.
	TableSlot(int kind, int seats, int id) {
		this.id = id;
		row = new int[seats * 2];
		for (int j = 0; j < seats; j++) {
			row[2 * j] = -1;
			row[2 * j + 1] = j & 1;
		}
		this.seats = seats;
	}

	TableSlot(int kind, int id, int x, int y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}

	static int baseWidth() {
		return 24;
	}

	void setSeats(int[] row) {
		this.row = row;
		seats = row.length >> 1;
	}

	int getHeight() {
		int left = seatIndex(seats, 0);
		return 6 + 9 * Math.max(left, seats - left);
	}

	// How many seats before seat j sit on the given side (0 left, any other right).
	private int seatIndex(int j, int side) {
		int n = 0;
		for (int i = 0; i < j; i++) {
			if ((row[2 * i + 1] == 0) == (side == 0)) {
				n++;
			}
		}
		return n;
	}

	int seatX(int j) {
		return row[2 * j + 1] == 0 ? x - 16 : x + 16;
	}

	int seatY(int j) {
		return y + 7 + 9 * seatIndex(j, row[2 * j + 1]);
	}

	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	int getX() {
		return x;
	}

	int getY() {
		return y;
	}

	int getId() {
		return id;
	}

	Customer getCustomer() {
		return customer;
	}

	boolean isFree() {
		return customer == null && !dirty;
	}

	// Points for seating, and with colorBonuses 100 for each member on a seat of its colour (every
	// member with forceColorsMatch).
	void seat(Customer c) {
		customer = c;
		highlighted = false;
		ScoreBoard.awardPoints(1, x, y);
		if (DinerLevel.colorBonuses) {
			int matches = 0;
			for (int j = 0; j < c.groupSize && j < seats; j++) {
				if (DinerLevel.forceColorsMatch || c.colors != null && j < c.colors.length && c.colors[j] == row[2 * j]) {
					matches++;
				}
			}
			if (matches > 0) {
				ScoreBoard.applyAction(0, x, y, matches);
			}
		}
	}

	// A paid customer leaves a dirty table; any other moves on to its next state.
	void serve() {
		if (customer.getState() == 17) {
			ScoreBoard.awardPoints(5, x, y);
			customer = null;
			coinTimer = 1000;
			makeDirty();
		} else {
			customer.advance();
		}
	}

	// An angry customer leaves the table free.
	void release() {
		customer = null;
	}

	void makeDirty() {
		dirty = true;
		EventBus.post(570360184);
	}

	void clean() {
		dirty = false;
	}

	boolean isDirty() {
		return dirty;
	}

	boolean isIdle() {
		return coinTimer <= 0;
	}

	void highlight(int size, int type) {
		highlighted = isFree() && size <= seats;
	}

	void clearHighlight() {
		highlighted = false;
	}

	void update(int ms) {
		if (coinTimer > 0) {
			coinTimer -= ms;
		}
	}

	void draw(Graphics g) {
		g.setColor(0x8b5a2b);
		g.fillRect(x - 12, y, 24, getHeight());
		for (int j = 0; j < seats; j++) {
			g.setColor(row[2 * j] < 0 ? 0x9c9c9c : Customer.colorValues[row[2 * j] % Customer.colorValues.length]);
			g.fillRect(seatX(j) - 3, seatY(j) - 3, 7, 7);
		}
	}

	void drawTop(Graphics g) {
		if (dirty) {
			g.setColor(0xf0f0f0);
			g.fillRect(x - 7, y + 4, 6, 4);
			g.fillRect(x + 1, y + 9, 6, 4);
		}
		if (coinTimer > 0) {
			g.setColor(0xffd700);
			g.fillRect(x - 2, y - 7, 5, 5);
		}
		if (customer != null && customer.getState() >= 2) {
			customer.draw(g);
		}
		if (highlighted && GameState.tableActive) {
			g.setColor(0xffff00);
			g.drawRect(x - 21, y - 2, 42, getHeight() + 3);
		}
		DinerLevel.font.drawString(g, String.valueOf(id), x, y + getHeight(), 1 | 32);
	}
}
