import javax.microedition.lcdui.Graphics;

public final class MenuScreens
{
	private static Sprite	spriteSheet;
	public static BitmapFont	normalFont;
	public static BitmapFont	selectedFont;
	public static BitmapFont	titleFont;
	public static BitmapFont	hintFont;
	public static BitmapFont	headerFont;
	private static Cell				popup;
	private static Object[]		menuItems;
	public static int[]				menuItemIndices;
	private static int				timeoutTicks;
	public static int				screenId;
	public static int				progressPercent;
	private static int				frameTick;
	private static String			titleText;
	private static String			subtitleText;
	private static String			bodyText;
	private static int				lineHeight;
	private static int				panelBorderHeight;
	private static int				arrowHeight;
	private static int				scrollOffset;
	private static int				scrollMax;
	public static boolean			active;
	public static int				selectedIndex;
	private static char[][]		wrappedLines;
	private static int				repeatTimer;
	public static boolean			needsRepaint = true;
	public static int				scrollStep;
	private static int				clipX;
	private static int				clipY;
	private static int				clipWidth;
	private static int				clipHeight;
	private static final int[]	keyMasks			= { 16384, 1048576, 262144, 262144, 524288, 65536, 524288, 8192, 2048 };
	private static int				keyPhase			= 0;

	public static void enterScreen(int id)
	{
		if (spriteSheet == null)
		{
			spriteSheet = new Sprite();
			StageData.activate(94, 0);
			spriteSheet.load(94, 0);
			spriteSheet.setFlag(0, true);
			spriteSheet.setFrame(16);
			lineHeight = 10;
			spriteSheet.setFrame(25);
			panelBorderHeight = GameState.spriteHeight(spriteSheet);
			spriteSheet.setFrame(35);
			spriteSheet.setFrame(48);
			arrowHeight = GameState.spriteHeight(spriteSheet);
		}
		if (id != 0)
			active = true;
		screenId = id;
		popup = null;
		menuItems = null;
		titleText = subtitleText = bodyText = null;
		wrappedLines = null;
		progressPercent = 0;
		timeoutTicks = 0;
		scrollMax = scrollOffset = 0;
	}

	public static void setMenuItems(String[] items, int mask)
	{
		int length = Math.min(items.length, 32);
		int itemCount = 0;
		for (int i = 0; i < length; i++)
		{
			int bit = BitMasks.bits[i];
			if ((mask & bit) == bit)
				itemCount++;
		}
		Object[] names = new Object[itemCount];
		int[] indices = new int[itemCount];
		itemCount = 0;
		for (int i = 0; i < length; i++)
		{
			int bit = BitMasks.bits[i];
			if ((mask & bit) == bit)
			{
				names[itemCount] = items[i];
				indices[itemCount] = i;
				itemCount++;
			}
		}
		menuItems = names;
		menuItemIndices = indices;
		selectedIndex = 0;
	}

	public static void setTitles(String title, String subtitle)
	{
		titleText = subtitleText = null;
		if (title != null && title.length() > 0)
			titleText = title;
		if (subtitle != null && subtitle.length() > 0)
			subtitleText = subtitle;
	}

	public static void setBodyText(String text)
	{
		bodyText = text;
	}

	/**
	 * Shows a popup with the given cell.
	 * 
	 * @param cell the cell to show
	 */
	public static void showPopup(Cell cell)
	{
		enterScreen(10);
		popup = cell;
		timeoutTicks = 3000;
	}

	public static void selectItem(int index)
	{
		selectedIndex = (index + menuItems.length) % menuItems.length;
	}

	public static void update(int deltaMs)
	{
		if (!active)
			return;
		// entering the key sequence in state 26 toggles the cheat flag
		switch (GameState.state)
		{
			case 26:
				if (KeyHandler.pressedKeys != 0)
					if (KeyHandler.isPressed(keyMasks[keyPhase]))
					{
						keyPhase++;
						if (keyPhase >= keyMasks.length)
						{
							keyPhase = 0;
							if (GameEngine.cheatsEnabled)
								GameState.cheatMode = !GameState.cheatMode;
							GameState.cueSound(184549634);
							if (!GameState.cheatMode)
								for (int i = 0; i < GameState.itemCount; i++)
									GameState.itemUnlocked[i] = false;
						}
					}
					else
						keyPhase = KeyHandler.isPressed(keyMasks[0]) ? 1 : 0;
				break;
			default:
				keyPhase = 0;
				break;
		}
		frameTick += deltaMs;
		boolean fire = KeyHandler.isPressed(32784);
		boolean up = KeyHandler.isPressed(262400);
		boolean down = KeyHandler.isPressed(4224);
		boolean left = KeyHandler.isPressed(65600);
		boolean right = KeyHandler.isPressed(16416);
		// auto-repeat for held direction keys
		if (KeyHandler.isHeld(0x1e0 | 0x55000))
		{
			if (up || down || left || right)
				repeatTimer = 500;
			else if ((repeatTimer -= deltaMs) <= 0)
			{
				if (KeyHandler.isHeld(262400))
					up = true;
				else if (KeyHandler.isHeld(4224))
					down = true;
				else if (KeyHandler.isHeld(65600))
					left = true;
				else if (KeyHandler.isHeld(16416))
					right = true;
				repeatTimer = 150;
			}
		}
		switch (screenId)
		{
			case 1:
			case 2:
			case 7:
				if (up)
				{
					selectItem(selectedIndex - 1);
					return;
				}
				if (down)
				{
					selectItem(selectedIndex + 1);
					return;
				}
				break;
			case 3:
			case 4:
				if (left)
				{
					selectItem(selectedIndex - 1);
					wrappedLines = null;
					scrollOffset = scrollMax = 0;
					return;
				}
				if (right)
				{
					selectItem(selectedIndex + 1);
					wrappedLines = null;
					scrollOffset = scrollMax = 0;
					return;
				}
				if (up)
				{
					if (scrollOffset > scrollStep)
						scrollOffset = scrollOffset - scrollStep;
					else
						scrollOffset = 0;
				}
				if (down)
					if (scrollOffset < scrollMax - scrollStep)
						scrollOffset = scrollOffset + scrollStep;
					else
						scrollOffset = scrollMax;
				return;
			case 5:
			case 6:
				if (left)
				{
					selectItem(selectedIndex - 1);
					return;
				}
				if (right)
				{
					selectItem(selectedIndex + 1);
					return;
				}
				return;
			case 8:
			case 11:
				break;
			case 10:
				if (!TimedPrompt.isActive())
				{
					TimedPrompt.start(0, timeoutTicks);
					return;
				}
				if (TimedPrompt.update(0, deltaMs) || fire)
					screenId = 12;
				return;
			default:
				return;
		}
		if (up)
		{
			if (scrollOffset > scrollStep)
				scrollOffset = scrollOffset - scrollStep;
			else
				scrollOffset = 0;
		}
		if (down)
			if (scrollOffset < scrollMax - scrollStep)
				scrollOffset = scrollOffset + scrollStep;
			else
				scrollOffset = scrollMax;
	}

	public static void paint(Graphics g)
	{
		if (!active)
			return;
		if (!needsRepaint)
		{
			Haptics.waitMillis(85L);
			return;
		}
		if (screenId != 10 && screenId != 9)
		{
			int right = GameEngine.canvasWidth;
			int bottom = GameEngine.canvasHeight;
			Background.fill(g, 9622254);
			for (int i = 0; i < GameEngine.canvasHeight; i += GameState.spriteHeight(spriteSheet))
			{
				spriteSheet.setFrame(4);
				spriteSheet.draw(g, GameEngine.canvasWidth, i);
				spriteSheet.setFrame(5);
				spriteSheet.draw(g, 0, i);
			}
			for (int i = 0; i < GameEngine.canvasWidth; i += GameState.spriteWidth(spriteSheet))
			{
				spriteSheet.setFrame(6);
				spriteSheet.draw(g, i, 0);
				spriteSheet.setFrame(7);
				spriteSheet.draw(g, i, GameEngine.canvasHeight);
			}
			spriteSheet.setFrame(0);
			spriteSheet.draw(g, 0, 0);
			spriteSheet.setFrame(1);
			spriteSheet.draw(g, right, 0);
			spriteSheet.setFrame(2);
			spriteSheet.draw(g, 0, bottom);
			spriteSheet.setFrame(3);
			spriteSheet.draw(g, right, bottom);
			spriteSheet.setFrame(8);
			spriteSheet.draw(g, 0, 0);
			spriteSheet.setFrame(9);
			spriteSheet.draw(g, right, 0);
			spriteSheet.setFrame(10);
			spriteSheet.draw(g, 0, bottom);
			spriteSheet.setFrame(11);
			spriteSheet.draw(g, right, bottom);
			int topBarWidth = GameEngine.canvasWidth - 10;
			int topBarCenterX = (topBarWidth >> 1) + 5;
			spriteSheet.setFrame(27);
			spriteSheet.draw(g, 5, 0);
			spriteSheet.setFrame(28);
			spriteSheet.draw(g, topBarWidth + 5, 0);
			spriteSheet.setFrame(29);
			spriteSheet.draw(g, topBarCenterX, 0);
			spriteSheet.setFrame(30);
			spriteSheet.draw(g, 5, bottom);
			spriteSheet.setFrame(31);
			spriteSheet.draw(g, topBarWidth + 5, bottom);
			spriteSheet.setFrame(32);
			spriteSheet.draw(g, topBarCenterX, bottom);
		}
		int cellX = GameEngine.canvasWidth >> 1;
		int cellY = 20;
		if (titleText != null)
		{
			if (subtitleText != null)
			{
				cellY = 20 - (normalFont.getHeight() + 2);
				normalFont.drawString(g, subtitleText, cellX, cellY, 17);
			}
			if (titleText != null)
			{
				cellY -= 2;
				int halfWidth = titleFont.stringWidth(titleText.toCharArray()) >> 1;
				spriteSheet.setFrame(33);
				spriteSheet.draw(g, cellX - halfWidth, cellY);
				spriteSheet.setFrame(34);
				spriteSheet.draw(g, cellX + halfWidth, cellY);
				titleFont.drawString(g, titleText, cellX, cellY - titleFont.getHeight(), 17);
			}
		}
		switch (screenId)
		{
			case 1:
				paintMainMenu(g);
				return;
			case 2:
			{
				int availableHeight = GameEngine.canvasHeight - 20 - 20;
				if (wrappedLines == null && bodyText != null)
					wrappedLines = normalFont.wrap(bodyText, GameEngine.canvasWidth - 10);
				int bodyTopY = 20 + (availableHeight - menuItems.length * lineHeight >> 1);
				for (int i = 0; i < menuItems.length; i++)
				{
					BitmapFont t = selectedIndex == i ? selectedFont : normalFont;
					t.drawString(g, (String) menuItems[i], GameEngine.canvasWidth >> 1, bodyTopY + lineHeight * i + 3, 1);
				}
				drawWrappedText(g, GameEngine.canvasWidth >> 1, bodyTopY - 2 - wrappedLines[1].length * normalFont.getHeight(), normalFont, 1);
				return;
			}
			case 3:
				paintLevelSelect(g);
				return;
			case 4:
				paintModeSelect(g);
				return;
			case 5:
				return;
			case 6:
				return;
			case 7:
			{
				int sidebarWidth = GameEngine.canvasWidth - 10;
				int sidebarBottom = GameEngine.canvasHeight - 40;
				for (int i = 0; i < menuItems.length; i++)
				{
					BitmapFont t = selectedIndex == i ? selectedFont : normalFont;
					int starCount = -1;
					int j;
					if ((j = GameState.indexOfItem(GameState.itemIds[i])) != -1)
						starCount = GameState.upgradeLevels[j];
					if (starCount > 0)
						t.drawString(g, new StringBuffer().append((String) menuItems[i]).append("(").append(starCount + 1).append(")").toString(),
								GameEngine.canvasWidth >> 1, 20 + lineHeight * i + 3, 1);
					else
						t.drawString(g, (String) menuItems[i], GameEngine.canvasWidth >> 1, 20 + lineHeight * i + 3, 1);
				}
				int sidebarY = 20 + (menuItems.length * lineHeight + 3) + 2;
				drawPanel(g, 5, sidebarY, sidebarWidth, sidebarBottom - sidebarY + 20);
				sidebarWidth -= 24;
				int iconY = sidebarY + panelBorderHeight + 2;
				int textAreaHeight = GameEngine.canvasHeight - iconY - 20 - panelBorderHeight - 2;
				if ((bodyText = Strings.get(GameState.itemTextIds[selectedIndex])) != null)
					wrappedLines = hintFont.wrap(bodyText, sidebarWidth);
				spriteSheet.setFrame(18 + GameState.itemIds[selectedIndex] - 570360132);
				int iconHeight = GameState.spriteHeight(spriteSheet);
				int margin = (textAreaHeight - wrappedLines[1].length * hintFont.getHeight()) / 2;
				spriteSheet.draw(g, GameEngine.canvasWidth >> 1, iconY + margin);
				drawWrappedText(g, GameEngine.canvasWidth >> 1, iconY + margin + iconHeight + margin, hintFont, 1);
				return;
			}
			case 8:
			case 11:
			{
				int listWidth = GameEngine.canvasWidth - 10;
				int listHeight = GameEngine.canvasHeight - 20 - 20;
				drawPanel(g, 5, 20, listWidth, listHeight);
				int textTop = 20 + (panelBorderHeight + 2);
				int viewHeight = listHeight - (panelBorderHeight + 2 << 1);
				listWidth -= 24;
				if (wrappedLines == null && bodyText != null)
				{
					wrappedLines = normalFont.wrap(bodyText, listWidth + 1);
					int textHeight = wrappedLines[2].length * scrollStep;
					if (textHeight > viewHeight)
						scrollMax = textHeight + (arrowHeight << 1) - viewHeight;
				}
				if (scrollMax > 0)
				{
					spriteSheet.setFrame(scrollOffset == 0 ? 48 : 49);
					spriteSheet.draw(g, GameEngine.canvasWidth >> 1, textTop);
					spriteSheet.setFrame(scrollOffset == scrollMax ? 50 : 51);
					spriteSheet.draw(g, GameEngine.canvasWidth >> 1, textTop + viewHeight);
					int thumbY = scrollOffset * (viewHeight - 23) / scrollMax;
					spriteSheet.setFrame(52);
					spriteSheet.draw(g, 16, textTop + thumbY);
					spriteSheet.setFrame(53);
					spriteSheet.draw(g, listWidth + 17 + 1, textTop + thumbY);
				}
				g.setClip(17, textTop, listWidth, viewHeight);
				drawWrappedText(g, 17, textTop - scrollOffset, normalFont, 4);
				return;
			}
			case 9:
			{
				int barX = 5;
				int barY = GameEngine.canvasHeight >> 1;
				if (GameState.splashImage != null)
				{
					barY += (GameState.splashImage.getSize() >> 1) + 2;
					barX = GameEngine.canvasWidth - GameState.splashImage.getSize() >> 1;
				}
				int barWidth = GameEngine.canvasWidth - (barX << 1);
				if (wrappedLines == null && bodyText != null)
					wrappedLines = normalFont.wrap(bodyText, barWidth);
				drawWrappedText(g, GameEngine.canvasWidth >> 1, barY, normalFont, 1);
				int rectY = barY + (wrappedLines[1].length * normalFont.getHeight() + 2);
				g.setColor(0);
				g.fillRect(barX, rectY, barWidth - 1, 9);
				g.setColor(15906560);
				g.drawRect(barX, rectY, barWidth - 1, 9);
				g.fillRect(barX + 2, rectY + 2, (barWidth - 4) * progressPercent / 100, 6);
				needsRepaint = true;
				return;
			}
			case 10:
				if (GameState.mode == 2)
				{
					Background.fill(g, 8780542);
				}
				else
				{
					Background.fill(g, 7388101);
				}
				if (popup.getHeight() < GameEngine.canvasHeight)
					popup.paint(g, GameEngine.canvasWidth >> 1, GameEngine.canvasHeight >> 1, 3, 0);
				else
					popup.paint(g, GameEngine.canvasWidth >> 1, 0, 17, 0);
				if (GameEngine.featureFlags[2] && GameState.mode == 2)
					normalFont.drawString(g, Strings.get(570360296), GameEngine.canvasWidth >> 1, GameEngine.canvasHeight - (lineHeight >> 1), 3);
				break;
			default:
				break;
		}
	}

	/**
	 * Paints the main menu screen.
	 * 
	 * @param g the graphics object
	 */
	private static void paintMainMenu(Graphics g)
	{
		int defaultTop = 20 + (GameEngine.canvasHeight - 20 - 20 - menuItems.length * lineHeight >> 1);
		if (defaultTop < 20)
			defaultTop = 20;
		int top = defaultTop;
		for (int i = 0; i < menuItems.length; i++)
		{
			BitmapFont t = selectedIndex == i ? selectedFont : normalFont;
			String l = (String) menuItems[i];
			if (selectedIndex == i || l.charAt(0) != '\u0003' || frameTick % 500 <= 250)
				t.drawString(g, l, GameEngine.canvasWidth >> 1, top + 3, 1);
			top += lineHeight;
		}
		switch (GameState.state)
		{
			case 35:
				if (selectedIndex >= 0)
					if (GameState.levelState(selectedIndex, 0) == 3)
						KeyHandler.setSoftKeys(4);
					else
						KeyHandler.setSoftKeys(5);
				break;
		}
	}

	/**
	 * Paints the three-tab selection screen.
	 * 
	 * @param g the graphics object
	 */
	private static void paintModeSelect(Graphics g)
	{
		int cellWidth = GameEngine.canvasWidth - 10;
		spriteSheet.setFrame(43 + GameState.worldNumber - 1);
		spriteSheet.draw(g, GameEngine.canvasWidth >> 1, 20);
		int tabY = 25 + GameState.spriteHeight(spriteSheet);
		drawPanel(g, 5, 65, cellWidth, 40);
		for (int i = 0; i < 3; i++)
		{
			int selected = selectedIndex == i ? 1 : 0;
			int x = GameEngine.canvasWidth / 4 * (i + 1);
			spriteSheet.setFrame(selected + 35);
			spriteSheet.draw(g, x, tabY);
		}
		int level = 25 + (GameState.worldNumber - 1) * 3 + selectedIndex;
		bodyText = new StringBuffer().append(Strings.get(570360137 + selectedIndex)).append("\n").toString();
		if ((bodyText = new StringBuffer().append(bodyText).append(Strings.get(570360153)).append(LevelTable.get(level)).toString()) != null)
			wrappedLines = hintFont.wrap(bodyText, cellWidth);
		drawWrappedText(g, GameEngine.canvasWidth >> 1, 65 + panelBorderHeight, hintFont, 1);
	}

	/**
	 * Paints the level select screen.
	 * 
	 * @param g the graphics object
	 */
	private static void paintLevelSelect(Graphics g)
	{
		int cellWidth = GameEngine.canvasWidth - 10;
		spriteSheet.setFrame(43 + GameState.worldNumber - 1);
		spriteSheet.draw(g, GameEngine.canvasWidth >> 1, 20);
		int tabY = 25 + GameState.spriteHeight(spriteSheet);
		drawPanel(g, 5, 65, cellWidth, 40);
		for (int i = 0; i < 5; i++)
		{
			int selected = selectedIndex == i ? 1 : 0;
			int state = GameState.levelState(GameState.worldNumber - 1, i);
			int x = GameEngine.canvasWidth / 6 * (i + 1);
			spriteSheet.setFrame(35 + (state << 1) + selected);
			spriteSheet.draw(g, x, tabY);
		}
		int level = (GameState.worldNumber - 1) * 5 + selectedIndex;
		KeyHandler.setSoftKeys(5);
		switch (GameState.levelState(GameState.worldNumber - 1, selectedIndex))
		{
			case 3:
				bodyText = Strings.get(570360150);
				KeyHandler.setSoftKeys(4);
				break;
			case 0:
				bodyText = new StringBuffer().append(Strings.get(570360148)).append(LevelTable.get(level)).append("\nExpert Score: ")
						.append(ScoreBoard.getSlotExtra(level)).toString();
				break;
			case 1:
				bodyText = new StringBuffer().append(Strings.get(570360148)).append(LevelTable.get(level)).toString();
				break;
			case 2:
				bodyText = new StringBuffer().append(Strings.get(570360146)).append(ScoreBoard.topScore(level)).append("\nExpert Score: ")
						.append(ScoreBoard.getSlotExtra(level)).toString();
				break;
			default:
				break;
		}
		int textTop = 65 + (panelBorderHeight + 2);
		int viewHeight = 40 - (panelBorderHeight + 2 << 1);
		cellWidth -= 24;
		if (wrappedLines == null && bodyText != null)
		{
			wrappedLines = normalFont.wrap(bodyText, cellWidth + 1);
			int textHeight = wrappedLines[2].length * scrollStep;
			if (textHeight > viewHeight)
				scrollMax = textHeight - viewHeight;
		}
		if (scrollMax > 0)
		{
			spriteSheet.setFrame(scrollOffset == 0 ? 48 : 49);
			spriteSheet.draw(g, GameEngine.canvasWidth >> 1, textTop);
			spriteSheet.setFrame(scrollOffset == scrollMax ? 50 : 51);
			spriteSheet.draw(g, GameEngine.canvasWidth >> 1, textTop + viewHeight);
			int scrollbarY = scrollOffset * (viewHeight - 10) / scrollMax;
			spriteSheet.setFrame(52);
			spriteSheet.draw(g, 16, textTop + scrollbarY);
			spriteSheet.setFrame(53);
			spriteSheet.draw(g, cellWidth + 17 + 1, textTop + scrollbarY);
		}
		g.setClip(17, textTop, cellWidth, viewHeight);
		drawWrappedText(g, 17, textTop - scrollOffset, normalFont, 4);
	}

	private static void drawPanel(Graphics g, int x, int y, int width, int height)
	{
		spriteSheet.setFrame(26);
		int h = GameState.spriteHeight(spriteSheet);
		g.setColor(16777215);
		g.fillRect(15, y + h - 1, width - 20, height - (h << 1) + 3);
		spriteSheet.setFrame(25);
		spriteSheet.draw(g, 5, y);
		spriteSheet.draw(g, 5, y + height - h);
		int leftWidth = GameState.spriteWidth(spriteSheet);
		spriteSheet.setFrame(24);
		spriteSheet.draw(g, width + 5, y);
		spriteSheet.draw(g, width + 5, y + height - h);
		int rightWidth = GameState.spriteWidth(spriteSheet);
		spriteSheet.setFrame(26);
		int tileWidth = GameState.spriteWidth(spriteSheet);
		for (int tile = 0; tile < (width + 5 - rightWidth) / tileWidth; tile++)
		{
			spriteSheet.draw(g, leftWidth + 5 + tile * tileWidth, y);
			spriteSheet.draw(g, leftWidth + 5 + tile * tileWidth, y + height - h);
		}
	}

	private static void drawWrappedText(Graphics g, int x, int y, BitmapFont font, int align)
	{
		char[] lines = wrappedLines[0];
		char[] lineStarts = wrappedLines[1];
		char[] lineLengths = wrappedLines[2];
		int lh = font.getHeight();
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		for (int line = 0; line < lineLengths.length; line++)
		{
			// only draw lines that intersect the clip area
			if (y >= clipY - lh && y <= clipY + clipHeight + lh)
				font.drawChars(g, lines, lineStarts[line], lineLengths[line], x, y, clipX, clipY, clipWidth, clipHeight, align);
			y += lh;
		}
	}
}
