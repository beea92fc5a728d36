import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas implements Runnable {
    public static final short KEY_NUM_ONE = 49;
    public static byte statLevelB;
    public static byte statLevelA;
    public static byte statLevelC;
    public static byte statLevelD;
    public static int lineHeight;
    public static final byte ACTION_UP_LEFT = 8;
    public static final byte ACTION_UP_RIGHT = 7;
    public static final byte ACTION_BACK = 10;
    public static final byte FACING_RIGHT = 1;
    public static final byte ACTION_SELECT_ALT = 5;
    public static final byte DIR_NONE = 0;
    public static final byte DIR_UP = 4;
    public static final int MODE_TWO2 = 2;
    public static final short MOVE_STEP = 4;
    public static final short CMD_WRITE_HEADER = 2310;
    public static final short CMD_READ_HEADER = 2309;
    public static final short ACTION_FLAG_JUMP = 257;
    public static final int MAX_LIVES = 7;
    static final int FIRST_INDEX = 0;
    public static final short ACTION_FLAG_DASH = 33;
    public static int[] statDeltas;
    public static int[] cellColumns;
    private static ObjectList scriptLines;
    public boolean dirty;
    public static Font dialogFont;
    public static int[] frameRects;
    int selectedRow;
    boolean enteringName;
    public static String[] names;
    int cursorPos;
    public static char[] nameChars;
    protected static byte comboState;
    public boolean fastForward;
    public byte cursorDirX;
    public byte cursorDirY;
    public int tileHeight;
    public int tileWidth2;
    public byte[][] tileMap2;
    public static int scale;
    byte animFrame;
    public byte pendingFlag;
    public static final byte DIR_DOWN = 3;
    public static final byte MODE_ONE = 1;
    public byte lastKey;
    public int bestScore;
    public static ObjectList keywordTable;
    public static int scriptIndex;
    public int delayTicks;
    public static String[] labels;
    public static final short MAX_SCENE_ID = 660;

    /**
     * Wraps with dialogFont but does not set it on g. The Graphics font must already be
     * dialogFont, or the alignment drifts. Empty text still yields one empty line, so the return
     * value is 1, not 0.
     */
    public static int drawWrappedText(String text, int startX, int startY, int anchor,
            Graphics g, int color, int maxWidth, char paragraphSeparator) {
        ObjectList lines = wrapText(text, dialogFont, maxWidth, paragraphSeparator);
        if (lines.isEmpty()) {
            return FIRST_INDEX;
        }
        int lineCount = lines.getSize();
        g.setColor(color);
        for (int i = FIRST_INDEX; i < lineCount; i++) {
            drawAlignedText(g, lines.get(i).toString(), startX, startY + (i * lineHeight), anchor);
        }
        return lineCount;
    }

    public static void drawAlignedText(Graphics g, String text, int x, int y, int anchor) {
        // drawString gets anchor 0, which MIDP treats as TOP|LEFT. Any other anchor is applied by
        // shifting the point first.
        int[] offset = alignOffsets(anchor, textWidth(text), lineHeight);
        g.drawString(text, x + offset[0], y + offset[1], 0);
    }

    public void drawArrowHead(Graphics g, int x, int y, int size) {
        // Filled first and then outlined, so the edge lines stay visible. The triangle points
        // down, with its apex at (x, y + size).
        g.setColor(8367357);
        g.fillTriangle(x + size, y, x - size, y, x, y + size);
        g.setColor(16766976);
        g.drawLine(x + size, y, x - size, y);
        g.drawLine(x + size, y, x, y + size);
        g.drawLine(x - size, y, x, y + size);
    }

    public static void drawOutlinedText(Graphics g, int textColor, int shadowColor, String text,
            int x, int y, int anchor) {
        // The four one-pixel copies in shadowColor form the outline. The main text is drawn last
        // so it sits on top.
        g.setColor(shadowColor);
        drawAlignedText(g, text, x - MODE_ONE, y, anchor);
        drawAlignedText(g, text, x + MODE_ONE, y, anchor);
        drawAlignedText(g, text, x, y - MODE_ONE, anchor);
        drawAlignedText(g, text, x, y + MODE_ONE, anchor);
        g.setColor(textColor);
        drawAlignedText(g, text, x, y, anchor);
    }

    public int routeCost(SplashCanvas caller, SplashCanvas target) {
        if (SplashCanvas.isCheckWord13Invalid()) {
            return FIRST_INDEX;
        }
        if (caller == target) {
            return caller.getFlags();
        }
        return steerSprite(caller, target.lineX, target.snapX, MODE_TWO2, MODE_TWO2, target.depth,
                target.gap);
    }

    public void repaintNow() {
        serviceRepaints();
    }

    // Offsets that move a Graphics anchor point to the top-left corner of the text box.
    public static int[] alignOffsets(int anchor, int width, int height) {
        int offsetX = 0;
        int offsetY = 0;
        // Anchors are MIDP Graphics bit sums, such as 3 = HCENTER|VCENTER and 40 = BOTTOM|RIGHT.
        // Unlisted values, including TOP|LEFT (20) and any BASELINE combination, get no shift.
        // Example: width 60, height 12, anchor 3 gives {-30, -6}.
        switch (anchor) {
            case 3:
                offsetX = width >> 1;
                offsetY = height >> 1;
                break;
            case 6:
                offsetY = height >> 1;
                break;
            case 10:
                offsetX = width;
                offsetY = height >> 1;
                break;
            case 17:
                offsetX = width >> 1;
                break;
            case 24:
                offsetX = width;
                break;
            case 33:
                offsetX = width >> 1;
                offsetY = height;
                break;
            case 36:
                offsetY = height;
                break;
            case 40:
                offsetX = width;
                offsetY = height;
                break;
            default:
                break;
        }
        return new int[] { -offsetX, -offsetY };
    }

    public int getSpeed() {
        // Integer division truncates. Example: deltas D = 4 and A = 6 give 6 + 2 = 8.
        return ((statDeltas[statLevelD] * 3) / MODE_TWO2) + (statDeltas[statLevelA] / 3);
    }

    public int getDefense() {
        return statDeltas[statLevelA] + (statDeltas[statLevelB] / 3);
    }

    public int getMaxHealth() {
        // Example: statDeltas[statLevelB] = 3 gives 80.
        return 50 + (statDeltas[statLevelB] * 10);
    }

    public int getMaxMana() {
        return statDeltas[statLevelC] * 10;
    }

    /**
     * With a step of +1 or -1 this wraps around the range. Stepping -1 below min gives max, and
     * stepping +1 past max gives min. Larger steps do not land on index-based positions.
     */
    public static int wrapIndex(int index, int direction, int min, int max) {
        if (index + direction < min) {
            return direction + max + MODE_ONE;
        }
        if (index + direction > max) {
            return (direction + min) - 1;
        }
        return index + direction;
    }

    public byte lookupTile(byte[][] map, int cellIndex) {
        try {
            // Maps are row-major with equal-length rows. Any out-of-range index, including -1, is
            // caught and turned into -1.
            return map[cellIndex / map[FIRST_INDEX].length][cellIndex % map[FIRST_INDEX].length];
        } catch (Exception e) {
            log("err Index");
            return -1;
        }
    }

    public int computeExp(int currentLevel, int targetLevel) {
        int coefficient = MODE_TWO2;
        int bonus = FIRST_INDEX;
        // Targets at or above the current level add 1 per level. Targets below subtract 2 per
        // level. Example: 3 levels above gives bonus 13, and 2 below gives 6.
        if (targetLevel >= currentLevel) {
            coefficient = MODE_ONE;
        }
        // Five or more levels below gives bonus 0, so the result is exactly 1.
        if (targetLevel - currentLevel <= -5) {
            bonus = FIRST_INDEX;
        } else {
            bonus = 10 + (targetLevel - currentLevel) * coefficient;
        }
        log(new StringBuffer().append("exp = ").append(
                MODE_ONE + ((bonus * power(currentLevel + MODE_ONE, MODE_TWO2)) / 10)).toString());
        return MODE_ONE + ((bonus * power(currentLevel + MODE_ONE, MODE_TWO2)) / 10);
    }

    public static byte[] loadResource(String name) {
        try {
            // Reads byte by byte until end of stream. Any failure is logged and yields null, which
            // callers must handle.
            DataInputStream inStream = openResource("/res/" + name);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while (true) {
                int bytesRead = inStream.read();
                if (bytesRead == -1) {
                    break;
                }
                outStream.write(bytesRead);
            }
            inStream.close();
            return outStream.toByteArray();
        } catch (Exception ex) {
            logError(ex, "");
            logError(ex, "no" + name);
            return null;
        }
    }

    public int directionOf(SplashCanvas source, int targetX, int targetY) {
        int deltaX = targetX - source.lineX;
        int deltaY = targetY - source.snapX;
        // Diagonal codes combine the horizontal codes 1/2 with 4 (target above) or 8 (target
        // below), giving 5, 6, 9 and 10. A purely vertical offset keeps the sprite's current
        // flags. No offset at all gives 1.
        int direction = source.getFlags();
        if (deltaY > 0) {
            if (deltaX > 0) {
                direction = 10;
            } else if (deltaX < 0) {
                direction = 9;
            }
        } else if (deltaY < 0) {
            if (deltaX > 0) {
                direction = 6;
            } else if (deltaX < 0) {
                direction = 5;
            }
        } else if (deltaX > 0) {
            direction = MODE_TWO2;
        } else {
            direction = MODE_ONE;
        }
        return direction;
    }

    public int pixelToTileIndex(int px, int py) {
        // Returns -1 for negative coordinates or points beyond the map's pixel size.
        if (px < 0 || py < 0 || px > this.tileMap2[FIRST_INDEX].length * this.tileWidth2
                || py > this.tileMap2.length * this.tileHeight) {
            return -1;
        }
        // The shifts divide by 16, so this assumes 16-pixel tiles. Example: (40, 20) on a
        // 10-column map gives 1 * 10 + 2 = 12.
        return ((py >> 4) * this.tileMap2[FIRST_INDEX].length) + (px >> 4);
    }

    public int computeSlot(int sourceX, int sourceY, int targetX, int targetY) {
        // The first term is the drop from source to target on the y axis, clamped at 0. The second
        // is the x gap, zeroed when below -10. Example: source (30, 50) and target (10, 20) give 1
        // + 30 * (1 + 2) = 91.
        int deltaX = sourceY - targetY < 0 ? FIRST_INDEX : sourceY - targetY;
        int deltaY = sourceX - targetX < -10 ? FIRST_INDEX : sourceX - targetX;
        return MODE_ONE + (deltaX * (MODE_ONE + (deltaY / 10)));
    }

    /**
     * Returns one of the weight values (or a running sum), not a position. With a single weight
     * the loop does not run and weights[0] is returned. An empty array throws.
     */
    public int findSegmentIndex(int[] weights) {
        sortAscending(weights);
        int randomValue = randomInRange(FIRST_INDEX, FIRST_INDEX, sumArray(weights, '+'));
        int cumulative = FIRST_INDEX;
        int result = weights[FIRST_INDEX];
        for (int i = FIRST_INDEX; i < weights.length - MODE_ONE; i += MODE_ONE) {
            cumulative += weights[i];
            if (randomValue >= FIRST_INDEX && randomValue < weights[FIRST_INDEX]) {
                result = cumulative;
                break;
            }
            if (randomValue >= cumulative && randomValue < weights[i + MODE_ONE] + cumulative) {
                result = weights[i + MODE_ONE];
                break;
            }
            if (randomValue < weights[i + MODE_ONE] + cumulative) {
                result = weights[i + MODE_ONE];
                break;
            }
        }
        return result;
    }

    public int tileIndexOf(SplashCanvas sprite) {
        return pixelToTileIndex(sprite.lineX + sprite.bonus, sprite.snapX + sprite.chance);
    }

    public int getLevelBonus(int level) {
        return 3 * power(level + MODE_ONE, MODE_TWO2);
    }

    public int countOccurrences(String text, String target) {
        String str2 = text;
        // Compares only the last character, so this is meant for one-character targets. text must
        // be non-empty or substring throws.
        if (!text.substring(text.length() - MODE_ONE).equals(target)) {
            str2 = new StringBuffer().append(str2).append(target).toString();
        }
        int count = FIRST_INDEX;
        int nextPos = FIRST_INDEX;
        while (nextPos != -1) {
            // Searching starts at index 1, so a match at index 0 is not counted. The appended
            // target makes the last segment count. Example: "a,b" with "," becomes "a,b," and
            // yields 2.
            nextPos = str2.indexOf(target, nextPos + MODE_ONE);
            if (nextPos != -1) {
                count += MODE_ONE;
            }
        }
        return count;
    }

    // Returns collision flags in the high bits and the sprite's tile index in the low 16 bits, or -1.
    public int resolveCollision(SplashCanvas sprite) {
        // Bits after >> 16 are as follows. 1 and 2 mean the map's left or right edge. 4 and 8 mean
        // within half the sprite depth of local x 0 or 240. 16 and 32 mean a horizontal stop
        // moving left or right. 64 and 128 mean a vertical stop moving up or down. The tile index
        // must fit in 16 bits.
        if (SplashCanvas.isCheckWord8Invalid()) {
            return FIRST_INDEX;
        }
        int deltaX = sprite.bonus;
        int deltaY = sprite.chance;
        int startX = sprite.lineX;
        int startY = sprite.snapX;
        int endX = startX + deltaX;
        int endY = startY + deltaY;
        int parentCollision = -1;
        // Diagonal movement scans each axis separately from the start point. Bits combine here,
        // unlike the single-axis cases below.
        if (deltaX != 0 && deltaY != 0) {
            tileValueAt(startX, startY);
            int moveRight = deltaX > 0 ? MODE_ONE : FIRST_INDEX;
            int moveDown = deltaY > 0 ? MODE_ONE : FIRST_INDEX;
            int cellH = scanCollisionType(startX, endX, startY, startY);
            int cellV = scanCollisionType(startX, startX, startY, endY);
            int endTileH = pixelToTileIndex(endX, startY);
            int endTileV = pixelToTileIndex(startX, endY);
            int cellIdx = tileIndexOf(sprite);
            int flags = FIRST_INDEX;
            if (endX <= (sprite.depth >> MODE_ONE) && deltaX < 0) {
                if (cellV == -1) {
                    // Zeroing chance cancels the vertical step when the vertical scan left the
                    // map.
                    sprite.chance = FIRST_INDEX;
                }
                return 65536 | (cellIdx & 0xFFFF);
            }
            if (endX >= (this.tileMap2[FIRST_INDEX].length * this.tileWidth2) - (sprite.depth >> MODE_ONE)
                    && deltaX > 0) {
                if (cellV == -1) {
                    sprite.chance = FIRST_INDEX;
                }
                return 131072 | (cellIdx & 0xFFFF);
            }
            if (cellH == -1) {
                flags = moveRight != 0 ? 32 : 16;
            }
            if (cellV == -1 || endTileV == -1 || endY > this.tileMap2.length * scale) {
                flags |= moveDown != 0 ? 128 : 64;
            }
            if ((isFlagSet(cellH) && isFlagSet(cellV)) || (endTileH == -1 && endTileV == -1)) {
                flags = (moveRight != 0 ? 32 : 16) | (moveDown != 0 ? 128 : 64);
            } else if (isFlagSet(cellH) && (!isFlagSet(cellV) || cellV != -1)) {
                flags = moveRight != 0 ? 32 : 16;
            } else if ((isFlagSet(cellH) && cellH == -1) || !isFlagSet(cellV)) {
                if (sprite.toLocalX(endX) <= (sprite.depth >> MODE_ONE)) {
                    if (cellV == -1) {
                        sprite.chance = FIRST_INDEX;
                    }
                    return 262144 | (cellIdx & 0xFFFF);
                }
                if (sprite.toLocalX(endX) >= 240 - (sprite.depth >> MODE_ONE)) {
                    if (cellV == -1) {
                        sprite.chance = FIRST_INDEX;
                    }
                    return 524288 | (cellIdx & 0xFFFF);
                }
            } else if (moveDown != 0) {
                flags |= 128;
            } else {
                flags |= 64;
            }
            return (flags << 16) | (cellIdx & 0xFFFF);
        }
        if (deltaX != 0) {
            int cell = tileValueAt(startX, startY);
            int moveRight = deltaX > 0 ? MODE_ONE : FIRST_INDEX;
            int cellH = scanCollisionType(startX, endX, startY, endY);
            int cellIdx = tileIndexOf(sprite);
            if (endX <= (sprite.depth >> MODE_ONE) && !isFlagSet(cellH) && deltaX < 0) {
                parentCollision = 65536 | (cellIdx & 0xFFFF);
            } else if (endX >= (this.tileMap2[FIRST_INDEX].length * this.tileWidth2)
                            - (sprite.depth >> MODE_ONE)
                    && !isFlagSet(cellH) && deltaX > 0) {
                parentCollision = 131072 | (cellIdx & 0xFFFF);
            } else if (!isFlagSet(cellH) || cell >= cellH || cellH <= -1) {
                if (sprite.toLocalX(endX) <= (sprite.depth >> MODE_ONE) && !isFlagSet(cellH)) {
                    parentCollision = 262144 | (cellIdx & 0xFFFF);
                } else if (sprite.toLocalX(endX) >= 240 - (sprite.depth >> MODE_ONE) && !isFlagSet(cellH))
                    parentCollision = 524288 | (cellIdx & 0xFFFF);
            } else if (moveRight != 0) {
                parentCollision = 2097152 | (cellIdx & 0xFFFF);
            } else {
                parentCollision = 1048576 | (cellIdx & 0xFFFF);
            }
        } else if (deltaY != 0) {
            int moveDown = deltaY > 0 ? MODE_ONE : FIRST_INDEX;
            int cell = tileValueAt(endX, endY);
            int cellIdx = tileIndexOf(sprite);
            if (cell == -1 || isFlagSet(cell)) {
                if (moveDown != 0) {
                    // Only downward movement is stopped by zeroing chance. An upward stop just
                    // reports bit 64.
                    sprite.chance = FIRST_INDEX;
                    parentCollision = 8388608 | (cellIdx & 0xFFFF);
                } else {
                    parentCollision = 4194304 | (cellIdx & 0xFFFF);
                }
            }
        }
        // -1 means no movement or no collision. 0 means the check above failed.
        return parentCollision;
    }

    public byte getTileByIndex(int cellIndex) {
        try {
            int columns = this.tileMap2[FIRST_INDEX].length;
            return this.tileMap2[cellIndex / columns][cellIndex % columns];
        } catch (Exception e) {
            // Index -1, as returned for off-map pixels, ends here. An off-map point therefore
            // reads the same as a stored tile value of -1.
            return -1;
        }
    }

    public int scanCollisionType(int startX, int endX, int startY, int endY) {
        // Walks every pixel of the rectangle from start to end. Returns the first tile value that
        // differs from the start tile's, or the start value if none differs.
        if (Math.abs(startX + endX) < 16 && Math.abs(startY + endY) < 16) {
            return tileValueAt(endX, endY);
        }
        int referenceValue = tileValueAt(startX, startY);
        int step = MODE_ONE;
        // One step serves both axes. It is +1 only when neither end coordinate is below its start.
        if (startX <= endX && startY <= endY) {
        } else {
            step = -1;
        }
        for (int y = startY; step == MODE_ONE ? y <= endY : y >= endY; y += step) {
            for (int x = startX; step == MODE_ONE ? x <= endX : x >= endX; x += step) {
                int currentValue = tileValueAt(x, y);
                if (referenceValue != currentValue) {
                    return currentValue;
                }
            }
        }
        return referenceValue;
    }

    public int tileValueAt(int px, int py) {
        return getTileByIndex(pixelToTileIndex(px, py));
    }

    public byte getTileAt(int gridX, int gridY) {
        if (SplashCanvas.isCheckWord8Invalid()) {
            return FIRST_INDEX;
        }
        // Grid coordinates go through pixel space, so a cell outside the map yields -1.
        int cellIndex = pixelToTileIndex(gridX * this.tileWidth2, gridY * this.tileHeight);
        int columns = this.tileMap2[FIRST_INDEX].length;
        try {
            return this.tileMap2[cellIndex / columns][cellIndex % columns];
        } catch (Exception e) {
            return -1;
        }
    }

    public static final int textWidth(String text) {
        return dialogFont.stringWidth(text);
    }

    public static ObjectList wrapText(String text, Font font, int maxWidth, char paragraphSeparator) {
        ObjectList lines = new ObjectList();
        try {
            String extended = text + paragraphSeparator;
            int start = FIRST_INDEX;
            int breakPos = FIRST_INDEX;
            for (int i = FIRST_INDEX; i < extended.length(); i += MODE_ONE) {
                char ch = extended.charAt(i);
                boolean isSeparator = ch == paragraphSeparator;
                // A line may break after a space or comma, and around any character for which
                // isLatin1 is false.
                if (((ch == ' ' || ch == ',') && isLatin1(ch)) || isSeparator || !isLatin1(ch)) {
                    breakPos = i;
                }
                boolean widthExceeded = font.stringWidth(extended.substring(start, i + MODE_ONE)) > maxWidth;
                // On overflow the line ends before the overflowing character, which starts the
                // next line. A separator ends its line and is itself dropped. The appended
                // separator flushes the last line.
                if (widthExceeded || isSeparator) {
                    if (widthExceeded) {
                        breakPos = i;
                    }
                    lines.add(extended.substring(start, breakPos));
                    if (isSeparator) {
                        start = breakPos + MODE_ONE;
                    } else {
                        start = breakPos;
                    }
                }
            }
            return lines;
        } catch (Exception ex) {
            logError(ex, "subS");
        }
        return lines;
    }

    public final int parseValue(String srcStr) {
        if (SplashCanvas.isCheckWord8Invalid()) {
            return FIRST_INDEX;
        }
        // Lookup ignores case and a leading '$'. Unknown keys give 0. An empty string throws at
        // charAt.
        String key = srcStr.toLowerCase();
        if (key.charAt(FIRST_INDEX) == '$') {
            key = key.substring(MODE_ONE);
        }
        for (int i = FIRST_INDEX; i < keywordTable.getSize(); i += MODE_ONE) {
            // Each entry is {name, value}. The value is parsed on every call.
            String[] entry = (String[]) keywordTable.get(i);
            if (entry[FIRST_INDEX].toLowerCase().compareTo(key) == 0) {
                return parseInt(entry[MODE_ONE]);
            }
        }
        return FIRST_INDEX;
    }

    public int tileToPixelX(int cellIndex) {
        // Gives the horizontal centre of the cell but the top edge vertically. Example: 10
        // columns, width 16, cell 23 gives x = 8 + 3 * 16 = 56.
        return (this.tileWidth2 >> MODE_ONE) + ((cellIndex % this.tileMap2[FIRST_INDEX].length) * this.tileWidth2);
    }

    public int tileToPixelY(int cellIndex) {
        return this.tileHeight * (cellIndex / this.tileMap2[FIRST_INDEX].length);
    }

    public final void runLine(String label) {
        // Jumps to the first line whose first token is "label:", ignoring case. If none matches,
        // scriptIndex is unchanged.
        for (int i = FIRST_INDEX; i < scriptLines.getSize(); i += MODE_ONE) {
            String line = ((ObjectList) scriptLines.get(i)).getString(FIRST_INDEX).toLowerCase();
            label = label.toLowerCase();
            if (line.equals(new StringBuffer().append(label).append(":").toString())) {
                log(new StringBuffer().append("falg=").append(label).append(":").append(i).toString());
                scriptIndex = i;
                return;
            }
        }
    }

    public int[] tileToCenter(int gridX, int gridY) {
        return new int[] {
                (gridX << 4) + (this.tileWidth2 >> MODE_ONE), (gridY << 4) + (this.tileHeight >> MODE_ONE)
        };
    }

    public void handleKey(int key) {
        // At the menu or a slot, every key acts as confirm.
        if (isAtMenu() || isAtSlot()) {
            key = 6;
        }
        switch (key) {
            // Game actions and keypad digits share cases: 50/56/52/54/53 are the '2', '8', '4',
            // '6' and '5' keys.
            case 1:
            case 50:
                // Letters cycle within A..Z. The wrap only works if nameChars already holds
                // uppercase letters.
                if (nameChars[this.cursorPos] == 'A') {
                    nameChars[this.cursorPos] = (char) 'Z';
                } else {
                    char[] cArr = nameChars;
                    int i = this.cursorPos;
                    cArr[i] = (char) (cArr[i] - 1);
                }
                break;
            case 2:
            case 56:
                if (nameChars[this.cursorPos] == 'Z') {
                    nameChars[this.cursorPos] = 'A';
                } else {
                    char[] cArr2 = nameChars;
                    int i2 = this.cursorPos;
                    cArr2[i2] = (char) (cArr2[i2] + 1);
                }
                break;
            case 3:
            case 52:
                if (this.cursorPos > 0) {
                    this.cursorPos--;
                }
                break;
            case 4:
            case 54:
                if (this.cursorPos < nameChars.length - 1) {
                    this.cursorPos += MODE_ONE;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 53:
                if (this.enteringName) {
                    StringBuffer newStr = new StringBuffer();
                    for (int i3 = FIRST_INDEX; i3 < nameChars.length; i3 += MODE_ONE) {
                        newStr.append(nameChars[i3]);
                    }
                    // The confirmed name takes the row opened by checkHighScore, and the pending
                    // score is stored with it before saving.
                    names[this.selectedRow] = new String(newStr);
                    frameRects[this.selectedRow] = bestScore;
                    bestScore = FIRST_INDEX;
                    saveScores();
                    this.enteringName = false;
                } else {
                    this.enteringName = false;
                    this.bestScore = FIRST_INDEX;
                }
                setSceneId(2);
                finishNameEntry();
                break;
            default:
                break;
        }
    }

    public void saveScores() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        try {
            // The store name is built from two parts. Both saveScores and loadScores must use the
            // same name.
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("break").append(
                    "Top").toString(), true);
            // Layout: every score as an int, then every name as UTF. loadScores reads the same
            // order and counts.
            for (int i = FIRST_INDEX; i < frameRects.length; i += MODE_ONE) {
                out.writeInt(frameRects[i]);
            }
            for (int i = FIRST_INDEX; i < names.length; i += MODE_ONE) {
                out.writeUTF(names[i]);
            }
            // The first addRecord in a new store gets ID 1, which is why later saves overwrite
            // record 1. Errors are ignored, so a failed save leaves the old record.
            if (store.getNumRecords() > 0) {
                store.setRecord(MODE_ONE, baos.toByteArray(), FIRST_INDEX, baos.toByteArray().length);
            } else {
                store.addRecord(baos.toByteArray(), FIRST_INDEX, baos.toByteArray().length);
            }
            store.closeRecordStore();
        } catch (Exception re) {
        }
    }

    public void drawNameEntry(Graphics g, Image alphabetImage, Image letterImage,
            Image digitImage, int textColor) {
        g.setFont(dialogFont);
        g.setColor(textColor);
        if (alphabetImage != null) {
            drawImageCentered(g, alphabetImage, 120, alphabetImage.getHeight(), 0, 3);
        } else {
            drawAlignedText(g, labels[1], 120, 4, 17);
        }
        // letterImage is a strip of 26 glyphs and digitImage a strip of 10, so each glyph is the
        // width divided by that count.
        int startX = 60 - dialogFont.charWidth('A') * nameChars.length;
        int baseY = 168 / names.length;
        int rankStartX = 180 - dialogFont.charWidth('0') * 6 / 2;
        int rankY = baseY;
        for (byte row = 0; row < names.length; row = (byte) (row + MODE_ONE)) {
            if (row == this.selectedRow) {
                for (byte col = 0; col < names[row].length(); col = (byte) (col + MODE_ONE)) {
                    if (letterImage != null) {
                        int letterWidth = letterImage.getWidth() / 26;
                        int letterHeight = letterImage.getHeight();
                        int x = startX + (col * letterWidth);
                        int y = 40 + (baseY * row);
                        // The letter under the cursor blinks.
                        if (this.cursorPos != col || this.animFrame++ % 3 != 0) {
                            drawDigits(letterImage, new StringBuffer().append("").append(nameChars[col]).toString(), x, y, FIRST_INDEX, g, letterWidth, letterHeight,
                                    MODE_ONE, -1);
                        }
                    } else if (this.cursorPos != col || this.animFrame++ % 3 != 0) {
                        g.drawChar(nameChars[col], startX + (col * dialogFont.charWidth('A') * 2),
                                40 + (baseY * row), 20);
                    }
                }
            } else {
                for (byte col = 0; col < names[row].length(); col = (byte) (col + MODE_ONE)) {
                    if (letterImage != null) {
                        int letterWidth = letterImage.getWidth() / 26;
                        int letterHeight = letterImage.getHeight();
                        int x = startX + (letterHeight * col);
                        int y = 40 + (baseY * row);
                        drawDigits(letterImage, new StringBuffer().append("").append(names[row].charAt(col)).toString(), x, y, FIRST_INDEX, g,
                                letterWidth, letterHeight, MODE_TWO2, -1);
                    } else {
                        g.drawChar(names[row].charAt(col), startX + (col * dialogFont.charWidth('A') * 2),
                                40 + (baseY * row), 20);
                    }
                }
            }
            if (digitImage != null) {
                int digitWidth = digitImage.getWidth() / 10;
                int digitHeight = digitImage.getHeight();
                drawDigits(digitImage, new StringBuffer().append("").append(frameRects[row]).toString(), rankStartX,
                        40 + (rankY * row), FIRST_INDEX, g, digitWidth, digitHeight, MODE_ONE, -1);
            } else {
                drawAlignedText(g, new StringBuffer().append("").append(frameRects[row]).toString(),
                        rankStartX, 40 + (rankY * row), 20);
            }
        }
    }

    public void checkHighScore() {
        this.selectedRow = -1;
        loadScores();
        // The table is kept in descending order. The first lower score marks the new row.
        for (int i = FIRST_INDEX; i < frameRects.length; i += MODE_ONE) {
            if (bestScore > frameRects[i]) {
                this.enteringName = true;
                this.selectedRow = i;
                break;
            }
        }
        if (this.enteringName) {
            this.cursorPos = FIRST_INDEX;
            // Swapping from the bottom up moves the lowest entry to selectedRow, where it is
            // overwritten, and shifts the rest down one. Example: 50, 40, 30 with 45 gives 50, 45,
            // 40.
            for (int i = frameRects.length - 1; i > this.selectedRow; i--) {
                int tmpScore = frameRects[i];
                frameRects[i] = frameRects[i - 1];
                frameRects[i - 1] = tmpScore;
                String tmpName = names[i];
                names[i] = names[i - 1];
                names[i - 1] = tmpName;
            }
            frameRects[this.selectedRow] = bestScore;
        }
        setSceneId(6);
    }

    public void loadScores() {
        try {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("break").append(
                    "Top").toString(), true);
            // A missing record or short data throws. This is swallowed, so the arrays keep their
            // previous contents.
            byte[] buffer = store.getRecord(MODE_ONE);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream in = new DataInputStream(bais);
            for (int i = FIRST_INDEX; i < frameRects.length; i += MODE_ONE) {
                frameRects[i] = in.readInt();
            }
            for (int i = FIRST_INDEX; i < names.length; i += MODE_ONE) {
                names[i] = in.readUTF();
            }
        } catch (Exception e) {
        }
    }

    public final boolean evaluateCondition(String text) {
        // Operators are single characters, tried in this order: '=' equal, '!' not equal, '<',
        // '>', '[' for <= and ']' for >=. The first one found in this order splits the text, so
        // "x!=3" splits at '='.
        for (int i = FIRST_INDEX; i < "=!<>[]".length(); i += MODE_ONE) {
            int pos = text.indexOf("=!<>[]".charAt(i));
            if (pos != -1) {
                // The left side is a keyword lookup and the right side a literal number. Text with
                // no operator gives false.
                int left = parseValue(text.substring(FIRST_INDEX, pos));
                int right = parseInt(text.substring(pos + MODE_ONE, text.length()));
                switch (i) {
                    case 0:
                        if (left == right) {
                            return true;
                        }
                        break;
                    case 1:
                        if (left != right) {
                            return true;
                        }
                        break;
                    case 2:
                        if (left < right) {
                            return true;
                        }
                        break;
                    case 3:
                        if (left > right) {
                            return true;
                        }
                        break;
                    case 4:
                        if (left <= right) {
                            return true;
                        }
                        break;
                    case 5:
                        if (left >= right) {
                            return true;
                        }
                        break;
                    default:
                        return false;
                }
                return false;
            }
        }
        return false;
    }
}
