import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * This is an abstract canvas that drives its own frame loop through Runnable. It keeps a shared,
 * lazily loaded resource cache and stores one saved record in the "break" record store.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
    public static final byte ACTION_UP_RIGHT = 7;
    public static final byte ACTION_BACK = 10;
    public static final byte STATE_SELECT = 2;
    public static final byte ACTION_SELECT_ALT = 5;
    public static final boolean DEBUG_MODE = false;
    public static final byte STATE_PAUSE = 3;
    static final int BUFFER_SIZE = 128;
    static final int FLAG_DEBUG = 1;
    public static final int MODE_TWO = 2;
    public static final short CMD_SELECT = 14;
    public static final int MODE_TWO2 = 2;
    public static final short MOVE_STEP = 4;
    public static final short ARROW_RIGHT = 5;
    public static final short CODE_DOWN = 2311;
    public static final short CMD_WRITE_HEADER = 2310;
    public static final short CMD_READ_HEADER = 2309;
    public static final short ACTION_FLAG_JUMP = 257;
    public static final int LAYER_COUNT = 11;
    public static final int MAX_LIVES = 7;
    public static final short ACTION_FLAG_DASH = 33;
    public static int[] cellColumns;
    public int cameraX;
    public int selectedIndex;
    public String currentScriptName;
    public int score;
    public boolean shaking;
    public boolean settingsChanged;
    public static int[] moveCosts;
    protected static byte sceneState;
    public boolean fastForward;
    public static final byte STATE_INTRO = 4;
    public int tileHeight;
    public int tileWidth2;
    public byte[][] tileMap2;
    public static final int FLAG_LONG = 4;
    public boolean hasSavedLevel;
    public String labelName;
    public SplashCanvas player;
    public static final byte ANIM_LOOP = 3;
    public static final byte FACING_RIGHT = 1;
    public static final byte ACTION_JUMP = 27;
    public SplashCanvas focusAgent;
    public int pendingAction;
    public byte comboCount;
    public int jumpTimer;
    static Random random;
    public static Object[] imageTable;
    public static String[] resourceNames;
    public short shakeOffset;
    public byte shakePhase;
    public byte shakeDirection;
    public String statusText;
    public int lastTrigger;
    public int bestScore;
    public static int gameMode;
    public byte subState;
    public int tickValue;
    public static String[] labels;
    public static final short MAX_SCENE_ID = 660;

    // Advances the bar animation and draws the black bars at the top and bottom of the screen.
    public void drawShakeBars(Graphics graphics) {
        if (shakePhase > 0) {
            shakeOffset += shakeDirection;
            if (shakeDirection > 0) {
                // Growth only happens in phases 1 and 3, so the bars stop at 52 in phase 1 and at
                // 104 in phase 3.
                int limit = shakePhase <= 2 ? 52 : 104;
                if (shakeOffset > limit) {
                    shakePhase = 0;
                    shakeDirection = 0;
                    clearWaitEntries();
                    shaking = false;
                }
            } else if (shakeOffset < shakeDirection) {
                shakePhase = 0;
                shakeDirection = 0;
                clearWaitEntries();
                shaking = false;
            }
        }
        if (shakeOffset > 0) {
            int color = graphics.getColor();
            graphics.setColor(0);
            // The bars span a 240 by 208 area: one hangs from the top, and the other rises from
            // row 208 by the same height.
            graphics.fillRect(0, 0, 240, shakeOffset);
            graphics.fillRect(0, 208 - shakeOffset, 240, shakeOffset);
            // The caller's colour is restored so later drawing is unaffected.
            graphics.setColor(color);
        }
    }

    /**
     * This clears the bars instantly, without the clearWaitEntries call that a natural end of the
     * effect makes.
     */
    public void resetShake2() {
        shakeOffset = 0;
        shakePhase = 0;
        shakeDirection = 0;
        shaking = false;
    }

    // Phases 1 and 3 let the bars grow, phases 2 and 4 let them shrink.
    public void startShake(int s) {
        shakePhase = (byte) s;
        shaking = true;
        // Any other phase value keeps the previous direction.
        if (shakePhase != 0x01 && shakePhase != 0x03) {
            if (shakePhase == 0x02 || shakePhase == 0x04) {
                shakeDirection = -0x06;
            }
        } else {
            shakeDirection = 0x06;
            // In mode 4, asking the bars to grow while they are already visible ends the effect at
            // once.
            if (shakeOffset > 0 && gameMode == 0x04) {
                shakePhase = 0;
                shakeDirection = 0;
                clearWaitEntries();
                shaking = false;
            }
        }
    }

    private void quickSortPairs(int[] keys, int[] values, int lo, int hi) {
        int center = (lo + hi) / 2;
        // The middle element becomes the pivot at hi. Each swap is mirrored in values, so every
        // value stays paired with its key.
        swap(keys, center, hi);
        swap(values, center, hi);
        int pivot = keys[hi];
        int i = partition(keys, values, lo - 1, hi, pivot);
        swap(keys, i, hi);
        swap(values, i, hi);
        // Recursion happens only into a side with at least two elements.
        if (i - lo > 1) {
            quickSortPairs(keys, values, lo, i - 1);
        }
        if (hi - i > 1) {
            quickSortPairs(keys, values, i + 1, hi);
        }
    }

    /**
     * Both arrays must have the same length.
     */
    public void sortPairs(int[] keys, int[] values) {
        quickSortPairs(keys, values, 0, keys.length - 1);
    }

    public static int randomInRange(int mode, int min, int max) {
        if (max <= 0 & max <= 0) {
            return 0;
        }
        int ret = 0;
        int range = max;
        // The unsigned shift clears the sign bit, so rand is never negative.
        int rand = random.nextInt() >>> 1;
        switch (mode) {
            case 0:
                // Mode 0 gives min up to max - 1. For example, min 2 and max 5 gives rand % 3 + 2,
                // which is 2, 3 or 4.
                ret = rand % (range - min) + min;
                break;
            case 1:
                // Mode 1 gives the negated range, from -(max - 1) up to -min.
                ret = -rand % (range - min) - min;
                break;
            case 2: {
                // In mode 2, the sign of a fresh draw picks the side, giving min to max - 1 or
                // -(max - 1) to -min.
                int rand2 = random.nextInt();
                if (rand2 < 0) {
                    ret = rand2 % (range - min) - min;
                } else {
                    ret = rand2 % (range - min) + min;
                }
                break;
            }
            case 3:
                // Mode 3 uses one draw for the sign test and another for the magnitude. Every mode
                // divides by max - min, so max must differ from min.
                ret = random.nextInt() < 0
                        ? random.nextInt() % (range - min) - min
                        : random.nextInt() % (range - min) + min;
                break;
        }
        return ret;
    }

    public static int readIntFromBytes(byte[] arr, int offset) {
        // Reads four bytes big-endian, so offset + 3 must lie inside arr. For example, bytes 00 00
        // 01 02 give 258.
        return (((int) arr[offset] & 0xFF) << 24)
                | (((int) arr[offset + 1] & 0xFF) << 16)
                | (((int) arr[offset + 2] & 0xFF) << 8)
                | ((int) arr[offset + 3] & 0xFF);
    }

    public static StringBuffer loadStringResource(String fname) {
        StringBuffer result = new StringBuffer();
        try {
            DataInputStream dis = openResource("/res/" + fname);
            log("/res/" + fname);
            int len = 0;
            // The data starts with a 16-bit length, followed by that many 16-bit characters. A
            // negative length yields an empty result, and any failure returns null.
            len = dis.readShort();
            for (int ix = 0; ix < len; ix++) {
                result.append((char) dis.readShort());
            }
            dis.close();
            log("*********************");
            log(result + "");
            log("*********************\n");
            return result;
        } catch (Exception e) {
            reportError(e, "");
            return null;
        }
    }

    public static String[] readLines(String path, int hskip) {
        int ch;
        DataInputStream dis;
        StringBuffer buf = new StringBuffer();
        ObjectList l = new ObjectList();
        dis = openResource(path);

        try {
            dis.skip(hskip);
            while (true) {
                // readChar reads two bytes as one UTF-16 code unit and never returns -1. The loop
                // actually ends through the exception raised at the end of the stream.
                if ((ch = dis.readChar()) == -1) {
                    break;
                }
                if (ch == '\n') {
                    // The last character before each newline is dropped, for example the '\r' of a
                    // CRLF line ending.
                    buf.deleteCharAt(buf.length() - 1);
                    l.add(buf.toString());
                    buf.delete(0, buf.length());
                } else {
                    buf.append((char) ch);
                }
            }
        } catch (Exception e) {
            // reading stops at the end of the stream
        } finally {
            closeStream(dis);
        }
        // A final line without a trailing newline is kept whole.
        if (buf.length() > 0) {
            l.add(buf.toString());
        }
        String[] ret = new String[l.getSize()];
        l.copyTo(ret);
        return ret;
    }

    public static int readInt32(DataInputStream dis) throws Exception {
        return (((int) dis.read() & 0xFF) << 24)
                + (((int) dis.read() & 0xFF) << 16)
                + (((int) dis.read() & 0xFF) << 8)
                + ((int) dis.read() & 0xFF);
    }

    public void resetGame() {
        releaseAllResources();
        removeTriggerByKey(-1);
        focusAgent = null;
        pendingAction = 0;
        comboCount = 0;
        jumpTimer = 0;
        lastTrigger = 0;
        // A saved level moves to phase -2 and drops the player reference. Otherwise the phase is
        // -1.
        if (this.hasSavedLevel) {
            setPhase(-2);
            player = null;
            hasSavedLevel = false;
        } else {
            setPhase(-1);
        }
        clearScene();
        currentScriptName = null;
        score = 0;
        selectedIndex = -1;
        cameraX = 0;
        resetCounters();
        resetTap();
        resetShake();
        resetShake2();
        // Collection runs last, after every resource and reference above has been dropped.
        System.gc();
    }

    // Loads the resource on first use, choosing the loader by file extension.
    public static Object loadResource(int index) {
        String fname = resourceNames[index];
        // Each slot is loaded once and then served from the cache until it is released. A pak name
        // or an unknown extension leaves the slot null, so null is returned on every call.
        if (imageTable[index] == null) {
            if (fname.toLowerCase().endsWith("png")) {
                imageTable[index] = loadImage(fname);
            } else if (fname.toLowerCase().endsWith("ani")) {
                imageTable[index] = loadSpriteData(fname);
            } else if (fname.toLowerCase().endsWith("pnc")) {
                // In a pnc file, every line except the last is a hex colour, such as "FF0000" for
                // 0xFF0000. The last line names the image to tint.
                String[] arr = readLines("/res/" + fname, 2);
                fname = arr[arr.length - 1];
                int len = arr.length - 1;
                int[] tint = new int[len];
                for (int ix = 0; ix < tint.length; ix++) {
                    tint[ix] = Integer.parseInt(arr[ix].trim(), 16);
                }
                imageTable[index] = loadImageTinted(fname, tint);
            } else if (fname.toLowerCase().endsWith("txt")) {
                imageTable[index] = readLines("/res/" + fname, 2);
            } else if (fname.toLowerCase().endsWith("pak")) {
            }
        }
        return imageTable[index];
    }

    public Image getImage(int id) {
        return (Image) loadResource(id);
    }

    public int getImageHeight(int id) {
        return ((Image) loadResource(id)).getHeight();
    }

    public int getImageWidth(int id) {
        if (SplashCanvas.isCheckWord8Invalid()) return 0;
        return ((Image) loadResource(id)).getWidth();
    }

    public void preloadResource(int id) {
        loadResource(id);
    }

    public static void loadSpriteIds(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            loadResource(ids[i]);
        }
    }

    public static void preloadByName(String fname) {
        for (int i = 0; i < resourceNames.length; ++i) {
            if (resourceNames[i].compareTo(fname) == 0) {
                loadResource(i);
                break;
            }
        }
    }

    public static void releaseByName(String fname) {
        for (int i = 0; i < resourceNames.length; ++i) {
            // Only the stored name is lowercased, so fname must already be lowercase to match.
            // preloadByName, by contrast, compares names exactly.
            if (resourceNames[i].toLowerCase().compareTo(fname) == 0) {
                releaseResource(i);
                break;
            }
        }
    }

    public static void releaseResource(int index) {
        imageTable[index] = null;
        // Clearing the slot makes the next loadResource call read the file again.
        System.gc();
    }

    public static void releaseAllResources() {
        for (int i = 0; i < imageTable.length; i++) {
            imageTable[i] = null;
        }
        System.gc();
    }

    public boolean hasRecord(int id) {
        try {
            // The false flag means a missing store is not created, so the method returns false
            // instead.
            RecordStore rs = RecordStore.openRecordStore("break", false);
            // This is true once the store holds at least id records; for example, id 1 needs one
            // record.
            if (rs.getNumRecords() <= id - 1) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public ObjectList loadRecord(int id) {
        DataInputStream dis;
        ByteArrayInputStream bais;
        try {
            ObjectList li = new ObjectList();
            statusText = labels[22];
            RecordStore rs = RecordStore.openRecordStore("break", false);
            byte[] d = rs.getRecord(id);
            bais = new ByteArrayInputStream(d);
            dis = new DataInputStream(bais);
            // The list holds three strings in saved order, and the two ints are converted to
            // decimal text.
            li.add(dis.readUTF());
            li.add(dis.readInt() + "");
            li.add(dis.readInt() + "");
            rs.closeRecordStore();
            dis.close();
            statusText = labels[23];
            return li;
        } catch (Exception e) {
            statusText = labels[24];
            reportError(e, "lod");
        }
        return null;
    }

    public void saveRecord() {
        DataOutputStream dos;
        ByteArrayOutputStream baos;
        RecordStore rs;
        byte[] data;
        try {
            statusText = labels[19];
            rs = RecordStore.openRecordStore("break", true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // The field order must match loadRecord: a UTF name, the best score, then the player's
            // anchorX.
            dos.writeUTF(labelName);
            dos.writeInt(bestScore);
            dos.writeInt(player.anchorX);
            data = baos.toByteArray();
            // The store only ever holds one record: record 1 is overwritten, or it is created when
            // the store is empty.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }

            rs.closeRecordStore();
            dos.close();
            statusText = labels[20];
        } catch (Exception e) {
            // A failure here, including a null player, only shows labels[24] and does not log
            // anything.
            statusText = labels[24];
        }
    }

    // Main loop: about 50 ms per frame, twice as long in fast-forward mode.
    public void run() {
        long stime, etime, rtime;
        while (true) {
            try {
                stime = SplashCanvas.nowMillis();
                repaint();
                repaintNow();
                Thread.yield();
                etime = SplashCanvas.nowMillis();
                // A frame lasting 50 ms or more gets no sleep. A 20 ms frame sleeps 30 ms, or 60
                // ms in fast-forward.
                if ((etime - stime) < 50) {
                    rtime = 50 - (etime - stime);
                    if (fastForward) {
                        rtime <<= 1;
                    }
                    Thread.sleep(rtime);
                }
            } catch (Exception e) {
                reportError(e, "");
                log("maniRun");
            }
        }
    }

    public void handleCommand(SplashCanvas la) {
        // Every gapX value handled under a case has that case number as its high byte. For
        // example, 531 = 2 * 256 + 19, and 1792 = 7 * 256.
        switch (recordChoice(la.gapX)) {
            case 0:
                la.snapY = la.snapX;
                switch (la.gapX) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        if (la.gapX == 4 | la.gapX == 5) {
                            int[] cells = cellsOf(la.lineX, la.snapX);
                            int[] targetCells = cellsOf(la.score, la.phase);
                            // cellsOf returns a column and a row. The current cell (lineX, snapX)
                            // is compared with the target cell (score, phase), and each axis that
                            // matches has its motion value cleared.
                            int sameColumn = cells[0] == targetCells[0] ? 1 : 0;
                            int sameRow = cells[1] == targetCells[1] ? 1 : 0;
                            if (sameColumn != 0) {
                                la.bonus = 0;
                            }
                            if (sameRow != 0) {
                                la.chance = 0;
                            }
                            // Reaching the target cell on both axes ends the action before any
                            // collision handling.
                            if ((sameColumn & sameRow) != 0) {
                                clearWaitEntries();
                                setSpriteFlag(la, (short) 0);
                                break;
                            }
                            settleSprite(la);
                            break;
                        }
                        // high half: collision side flags, low half: tile index
                        int collision = resolveCollision(la);
                        // The returned int packs the contact side into the high 16 bits and the
                        // tile index into the low 16 bits. A tile of -1 means there is no tile, so
                        // every edge below falls back to the sprite's current lineX or snapY.
                        short side = (short) (collision >> 16);
                        short tile = (short) (collision & 0xffff);
                        if (side > -1) {
                            // The % operator binds tighter than <<, so this is (tile % columns) *
                            // 16. For example, on a map 20 columns wide, tile 45 is column 5 and
                            // row 2, which gives tileX 80 and tileY 32.
                            int tileX = tile % tileMap2[0].length << 4;
                            int tileY = tile / tileMap2[0].length << 4;
                            int rightEdge = tile == -1 ? la.lineX : tileX + tileWidth2 + 1;
                            int leftEdge = tile == -1 ? la.lineX : tileX - 2;
                            int bottomEdge = tile == -1 ? la.snapY : tileY + tileHeight + 1;
                            int topEdge = tile == -1 ? la.snapY : tileY - 2;
                            int mapWidth = tileMap2[0].length * tileWidth2;
                            // Side codes combine by addition: 1 and 2 are the left and right map
                            // borders, 16 and 32 are tile sides, and 64 and 128 are vertical
                            // contacts. So 80 = 64 + 16 and 129 = 128 + 1. Horizontal contacts
                            // zero bonus, and vertical contacts zero chance.
                            switch (side) {
                                case 1:
                                    // This clamps the sprite half its depth from the left border;
                                    // a depth of 10 puts lineX at 5.
                                    la.lineX = la.depth >> 1;
                                    la.bonus = 0;
                                    break;
                                case 2:
                                    la.bonus = 0;
                                    la.lineX = mapWidth - 2 - (la.depth >> 1);
                                    break;
                                case 16:
                                    la.bonus = 0;
                                    la.lineX = rightEdge;
                                    break;
                                case 32:
                                    la.bonus = 0;
                                    la.lineX = leftEdge;
                                    break;
                                case 64:
                                    la.chance = 0;
                                    if (tile != -1) {
                                        la.snapX = bottomEdge;
                                    }
                                    break;
                                case 65:
                                    la.lineX = la.depth >> 1;
                                    la.bonus = 0;
                                    la.chance = 0;
                                    break;
                                case 66:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = mapWidth - 2 - (la.depth >> 1);
                                    break;
                                case 80:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = rightEdge;
                                    if (tile != -1) {
                                        la.snapX = bottomEdge;
                                    }
                                    break;
                                case 96:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = leftEdge;
                                    if (tile != -1) {
                                        la.snapX = bottomEdge;
                                    }
                                    break;
                                case 128:
                                    la.chance = 0;
                                    if (tile != -1) {
                                        la.snapX = topEdge;
                                    }
                                    break;
                                case 129:
                                    la.lineX = la.depth >> 1;
                                    la.bonus = 0;
                                    la.chance = 0;
                                    break;
                                case 130:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = mapWidth - 2 - (la.depth >> 1);
                                    break;
                                case 144:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = rightEdge;
                                    if (tile != -1) {
                                        la.snapX = topEdge;
                                    }
                                    break;
                                case 160:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = leftEdge;
                                    if (tile != -1) {
                                        la.snapX = topEdge;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        settleSprite(la);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                switch (la.gapX) {
                    case 531: {
                        int[] cells = cellsOf(la.lineX, la.snapX);
                        int[] targetCells = cellsOf(la.score, la.phase);
                        int sameColumn = cells[0] == targetCells[0] ? 1 : 0;
                        int sameRow = cells[1] == targetCells[1] ? 1 : 0;
                        if (sameColumn != 0) {
                            la.bonus = 0;
                        }
                        if (sameRow != 0) {
                            la.chance = 0;
                        }
                        // The && short-circuits, so countdown is decremented only while the target
                        // cell has not been reached. The sprite also stops once countdown was
                        // already 0 before this check.
                        if ((sameColumn & sameRow) != 0 || la.countdown-- == 0) {
                            setSpriteFlag(la, (short) 0);
                            la.chance = 0;
                            la.bonus = 0;
                        }
                        canTarget(la, player);
                        int collision = resolveCollision(la);
                        short side = (short) (collision >> 16);
                        short tile = (short) (collision & 0xffff);
                        if (side > -1) {
                            int tileX = tile % tileMap2[0].length << 4;
                            int tileY = tile / tileMap2[0].length << 4;
                            int rightEdge = tile == -1 ? la.lineX : tileX + tileWidth2 + 1;
                            int leftEdge = tile == -1 ? la.lineX : tileX - 2;
                            int bottomEdge = tile == -1 ? la.snapY : tileY + tileHeight + 1;
                            int topEdge = tile == -1 ? la.snapY : tileY - 2;
                            int mapWidth = tileMap2[0].length * tileWidth2;
                            // Unlike the branch above, there are no map-border cases here, and
                            // snapX is set without checking for tile -1. With no tile, snapX
                            // therefore takes snapY.
                            switch (side) {
                                case 16:
                                    la.bonus = 0;
                                    la.lineX = rightEdge;
                                    break;
                                case 32:
                                    la.bonus = 0;
                                    la.lineX = leftEdge;
                                    break;
                                case 64:
                                    la.chance = 0;
                                    la.snapX = bottomEdge;
                                    break;
                                case 80:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = rightEdge;
                                    la.snapX = bottomEdge;
                                    break;
                                case 96:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = leftEdge;
                                    la.snapX = bottomEdge;
                                    break;
                                case 128:
                                    la.chance = 0;
                                    la.snapX = topEdge;
                                    break;
                                case 144:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = rightEdge;
                                    la.snapX = topEdge;
                                    break;
                                case 160:
                                    la.bonus = 0;
                                    la.chance = 0;
                                    la.lineX = leftEdge;
                                    la.snapX = topEdge;
                                    break;
                                default:
                                    break;
                            }
                        }
                        settleSprite(la);
                        break;
                    }
                    case 533: {
                        canTarget(la, player);
                        int[] cells = cellsOf(la.lineX, la.snapX);
                        int[] targetCells = cellsOf(la.score, la.phase);
                        int sameColumn = cells[0] == targetCells[0] ? 1 : 0;
                        int sameRow = cells[1] == targetCells[1] ? 1 : 0;
                        if (sameColumn != 0) {
                            la.bonus = 0;
                        }
                        if (sameRow != 0) {
                            la.chance = 0;
                        }
                        if ((sameColumn & sameRow) != 0) {
                            setSpriteFlag(la, (short) 0);
                            la.chance = 0;
                            la.bonus = 0;
                        }
                        settleSprite(la);
                        break;
                    }
                    case 534:
                        // This acts once count is positive and snapY has reached snapX.
                        if (la.count > 0 && la.snapY >= la.snapX) {
                            if (la.getBonus() == 1) {
                                setActionDefault(la, 14, la.getFlags(), true);
                                player.setFlags(1);
                                setSpriteFlag(player, (short) 7);
                                la.bonus = 0;
                                la.chance = 0;
                                la.count = 0;
                            } else if (la.paused) {
                                setSpriteFlag(la, (short) 0);
                            }
                        }
                        settleSprite(la);
                        break;
                    default:
                        if (canTarget(la, player)) {}
                        if (la.paused) {
                            setSpriteFlag(la, (short) 0);
                        }
                        break;
                }
                break;
            case 3:
                switch (la.gapX) {
                    case 768:
                    case 769:
                        if (la.paused) {
                            setSpriteFlag(la, (short) 0);
                        }
                        break;
                    case 770:
                    case 771:
                    case 772: {
                        applyTileEffect(la);
                        if (la.count > 0 && la.snapY >= la.snapX) {
                            // 770 and 771 continue to 772, while 772 continues to 1792.
                            if (la.gapX != 770 && la.gapX != 771) {
                                setSpriteFlag(la, (short) 1792);
                            } else {
                                setSpriteFlag(la, (short) 772);
                            }
                        }
                        settleSprite(la);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 6:
                switch (la.gapX) {
                    case 1536:
                        if (la.paused) {
                            setSpriteFlag(player, (short) 0);
                            setSpriteFlag(la, (short) 0);
                            la.snapY = la.snapX;
                            // If the tile under the sprite has its flag set, the sprite is moved
                            // to the player's x position.
                            if (isSetFlag(tileValueAt(la.lineX, la.snapX))) {
                                la.lineX = player.lineX;
                            }
                            break;
                        }
                        if (player.gapX == 531) {
                            setLinkedAction(la, player, (short) 1537);
                            break;
                        }
                        if (player.gapX == 532) {
                            setLinkedAction(la, player, (short) 1542);
                            break;
                        }
                        // While the player is in state 1280, this sprite stays in 1536.
                        if (player.gapX != 1280) {
                            setSpriteFlag(la, (short) 0);
                            la.snapY = la.snapX;
                            if (isSetFlag(tileValueAt(la.lineX, la.snapX))) {
                                la.lineX = player.lineX;
                            }
                        }
                        break;
                    case 1537:
                        if (player.getLimit() >= 1) {
                            la.snapY -= 3;
                            setLinkedAction(la, player, (short) 1538);
                        }
                        break;
                    case 1538:
                    case 1539: {
                        applyTileEffect(la);
                        if (la.count > 0 && la.snapY >= la.snapX) {
                            if (la.gapX == 1538) {
                                setLinkedAction(la, player, (short) 1539);
                            } else {
                                setLinkedAction(la, player, (short) 1792);
                            }
                        }
                        settleSprite(la);
                        break;
                    }
                    case 1541:
                        if (la.snapY >= la.snapX) {
                            setLinkedAction(la, player, (short) 0);
                        }
                        settleSprite(la);
                        break;
                    case 1542:
                        if (la.paused) {
                            // A combo of three or more moves on to 770. Otherwise both sprites are
                            // linked back into 1536 and 1280.
                            if (comboCount >= 3) {
                                setLinkedAction(la, player, (short) 770);
                            } else {
                                setLinkedAction(la, player, (short) 1536);
                                setLinkedAction(player, la, (short) 1280);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // A board width of zero or less ends the sprite with 3840 before any gapX
                // handling.
                if (la.boardWidth <= 0) {
                    setLinkedAction(la, null, (short) 3840);
                    break;
                }
                switch (la.gapX) {
                    case 1792:
                        if (la.paused) {
                            setSpriteFlag(la, (short) 2048);
                        }
                        break;
                    case 1793:
                        if (la.paused) {
                            setSpriteFlag(la, (short) 2049);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                if (la.paused) {
                    setSpriteFlag(la, (short) 0);
                }
                break;
            case 10:
                if (la.paused) {
                    setSpriteFlag(la, (short) 0);
                }
                settleSprite(la);
                break;
            case 15:
                if (la.paused) {
                    setPhase(phaseFor(la.phaseKey));
                }
                break;
            case 127:
                // Any nonzero gapX resets every counter, sets snapY back to snapX, and returns the
                // sprite to 0.
                if (la.gapX != 0) {
                    la.timer = 0;
                    la.count = 0;
                    la.chance = 0;
                    la.bonus = 0;
                    la.snapY = la.snapX;
                    setSpriteFlag(la, (short) 0);
                }
                break;
            default:
                break;
        }
    }
}
