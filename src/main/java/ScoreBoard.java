/*
 * Keeps the player's score, turns scoring actions into points with a combo multiplier, and draws
 * the bottom HUD strip. initialize loads the sprites and must run before startRound, which
 * measures them to lay out the strip and resets all per-round state. addScore and applyAction
 * change the score, start a floating popup, split the score into six reel digits and advance the
 * meter through updateReels. update(elapsed) then animates popups, reels, meter and level tiles
 * each frame, and paint draws them. In mode 1 the score is matched against LevelTable targets to
 * raise levelIndex and speed up the spawner; in mode 0 it is mapped onto meter frames between two
 * thresholds stored per slot with setSlot.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Score display: the score popups, the digit reels and the level meter.
 */
final class ScoreBoard
{
	/**
	 * Deactivates the stage resources initialize activated for the meters, frame, header and
	 * reels.
	 */
	public static final void clearEffects()
	{
		StageData.deactivate(77, 0);
		StageData.deactivate(78, 0);
		StageData.deactivate(76, 0);
		StageData.deactivate(81, 0);
		StageData.deactivate(79, 0);
	}

	private static Sprite headerSprite;
	private static Sprite cursorSprite;
	private static Sprite frameSprite;
	private static Sprite tileSprite;
	private static Sprite effectSprite;
	private static int levelIndex;
	public static int moveCount;
	private static int nextBonusThreshold;
	private static int shownLevel = 0;
	private static int maxLevel;
	private static int stepHeight;
	private static int stepWidth;
	private static int leftX;
	private static int topY;
	private static int rightX;
	private static int bottomY;
	private static int thresholdLow = 500;
	private static int thresholdHigh = 1000;
	private static String captionIdle;
	private static String captionActive;

	/**
	 * Points per action kind, indexed by kind and multiplied by the combo or group multiplier;
	 * index LEFT_ANGRY holds the negative penalty written by setPenalty.
	 */
	private static int[] scoreWeights =
		{ 100, 20, 30, 40, 50, 100, 80, 30, -100 };

	/**
	 * Current score for the player
	 */
	public static int score = 0;

	/**
	 * Combo tracking: comboCount grows while the same non-zero, non-angry kind repeats, and
	 * lastKind remembers that kind.
	 */
	private static int comboCount = 1;
	private static int lastKind = -1;

	// two values per slot: low and high meter threshold
	private static int[] slots = new int[50];

	protected static final int LEFT_ANGRY = 8;

	/**
	 * Six parallel popup slots: points, multiplier, remaining milliseconds and position, with
	 * slotY kept in fixed point shifted left by 10 bits.
	 */
	private static int[] slotPoints;
	private static int[] slotMultipliers;
	private static int[] slotTimers;
	private static int[] slotX;
	private static int[] slotY;
	private static Sprite[] reelSprites;
	/**
	 * digits holds the target score digits, most significant first; shownDigits holds the digit
	 * each reel last settled on.
	 */
	private static int[] digits;
	private static int[] shownDigits;
	private static boolean digitsDirty;
	public static boolean finished;
	// upgrade credits for the shop
	public static int upgradeCredits;
	// best story score per level
	public static int[] topScores = new int[25];
	/**
	 * Milliseconds of meter animation still to be played out by update.
	 */
	private static int pendingGain;

	public static final void initialize()
	{
		labelRenderer = MenuScreens.headerFont;
		captionIdle = Strings.get(570360307);
		captionActive = Strings.get(570360298);
		reelSprites = new Sprite[6];
		meterSprite = new Sprite();
		frameSprite = new Sprite();
		tileSprite = new Sprite();
		effectSprite = new Sprite();
		headerSprite = new Sprite();
		cursorSprite = new Sprite();
		StageData.activate(80, 0);
		cursorSprite.load(80, 0);
		cursorSprite.play(0, false);
		StageData.activate(79, 0);
		headerSprite.load(79, 0);
		headerSprite.play(0, false);
		// Only mode 1 uses the frame, tile and effect sprites; mode 0 loads just its own meter.
		if (GameState.gameMode == 1)
		{
			StageData.activate(77, 0);
			StageData.activate(78, 0);
			frameSprite.load(78, 0);
			frameSprite.play(0, false);
			meterSprite.load(77, 0);
			meterSprite.play(0, true);
			tileSprite.load(78, 0);
			tileSprite.play(1, false);
			effectSprite.load(78, 0);
			effectSprite.play(1, false);
			stepHeight = GameState.spriteHeight(tileSprite);
			stepWidth = GameState.spriteWidth(tileSprite);
		}
		else if (GameState.gameMode == 0)
		{
			StageData.activate(76, 0);
			meterSprite.load(76, 0);
			meterSprite.play(0, true);
		}
		StageData.activate(81, 0);
		for (int i = 0; i < 6; i++)
		{
			reelSprites[i] = new Sprite();
			reelSprites[i].load(81, 0);
			reelSprites[i].play(0, true);
			reelSprites[i].update(400);
		}
	}

	/**
	 * Resets the score state and layout for a new round.
	 * 
	 * @param levelIndex
	 *            The slot whose thresholds drive the meter in mode 0
	 */
	public static final void startRound(int levelIndex)
	{
		score = 0;
		ScoreBoard.comboCount = 1;
		ScoreBoard.lastKind = -1;
		// The parameter shadows the field, so the field is reset through the class name while the
		// parameter only picks the mode 0 thresholds below.
		ScoreBoard.levelIndex = 0;
		moveCount = 0;
		shownLevel = 0;
		nextBonusThreshold = 5000;
		maxLevel = 6;
		slotPoints = new int[6];
		slotMultipliers = new int[6];
		slotTimers = new int[6];
		slotX = new int[6];
		slotY = new int[6];
		digits = new int[6];
		shownDigits = new int[6];
		// Without mirroring, Math.abs turns the negative offset into a right-side position: with
		// width 240 and a 20-pixel cursor, leftX is 230; mirrored it is 10.
		offsetX = -GameEngine.canvasWidth;
		if (KeyHandler.mirrorLayout)
		{
			offsetX = 0;
		}
		leftX = Math.abs(offsetX + GameState.spriteWidth(cursorSprite) / 2);
		// Centres the cursor vertically inside the header strip at the bottom of the canvas.
		topY = GameEngine.canvasHeight
				- (GameState.spriteHeight(headerSprite) - 4 - GameState.spriteHeight(cursorSprite)) / 2;
		rightX = Math.abs(offsetX + GameState.spriteWidth(cursorSprite) + 7);
		bottomY = GameEngine.canvasHeight;
		for (int idx = 0; idx < 6; idx++)
		{
			shownDigits[idx] = 0;
		}
		digitsDirty = false;
		reelStartX = 1 + (GameState.spriteWidth(reelSprites[0]) >> 1);
		reelY = GameEngine.canvasHeight
				- (GameState.spriteHeight(headerSprite) - 4 - GameState.spriteHeight(reelSprites[0])) / 2;
		if (KeyHandler.mirrorLayout)
		{
			labelX = leftX + (GameState.spriteWidth(cursorSprite) >> 1) + 10;
		}
		else
		{
			labelX = (GameEngine.canvasWidth >> 1) + (GameState.spriteWidth(meterSprite) >> 1);
		}
		finished = false;
		pendingGain = 0;
		meterSprite.setFrame(0);
		// The meter starts advanced by 1220 milliseconds per difficulty step.
		meterSprite.update(1220 * GameState.difficulty);
		if (GameState.gameMode == 0)
		{
			thresholdLow = slots[levelIndex << 1];
			thresholdHigh = getSlotExtra(levelIndex);
		}
	}

	/**
	 * Stores the two values of a slot.
	 * 
	 * @param slot
	 *            Which slot to set
	 * @param value
	 *            The first value of the slot
	 * @param extra
	 *            The second value of the slot
	 */
	public static final void setSlot(int slot, int value, int extra)
	{
		// Slot n occupies entries 2n and 2n+1, so the 50-entry array holds slots 0 to 24.
		slots[(slot << 1)] = value;
		slots[(slot << 1) + 1] = extra;
	}

	public static final int getSlotValue(int slot)
	{
		return slots[(slot << 1)];
	}

	public static final int getSlotExtra(int slot)
	{
		return slots[(slot << 1) + 1];
	}

	public static final int topScore(int level)
	{
		return topScores[level];
	}

	public static final void setPenalty(int penalty)
	{
		// Sets the weight of the angry-leave kind to the negated penalty.
		scoreWeights[LEFT_ANGRY] = -penalty;
	}

	/**
	 * Adds the raw amount with multiplier 1 and, unlike applyAction, does not clamp the score at
	 * zero; kind 9 is passed so no sound plays, while the mode 1 level check still runs.
	 */
	public static final void addScore(int amount, int posX, int posY)
	{
		score += amount;
		spawnPopup(amount, 1, posX, posY);
		updateDigits(score);
		// Kind 9 is not the angry-leave kind, so no effect.
		updateReels(9);
	}

	public static final void awardPoints(int kind, int posX, int posY)
	{
		applyAction(kind, posX, posY, 1);
	}

	public static final void applyAction(int kind, int posX, int posY, int groupSize)
	{
		int mult = 0;
		switch (kind)
		{
			case 0:
				// Kind 0 scales with the group and, like the angry-leave kind, leaves the combo
				// untouched.
				mult = groupSize;
				break;
			case LEFT_ANGRY:
				// In mode 1 an angry leave costs a life only while the current stage goal is still
				// unmet.
				if (!GameState.goalReached[GameState.stage] && GameState.gameMode == 1)
				{
					GameState.livesLeft--;
				}
				mult = 1;
				break;
			default:
				// repeating the same kind raises the combo, capped at 6
				if (kind != lastKind)
				{
					comboCount = 1;
				}
				else
				{
					comboCount++;
					if (comboCount >= 2)
					{
						EventBus.post(570360188);
						EventBus.post(570360187);
						EventBus.post(570360185);
						EventBus.post(570360182);
					}
					if (comboCount > 6)
					{
						comboCount = 6;
					}
				}
				mult = comboCount;
				lastKind = kind;
				break;
		}
		// The score is clamped at zero, but the popup still shows the unclamped change.
		score += scoreWeights[kind] * mult;
		if (score < 0)
		{
			score = 0;
		}
		spawnPopup(scoreWeights[kind] * mult, mult, posX, posY);
		updateDigits(score);
		updateReels(kind);
	}

	private static final void spawnPopup(int points, int mult, int posX, int posY)
	{
		// reuse the popup slot with the least time left
		int slot = 0;
		int oldest = 2500;
		for (int i = 0; i < 6; i++)
		{
			if (slotTimers[i] <= oldest)
			{
				oldest = slotTimers[i];
				slot = i;
			}
		}
		slotPoints[slot] = points;
		slotMultipliers[slot] = mult;
		slotTimers[slot] = 2500;
		String text = "" + slotPoints[slot];
		int width = textRenderer.stringWidth(text);
		// A popup that would run past the right edge is shifted left by half its width.
		if (posX + width >= GameEngine.canvasWidth)
		{
			posX -= width >> 1;
		}
		slotX[slot] = posX;
		slotY[slot] = posY << 10;
	}

	private static final void updateDigits(int value)
	{
		// Scores above 999999 leave the reels unchanged. For 12345 the loop fills 0,1,2,3,4 from
		// divisors 100000 to 10 and the remainder 5 goes last.
		if (value <= 999999)
		{
			digitsDirty = true;
			int idx = 0;
			for (int divisor = 100000; divisor > 1; divisor /= 10)
			{
				digits[idx] = value / divisor;
				value %= divisor;
				idx++;
			}
			digits[idx] = value;
		}
	}

	private static final void updateReels(int kind)
	{
		if (kind == LEFT_ANGRY)
		{
			GameState.cueSound(184549639);
		}
		if (GameState.gameMode == 1)
		{
			if (kind == LEFT_ANGRY)
			{
				// An angry leave first plays out any queued meter time, then queues another 1220
				// milliseconds.
				meterSprite.update(pendingGain);
				pendingGain = 1220;
			}
			int target = score;
			int level = levelIndex;
			while (true)
			{
				if (finished)
				{
					// Once finished, every further 5000 points beyond the current target speed up
					// the spawner once more.
					if (target >= LevelTable.scoreTargets[GameState.difficulty][0 + levelIndex] + nextBonusThreshold)
					{
						DinerLevel.speedUpSpawner();
						nextBonusThreshold += 5000;
					}
					return;
				}
				// Subtracts the targets at levelIndex, levelIndex-1 and so on from the score. With
				// levelIndex 0, target 1000 and score 1200, 200 remains, so the spawner speeds up,
				// levelIndex becomes 1 and moveCount 1; then level is -1 and the loop ends.
				if (level < 0 || (target -= LevelTable.scoreTargets[GameState.difficulty][level]) < 0)
					break;
				DinerLevel.speedUpSpawner();
				level--;
				levelIndex++;
				moveCount++;
			}
			return;
		}
		else if (GameState.gameMode == 0)
		{
			// the last four meter frames span the range between the two thresholds
			int meterPos = 0;
			if (score < 0)
			{
				score = 0;
			}
			else if (score < thresholdLow)
			{
				// With 10 frames and thresholds 500 and 1000, score 250 gives frame 2, score 750
				// gives frame 7, and anything above 1000 gives frame 9.
				meterPos = (meterSprite.getFrameCount() - 1 - 4) * score / thresholdLow;
			}
			else if (score >= thresholdLow && score <= thresholdHigh)
			{
				meterPos = meterSprite.getFrameCount() - 1 - 4 + 4 * (score - thresholdLow)
						/ (thresholdHigh - thresholdLow);
			}
			else if (score > thresholdHigh)
			{
				meterPos = meterSprite.getFrameCount() - 1;
			}
			meterSprite.setFrame(meterPos);
		}
	}

	public static final int update(int elapsed)
	{
		for (int i = 0; i < 6; i++)
		{
			if (slotTimers[i] > 0)
			{
				// Popups rise 50/1024 pixels per elapsed millisecond until their 2500 ms run out.
				slotY[i] -= elapsed * 50;
				slotTimers[i] -= elapsed;
			}
		}
		if (digitsDirty)
		{
			boolean stillMoving = false;
			// The reel step is capped at 350 ms, so a long frame cannot spin a reel too far at
			// once.
			int step = elapsed > 350 ? 350 : elapsed;
			// each digit has five reel frames; frame digit * 5 + 3 is the resting one
			for (int i = 0; i < 6; i++)
			{
				if (reelSprites[i].getFrame() != digits[i] * 5 + 3)
				{
					reelSprites[i].update(step);
					// If the animation moves into another digit's band of five frames, the reel
					// jumps to the start of the target digit's band, e.g. frame 20 for digit 4,
					// and then plays on to rest at 23.
					if (shownDigits[i] != reelSprites[i].getFrame() / 5)
					{
						reelSprites[i].setFrame(digits[i] * 5);
						shownDigits[i] = digits[i];
					}
					stillMoving = true;
				}
			}
			digitsDirty = stillMoving;
		}
		if (pendingGain > 0)
		{
			int step = elapsed > pendingGain ? pendingGain : elapsed;
			meterSprite.update(step);
			pendingGain -= step;
			if (pendingGain < 0)
			{
				pendingGain = 0;
			}
		}
		int previousLevel = shownLevel;
		if (GameState.gameMode == 1)
		{
			if (!finished)
			{
				int base = 0;
				if (levelIndex > 0)
				{
					base = LevelTable.scoreTargets[GameState.difficulty][0 + levelIndex - 1];
				}
				// Progress within the current target band scaled to maxLevel: base 1000, target
				// 2000 and score 1500 give 3 tiles; any level already gained shows all 6.
				shownLevel = maxLevel * (score - base)
						/ (LevelTable.scoreTargets[GameState.difficulty][0 + levelIndex] - base);
				shownLevel = shownLevel > maxLevel ? maxLevel : shownLevel;
				shownLevel = shownLevel < 0 ? 0 : shownLevel;
				shownLevel = moveCount > 0 ? maxLevel : shownLevel;
			}
			else
			{
				shownLevel = maxLevel;
			}
			if (finished)
			{
				frameSprite.update(elapsed);
			}
			// The effect animation restarts whenever the tile count changes.
			if (previousLevel != shownLevel)
			{
				effectSprite.reset();
			}
			effectSprite.update(elapsed);
		}
		return 0;
	}

	public static final void paint(Graphics graphics)
	{
		// The two header frames are anchored at the bottom-left and bottom-right corners.
		headerSprite.setFrame(0);
		headerSprite.draw(graphics, 0, GameEngine.canvasHeight);
		headerSprite.setFrame(1);
		headerSprite.draw(graphics, GameEngine.canvasWidth, GameEngine.canvasHeight);
		cursorSprite.draw(graphics, leftX, topY);
		if (GameState.gameMode == 1)
		{
			if (shownLevel < maxLevel || finished)
			{
				// tiles are stacked in columns of one, two and three
				int remaining = shownLevel;
				int tileX = -1;
				int tileY = -1;
				for (int column = 1; column <= 3; column++)
				{
					int row = 1;
					for (; row <= column && remaining != 0; remaining--, row++)
					{
						tileX = (GameEngine.canvasWidth >> 1) + (GameState.spriteWidth(meterSprite) >> 1)
								+ (column - 1) * (stepWidth + 3) + 2;
						tileY = GameEngine.canvasHeight - stepHeight * row;
						tileSprite.draw(graphics, tileX, tileY);
						effectSprite.setPosition(tileX, tileY);
					}
				}
				if (tileX != -1 && tileY != -1)
				{
					effectSprite.draw(graphics);
				}
			}
			// The frame is clipped to the header strip so it does not draw above it.
			graphics.setClip(0, GameEngine.canvasHeight - GameState.spriteHeight(headerSprite),
					GameEngine.canvasWidth, GameEngine.canvasHeight);
			frameSprite.draw(graphics, rightX, bottomY);
			graphics.setClip(0, 0, GameEngine.canvasWidth, GameEngine.canvasHeight);
		}
		meterSprite.draw(graphics, GameEngine.canvasWidth >> 1, GameEngine.canvasHeight);
		int reelX = reelStartX;
		int reelTop = reelY;
		int spacing = GameState.spriteWidth(reelSprites[0]) + 2;
		// Only a 9-pixel band above reelY is visible, so each reel shows a single digit.
		graphics.setClip(0, reelTop - 9, GameEngine.canvasWidth, 9);
		if (KeyHandler.mirrorLayout)
		{
			// When mirrored, reels are laid out from the right edge in reverse order, so the most
			// significant digit still ends up leftmost.
			reelX = GameEngine.canvasWidth - 1 - (GameState.spriteWidth(reelSprites[0]) >> 1);
		}
		for (int i = 0; i < 6; i++)
		{
			if (!KeyHandler.mirrorLayout)
			{
				reelSprites[i].draw(graphics, reelX, reelTop);
				reelX += spacing;
			}
			else
			{
				reelSprites[6 - i - 1].draw(graphics, reelX, reelTop);
				reelX -= spacing;
			}
		}
		graphics.setClip(0, 0, GameEngine.canvasWidth, GameEngine.canvasHeight);
		for (int i = 0; i < 6; i++)
		{
			if (slotTimers[i] > 0)
			{
				// Shifting right by 10 turns the fixed-point popup height back into pixels.
				textRenderer.drawString(graphics, "" + slotPoints[i], slotX[i], slotY[i] >> 10, 0);
				if (slotMultipliers[i] > 1)
				{
					textRenderer.drawString(graphics, "*" + slotMultipliers[i], slotX[i],
							(slotY[i] >> 10) + 10, 0);
				}
			}
		}
		if (GameState.gameMode == 0)
		{
			// Mode 0 shows the idle caption once the diner queue is finished, otherwise the active
			// one.
			if (DinerLevel.isQueueFinished())
			{
				labelRenderer.drawString(graphics, captionIdle, labelX, GameEngine.canvasHeight, 36);
				return;
			}
			labelRenderer.drawString(graphics, captionActive, labelX, GameEngine.canvasHeight, 36);
		}
	}

	/**
	 * spawnPopup and paint use this font, so it must be assigned before any scoring or drawing.
	 */
	public static BitmapFont textRenderer;
	private static BitmapFont labelRenderer;

	private static Sprite meterSprite;
	private static int labelX;
	private static int reelStartX;
	private static int reelY;
	private static int offsetX;
}
