/*
 * Loads fixed stage tables from one resource stream and loads per-group data on demand. activate
 * reads a group's entries, timed sequences and per-step cell masks the first time the group is
 * used. It then loads sprite data for each cell set in the step's mask. deactivate frees cells
 * that no other active step's mask still uses, and drops a group's arrays once none of its steps
 * is active. Cells are stored by sprite slot through cellIds, so several cell ids can share one
 * Cell. loadTables has to run first, because it allocates every per-group array.
 */
import java.io.DataInputStream;

public final class StageData {
	/**
	 * Nine sizes that decodeIndex walks to find which range an index falls in.
	 */
	private static short[] groupSizes;
	/**
	 * Eight masks, chosen by spriteFlags; -1 means no mask.
	 */
	private static byte[][] tileBlobs;
	private static short[] spriteIds;
	/**
	 * Indexed by the slot value from cellIds, not by cell id.
	 */
	private static Cell[] cells;
	private static byte[] spriteFlags;
	/**
	 * Maps each of the 608 cell ids to one of 327 slots; cellFlags gives a cell's flag bit offset
	 * (bit 24+flag) and, through bit 4, swaps width and height in packCoords.
	 */
	private static short[] cellIds;
	private static byte[] cellFlags;
	private static short[] groupCounts;
	static short[][] groupPosX;
	static short[][] groupPosY;
	/**
	 * Still null until loadTables runs, which also makes loadTables run only once.
	 */
	private static boolean[] loaded;
	private static short[] entryCounts;
	static byte[][] entryTypes;
	static short[][][] entryCellIds;
	static int[][][] entryValues;
	private static short[] subCounts;
	private static short[][] subTypes;
	static short[][][] subIndexes;
	static int[][][] subTimes;
	private static byte[] stepCounts;
	private static boolean[][] active;
	/**
	 * Each mask starts with its length as a short, followed by the bit data that BitUtil.testBit
	 * reads.
	 */
	private static byte[][][] masks;
	static byte[][] extras;

	public static void loadTables() {
		if (loaded != null) {
			return;
		}
		try {
			// The stream is released right after opening, and reading goes on from the returned
			// stream.
			DataInputStream in = Strings.openStream(50332179);
			Strings.releaseStream(50332179);
			tileBlobs = new byte[8][];
			for (int i = 0; i < 8; i++) {
				tileBlobs[i] = new byte[in.readShort()];
				in.read(tileBlobs[i]);
			}
			groupSizes = new short[9];
			for (int i = 0; i < 9; i++) {
				groupSizes[i] = in.readShort();
			}
			spriteIds = new short[327];
			spriteFlags = new byte[327];
			cells = new Cell[327];
			for (int i = 0; i < 327; i++) {
				spriteIds[i] = in.readShort();
				spriteFlags[i] = in.readByte();
			}
			cellIds = new short[608];
			cellFlags = new byte[608];
			for (int i = 0; i < 608; i++) {
				cellIds[i] = in.readShort();
				cellFlags[i] = in.readByte();
			}
			groupCounts = new short[33];
			groupPosX = new short[33][];
			groupPosY = new short[33][];
			for (short group = 0; group < 33; group++) {
				short count = in.readShort();
				groupCounts[group] = count;
				groupPosX[group] = new short[count];
				groupPosY[group] = new short[count];
				for (int i = 0; i < count; i++) {
					groupPosX[group][i] = in.readShort();
					groupPosY[group][i] = in.readShort();
				}
			}
			// 109 groups; their arrays stay empty until activate fills them.
			loaded = new boolean[109];
			entryCounts = new short[109];
			entryTypes = new byte[109][];
			entryCellIds = new short[109][][];
			entryValues = new int[109][][];
			subCounts = new short[109];
			subTypes = new short[109][];
			subIndexes = new short[109][][];
			subTimes = new int[109][][];
			stepCounts = new byte[109];
			active = new boolean[109][];
			masks = new byte[109][][];
			extras = new byte[109][];
			in.close();
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	/**
	 * Loads the group on first use, then marks the step active and loads sprite data for every
	 * cell set in that step's mask.
	 */
	public static void activate(int group, int step) {
		try {
			if (!loaded[group]) {
				// The flag is set before reading and reset on failure, so a later call retries the
				// load.
				loaded[group] = true;
				DataInputStream stream = Strings.openStream(group + 50332180);
				Strings.releaseStream(group + 50332180);
				short entryCount = stream.readShort();
				entryCounts[group] = entryCount;
				entryTypes[group] = new byte[entryCount];
				entryCellIds[group] = new short[entryCount][];
				entryValues[group] = new int[entryCount][];
				for (int j = 0; j < entryCount; j++) {
					byte partCount = stream.readByte();
					entryTypes[group][j] = partCount;
					entryCellIds[group][j] = new short[partCount];
					entryValues[group][j] = new int[partCount];
					for (int m = 0; m < partCount; m++) {
						entryCellIds[group][j][m] = stream.readShort();
						// The first short gives the high 16 bits with its sign and the second the
						// low 16 bits unsigned; 0x0001 and 0xFFFF combine to 131071.
						entryValues[group][j][m] = stream.readShort() << 16 | 0xffff & stream.readShort();
					}
				}
				short animCount = stream.readShort();
				subCounts[group] = animCount;
				subTypes[group] = new short[animCount];
				subIndexes[group] = new short[animCount][];
				subTimes[group] = new int[animCount][];
				for (int j = 0; j < animCount; j++) {
					byte frameCount = stream.readByte();
					subTypes[group][j] = frameCount;
					subIndexes[group][j] = new short[frameCount];
					subTimes[group][j] = new int[frameCount];
					for (int m = 0; m < frameCount; m++) {
						subIndexes[group][j][m] = stream.readShort();
						// Stored times are scaled by ten, so 25 becomes 250.
						subTimes[group][j][m] = 10 * stream.readShort();
					}
				}
				byte stepCount = stream.readByte();
				stepCounts[group] = stepCount;
				active[group] = new boolean[stepCount];
				masks[group] = new byte[stepCount][];
				extras[group] = new byte[stepCount];
				for (int j = 0; j < stepCount; j++) {
					int length = stream.readUnsignedShort();
					byte[] mask = new byte[length + 4];
					PropertiesReader.writeShort(mask, 0, (short) length);
					stream.readFully(mask, 2, 2 + (length + 7) / 8);
					masks[group][j] = mask;
					extras[group][j] = stream.readByte();
				}
				stream.close();
			}
		} catch (Exception ex) {
			loaded[group] = false;
			throw new RuntimeException(ex.toString());
		}
		// Each step loads only once; calling activate again does nothing.
		if (!active[group][step]) {
			active[group][step] = true;
			// The bitset has a 4-byte header, a bit count of 295 and a count written at offset 2,
			// followed by 37 data bytes, which is 296 bits.
			byte[] bitset = new byte[41];
			PropertiesReader.writeShort(bitset, 0, (short) 295);
			int[] indexes = null;
			// First pass collects the sprites still to be loaded, second pass attaches their data
			for (int pass = 0; pass < 2; pass++) {
				for (int cellId = 0; cellId < 608; cellId++) {
					if (BitUtil.testBit(masks[group][step], cellId)) {
						short spriteId = spriteIds[cellIds[cellId]];
						Cell cell = getCell(cellId, true);
						byte flag = cellFlags[cellId];
						// A set bit (24+flag) in cell.flags means this variant already has data,
						// so the cell is skipped.
						if ((cell.flags & 1 << flag + 24) == 0) {
							if (pass == 0) {
								if (cell.data == null) {
									int added = 0;
									// The bitset removes duplicates when several cells share one
									// sprite, so each resource appears once in the index list.
									if (!BitUtil.testBit(bitset, spriteId)) {
										bitset[4 + spriteId / 8] |= 1 << spriteId % 8;
										added = 1;
									}
									PropertiesReader.writeShort(bitset, 2, (short) (BitUtil.countBits(bitset) + added));
								} else {
									cell.setData(null, flag);
								}
							} else {
								byte[] blob = Strings.loadBlob(decodeIndex(spriteId));
								if (spriteFlags[cellIds[cellId]] != -1) {
									ArrayUtil.applyMask(blob, tileBlobs[spriteFlags[cellIds[cellId]]]);
								}
								cell.setData(blob, flag);
								if (spriteFlags[cellIds[cellId]] != -1) {
									ArrayUtil.applyMask(blob, tileBlobs[spriteFlags[cellIds[cellId]]]);
								}
							}
						}
					}
				}
				if (pass == 0) {
					// The index array is handed to Strings before pass 1 loads the blobs and
					// released after it.
					indexes = new int[BitUtil.countBits(bitset)];
					int written = 0;
					for (int bitNo = 0; bitNo < 295; bitNo++) {
						if (BitUtil.testBit(bitset, bitNo)) {
							indexes[written++] = decodeIndex(bitNo);
						}
					}
					Strings.setIndexes(indexes);
				} else {
					Strings.releaseIndexes(indexes);
				}
			}
		}
	}

	/**
	 * A cell stays loaded while any active step of any loaded group still has its bit set.
	 */
	public static void deactivate(int group, int step) {
		if (loaded[group]) {
			boolean changed;
			if (active[group][step]) {
				active[group][step] = false;
				for (int cellId = 0; cellId < 608; cellId++) {
					Cell cell;
					if ((cell = getCell(cellId, false)) != null) {
						boolean stillUsed = false;
						for (int other = 0; other < 109 && !stillUsed; other++) {
							if (loaded[other]) {
								for (int otherSub = 0; otherSub < stepCounts[other]; otherSub++) {
									if (active[other][otherSub] && BitUtil.testBit(masks[other][otherSub], cellId)) {
										stillUsed = true;
										break;
									}
								}
							}
						}
						if (!stillUsed) {
							byte flag = cellFlags[cellId];
							// Clearing the variant bit makes a later activate load it again.
							cell.flags &= ~(1 << flag + 24);
							if (!cell.isReferenced()) {
								cell.data = null;
							}
							if (!cell.isReferenced()) {
								setCell(cellId, null);
							}
						}
					}
				}
				changed = true;
			} else {
				changed = false;
			}
			if (changed) {
				boolean anyLeft = false;
				for (int sub = 0; sub < stepCounts[group]; sub++) {
					if (active[group][sub]) {
						anyLeft = true;
						break;
					}
				}
				// Once no step is active, the group's arrays are dropped and loaded is cleared, so
				// the next activate reads the stream again.
				if (!anyLeft) {
					if (loaded[group]) {
						loaded[group] = false;
						entryTypes[group] = null;
						entryCellIds[group] = null;
						entryValues[group] = null;
						subTypes[group] = null;
						subIndexes[group] = null;
						subTimes[group] = null;
						active[group] = null;
						masks[group] = null;
						extras[group] = null;
					}
				}
			}
		}
	}

	/**
	 * The cell must already exist. Width goes in the high 16 bits and height in the low 16,
	 * swapped when flag bit 4 is set; 16x24 packs to 0x00100018.
	 */
	static int packCoords(int cellId) {
		Cell cell = getCell(cellId, false);
		int first;
		int second;
		if ((cellFlags[cellId] & 4) == 0) {
			first = cell.getWidth();
			second = cell.getHeight();
		} else {
			first = cell.getHeight();
			second = cell.getWidth();
		}
		return first << 16 | second;
	}

	private static void setCell(int cellId, Cell cell) {
		cells[cellIds[cellId]] = cell;
	}

	static Cell getCell(int cellId, boolean create) {
		// With create set, a missing slot gets a new Cell, which every cell id mapped to that slot
		// then shares.
		Cell cell = cells[cellIds[cellId]];
		if (create && cell == null) {
			cell = new Cell();
			setCell(cellId, cell);
		}
		return cell;
	}

	static byte getCellFlags(int cellId) {
		return cellFlags[cellId];
	}

	// Builds a resource id from the group the index falls into within groupSizes
	private static int decodeIndex(int value) {
		// The original value, not the remainder, is added to the base. With sizes 10 and 20, a
		// value of 15 skips the first range and gives base + (1 << 16) + 15.
		int groupNo = 0;
		int rest = value;
		while (rest >= groupSizes[groupNo]) {
			rest -= groupSizes[groupNo++];
		}
		return 571015809 + (groupNo << 16) + value;
	}
}
