import javax.microedition.lcdui.Graphics;

public final class LevelSelectMenu {
    private static Sprite menuSprite;
    private static Sprite selectSprite;
    private static Sprite sideSprite;
    private static HitArea[] hitAreas = new HitArea[10];
    private static boolean hitAreasBuilt;
    public static int lastChosenIndex = 0;
    public static BitmapFont smallFont;
    public static BitmapFont highlightFont;
    public static BitmapFont titleFont;
    public static BitmapFont bodyFont;
    public static BitmapFont footerFont;
    private static Panel headerPanel;
    private static Object[] menuItems;
    public static int[] itemIndexMap;
    private static int timeoutTicks;
    public static int menuMode;
    public static int progressPercent;
    private static int animationTick;
    private static String titleText;
    private static String subtitleText;
    private static String bodyText;
    private static int itemHeight;
    private static int itemSpacing;
    private static int scrollPadding;
    private static int scrollOffset;
    private static int scrollMax;
    public static boolean active;
    public static int selectedIndex;
    private static char[][] wrappedLines;
    private static boolean dragging;
    private static int dragLastY;
    private static int repeatDelay;
    public static boolean needsRedraw = true;
    public static int scrollStep;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static final int[] keyMasks = { 16384, 1048576, 262144, 262144, 524288, 65536, 524288, 8192, 2048 };
    private static int keyIndex = 0;

    public static void open(int menuId) {
        if (menuSprite == null) {
            menuSprite = new Sprite();
            SpriteLoader.load(102, 0);
            menuSprite.setFrame(102, 0);
            menuSprite.setFlag(0, true);

            menuSprite.setAnimation(16);
            itemHeight = GameProgress.spriteHeight(menuSprite) + 2;
            menuSprite.setAnimation(25);
            itemSpacing = GameProgress.spriteHeight(menuSprite);
            menuSprite.setAnimation(35);
            GameProgress.spriteWidth(menuSprite);
            menuSprite.setAnimation(48);
            scrollPadding = GameProgress.spriteHeight(menuSprite);
        }

        if (selectSprite == null) {
            selectSprite = new Sprite();
            SpriteLoader.load(103, 0);
            selectSprite.setFrame(103, 0);
            selectSprite.setFlag(0, true);
        }
        if (sideSprite == null) {
            sideSprite = new Sprite();
            SpriteLoader.load(105, 0);
            sideSprite.setFrame(105, 0);
            sideSprite.setFlag(0, false);
        }

        if (menuId != 0) {
            active = true;
        }
        menuMode = menuId;
        headerPanel = null;
        menuItems = null;
        bodyText = null;
        titleText = null;
        subtitleText = null;
        wrappedLines = null;
        progressPercent = 0;
        timeoutTicks = 0;
        scrollOffset = 0;
        scrollMax = 0;
        for (int i = 0; i < hitAreas.length; i++) {
            hitAreas[i] = HitArea.create(0, 0, 0, 0);
        }
        hitAreasBuilt = false;
    }

    public static void buildMenuItems(String[] items, int activeKeys) {
        String[] itemsCopy = items;
        int length = items.length;
        int count = Math.min(length, 32);
        int numActive = 0;
        for (int i = 0; i < count; i++) {
            int mask = FlagTable.masks[i];
            if ((activeKeys & mask) == mask) {
                numActive++;
            }
        }

        Object[] filteredItems = new Object[numActive];
        int[] indexMap = new int[numActive];

        int idx = 0;
        for (int i = 0; i < count; i++) {
            int mask = FlagTable.masks[i];
            if ((activeKeys & mask) == mask) {
                filteredItems[idx] = itemsCopy[i];
                indexMap[idx++] = i;
            }
        }

        Object[] tmp = { filteredItems, indexMap };
        menuItems = (Object[]) (Object[]) tmp[0];
        itemIndexMap = (int[]) (int[]) tmp[1];
        selectedIndex = 0;
    }

    public static void setTexts(String title, String subtitle) {
        titleText = null;
        subtitleText = null;
        if (title != null && title.length() > 0) {
            titleText = title;
        }
        if (subtitle != null && subtitle.length() > 0) {
            subtitleText = subtitle;
        }
    }

    public static void setBodyText(String text) {
        bodyText = text;
    }

    public static void showPanel(Panel panel) {
        open(10);
        headerPanel = panel;
        timeoutTicks = 3000;
    }

    public static void selectItem(int index) {
        selectedIndex = (index + menuItems.length) % menuItems.length;
    }

    public static void update(int delta) {
        if (!active) {
            return;
        }

        boolean activate = false;
        boolean up = false;
        boolean down = false;
        boolean left = false;
        boolean right = false;
        int scrollRect_w = 0;
        int scrollRect_h = 0;

        // In state 26, entering the full key sequence flips GameProgress.toggled
        switch (AppState.state) {
            case 26:
                if (KeyState.heldMask != 0) {
                    if (KeyState.isHeld(keyMasks[keyIndex])) {
                        if (++keyIndex >= keyMasks.length) {
                            keyIndex = 0;
                            if (Screen.canToggle) {
                                GameProgress.toggled = !GameProgress.toggled;
                            }
                            Notifier.post(184549634, false);
                            if (!GameProgress.toggled) {
                                for (int i = 0; i < GameProgress.slotCount; i++) {
                                    GameProgress.slotFlags[i] = false;
                                }
                            }
                        }
                    } else {
                        keyIndex = KeyState.isHeld(keyMasks[0]) ? 1 : 0;
                    }
                }
                break;
            default:
                keyIndex = 0;
                break;
        }

        animationTick += delta;

        if (KeyState.isHeld(32784) || PointerInput.tapped) {
            activate = true;
        }

        up = KeyState.isHeld(262400);
        down = KeyState.isHeld(4224);
        left = KeyState.isHeld(65600);
        right = KeyState.isHeld(16416);

        if (KeyState.wasPressed(348640)) {
            if (up || down || left || right) {
                repeatDelay = 500;
            } else if ((repeatDelay -= delta) <= 0) {
                if (KeyState.wasPressed(262400)) {
                    up = true;
                } else if (KeyState.wasPressed(4224)) {
                    down = true;
                } else if (KeyState.wasPressed(65600)) {
                    left = true;
                } else if (KeyState.wasPressed(16416)) {
                    right = true;
                }
                repeatDelay = 150;
            }
        }

        scrollRect_w = Screen.width - 60;
        scrollRect_h = Screen.height - 50 - 30;
        scrollRect_h -= 4;
        scrollRect_w -= 4;

        if ((PointerInput.pressed || PointerInput.tapped) && !dragging) {
            boolean found = false;
            for (int i = 0; i < hitAreas.length; i++) {
                if (HitArea.contains(hitAreas[i], PointerInput.x, PointerInput.y)) {
                    found = true;
                    if (PointerInput.pressed) {
                        selectItem(i);
                    }
                    if (PointerInput.tapped) {
                        // On the option pages only a second tap on the same item confirms it
                        if ((menuMode < 3 || menuMode > 6) && menuMode != 7 || lastChosenIndex == selectedIndex) {
                            KeyState.consume(16);
                        }
                        lastChosenIndex = selectedIndex;
                    }
                    break;
                }
            }

            if (found) {
                return;
            }
        }

        switch (menuMode) {
            case 1:
            case 2:
            case 7:
                if (up) {
                    selectItem(selectedIndex - 1);
                    return;
                }
                if (down) {
                    selectItem(selectedIndex + 1);
                    return;
                }

                scrollRect_w = Screen.width - 60;
                scrollRect_h = Screen.height - 50 - 30;
                scrollRect_h -= 4;
                scrollRect_w -= 4;
            case 8:
            case 11:
                break;
            case 10:
                if (!Transition.isFinished()) {
                    Transition.start(0, timeoutTicks);
                } else if (Transition.advance(0, delta) || activate) {
                    menuMode = 12;
                }
                return;
            case 3:
            case 4:
            case 5:
            case 6:
                if (left) {
                    selectItem(selectedIndex - 1);
                    return;
                }
                if (right) {
                    selectItem(selectedIndex + 1);
                    return;
                }
            default:
                return;
        }

        if (PointerInput.pressed) {
            if (PointerInput.x >= 32 && PointerInput.x < 32 + scrollRect_w
                    && PointerInput.y >= 52 && PointerInput.y < 52 + scrollRect_h) {
                dragging = true;
                dragLastY = PointerInput.y;
            }
        } else if (dragging) {
            if (PointerInput.dragged) {
                int dy = dragLastY - PointerInput.y;
                if (dy > 0) {
                    down = true;
                } else if (dy < 0) {
                    up = true;
                }
                dragLastY = PointerInput.y;
            } else {
                dragging = false;
            }
        }

        if (up) {
            if (scrollOffset > scrollStep) {
                scrollOffset -= scrollStep;
            } else {
                scrollOffset = 0;
            }
        }

        if (down) {
            if (scrollOffset < scrollMax - scrollStep) {
                scrollOffset += scrollStep;
            } else {
                scrollOffset = scrollMax;
            }
        }
    }

    public static void paint(Graphics g) {
        if (!active) {
            return;
        }

        if (!needsRedraw) {
            Delay.sleep(85L);
            return;
        }

        if (menuMode != 10 && menuMode != 9) {
            Graphics g2 = g;
            int width = Screen.width;
            int height = Screen.height;

            Background.fill(g2, 9622254);

            for (int y = 0; y < Screen.height; y += GameProgress.spriteHeight(menuSprite)) {
                menuSprite.setAnimation(4);
                menuSprite.draw(g2, Screen.width, y);
                menuSprite.setAnimation(5);
                menuSprite.draw(g2, 0, y);
            }

            for (int x = 0; x < Screen.width; x += GameProgress.spriteWidth(menuSprite)) {
                menuSprite.setAnimation(6);
                menuSprite.draw(g2, x, 0);
                menuSprite.setAnimation(7);
                menuSprite.draw(g2, x, Screen.height);
            }

            menuSprite.setAnimation(0);
            menuSprite.draw(g2, 0, 0);
            menuSprite.setAnimation(1);
            menuSprite.draw(g2, width, 0);
            menuSprite.setAnimation(2);
            menuSprite.draw(g2, 0, height);
            menuSprite.setAnimation(3);
            menuSprite.draw(g2, width, height);

            menuSprite.setAnimation(8);
            menuSprite.draw(g2, 0, 0);
            menuSprite.setAnimation(9);
            menuSprite.draw(g2, width, 0);
            menuSprite.setAnimation(10);
            menuSprite.draw(g2, 0, height);
            menuSprite.setAnimation(11);
            menuSprite.draw(g2, width, height);

            int panel_right = Screen.width - 60;
            menuSprite.setAnimation(27);
            menuSprite.draw(g2, 30, 0);
            menuSprite.setAnimation(28);
            menuSprite.draw(g2, panel_right + 30, 0);
            menuSprite.setAnimation(29);
            menuSprite.draw(g2, 30 + (panel_right >> 1), 0);

            menuSprite.setAnimation(30);
            menuSprite.draw(g2, 30, height);
            menuSprite.setAnimation(31);
            menuSprite.draw(g2, panel_right + 30, height);
            menuSprite.setAnimation(32);
            menuSprite.draw(g2, 30 + (panel_right >> 1), height);
        }

        int cx = Screen.width >> 1;
        int cy = 50;
        Graphics g3 = g;
        int x1 = cx;
        int y1 = cy;

        int i;
        if (titleText != null) {
            if (subtitleText != null) {
                y1 = cy - (smallFont.lineHeight() + 2);
                smallFont.drawString(g3, subtitleText, x1, y1, 17);
            }

            if (titleText != null) {
                y1 -= 2;
                i = titleFont.width(titleText.toCharArray()) >> 1;
                menuSprite.setAnimation(33);
                menuSprite.draw(g3, x1 - i, y1);
                menuSprite.setAnimation(34);
                menuSprite.draw(g3, x1 + i, y1);
                y1 -= titleFont.lineHeight();
                titleFont.drawString(g3, titleText, x1, y1, 17);
            }
        }

        switch (menuMode) {
            case 1:
                drawItemList(g);
                break;
            case 2:
                Graphics g2 = g;
                int panel_right = Screen.width - 60;
                int panel_height = Screen.height - 50 - 30;
                if (wrappedLines == null && bodyText != null) {
                    wrappedLines = smallFont.wrap(bodyText, Screen.width - 60);
                }
                int startY = 50 + (panel_height - (menuItems.length * itemHeight) >> 1);
                for (i = 0; i < menuItems.length; i++) {
                    BitmapFont f = selectedIndex == i ? highlightFont : smallFont;
                    drawSelectionBar(g2, startY + itemHeight * i, panel_right, selectedIndex == i);
                    f.drawString(g2, (String) menuItems[i], Screen.width >> 1, startY + itemHeight * i + 3, 1);
                    if (!hitAreasBuilt) {
                        hitAreas[i] = HitArea.create(30, startY + itemHeight * i + 3, panel_right, itemHeight);
                    }
                }
                hitAreasBuilt = true;
                drawWrappedText(g2, Screen.width >> 1, startY - 2 - wrappedLines[1].length * smallFont.lineHeight(), smallFont, 1);
                break;
            case 3:
                drawFiveOptionPage(g);
                break;
            case 4:
                drawThreeOptionPage(g);
                break;
            case 5:
                drawFourOptionPage(g);
                break;
            case 6:
                drawTogglePage(g);
                break;
            case 7:
                Graphics g5 = g;
                int iconHeight = 0;
                panel_right = Screen.width - 60;
                panel_height = Screen.height - 80;
                for (i = 0; i < menuItems.length; i++) {
                    BitmapFont f2 = selectedIndex == i ? highlightFont : smallFont;
                    int score = -1;
                    drawSelectionBar(g5, 50 + itemHeight * i, panel_right, selectedIndex == i);
                    int slot;
                    if ((slot = GameProgress.findSlot(GameProgress.levelIds[i])) != -1) {
                        score = GameProgress.levelScores[slot];
                    }
                    if (score > 0) {
                        f2.drawString(g5, (String) menuItems[i] + "(" + (score + 1) + ")", Screen.width >> 1, 50 + itemHeight * i + 3, 1);
                    } else {
                        f2.drawString(g5, (String) menuItems[i], Screen.width >> 1, 50 + itemHeight * i + 3, 1);
                    }
                    if (!hitAreasBuilt) {
                        hitAreas[i] = HitArea.create(30, 50 + itemHeight * i + 3, panel_right, itemHeight);
                    }
                }
                hitAreasBuilt = true;
                int panel_top = 50 + (menuItems.length * itemHeight + 3) + 2;
                drawPanelFrame(g5, 30, panel_top, panel_right, panel_height - panel_top + 50);
                panel_right -= 24;
                panel_top += itemSpacing + 2;
                panel_height = Screen.height - panel_top - 30 - itemSpacing - 2;
                if ((bodyText = Strings.text(GameProgress.levelKeys[selectedIndex])) != null) {
                    wrappedLines = bodyFont.wrap(bodyText, panel_right);
                }
                menuSprite.setAnimation(18 + GameProgress.levelIds[selectedIndex] - 570360126);
                iconHeight = GameProgress.spriteHeight(menuSprite);
                int margin = (panel_height - iconHeight - wrappedLines[1].length * bodyFont.lineHeight()) / 3;
                menuSprite.draw(g5, Screen.width >> 1, panel_top + margin);
                drawWrappedText(g5, Screen.width >> 1, panel_top + margin + iconHeight + margin, bodyFont, 1);
                break;
            case 8:
            case 11:
                Graphics g6 = g;
                panel_right = Screen.width - 60;
                panel_height = Screen.height - 50 - 30;
                drawPanelFrame(g6, 30, 50, panel_right, panel_height);
                x1 = 50 + (itemSpacing + 2);
                y1 = panel_height - (itemSpacing + 2 << 1);
                panel_right -= 24;
                int wrappedTextHeight;
                if (wrappedLines == null && bodyText != null && (wrappedTextHeight = (wrappedLines = smallFont.wrap(bodyText, panel_right - 7))[2].length * scrollStep) > y1) {
                    scrollMax = wrappedTextHeight + (scrollPadding << 1) - y1;
                }

                if (scrollMax > 0) {
                    menuSprite.setAnimation(scrollOffset == 0 ? 48 : 49);
                    menuSprite.draw(g6, Screen.width >> 1, x1);
                    menuSprite.setAnimation(scrollOffset == scrollMax ? 50 : 51);
                    menuSprite.draw(g6, Screen.width >> 1, x1 + y1);
                    int barOffset = scrollOffset * (y1 - 23) / scrollMax;
                    menuSprite.setAnimation(52);
                    menuSprite.draw(g6, 41, x1 + barOffset);
                    menuSprite.setAnimation(53);
                    menuSprite.draw(g6, panel_right + 42 + 1, x1 + barOffset);

                    x1 += scrollPadding;
                    y1 -= scrollPadding << 1;
                }

                g6.setClip(42, x1, panel_right, y1);
                drawWrappedText(g6, 49, x1 - scrollOffset, smallFont, 4);
                break;
            case 9:
                Graphics g7 = g;
                x1 = 30;
                y1 = Screen.height >> 1;
                if (AppState.headerText != null) {
                    y1 += (AppState.headerText.size() >> 1) + 2;
                    x1 = Screen.width - AppState.headerText.size() >> 1;
                }
                int panelWidth = Screen.width - (x1 << 1);
                if (wrappedLines == null && bodyText != null) {
                    wrappedLines = smallFont.wrap(bodyText, panelWidth);
                }
                drawWrappedText(g7, Screen.width >> 1, y1, smallFont, 1);
                y1 += (wrappedLines[1].length * smallFont.lineHeight() + 2);
                g7.setColor(0);
                g7.fillRect(x1, y1, panelWidth - 1, 9);
                g7.setColor(15906560);
                g7.drawRect(x1, y1, panelWidth - 1, 9);
                g7.fillRect(x1 + 2, y1 + 2, (panelWidth - 4) * progressPercent / 100, 6);
                needsRedraw = true;
                break;
            case 10:
                Background.fill(g, 0);
                headerPanel.draw(g, Screen.width >> 1, 0, 17, 0);
                if (Screen.flags[2] && AppState.phase == 2) {
                    drawSelectionBar(g, Screen.height - itemHeight, Screen.width - 60, false);
                    smallFont.drawString(g, Strings.text(570360291), Screen.width >> 1, Screen.height - (itemHeight >> 1), 3);
                }
            default:
                break;
        }
    }

    private static void drawItemList(Graphics g) {
        Graphics g2 = g;
        int panel_right = Screen.width - 60;
        int panel_height = Screen.height - 50 - 30;

        int extraSpace = panel_height - menuItems.length * itemHeight;
        int startY = 50 + (extraSpace >> 1);
        if (startY < 50) {
            startY = 50;
        }

        int cy = startY;
        for (int i = 0; i < menuItems.length; i++) {
            BitmapFont f = selectedIndex == i ? highlightFont : smallFont;
            drawSelectionBar(g2, cy, panel_right, selectedIndex == i);

            // Unselected items starting with \u0003 blink
            String item = (String) menuItems[i];
            if (selectedIndex == i || item.charAt(0) != '\u0003' || animationTick % 500 <= 250) {
                f.drawString(g2, item, Screen.width >> 1, cy + 3, 1);
            }

            if (!hitAreasBuilt) {
                hitAreas[i] = HitArea.create(30, cy + 3, panel_right, itemHeight);
            }
            cy += itemHeight;
        }

        switch (AppState.state) {
            case 35:
                if (selectedIndex >= 0) {
                    if (GameProgress.rating(selectedIndex, 0) == 3) {
                        KeyState.setState(4);
                    } else {
                        KeyState.setState(5);
                    }
                }
                break;
            case 37:
                if (selectedIndex == 3) {
                    if (GameProgress.rating(1, 0) == 3) {
                        KeyState.setState(4);
                    } else {
                        KeyState.setState(5);
                    }
                } else {
                    KeyState.setState(5);
                }
                break;
        }

        hitAreasBuilt = true;
    }

    private static void drawThreeOptionPage(Graphics g) {
        int panel_right = Screen.width - 60;

        menuSprite.setAnimation(43 + GameProgress.currentWorld - 1);
        menuSprite.draw(g, Screen.width >> 1, 50);

        int iconY = 50 + GameProgress.spriteHeight(menuSprite);
        drawPanelFrame(g, 30, 210, panel_right, 50);

        for (int i = 0; i < 3; i++) {
            int isSelected = selectedIndex == i ? 1 : 0;
            int x = Screen.width / 4 * (i + 1);
            menuSprite.setAnimation(isSelected + 35);
            menuSprite.draw(g, x, iconY);

            if (!hitAreasBuilt) {
                hitAreas[i] = HitArea.create(x - (GameProgress.spriteWidth(menuSprite) >> 1), 155,
                        GameProgress.spriteWidth(menuSprite),
                        GameProgress.spriteHeight(menuSprite));
            }
        }
        hitAreasBuilt = true;

        int levelIndex = GameProgress.currentWorld - 1;
        int baseIdx = 25 + levelIndex * 3;
        int levelNameId = baseIdx + selectedIndex;

        bodyText = new StringBuffer()
                .append(Strings.text(570360131 + selectedIndex))
                .append("\n").toString();
        bodyText = new StringBuffer()
                .append(bodyText)
                .append(Strings.text(570360147))
                .append(LevelNames.nameOf(levelNameId))
                .toString();

        if (bodyText != null) {
            wrappedLines = bodyFont.wrap(bodyText, panel_right);
        }
        drawWrappedText(g, Screen.width >> 1, 210 + itemSpacing, bodyFont, 1);
    }

    private static void drawFiveOptionPage(Graphics g) {
        int panel_right = Screen.width - 60;

        menuSprite.setAnimation(43 + GameProgress.currentWorld - 1);
        menuSprite.draw(g, Screen.width >> 1, 50);

        int iconY = 50 + GameProgress.spriteHeight(menuSprite);
        drawPanelFrame(g, 30, 210, panel_right, 50);

        for (int i = 0; i < 5; i++) {
            int isSelected = selectedIndex == i ? 1 : 0;
            int rating = GameProgress.rating(GameProgress.currentWorld - 1, i);
            int x = Screen.width / 6 * (i + 1);

            menuSprite.setAnimation(35 + (rating << 1) + isSelected);
            menuSprite.draw(g, x, iconY);

            if (!hitAreasBuilt) {
                hitAreas[i] = HitArea.create(x - (GameProgress.spriteWidth(menuSprite) >> 1), 155,
                        GameProgress.spriteWidth(menuSprite),
                        GameProgress.spriteHeight(menuSprite));
            }
        }
        hitAreasBuilt = true;

        int levelIndex = GameProgress.currentWorld - 1;
        int baseLevelId = levelIndex * 5 + selectedIndex;

        KeyState.setState(5);
        switch (GameProgress.rating(GameProgress.currentWorld - 1, selectedIndex)) {
            case 0:
                bodyText = new StringBuffer()
                        .append(Strings.text(570360142))
                        .append(LevelNames.nameOf(baseLevelId))
                        .append("\n")
                        .append("Expert Score: ")
                        .append(ScoreBoard.expertScore(baseLevelId))
                        .toString();
                break;
            case 1:
                bodyText = new StringBuffer()
                        .append(Strings.text(570360142))
                        .append(LevelNames.nameOf(baseLevelId))
                        .toString();
                break;
            case 2:
                bodyText = new StringBuffer()
                        .append(Strings.text(570360140))
                        .append(ScoreBoard.score(baseLevelId))
                        .append("\n")
                        .append("Expert Score: ")
                        .append(ScoreBoard.expertScore(baseLevelId))
                        .toString();
                break;
            case 3:
                bodyText = Strings.text(570360144);
                KeyState.setState(4);
                break;
        }

        if (bodyText != null) {
            wrappedLines = bodyFont.wrap(bodyText, panel_right);
        }
        drawWrappedText(g, Screen.width >> 1, 210 + itemSpacing, bodyFont, 1);
    }

    private static void drawTogglePage(Graphics g) {
        int panel_right = Screen.width - 60;

        sideSprite.setAnimation(0);
        sideSprite.draw(g, Screen.width >> 1, 50);

        if (GameProgress.rating(selectedIndex, 4) != 0 && GameProgress.rating(selectedIndex, 4) != 1
                && !GameProgress.toggled) {
            sideSprite.setAnimation(6);
        } else {
            sideSprite.setAnimation(1 + selectedIndex);
        }
        sideSprite.draw(g, Screen.width >> 1, 50);

        for (int i = 0; i < 5; i++) {
            int isSelected = selectedIndex == i ? 1 : 0;
            int x = Screen.width / 6 * (i + 1);

            if (GameProgress.rating(i, 4) != 0 && GameProgress.rating(i, 4) != 1) {
                menuSprite.setAnimation(isSelected + 41);
            } else {
                menuSprite.setAnimation(isSelected + 35);
            }

            menuSprite.draw(g, x, 155);
            if (!hitAreasBuilt) {
                hitAreas[i] = HitArea.create(x - (GameProgress.spriteWidth(menuSprite) >> 1), 155,
                        GameProgress.spriteWidth(menuSprite),
                        GameProgress.spriteHeight(menuSprite));
            }
        }
        hitAreasBuilt = true;

        if (GameProgress.rating(selectedIndex, 4) != 0 && GameProgress.rating(selectedIndex, 4) != 1) {
            bodyText = Strings.text(570360144);
            KeyState.setState(4);
        } else {
            bodyText = (String) menuItems[selectedIndex];
            KeyState.setState(5);
        }

        drawPanelFrame(g, 30, 210, panel_right, 50);
        if (bodyText != null) {
            wrappedLines = bodyFont.wrap(bodyText, panel_right);
        }
        drawWrappedText(g, Screen.width >> 1, 210 + itemSpacing, bodyFont, 1);
    }

    private static void drawFourOptionPage(Graphics g) {
        int panel_right = Screen.width - 60;

        selectSprite.setAnimation(0);
        selectSprite.draw(g, Screen.width >> 1, 50);

        for (int i = 0; i < 3; i++) {
            int sel = i == AppState.currentTab ? selectedIndex : Settings.choice(i);
            selectSprite.setAnimation(1 + (i << 2) + sel);
            selectSprite.draw(g, Screen.width >> 1, 50);
        }

        for (int i = 0; i < 4; i++) {
            int isSelected = selectedIndex == i ? 1 : 0;
            int orderedIdx = AppState.tabOrder[(AppState.currentTab << 2) + i] - 570360113;
            int x = Screen.width / 5 * (i + 1);

            menuSprite.setAnimation(55 + (orderedIdx << 1) + isSelected);
            menuSprite.draw(g, x, 155);

            if (!hitAreasBuilt) {
                hitAreas[i] = HitArea.create(x - (GameProgress.spriteWidth(menuSprite) >> 1), 155,
                        GameProgress.spriteWidth(menuSprite),
                        GameProgress.spriteHeight(menuSprite));
            }
        }
        hitAreasBuilt = true;

        drawPanelFrame(g, 30, 210, panel_right, 50);
        if ((bodyText = (String) menuItems[selectedIndex]) != null) {
            wrappedLines = bodyFont.wrap(bodyText, panel_right);
        }
        drawWrappedText(g, Screen.width >> 1, 210 + itemSpacing, bodyFont, 1);
    }

    private static void drawPanelFrame(Graphics g, int x, int y, int panelWidth, int panelHeight) {
        menuSprite.setAnimation(26);
        int sh = GameProgress.spriteHeight(menuSprite);
        g.setColor(16777215);
        g.fillRect(40, y + sh - 1, panelWidth - 20, panelHeight - (sh << 1) + 3);

        menuSprite.setAnimation(25);
        menuSprite.draw(g, 30, y);
        menuSprite.draw(g, 30, y + panelHeight - sh);
        int left_w = GameProgress.spriteWidth(menuSprite);

        menuSprite.setAnimation(24);
        menuSprite.draw(g, panelWidth + 30, y);
        menuSprite.draw(g, panelWidth + 30, y + panelHeight - sh);
        int right_w = GameProgress.spriteWidth(menuSprite);

        menuSprite.setAnimation(26);
        int sw = GameProgress.spriteWidth(menuSprite);
        for (int i = 0; i < (panelWidth + 30 - right_w) / sw; i++) {
            menuSprite.draw(g, left_w + 30 + i * sw, y);
            menuSprite.draw(g, left_w + 30 + i * sw, y + panelHeight - sh);
        }
    }

    private static void drawWrappedText(Graphics g, int x, int y, BitmapFont f, int anchor) {
        char[] text = wrappedLines[0];
        char[] lineStart = wrappedLines[1];
        char[] lineLength = wrappedLines[2];

        int lineY = y;
        int lineHeight = f.lineHeight();

        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        for (int i = 0; i < lineLength.length; i++) {
            if (!(lineY < clipY - lineHeight || lineY > clipY + clipHeight + lineHeight)) {
                f.drawChars(g, text, lineStart[i], lineLength[i], x, lineY, clipX, clipY, clipWidth, clipHeight, anchor);
            }
            lineY += lineHeight;
        }
    }

    private static final void drawSelectionBar(Graphics g, int cy, int width, boolean isSelected) {
        int frameOffset = isSelected ? 1 : 0;
        int left = Screen.width - width >> 1;
        menuSprite.setAnimation(12 + frameOffset);
        menuSprite.draw(g, left, cy);
        int capWidth = GameProgress.spriteWidth(menuSprite);
        menuSprite.setAnimation(14 + frameOffset);
        menuSprite.draw(g, left + width, cy);
        menuSprite.setAnimation(16 + frameOffset);
        int tileWidth = GameProgress.spriteWidth(menuSprite);
        int tiles;
        if ((tiles = (width - 150) / tileWidth) > 0) {
            for (int t = 0; t < tiles + 1; ++t) {
                menuSprite.draw(g, left + capWidth + tileWidth / 2 + t * tileWidth, cy);
            }
        } else if ((width - 150) % 60 > 0) {
            menuSprite.draw(g, left + capWidth + tileWidth / 2, cy);
        }
    }
}
