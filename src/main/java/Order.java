// One arrival in the line: customer type, group size, member colours (null in endless), id and place.
class Order {
	int type;
	int groupSize;
	int[] colors;
	int id;
	int x;
	int y;

	Order(int type, int groupSize, int[] colors, int id) {
		this.type = type;
		this.groupSize = groupSize;
		this.colors = colors;
		this.id = id;
	}

	final int getId() {
		return id;
	}

	final int getX() {
		return x;
	}

	final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	final int getGroupSize() {
		return groupSize;
	}
}
