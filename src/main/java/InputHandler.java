/*
 * Moves the waitress through a queue of destination ids that sendTo fills from the keys, spending
 * a distance budget each frame and applying the job at each arrival. Destinations 0..3 are fixed
 * stations, 4..9 tables, 10 and 11 optional items, and 20 and above the pick-up spots; place
 * resolves each of them through DinerLevel. The two hands and the ticket pocket are shared by
 * arrive, serve and clearTable. init reads DinerLevel.ticketIcon, so the level must be loaded
 * first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The waitress: walks to the tables and stations the keys queue, with two hands and a pocket of
// order tickets; also saves the walking bonus, the upgrade levels and the upgrade credits.
final class InputHandler {
	// Walking speed bonus in px/s.
	static int speedBonus;
	private static int x;
	private static int y;
	private static int budget;
	private static Vector tasks = new Vector();
	// Each hand holds kind << 4 | table id (food), kind << 4 (other items), or -1.
	private static int[] hands = {-1, -1};
	// By table id: 0 none, 1 meal ticket, 5 dessert ticket.
	private static int[] tickets = new int[10];
	private static int tubLoad;
	private static boolean atPodium;
	private static final int[] itemColors = {0xffffff, 0xff8000, 0x40a0ff, 0xe0e0e0, 0, 0xff80c0, 0, 0x606060, 0xa06030};

	static void save(DataOutputStream out) throws IOException {
		out.writeInt(speedBonus);
		for (int i = 0; i < GameState.itemCount; i++) {
			out.writeByte(GameState.upgradeLevels[i]);
		}
		out.writeInt(ScoreBoard.upgradeCredits);
	}

	/**
	 * save writes speedBonus, the five upgrade levels and the credits in that order. load reads
	 * only the first value and loadExtra the rest, so on one stream they must run in that order.
	 */
	static void load(DataInputStream in) throws IOException {
		speedBonus = in.readInt();
	}

	static void loadExtra(DataInputStream in) throws IOException {
		for (int i = 0; i < GameState.itemCount; i++) {
			GameState.upgradeLevels[i] = in.readByte();
		}
		ScoreBoard.upgradeCredits = in.readInt();
	}

	static void reset() {
		speedBonus = 0;
		for (int i = 0; i < GameState.itemCount; i++) {
			// {0, 1, 0, 1, 0}
			GameState.upgradeLevels[i] = i & 1;
		}
		ScoreBoard.upgradeCredits = 0;
	}

	static void init() {
		x = DinerLevel.ticketIcon.getX();
		y = DinerLevel.ticketIcon.getY();
		budget = 0;
		tasks.removeAllElements();
		hands[0] = -1;
		hands[1] = -1;
		// Ten entries let table ids 4..9 index the array directly.
		tickets = new int[10];
		tubLoad = 0;
		atPodium = false;
	}

	// Keys 0..9 are the digits, 10 '*', 11 '#'. A table whose food waits on the tray is reached
	// through its pick-up spot (destination id + 16).
	static void sendTo(int key) {
		if (key >= 4 && key <= 9) {
			if (DinerLevel.tables[key - 4] != null) {
				// When food waits on the tray (1 meal, 5 dessert), the pick-up spot is queued
				// first: key 5 queues 21 and then 5.
				if (DinerLevel.tableFlags[key] == 1 || DinerLevel.tableFlags[key] == 5) {
					tasks.addElement(new Integer(key + 16));
				}
				tasks.addElement(new Integer(key));
			}
		} else if (place(key) != null && (key != 2 || DinerLevel.isDrinkReady())) {
			tasks.addElement(new Integer(key));
		}
	}

	private static TableSlot place(int dest) {
		switch (dest) {
		case 0:
			return DinerLevel.podiumIcon;
		case 1:
			return DinerLevel.ticketIcon;
		case 2:
			return DinerLevel.drinkIcon;
		case 3:
			return DinerLevel.sinkIcon;
		case 10:
			return DinerLevel.babyChairAvailable ? DinerLevel.babyChairIcon : null;
		case 11:
			return DinerLevel.mopAvailable ? DinerLevel.mopIcon : null;
		default:
			// Pick-up spots are indexed by dest - 20, so tables 4..9 map to spots 0..5; tables are
			// indexed by dest - 4.
			return dest >= 20 ? DinerLevel.pickupSpots[dest - 20] : DinerLevel.tables[dest - 4];
		}
	}

	// Walks across to the lane nearest the goal, along it, then across to the goal.
	static void update(int ms) {
		if (tasks.isEmpty()) {
			return;
		}
		int dest = ((Integer) tasks.elementAt(0)).intValue();
		TableSlot goal = place(dest);
		// A destination that has become unavailable is dropped without moving.
		if (goal == null) {
			tasks.removeElementAt(0);
			return;
		}
		if (atPodium && dest != 0) {
			atPodium = false;
			DinerLevel.resume();
			DinerLevel.finishProgressBar();
		}
		int tx = goal.getX();
		// Tables are reached at their bottom edge, and everything else at its reference point.
		int ty = dest >= 4 && dest <= 9 ? goal.getY() + goal.getHeight() : goal.getY();
		int lane = tx;
		// The lane is the slot centre nearest the goal's x; the i == 0 case replaces the starting
		// value.
		for (int i = 0; i < DinerLevel.slotCenters.length; i++) {
			if (i == 0 || Math.abs(DinerLevel.slotCenters[i] - tx) < Math.abs(lane - tx)) {
				lane = DinerLevel.slotCenters[i];
			}
		}
		// Speed in px/s times milliseconds builds a budget in px*1000. At speed 60 a 16 ms frame
		// adds 960 and gives no step; the next frame reaches 1920, giving 1 px and keeping 920.
		budget += (LevelTable.worldData[GameState.worldNumber - 1][6] + speedBonus) * ms;
		int step = budget / 1000;
		budget %= 1000;
		while (step > 0 && (x != tx || y != ty)) {
			int d;
			// One step budget covers the legs in order: across to the lane, along it to the goal's
			// row, then across to the goal.
			if (y != ty && x != lane) {
				d = Math.max(-step, Math.min(step, lane - x));
				x += d;
			} else if (y != ty) {
				d = Math.max(-step, Math.min(step, ty - y));
				y += d;
			} else {
				d = Math.max(-step, Math.min(step, tx - x));
				x += d;
			}
			step -= Math.abs(d);
		}
		if (x == tx && y == ty) {
			tasks.removeElementAt(0);
			arrive(dest);
		}
	}

	private static void arrive(int dest) {
		if (dest >= 20) {
			int flag = DinerLevel.tableFlags[dest - 16];
			// Food is held with its table id. The tray flag is reset only when a hand was free to
			// take it.
			if ((flag == 1 || flag == 5) && take(flag << 4 | dest - 16)) {
				DinerLevel.resetTableFlag(dest - 16);
			}
		} else if (dest >= 4 && dest <= 9) {
			serve(dest);
		} else if (dest == 1) {
			// At the ticket desk, each table's ticket is delivered: a dessert ticket sets the
			// table's flag to 5, a meal ticket seats the order through DinerLevel, and each ticket
			// earns points.
			for (int t = 4; t < 10; t++) {
				if (tickets[t] != 0) {
					if (tickets[t] == 5) {
						DinerLevel.tableFlags[t] = 5;
					} else {
						DinerLevel.seatCustomer(t);
					}
					tickets[t] = 0;
					ScoreBoard.awardPoints(3, x, y);
				}
			}
		} else if (dest == 2) {
			if (DinerLevel.isDrinkReady() && take(2 << 4)) {
				DinerLevel.restartDrinkTimer();
			}
		} else if (dest == 3) {
			for (int h = 0; h < 2; h++) {
				// The sink empties the hands of dishes (kind 3) and kind 7, and empties the tub.
				if (hands[h] >> 4 == 3 || hands[h] >> 4 == 7) {
					hands[h] = -1;
				}
			}
			tubLoad = 0;
		} else if (dest == 0) {
			// Arriving at the podium pauses DinerLevel once; the first trip elsewhere resumes it.
			if (!atPodium) {
				atPodium = true;
				DinerLevel.pause();
				if (DinerLevel.customerQueue.size() > 0) {
					ScoreBoard.awardPoints(6, x, y);
				}
			}
		} else if (dest == 10) {
			take(8 << 4);
		} else if (!isHolding(7)) {
			take(7 << 4);
		}
	}

	// One job at a table: clear it, take the order, bring its food, a drink or a baby chair, or
	// collect the bill.
	private static void serve(int t) {
		TableSlot table = DinerLevel.tables[t - 4];
		Customer c = table.getCustomer();
		// While kind 7 is held, the dishes go to the tub and need no hand; otherwise a free hand
		// is required, or the table stays dirty.
		if (table.isDirty()) {
			if (isHolding(7)) {
				tubLoad++;
			} else if (!take(3 << 4)) {
				return;
			}
			table.clean();
			ScoreBoard.awardPoints(7, x, y);
		} else if (c == null || c.getState() < 2) {
			return;
		} else if (c.getState() == 3) {
			tickets[t] = c.dessert ? 5 : 1;
			DinerLevel.serveTable(t - 4);
			ScoreBoard.awardPoints(2, x, y);
		} else if (c.getState() == 4 && drop((c.dessert ? 5 : 1) << 4 | t)) {
			DinerLevel.serveTable(t - 4);
			ScoreBoard.awardPoints(4, x, y);
		} else if (!c.isSatisfied() && drop(2 << 4)) {
			// A drink restores patience by the amount for the current drink upgrade level, capped
			// at 20 by addPatience.
			c.addPatience(DinerLevel.patienceLimits[1][GameState.upgradeLevels[GameState.drinkLevel]]);
			ScoreBoard.awardPoints(6, x, y);
		} else if (c.type == 6 && c.getPatience() < 14 && !c.isSatisfied() && drop(8 << 4)) {
			c.addPatience(20);
			ScoreBoard.awardPoints(6, x, y);
		} else if (c.getState() == 7) {
			DinerLevel.serveTable(t - 4);
		}
	}

	private static boolean take(int item) {
		for (int h = 0; h < 2; h++) {
			if (hands[h] == -1) {
				hands[h] = item;
				return true;
			}
		}
		return false;
	}

	private static boolean drop(int item) {
		for (int h = 0; h < 2; h++) {
			if (hands[h] == item) {
				hands[h] = -1;
				return true;
			}
		}
		return false;
	}

	// Kind 0 counts tickets, kind 3 also the dishes in the tub.
	static int countHolding(int kind) {
		int n = kind == 3 ? tubLoad : 0;
		if (kind == 0) {
			for (int t = 4; t < 10; t++) {
				if (tickets[t] != 0) {
					n++;
				}
			}
		}
		for (int h = 0; h < 2; h++) {
			if (hands[h] != -1 && hands[h] >> 4 == kind) {
				n++;
			}
		}
		return n;
	}

	static boolean isHolding(int kind) {
		return countHolding(kind) > 0;
	}

	static boolean isEmpty() {
		return tasks.isEmpty();
	}

	// Drops the trips, the ticket and the food of table t.
	static void clearTable(int t) {
		for (int i = tasks.size() - 1; i >= 0; i--) {
			int dest = ((Integer) tasks.elementAt(i)).intValue();
			if (dest == t || dest == t + 16) {
				tasks.removeElementAt(i);
			}
		}
		tickets[t] = 0;
		for (int h = 0; h < 2; h++) {
			// The low 4 bits hold the table id. Non-food items have 0 there, so they never match
			// tables 4..9.
			if ((hands[h] & 15) == t) {
				hands[h] = -1;
			}
		}
	}

	static int drawLayer() {
		// The row bands decide whether the waitress is drawn behind, between or in front of the
		// table rows.
		return y < DinerLevel.firstRowY ? 1 : y < DinerLevel.lastRowY ? 2 : 3;
	}

	static void draw(Graphics g) {
		g.setColor(0x202020);
		g.fillRect(x - 5, y - 19, 10, 19);
		g.setColor(0xffffff);
		g.fillRect(x - 4, y - 18, 8, 17);
		g.setColor(0xe0a080);
		g.fillRect(x - 3, y - 25, 7, 7);
		for (int h = 0; h < 2; h++) {
			if (hands[h] != -1) {
				g.setColor(itemColors[hands[h] >> 4]);
				g.fillRect(h == 0 ? x - 10 : x + 5, y - 13, 5, 5);
			}
		}
		if (isHolding(0)) {
			g.setColor(0xffff80);
			g.fillRect(x - 2, y - 9, 4, 5);
		}
	}
}
