import javax.microedition.lcdui.Graphics;

// A visiting group: waits in line, walks to its table, reads, orders, waits for food, eats, maybe
// takes a dessert, pays; it leaves angry when its patience runs out.
final class Customer extends Order {
	static int queueTop;
	static final int[] colorValues = {0xd03c3c, 0x3ca03c, 0x3c64d0, 0xe0c03c, 0xa050c0, 0x40c0c0, 0xe08040, 0x808080, 0xf080c0};
	// The state after each of the states 0..7 (serve or a timer moves it on).
	private static final int[] nextState = {1, 2, 3, 4, 6, 6, 7, 17};
	boolean removed;
	boolean dessert;
	private int state;
	private int patience = 20;
	private int drain;
	private int timer;
	private int walk;
	private int table;

	Customer(int type, int groupSize, int[] colors, int id) {
		super(type, groupSize, colors, id);
		EventBus.post(570360180);
	}

	Customer(Order order) {
		this(order.type, order.groupSize, order.colors, order.id);
		setPosition(order.x, order.y);
	}

	int getState() {
		return state;
	}

	int getPatience() {
		return patience;
	}

	boolean isBusy() {
		return state == 1;
	}

	boolean isSatisfied() {
		return state != 3 && state != 4 && state != 7;
	}

	void setTable(int index) {
		table = index;
		state = 1;
		removed = true;
	}

	// Entering a state starts its timer (reading in state 2, eating in state 6) or posts its hint.
	void advance() {
		state = nextState[state];
		timer = LevelTable.worldData[GameState.worldNumber - 1][state == 2 ? 3 : 4];
		if (state == 3) {
			EventBus.post(570360181);
		} else if (state == 7) {
			EventBus.post(570360186);
		}
	}

	void addPatience(int n) {
		patience = Math.min(20, patience + n);
	}

	void disturb(int n) {
		patience = Math.max(0, patience - n);
	}

	void update(int ms) {
		int[] world = LevelTable.worldData[GameState.worldNumber - 1];
		if (state == 1) {
			// While walking it is updated from the line and from its table each frame: half a step each.
			TableSlot slot = DinerLevel.tables[table];
			walk += world[6] * ms;
			int step = walk / 2000;
			walk %= 2000;
			x += Math.max(-step, Math.min(step, slot.getX() - x));
			y += Math.max(-step, Math.min(step, slot.getY() - y));
			if (x == slot.getX() && y == slot.getY()) {
				leaveLine();
				advance();
			}
			return;
		}
		if (state == 0 || state == 3 || state == 4 || state == 7) {
			for (drain += ms; drain >= world[5] && patience > 0; drain -= world[5]) {
				patience--;
			}
		} else if ((state == 2 || state == 6) && (timer -= ms) <= 0) {
			if (state == 6 && !dessert && DinerLevel.dessertsAvailable && Haptics.randomInt(0, 100) < world[7]) {
				dessert = true;
				state = 3;
			} else {
				advance();
			}
		}
		if (patience == 0 && state != 17) {
			ScoreBoard.awardPoints(ScoreBoard.LEFT_ANGRY, x, y);
			if (state == 0) {
				removed = true;
				leaveLine();
			} else {
				DinerLevel.clearTable(table + 4);
				DinerLevel.tables[table].release();
			}
			state = 17;
		}
	}

	private void leaveLine() {
		DinerLevel.removeCustomer(this);
		if (DinerLevel.selectedIndex >= DinerLevel.customerQueue.size()) {
			DinerLevel.selectFirstReady();
		}
	}

	void refresh() {
		if (state >= 2) {
			TableSlot slot = DinerLevel.tables[table];
			setPosition(slot.getX(), slot.getY());
		}
	}

	void draw(Graphics g) {
		int top = y - 30;
		if (state <= 1) {
			if (state == 0 && queueTop == 0) {
				queueTop = top;
			}
			for (int j = 0; j < groupSize; j++) {
				g.setColor(memberColor(j));
				g.fillRect(x - 5, top + 4 + 9 * j, 11, 8);
			}
		} else {
			TableSlot slot = DinerLevel.tables[table];
			for (int j = 0; j < groupSize && j < slot.seats; j++) {
				g.setColor(memberColor(j));
				g.fillRect(slot.seatX(j) - 3, slot.seatY(j) - 3, 7, 7);
			}
			top = y - 4;
		}
		g.setColor(patience < 8 ? 0xff0000 : 0x00c000);
		g.fillRect(x - 5, top, patience * 11 / 20, 2);
		if (state == 6) {
			DinerLevel.calmSprite.draw(g, x, top - 2);
		} else if (patience < 8) {
			DinerLevel.warningSprite.draw(g, x, top - 2);
		} else if (state == 3 || state == 7 || state == 4 && DinerLevel.tableFlags[table + 4] != -1) {
			DinerLevel.alertSprite.draw(g, x, top - 2);
		}
	}

	private int memberColor(int j) {
		return colorValues[(colors != null && j < colors.length ? colors[j] : type) % colorValues.length];
	}
}
