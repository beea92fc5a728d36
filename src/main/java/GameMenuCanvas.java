/*
 * Runs the game's screen flow as one state machine keyed by GameCanvas.currentScene. paintScene
 * draws each frame, and in the same pass each scene reads inputState and moves to another scene.
 * That covers the title prompt, main menu, settings, name entry, help text, story dialog,
 * gameplay, pause, in-game options, saving and intro. keyPressed folds raw key codes into the
 * small set of inputState values the scenes test. handleKey prepares data for a scene, and its
 * case numbers match the scene numbers painted here. hideNotify parks the game in scene 9 and
 * remembers the scene to return to in GameCanvas.lastScene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields hold animation or scroll state for one scene and are reset by the method that
 * prepares that scene.
 */
public final class GameMenuCanvas extends GameCanvas {

    //<editor-fold defaultstate="collapsed" desc="字段">
    public byte cursorState = 1;
    /**
     * Wrapped lines of labels[25], built by handleKey case 7 and shown by scene 7; altMenuItems
     * holds labels[26] for scene 8.
     */
    public String[] menuItems;
    public String[] altMenuItems;
    /**
     * Vertical pixel offset of the help text. It is 0 at the top and negative once scrolled, and
     * scenes 7 and 8 keep it between -(contentHeight - trackHeight) and 0.
     */
    public int scrollOffset;
    public static final int visibleRows = 5;
    public static final int smallLineHeight = GameCanvas.lineHeight / 3;
    /**
     * Set back to 0 when the settings scene returns to the main menu.
     */
    public byte pendingAction2;
    /**
     * True while the title image slides in from the left. This is the first stage of the main-menu
     * intro, started by resetMenuState.
     */
    boolean scrolling;
    /**
     * Second intro stage: the two bar pieces of image 35 slide in, and when they stop the hand
     * slide begins.
     */
    boolean topPending;
    /**
     * Overlay flash of frame 1 of image 36. It starts when the title stops, and flashFrames counts
     * its frames.
     */
    boolean flashing;
    int flashFrames;
    /**
     * Row whose menu frame stays visible while the hands slide back. The label changes only once
     * they have closed.
     */
    int previousRow;
    /**
     * slidingIn opens the two hand images out to their limit. slidingBack closes them to 0 after a
     * row change, then hands over to slidingIn again.
     */
    boolean slidingIn;
    boolean slidingBack;
    int slideOffset;
    /**
     * Horizontal offsets of the bar pieces and the title. They start off-screen at minus half an
     * image width and stop at 8.
     */
    int bottomOffset;
    int scrollX;
    /**
     * Story lines loaded from resource 46 for scene 11 and indexed by dialogIndex; scene 11 reads
     * indexes 0 to 2.
     */
    String[] dialogLines;
    String[] altDialogLines;
    int spareCounter;
    /**
     * Bar images, loaded lazily the first time a frame with showBars set is painted, and kept
     * afterwards.
     */
    public Image bottomImage;
    public Image topImage;
    /**
     * Cleared by scene 0 just before it moves to scene 1.
     */
    public int stateTimer;
    /**
     * Set by each scene inside the switch, so the top bar of a frame follows the previous frame's
     * value and the bottom bar follows the new one.
     */
    public boolean showBars;
    /**
     * Frame counter for the save scene 20, which times the status message, the save and the return
     * to gameplay.
     */
    int dialogTicks;
    public static final byte frameRate = 20 * 3;
//</editor-fold>

    public GameMenuCanvas() {

        // Full-screen mode gives the 240 by 320 drawing area that all coordinates below assume.
        setFullScreenMode(true);
        preloadResource(0);

        loadAllSounds();
        // Every label index used below (2, 3, 7, 13, 14, 15, 19, 25, 26) reads from this array, so
        // it must load before any scene paints.
        GameCanvas.labels = GameCanvas.readLines("/res/l_ch.txt", 2);

        // Registers named integer values as decimal strings for lookup by name.
        setConfig("GAME_SAVE", String.valueOf(20));
        setConfig("GAME_END", String.valueOf(19));
        setConfig("joinL", String.valueOf(2312));
        setConfig("joinR", String.valueOf(2313));
        setConfig("自动触发", String.valueOf(0));
        setConfig("坐标触发", String.valueOf(1));
        setConfig("行列触发", String.valueOf(2));
        setConfig("时间触发", String.valueOf(3));
        setConfig("精灵触发", String.valueOf(4));
        setConfig("人数触发", String.valueOf(5));

        setConfig("ROLL", String.valueOf(7));
        setConfig("DEAD", String.valueOf(0xf00));

        setConfig("STAND", String.valueOf(0));
        setConfig("红兵", String.valueOf(4));
        setConfig("蓝兵", String.valueOf(5));
        setConfig("刀兵", String.valueOf(6));
        setConfig("门", String.valueOf(0x15));
        setConfig("门", String.valueOf(0x15));
        setConfig("门", String.valueOf(0x15));


        // Literals with a leading zero are octal in Java: 07 stores "7", 010 stores "8", 011
        // stores "9" and 012 stores "10".
        setConfig("JA", String.valueOf(07));
        setConfig("火", String.valueOf(22));
        setConfig("雷", String.valueOf(1));
        setConfig("艾", String.valueOf(010));
        setConfig("CAI", String.valueOf(011));
        setConfig("JIN", String.valueOf(012));
        setConfig("LEI", String.valueOf(01));
        setConfig("艾特殊撞击", String.valueOf(0x215));
        setConfig("艾特殊跳", String.valueOf(0x216));
        setConfig("门被撞击", String.valueOf(0x215));

        setConfig("躲闪", String.valueOf(0xa00));

        setConfig("ATT", String.valueOf(0x200));
        setConfig("ACT_FOOT0", String.valueOf(0x10));
        setConfig("ACT_FOOT2", String.valueOf(0x15));
        setConfig("ACT_艾撞击", String.valueOf(0x2));

        setConfig("SPT_LIE_STILL", String.valueOf(0x702));
        // Stores whatever cameraX holds while the constructor runs, not a fixed constant.
        setConfig("ALL_DEAD", String.valueOf(cameraX));
    }

    /**
     * One call is one tick. It draws the current scene and also runs that scene's input handling
     * and scene changes, so inputState set by keyPressed is acted on at the next paint.
     */
    public void paintScene(Graphics g) {
        g.setFont(GameCanvas.dialogFont);
        g.setClip(0, 0, 240, 320);
        // When bars are on, the top bar is drawn first and the origin moves down by its height, so
        // scene drawing starts below it.
        if(showBars){
            if(topImage == null){
                topImage = GameCanvas.loadImage("bt.png");
            }
            g.drawImage(topImage, 0, 0, 0);
            g.translate(0, topImage.getHeight());
            }

        switch (GameCanvas.currentScene) {
            // Scene 0 only resets the timer and moves straight to the music prompt.
            case 0: {
                stateTimer = 0;
                switchScene(1, true);
                break;
            }
            case 1: {
                showBars = false;
                GameCanvas.fillScreen(g, 0);
                GameCanvas.drawFramedPanel(g, 120, 104, 240, GameCanvas.lineHeight + 4, null, GameCanvas.BORDER_COLORS, true, 8, 8, 3);
                g.setColor(16777215);
                GameCanvas.drawAlignedText(g, GameCanvas.labels[2], 120, 104, 3);
                drawBannerAt(g, 12, getImage(1), 320);

                pressKey(inputState);
                // Confirm, or a tap at isAtMenu, turns music on; isKeyLeft, or a tap at isAtSlot,
                // turns it off. Both continue to the main menu.
                if (GameCanvas.isKeyOk(inputState) || isAtMenu()) {
                    GameCanvas.musicEnabled = 1;
                    switchScene(2, false);
                } else if (GameCanvas.isKeyLeft(inputState) || isAtSlot()) {
                    GameCanvas.musicEnabled = 0;
                    switchScene(2, false);
                }
                break;
            }


            case 2: {
                showBars = false;
                GameCanvas.fillScreen(g, 0);
                // The main menu animation and its input handling both run inside paintMainMenu.
                paintMainMenu(g);
                drawBannerAt(g, 1, getImage(1), 320);
                break;
            }

            case 5: {
                showBars = false;
                GameCanvas.fillScreen(g, 0);
                int y = 104;
                GameCanvas.drawFramedPanel(g, 120, y, 240, GameCanvas.lineHeight + 4, null, GameCanvas.BORDER_COLORS, true, 8, 8, 3);

                int item = 3;
                // Grey (0x999999) with labels[3] when music is off, white with labels[2] when it
                // is on.
                g.setColor(10066329);
                if (GameCanvas.musicEnabled == 1) {
                    g.setColor(16777215);
                    item = 2;
                }
                GameCanvas.drawAlignedText(g, GameCanvas.labels[item], 120, y, 3);

                drawBannerAt(g, 3, getImage(1), 320);
                // Codes 6 and 7 are the values keyPressed folds raw codes 6/22 and 7/21 into. Here
                // 6 toggles music like confirm and 7 returns to the menu.
                if (GameCanvas.isKeyOk(inputState) || inputState == 6 || isAtMenu()) {
                    // The XOR toggles musicEnabled between 0 and 1.
                    GameCanvas.musicEnabled ^= 1;
                    updateMusic();
                } else if (inputState == 7 || isAtSlot()) {
                    pendingAction2 = 0;
                    // menuRow goes back to 0 so the main menu opens on its first row.
                    menuRow = 0;
                    setSceneId(2);
                    updateMusic();
                }
                break;
            }
            case 6: {
                showBars = false;
                GameCanvas.fillScreen(g, 1464650);
                drawNameEntry(g, getImage(49), getImage(48), getImage(47), 16711680);
                handleNameEntryKey(inputState);
                drawBannerAt(g, 2, getImage(1), 320);
                break;
            }
            case 7:
            case 8: { //text show
                showBars = false;
                // Scenes 7 and 8 share this code and differ only in which array they show. That
                // array must already be filled by handleKey, or the reads below fail.
                String[] helpTexts = menuItems;
                if (GameCanvas.currentScene == 8) {
                    helpTexts = altMenuItems;
                }
                int h = 320, w = 240;
                g.setClip(0, 0, w, h);
                final int screenWidth = w;
                final int screenHeight = h;
                final int trackHeight = screenHeight - 1;
                // Content is one line taller than the text. For example, 30 lines at a lineHeight
                // of 16 give 496, trackHeight is 319, and barHeight is 320*319/496 = 205.
                final int contentHeight = (helpTexts.length + 1) * GameCanvas.lineHeight;
                int barLen = 1;
                final int x2 = 0;
                final int y2 = 0;
                // The 1-pixel bar sits at x 238, two pixels in from the right edge; the text is
                // wrapped at 235 to stay left of it.
                final int bar_x = x2 + screenWidth - 2;
                final int bar_y = y2;
                final int barHeight = screenHeight * trackHeight / contentHeight;
                final int scrollStep = GameCanvas.lineHeight;
                GameCanvas.fillScreen(g, 0);
                g.setColor(16777215);

                for (int lineI = 0; lineI < helpTexts.length; ++lineI) {
                    // A negative scrollOffset moves every line up by the same amount.
                    int textY = scrollOffset + lineI * GameCanvas.lineHeight;
                    g.drawString(helpTexts[lineI], 0, textY, 0);
                }
                // The bar appears only when the text is taller than the track.
                if (helpTexts.length * GameCanvas.lineHeight > trackHeight) {
                    g.setColor(16711680);
                    // Red full track first, then a blue block half a bar lower, then the yellow
                    // thumb. For example, scrollOffset -160 with the sizes above puts the thumb at
                    // 319*160/496 = 102.
                    g.fillRect(bar_x, bar_y, barLen, trackHeight + 1);
                    g.setColor(255);
                    g.fillRect(bar_x, bar_y + trackHeight * -scrollOffset / contentHeight + (barHeight >> 1), barLen, barHeight);
                    g.setColor(16776960);
                    g.fillRect(bar_x, bar_y + trackHeight * -scrollOffset / contentHeight, barLen, barHeight);
                }
                // The clip grows 20 pixels past the screen so the banner below is not cut off.
                g.setClip(0, 0, w, h + 20);
                drawBannerAt(g, 2, getImage(1), 320);
                // A tap at isAtSlot counts as key 7, the back action handled in the switch.
                if (isAtSlot()) {
                    inputState = 7;
                }
                switch (inputState) {
                    case 1:
                        // Up (code 1) scrolls toward the top. The step is undone if it would push
                        // the offset above 0, so the first line never leaves the top edge.
                        scrollOffset += scrollStep;
                        if (scrollOffset > 0) {
                            scrollOffset -= scrollStep;
                        }
                        break;
                    case 2:
                        // Down (code 2) scrolls on. The step is undone once the magnitude passes
                        // contentHeight - trackHeight: with 496 and 319 the limit is 177, so steps
                        // of 16 stop at -176.
                        scrollOffset -= scrollStep;
                        if (Math.abs(scrollOffset) > contentHeight - trackHeight) {
                            scrollOffset += scrollStep;
                        }
                        break;
                    case 7:
                        // Both help arrays are dropped and the offset is zeroed, so the next visit
                        // rebuilds the text through handleKey.
                        clearMenuItems();
                        setSceneId(2);
                        updateMusic();
                        break;
                }
                break;
            }

            case 9: {
                // The pause screen takes no input here; keyPressed handles scene 9 on its own and
                // resumes to lastScene.
                showBars = true;
                GameCanvas.fillScreen(g, 0);
                GameCanvas.drawFramedPanel(g, 120, 104, 240, GameCanvas.lineHeight + 4, null, GameCanvas.BORDER_COLORS, true, 8, 8, 3);
                g.setColor(16777215);
                GameCanvas.drawAlignedText(g, GameCanvas.labels[7], 120, 104, 3);
                drawBannerAt(g, 3, getImage(1), 320);
                break;
            }
            case 3: {
                showBars = true;
                // Per-frame game update: script, triggers, positions and delays first, then the
                // player, then the other sprites, all before the camera and the drawing.
                advanceScript();
                checkTriggers();
                updatePositions();
                tickDelay();
                updateByKind(player);
                // Sprites whose kind passes isCategoryA are capped at maxFlyers per frame. Any
                // beyond the cap are neither updated nor drawn this frame; other kinds always are.
                int flyerCount = 0;
                ObjectList visible = new ObjectList();
                // The player goes in first, so it is entry 0 of visible, which the depth tie-break
                // below relies on. The sprite loop starts at index 1.
                visible.add(player);

                for (int ip = 1; ip < spriteCount(); ip++) {
                    SplashCanvas p = spriteAt(ip);
                    if (GameCanvas.isCategoryA(p.kind)) {
                        if (flyerCount < maxFlyers) {
                            updateByKind(p);
                            visible.add(p);
                            flyerCount++;
                        }
                    } else {
                        updateByKind(p);
                        visible.add(p);
                    }
                }
                // The camera is updated after all movement, so tiles and sprites below use this
                // frame's camera.
                updateScroll();
                {
                    drawTiles(g);
                }
                int vc = visible.getSize();
                int[] zOrder = new int[vc];
                int[] zIdx = new int[vc];
                for (int k = 0; k < vc; ++k) {
                    SplashCanvas p = (SplashCanvas) visible.get(k);
                    // The depth key is groundY shifted left by layerShift; for example, groundY
                    // 100 with layerShift 1 gives 200. sortPairs reorders zIdx along with the
                    // keys, and sprites are drawn in that order.
                    zOrder[k] = p.groundY << p.layerShift;
                    zIdx[k] = k;
                }
                // the first entry (the player) wins ties in the depth sort
                zOrder[0] += 1;
                sortPairs(zOrder, zIdx);

                for (int i = 0; i < vc; i++) {
                    SplashCanvas p = (SplashCanvas) visible.get(zIdx[i]);

                    // Kind 40 is drawn without a shadow, raised by half its frame box; kind 0 gets
                    // a shadow and the blink handling; all other kinds get a shadow only.
                    switch (p.kind) {
                        case 40: {
                            drawSprite(g, p, p.posX - GameCanvas.cameraX, p.posY
                                    - (p.frameBox.y >> 1) - GameCanvas.cameraY, false, (p.getFlags() & FACING_LEFT) != 0, false);
                            break;
                        }
                        case 0: {
                            // The shadow is a rounded rectangle centred on posX and groundY,
                            // converted to screen space by subtracting the camera.
                            if (!p.hideShadow) {
                                g.setColor(0x2E2E2E);
                                g.fillRoundRect(p.posX - (p.shadowWidth >> 1) - GameCanvas.cameraX, p.groundY - (p.shadowHeight >> 1) - GameCanvas.cameraY, p.shadowWidth, p.shadowHeight, 8, 8);
                            }
                            // while blinking, every third frame is skipped
                            if (flagReady && blinkCounter-- % 3 == 0) {
                                // Blinking ends only while the secret key sequence is not armed,
                                // once the counter has run down to 0 or below.
                                if (!GameCanvas.isActive() && blinkCounter <= 0) {
                                    flagReady = !flagReady;
                                    blinkCounter = 0;
                                }
                            } else {
                                // The body is drawn half a shadow height lower than posY, and it
                                // faces left when the FACING_LEFT flag is set.
                                drawSprite(g, p, p.posX - GameCanvas.cameraX, p.posY + (p.shadowHeight >> 1) - GameCanvas.cameraY, false, (p.getFlags() & FACING_LEFT) != 0, false);
                            }
                            // The child uses the parent's x and facing but its own y plus 15.
                            // isChild is set once, the first frame after the child's action has
                            // ended.
                            if (p.child != null) {
                                drawSprite(g, p.child, p.posX - GameCanvas.cameraX, p.child.posY + 15 - GameCanvas.cameraY, false, (p.getFlags() & FACING_LEFT) != 0, false);
                                if (p.child.actionEnded && !p.child.isChild) {
                                    p.child.isChild = true;
                                }
                            }
                            break;
                        }
                        default: {
                            if (p == null) {
                                break;
                            }
                            if (!p.hideShadow) {
                                g.setColor(0x2E2E2E);
                                g.fillRoundRect(p.posX - (p.shadowWidth >> 1) - GameCanvas.cameraX, p.groundY - (p.shadowHeight >> 1) - GameCanvas.cameraY, p.shadowWidth, p.shadowHeight, 8, 8);
                            }
                            drawSprite(g, p, p.posX - GameCanvas.cameraX, p.posY + (p.shadowHeight >> 1) - GameCanvas.cameraY, false, (p.getFlags() & FACING_LEFT) != 0, false);
                            if (p.child != null) {
                                drawSprite(g, p.child, p.posX - GameCanvas.cameraX, p.child.posY + 15 - GameCanvas.cameraY, false, (p.getFlags() & FACING_LEFT) != 0, false);
                                if (p.child.actionEnded && !p.child.isChild) {
                                    p.child.isChild = true;
                                }
                            }
                            break;
                        }
                    }
                }
                // 208 is the bottom edge the HUD and dialog box are laid out against, so the
                // player's status sits just above it.
                int panelHeight = getImage(19).getHeight();
                drawUnitStatus(g, player, 0, 208 - panelHeight);
                drawDigits(getImage(3), Integer.toString(bestScore), 10, 10, 0, g, 10, 10, 1, 6);
                // The focused unit's portrait and status show for a limited time. With
                // pendingAction counting from 0, the test is true on the 32nd frame, and then the
                // panel is cleared.
                if (focusAgent != null) {
                    int panelW = getImageHeight(32);
                    int panelH = getImageHeight(32);
                    byte flashMask = 15;
                    // The panel sits 66 pixels in from the right edge, 5 pixels from the top.
                    int panelX = 240 - 66;
                    int panelY = 5;
                    // The unit panel is skipped on every third frame while highByte gives
                    // 15, which makes it flash.
                    if (highByte(focusAgent.state) != flashMask || pendingAction % 3 != 0) {
                        drawFrameAt(focusAgent.headFrame, getImage(32), panelX, panelY, 0, g, panelW, panelH);
                        // A white 1-pixel frame surrounds the portrait.
                        GameCanvas.drawBar(g, panelX - 1, panelY - 1, panelW + 2, panelH + 2, 0xffffff, false, 0);
                        drawUnitStatus(g, focusAgent, panelX + panelW + 4, panelY + panelH - 5);
                    }
                    if (pendingAction++ > 30) {
                        focusAgent = null;
                        pendingAction = 0;
                    }
                }
                // Message, shake bars, dialog and menu are drawn last, so they cover the sprites
                // in that order.
                drawMessage(g);
                drawShakeBars(g);
                drawDialog(g, 0, 208 - 3 * GameCanvas.lineHeight);

                drawMenu(g);//画选单
                break;
            }

            case 11: {
                showBars = true;
                GameCanvas.fillScreen(g, 0);
                GameCanvas.drawBar(g, 0, 0, 240, 100, 0x5F5F5F, true, 0);
                GameCanvas.drawBar(g, 0, 100, 240, 208 - 100, 0x383838, true, 0);

                // Image 44 holds four portrait frames side by side, so one frame is a quarter of
                // its width.
                int roleW = getImageWidth(44) >> 2;
                int roleH = getImageHeight(44);
                int dialogW = 240 - 4;
                int dialogH = 3 * GameCanvas.lineHeight;
                int dialogX = 0;
                int dialogY = 208 - dialogH;
                // Portraits stand directly on top of the three-line dialog box.
                int roleY = dialogY - roleH;

                GameCanvas.drawBar(g, 0, dialogY, 240, 208 - dialogY, 0, true, 0);
                GameCanvas.drawImageCentered(g, getImage(45), 40, roleY - getImageHeight(45) + 20, 0, 0);

                // The story runs in three steps. Each step shows a pair of portraits, feeds the
                // key to advanceDialog, and when the text closes moves dialogIndex on. Steps 0 and
                // 1 load the next line, so dialogLines needs at least three entries.
                switch (dialogIndex) {
                    case 0: {
                        drawFrameAt(0, getImage(44), 24, roleY, 0, g, roleW, roleH);
                        drawFrameAt(2, getImage(44), roleW + 16 + 24, roleY, 0, g, roleW, roleH);
                        GameCanvas.drawBar(g, dialogX, dialogY, dialogW, dialogH, 0, true, 0);//画文字背景
                        drawDialog(g, dialogX, dialogY);
                        advanceDialog(inputState);
                        if (!dialogVisible) {
                            dialogIndex++;
                            showDialog("", dialogLines[dialogIndex], dialogW, 3);
                        }
                        break;
                    }
                    case 1: {
                        drawFrameAt(1, getImage(44), 24, roleY, 0, g, roleW, roleH);
                        drawFrameAt(2, getImage(44), roleW + 16 + 24, roleY, 0, g, roleW, roleH);

                        drawDialog(g, dialogX, dialogY);
                        advanceDialog(inputState);
                        if (!dialogVisible) {
                            dialogIndex++;
                            showDialog("", dialogLines[dialogIndex], dialogW, 3);
                        }
                        break;
                    }
                    case 2: {
                        drawFrameAt(0, getImage(44), 24, roleY, 0, g, roleW, roleH);
                        drawFrameAt(3, getImage(44), roleW + 16 + 24, roleY, 0, g, roleW, roleH);
                        drawDialog(g, dialogX, dialogY);
                        advanceDialog(inputState);
                        if (!dialogVisible) {
                            dialogIndex++;
                            // After the last step the lines are released and play starts in scene
                            // 3.
                            clearDialogLines();
                            switchScene(3, false);
                        }
                        break;
                    }

                }
                break;
            }
            case 10: {
                showBars = false;
                GameCanvas.fillScreen(g, 0);
                // While confirmOpen is false the options list is shown; otherwise the code after
                // this block draws the exit confirmation.
                if (!GameCanvas.confirmOpen) {
                    // Rebuilt every frame, so the music row shows the new setting on the frame
                    // after it is toggled.
                    final String[] optionMenuItems = {GameCanvas.labels[13], (GameCanvas.musicEnabled == 1) ? GameCanvas.labels[2] : GameCanvas.labels[3], GameCanvas.labels[14], GameCanvas.labels[15]};
                    // Shift binds looser than minus, so this is (320 - n*lineHeight) >> 1. With 4
                    // rows of 16 it gives 128, which centres the list.
                    int menuTop = 320 - optionMenuItems.length * GameCanvas.lineHeight >> 1;
                    GameCanvas.drawFramedPanel(g, 120, menuTop, 240, optionMenuItems.length * GameCanvas.lineHeight + 8, null, GameCanvas.BORDER_COLORS, true, 8, 8, 17);
                    g.setColor(16777215);
                    for (int k = 0; k < optionMenuItems.length; k++) {
                        // A reference comparison works here because the array holds the very
                        // element of labels. It greys the row while music is off.
                        if (optionMenuItems[k] == GameCanvas.labels[3]) {
                            g.setColor(10066329);
                        } else {
                            g.setColor(16777215);
                        }
                        // (240 - width) >> 1 centres the row text horizontally.
                        int xpos = 240 - GameCanvas.textWidth(optionMenuItems[k]) >> 1;
                        int ypos = menuTop + GameCanvas.lineHeight * k + 4;
                        GameCanvas.drawAlignedText(g, optionMenuItems[k], xpos, ypos, 0);
                        // A tap inside a row selects it and forces inputState 5, so the rest of
                        // this frame handles it as that key.
                        if (inSpriteBox(xpos, ypos, 240, GameCanvas.lineHeight)) {
                            menuRow = k;
                            inputState = 5;
                        }
                        if (k == menuRow) {
                            // The cursor bobs by subtracting animFrame % 4, which moves it 0 to 3
                            // pixels left.
                            drawSpriteCentered(g, getImage(1), xpos - getImage(1).getHeight() + 2 - animFrame % 4, menuTop - 4 + menuRow * GameCanvas.lineHeight + (GameCanvas.lineHeight >> 1), 0);
                        }
                        if (k == menuRow) {
                            drawSpriteCentered(g, getImage(1), xpos - getImage(1).getHeight() + 2 - animFrame % 4, menuTop - 4 + menuRow * GameCanvas.lineHeight + (GameCanvas.lineHeight >> 1), 0);
                        }
                    }
                    drawBannerAt(g, 3, getImage(1), 320);
                    // Keeps menuRow within rows 0 to 3.
                    applyKeyDelta(inputState, optionMenuItems.length - 1, 1);
                    if (GameCanvas.isKeyLeft(inputState)) {
                        GameCanvas.currentScene = 3;
                        updateMusic();
                    } else if (GameCanvas.isKeyOk(inputState)) {
                        switch (menuRow) {
                            case 0: { //return
                                GameCanvas.currentScene = 3;
                                updateMusic();
                                break;
                            }
                            case 1: {
                                if (GameCanvas.musicEnabled == 1) {
                                    GameCanvas.musicEnabled = 0;
                                } else if (GameCanvas.musicEnabled == 0) {
                                    GameCanvas.musicEnabled = 1;
                                }
                                break;
                            }
                            case 2: { //main menu
                                switchScene(2, false);
                                break;
                            }
                            case 3: { //exit
                                // The exit row only opens the confirmation; from the next frame
                                // on, paint takes the confirm branch below.
                                GameCanvas.confirmOpen = true;
                                break;
                            }
                        }
                        // The key is cleared so the next frame does not act on it again.
                        inputState = 0;
                    }
                    break;
                }
                // Exit confirmation: isKeyCancel or code 53 quits; any other non-zero key closes
                // the confirmation and leaves the options list showing.
                GameCanvas.fillScreen(g, 0);
                GameCanvas.drawFramedPanel(g, 120, 104, 240, GameCanvas.lineHeight + 4, null, GameCanvas.BORDER_COLORS, true, 8, 8, 3);
                g.setColor(16777215);
                GameCanvas.drawAlignedText(g, GameCanvas.labels[15], 120, 104, 3);
                drawBannerAt(g, 9, getImage(1), 320);
                if (GameCanvas.isKeyCancel(inputState) || inputState == 53) {
                    GameCanvas.confirmOpen = false;
                    inputState = 0;
                    Mi.instance.quit();
                } else if (inputState != 0) {
                    GameCanvas.confirmOpen = false;
                }
                break;
            }
            case 18: {
                showBars = true;
                GameCanvas.fillScreen(g, 0);
                GameCanvas.drawImageCentered(g, getImage(43), 120, 104, 0, 3);
                // Any key returns to the main menu.
                if (inputState != 0) {
                    switchScene(2, false);
                }
                break;
            }
            case 19: {
                showBars = true;
                GameCanvas.fillScreen(g, 0);
                GameCanvas.drawImageCentered(g, getImage(42), 120, 104, 0, 3);
                drawBanner(g, 1, getImage(1));
                if (GameCanvas.isKeyCancel(inputState)) {
                    // Both branches lead to the name-entry scene, so any key continues there.
                    switchScene(6, true);
                } else if (inputState != 0) {
                    switchScene(6, true);
                }
                break;
            }
            case 20: {
                GameCanvas.fillScreen(g, 0);
                showBars = false;
                // The message is set at tick 0 and the record is written at tick 2, so the message
                // has been painted before saveRecord runs. Once the count passes 30 the scene
                // returns to gameplay.
                if (this.dialogTicks == 0) {
                    statusText = GameCanvas.labels[19];
                } else if (this.dialogTicks == 2) {
                    saveRecord();
                } else if (this.dialogTicks > 30) {
                    GameCanvas.fillScreen(g, 0);
                    this.dialogTicks = 0;
                    setSceneId(3);
                    clearWaitEntries();
                }
                ++this.dialogTicks;
                GameCanvas.drawFramedPanel(g, 120, 104, 240, GameCanvas.lineHeight + 4, null, GameCanvas.BORDER_COLORS, true, 8, 8, 3);
                g.setColor(16777215);
                GameCanvas.drawAlignedText(g, statusText, 120, 104, 3);
                break;
            }
            case 21: {
                showBars = false;
                // The intro thread is started only once, while loadingThread has no thread yet; a
                // paint that comes while the thread is being built waits for it.
                if (loadingThread != null && loadingThread.thread == null) {
                    loadingThread.start();
                }
                paintIntro(g);
                // When the intro ends, the saved next scene starts and the current sound plays:
                // repeat -1 for sound 0, otherwise 1. loadingThread is cleared so the start check
                // above does not fire again.
                if (!introActive) {
                    setSceneId(nextScene);
                    playSound(GameCanvas.currentSoundId, GameCanvas.currentSoundId == 0 ? -1 : 1);
                    loadingThread = null;
                }
                break;
            }
        }
        g.setColor(0xFF0000);
        // The bottom bar is drawn at the bottom of the screen after the origin is moved up by its
        // height.
        if(showBars){
            if(bottomImage == null){
                bottomImage = GameCanvas.loadImage("bb.png");
            }
        g.translate(0, -bottomImage.getHeight());
        g.drawImage(bottomImage, 0, 320 - bottomImage.getHeight(), 0);
        }
    }

    /**
     * Main menu with a staged intro: the title slides in, flashes, the bar pieces slide in, then
     * the hands open. Keys are ignored until the slides stop. A row change closes the hands over
     * the old row's frame and opens them on the new one.
     */
    public void paintMainMenu(Graphics g) {
        int itemCount = 7;
        int cursorWidth = getImageWidth(9);
        // The image holds 7 frames stacked vertically, one per menu row, and menuRow selects
        // among them (0 to 6).
        int cursorHeight = getImageHeight(9) / itemCount;
        // Shift binds looser than minus, so this is (240 - width) >> 1, which centres the menu
        // frame.
        int x = 240 - getImageWidth(9) >> 1;
        int y = 257;
        int handW = getImageWidth(37);
        if (slidingBack) {
            drawFrameAt(this.previousRow, getImage(9), x, y, 0, g, cursorWidth, cursorHeight);
        } else {
            drawFrameAt(this.menuRow, getImage(9), x, y, 0, g, cursorWidth, cursorHeight);
        }
        // The two hand images start at the centre line and move apart as slideOffset grows.
        GameCanvas.drawImageCentered(g, getImage(37), 120 - handW - this.slideOffset, y - 3, 0, 0);
        GameCanvas.drawImageCentered(g, getImage(37), 120 + Math.abs(this.slideOffset), y - 3, 1, 0);
        System.out.println(120 + Math.abs(this.slideOffset));
        if (this.slidingIn) {
            // Opens 12 pixels a frame up to two thirds of the hand width. For example, handW 30
            // gives a limit of 20, reached in two frames (12, then 24 clamped to 20).
            this.slideOffset += 12;
            final int slideLimit = handW * 2 / 3;
            if (this.slideOffset > slideLimit) {
                this.slidingIn = false;
                this.slideOffset = slideLimit;
            }
        } else if (this.slidingBack) {
            this.slideOffset -= 12;
            final int slideLimit = 0;
            // Once closed, the hands reopen at once; the frame switches from previousRow to
            // menuRow at that point.
            if (this.slideOffset < slideLimit) {
                this.slidingBack = false;
                this.slidingIn = true;
                this.slideOffset = slideLimit;
            }
        }
        GameCanvas.drawImageCentered(g, getImage(34), 120, 160, 0, 3);
        if (this.scrolling) {
            // Moves 26 pixels a frame from minus half the image width to 8. For example, a width
            // of 200 goes -100, -74, -48, -22, 4, then 30 clamped to 8, which starts the flash and
            // the bar stage.
            this.scrollX += 26;
            if (this.scrollX > 8) {
                this.scrolling = !this.scrolling;
                this.scrollX = 8;
                this.topPending = true;
                this.flashing = true;
            }
        }
        final int halfW2 = getImageWidth(36) >> 1;
        final int titleH = getImageHeight(36);
        final int titleY = 260 - titleH;
        // Image 36 holds two frames side by side; frame 0 is the title and frame 1 is the flash
        // overlay.
        drawFrameAt(0, getImage(36), this.scrollX, titleY, 0, g, halfW2, titleH);
        if (this.flashing) {
            // The overlay shows on even counts. The test is true at count 7, so the flash lasts 8
            // frames, with overlays on counts 0, 2, 4 and 6.
            if (this.flashFrames % 2 == 0) {
                drawFrameAt(1, getImage(36), this.scrollX, titleY, 0, g, halfW2, titleH);
            }
            if (this.flashFrames++ > 6) {
                this.flashing = false;
            }
        }
        if (this.topPending) {
            this.bottomOffset += 20;
            if (this.bottomOffset > 8) {
                this.bottomOffset = 8;
                this.topPending = !this.topPending;
                this.slidingIn = true;
            }
        }
        final int halfW3 = getImageWidth(35) >> 1;
        final int barH = getImageHeight(35);
        // The top piece enters from the left and the lower piece is placed the same distance in
        // from the right edge, so the two meet from both sides.
        drawFrameAt(0, getImage(35), this.bottomOffset, 10, 0, g, halfW3, barH);
        drawFrameAt(1, getImage(35), 240 - this.bottomOffset - halfW3, 10 + barH, 0, g, halfW3, barH);
        // input is only handled once all intro animations have finished
        if (this.slidingIn || this.slidingBack || this.topPending || this.scrolling) {
            return;
        }
        int oldRow = this.menuRow;
        // Taps above, below and on the centre of the menu set the same raw key codes a key press
        // would give. Boxes are tested in order, so a tap at y 282 to 284 counts as the lower box.
        if (inSpriteBox(110, 240, 20, 20)) {
            inputState = 50;
        } else if (inSpriteBox(110, 282, 20, 20)) {
            inputState = 56;
        } else if (inSpriteBox(110, 260, 20, 25)) {
            inputState = 53;
        }
        // Moves menuRow within rows 0 to 6.
        applyKeyDelta(inputState, itemCount - 1, 1);
        // A row change starts the close-and-reopen slide; previousRow keeps the old frame visible
        // meanwhile.
        if (oldRow != this.menuRow) {
            this.previousRow = oldRow;
            this.slidingBack = true;
        }

        if (GameCanvas.isKeyOk(inputState)) {
            switch (this.menuRow) {
                case 0: {
                    switchScene(11, false);
                    break;
                }
                case 1: {
                    try {
                        // If record 1 exists, the game loads it; if it does not, or the check
                        // throws, a plain gameplay scene starts instead.
                        if (hasRecord(1)) {
                            switchScene(4, 3, false);
                        } else {
                            switchScene(3, false);
                        }
                    } catch (Exception ex) {
                        GameCanvas.logError(ex, "load");
                        switchScene(3, false);
                    }
                    break;
                }
                case 2: {
                    switchScene(6, true);
                    break;
                }
                case 3: {
                    switchScene(5, true);
                    break;
                }
                case 4: {
                    switchScene(7, true);
                    break;
                }
                case 5: {
                    switchScene(8, true);
                    break;
                }
                case 6: {
                    releaseAllSounds();
                    Mi.instance.quit();
                    break;
                }
            }
            // menuRow is reset after any confirm, so the next scene that uses it starts on its
            // first row.
            this.menuRow = 0;
        }
    }

    /**
     * Drops both help texts so the help scenes rebuild them on their next visit.
     */
    public void clearMenuItems() {
        menuItems = null;
        altMenuItems = null;
        scrollOffset = 0;
    }

    protected void hideNotify() {
        // Sound is stopped only when a player object exists.
        if (GameCanvas.currentPlayer != null) {
            stopSound(GameCanvas.currentSoundId);
        }
        // The guard keeps lastScene from being overwritten with 9 when the canvas is hidden
        // twice, so resuming returns to the real scene.
        if (GameCanvas.currentScene != 9) {
            GameCanvas.lastScene = GameCanvas.currentScene;
            GameCanvas.currentScene = 9;
        }
    }

    /**
     * Prepares data for the scene whose number is passed; the case numbers match the scene numbers
     * painted in paintScene.
     */
    public void handleKey(final int keyCode) {
        if(SplashCanvas.isCheckWord13Invalid()){
            return;
        }
        switch (keyCode) {
            case 1:
                GameCanvas.releaseAllResources();
                break;
            case 2: {
                resetInput();

                // Returning to the menu drops the player and all resources, then restarts the
                // title animation through resetMenuState.
                hasSavedLevel = true;
                player = null;
                GameCanvas.releaseAllResources();
                resetInput();
                repaintNow();
                resetInput();
                resetMenuState();
                menuRow = 0;
                showBars = true;
                break;
            }
            case 3: { //newgame
                GameCanvas.releaseAllResources();
                hasSavedLevel = true;
                // A new game starts at score 0 and runs script s/jy.s. The loop spins until
                // gameMode becomes 5, so the script must reach that mode or this call does not
                // return.
                bestScore = 0;
                callScript(parseScriptTable("s/jy.s"));
                enterRunMode();
                while (GameCanvas.gameMode != 5) {
                    advanceScript();
                }
                break;
            }
            case 4: { //loadgame
                repaintNow();
                GameCanvas.releaseAllResources();
                // The record holds the script name in slot 0, the score in slot 1 and the player
                // lives in slot 2. player must exist once the script has run.
                ObjectList values = loadRecord(1);
                labelName = values.getString(0);
                bestScore = values.getInt(1);
                resetInput();
                callScript(parseScriptTable(labelName));
                enterRunMode();
                while (GameCanvas.gameMode != 5) {
                    advanceScript();
                }
                resetInput();
                // Lives are restored after the script has run, so the saved value overrides
                // whatever the script set.
                player.lives = values.getInt(2);
                labelName = null;
                break;
            }
            case 6: {
                // Images 47, 48 and 49 are the ones the name-entry scene draws.
                preloadResource(47);
                preloadResource(48);
                resetInput();
                preloadResource(49);
                checkHighScore();
                resetInput();
                break;
            }
            case 7: {

                // Help text is split at '^' and wrapped to 235 pixels, then copied into a fresh
                // array; scrolling restarts at the top.
                ObjectList items = GameCanvas.wrapText(GameCanvas.labels[25], GameCanvas.dialogFont, 235, '^');
                menuItems = new String[items.getSize()];
                items.copyTo(menuItems);
                scrollOffset = 0;
                break;
            }
            case 8: {

                ObjectList helpv2 = GameCanvas.wrapText(GameCanvas.labels[26], GameCanvas.dialogFont, 235, '^');
                altMenuItems = new String[helpv2.getSize()];
                helpv2.copyTo(altMenuItems);
                scrollOffset = 0;
                break;
            }

            case 11: {
                // The story restarts at step 0. Resources 44 and 45 are the portrait images scene
                // 11 draws, and 46 is the line list read into dialogLines.
                dialogIndex = 0;
                preloadResource(44);
                preloadResource(45);
                preloadResource(46);
                resetInput();
                dialogLines = (String[]) GameCanvas.loadResource(46);
                resetInput();
                // The width 236 matches dialogW (240 - 4), which the dialog scene uses when it
                // loads the following lines.
                showDialog("", dialogLines[0], 236, 3);
                break;

            }
            case 19: {
                GameCanvas.releaseAllResources();
                // Image 42 is the one scene 19 draws.
                preloadResource(42);
                break;
            }
        }
    }

    /**
     * Loads the menu images and rewinds the intro: only scrolling is true, and the title and bar
     * pieces start off-screen to the left.
     */
    public void resetMenuState() {
        resetInput();
        preloadResource(34);
        preloadResource(9);
        preloadResource(35);
        preloadResource(36);
        preloadResource(37);
        resetInput();
        this.topPending = false;
        this.scrolling = true;
        this.flashing = false;
        this.flashFrames = 0;
        this.previousRow = 0;
        this.slidingIn = false;
        this.slidingBack = false;
        this.slideOffset = 0;
        // The unary minus applies before the shift, and >> rounds toward negative infinity. For
        // example, a width of 201 gives -201 >> 1 = -101.
        this.bottomOffset = -getImageWidth(35) >> 1;
        this.scrollX = -getImageWidth(36) >> 1;
        resetInput();
    }

    /**
     * Folds a raw key into one code in actionCooldown, which doubles as scratch space here, and
     * then copies it into inputState for the next paint. keyReleased later moves that code into
     * keyState.
     */
    public void keyPressed(final int n) {
        keyState = 0;
        // Math.abs makes negative key codes positive before they are mapped.
        actionCooldown = Math.abs(n);
        final int rawKey = actionCooldown;
        try {
            // Canvas game actions map UP to 1, LEFT to 3, DOWN to 2 and RIGHT to 4; other actions
            // keep the raw code.
            switch (getGameAction(n)) {
                case 1: {
                    actionCooldown = 1;
                    break;
                }
                case 2: {
                    actionCooldown = 3;
                    break;
                }
                case 6: {
                    actionCooldown = 2;
                    break;
                }
                case 5: {
                    actionCooldown = 4;
                    break;
                }
            }
        } catch (Exception ex) {
        }
        // Folds raw codes 5/20, 6/22 and 7/21 into 5, 6 and 7, the codes the scenes test. For
        // example, a raw -6 becomes 6.
        switch (actionCooldown) {
            case 5:
            case 20: {
                actionCooldown = 5;
                break;
            }
            case 6:
            case 22: {
                actionCooldown = 6;
                break;
            }
            case 7:
            case 21: {
                actionCooldown = 7;
                break;
            }
        }
        // While paused, only isKeyCancel or isKeyLeft resume play, returning to lastScene. Music
        // restarts only for sound 0 and only when not going back to the intro; every other key is
        // ignored.
        if (GameCanvas.currentScene == 9) {
            if (GameCanvas.isKeyCancel(actionCooldown) || GameCanvas.isKeyLeft(actionCooldown)) {
                if (GameCanvas.currentSoundId == 0 && GameCanvas.lastScene != 21) {
                    playSound(GameCanvas.currentSoundId, -1);
                }
                setSceneId(GameCanvas.lastScene);
                if (GameCanvas.lastScene == 21) {
                    resetInput();
                }
            }
            return;
        }
        // Keys are dropped entirely during a screen shake or the intro.
        if (shaking || introActive) {
            actionCooldown = 0;
            return;
        }
        // The digit codes 50, 52, 54 and 56 keep their raw value even if getGameAction mapped them
        // to a direction.
        switch (rawKey) {
            case 50: {
                actionCooldown = 50;
                break;
            }
            case 52: {
                actionCooldown = 52;
                break;
            }
            case 54: {
                actionCooldown = 54;
                break;
            }
            case 56: {
                actionCooldown = 56;
                break;
            }
        }
        inputState = actionCooldown;
        // In gameplay an open dialog takes the key first, then a choice list, and only then the
        // player's controls.
        if (GameCanvas.currentScene == 3) {
            handleTap(actionCooldown);
            if (dialogVisible) {
                textFlagA = advanceDialog(inputState);
            } else if (choiceList != null) {
                handleMenuKey(inputState);
            } else if (player != null) {
                if (GameCanvas.isKeyCancel(inputState)) {
                    setSceneId(10);
                    stopSound(0);
                    // The menu's paint reads the same key as confirm, so it is cleared here.
                    inputState = 0;
                } else if (GameCanvas.isKeyLeft(inputState)) {
                    // isKeyLeft pauses the game and records scene 3, so resuming returns to play.
                    setSceneId(9);
                    GameCanvas.lastScene = 3;
                    stopSound(0);
                }
                handleAction(inputState);
            }
        }
    }

    /**
     * Only records the touch point; each scene acts on it during its own paint through box tests.
     */
    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    /**
     * The code just handled moves to keyState and actionCooldown is cleared, so a held key is no
     * longer reported.
     */
    public void keyReleased(final int n) {
        keyState = actionCooldown;
        actionCooldown = 0;
        if (tapTarget != 0) {
            clearTapTarget();
        }
        switch (GameCanvas.currentScene) {
            case 3: {
                // On release, the flag is cleared only while player.state is 1 or 2.
                if (player != null && (player.state == 1 || player.state == 2)) {
                    setSpriteFlag(player, (short) 0);
                    break;
                }
                break;
            }
        }
    }
    /**
     * Releases the story lines and rewinds dialogIndex once the story scene ends.
     */
    void clearDialogLines() {
        dialogLines = null;
        altDialogLines = null;
        dialogIndex = 0;
    }
}
