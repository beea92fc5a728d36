import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas implements Runnable {
    private static ObjectList scriptLines;

    public String currentScriptName;
    public boolean dirty;

    public static int[] moveCosts;
    public static final boolean DEBUG = false;
    public boolean introActive;
    public boolean fastForward;
    public boolean loopScript;
    public int scriptPriority;
    public int introTimer;
    public static int cameraX2;
    public static int cameraY;
    public byte cursorDirY;
    public int tileHeight;
    public int tileWidth2;
    public byte[][] tileMap2;
    public static int gameMode;
    public static int scriptIndex;
    static int defaultAction;
    private ObjectList sprites;
    public int playFrame;
    private short[][] recordedIds;
    private boolean[][] recordedFlips;
    private boolean[][] recordedHidden;
    private int[] recordedCameraX;
    private int[] recordedCameraY;
    public boolean paused;
    public int recordFrame;
    private byte[][] recordedVx;
    private byte[][] recordedDir;
    private short[][] recordedX;
    private short[][] recordedY;

    static final byte DIR_UP = 5;
    public static final byte ACTION_UP_RIGHT = 7;
    public static final byte ACTION_BACK = 10;
    public static final byte ACTION_SELECT_ALT = 5;
    public static final byte DIR_RIGHT = 6;
    public static final byte TILE_LIMIT = 0x30;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO2 = 2;
    public static final int MODE_ACTION = 3;
    public static final short STATE_ATTACK = 4;
    public static final short CMD_WRITE_HEADER = 2310;      //写文件头
    public static final short CMD_READ_HEADER = 2309;       //读文件头
    public static final short TILE_CODE = 0x101;
    public static final int MAX_LIVES = 7;            //最大生命值
    public static final byte KIND_ARCHER = 0x13;     // 弓箭手
    static final int FIRST_INDEX = 0;
    public static final short ICON_BASE = 33;
    public static final byte ANIM_LOOP = 3;
    public static final int MAX_SPRITES = 50;

    /** 每帧改变指定距离。 */
    public int steerSprite(Actor sprite, int targetX, int targetY, int speedX,
        int speedY, int stopX, int stopY) {
        int dx = targetX - sprite.lineX;
        int dy = targetY - sprite.snapX;

        // Directions are bit sums: 1 left, 2 right, 4 up, 8 down, so 5 is up-left and 10 is
        // down-right. An axis the direction does not name keeps its previous velocity.
        int dir = directionOf(sprite, targetX, targetY);
        switch (dir) {
        case 1: // left
            sprite.bonus = -speedX;
            break;

        case 2: // right
            sprite.bonus = speedX;
            break;

        case 4: // up
            sprite.chance = -speedY;
            break;

        case 5: // up-left
            sprite.bonus = -speedX;
            sprite.chance = -speedY;
            break;

        case 6: // up-right
            sprite.bonus = speedX;
            sprite.chance = -speedY;
            break;

        case 8: // down
            sprite.chance = speedY;
            break;

        case 9: // down-left
            sprite.bonus = -speedX;
            sprite.chance = speedY;
            break;

        case 10: // down-right
            sprite.bonus = speedX;
            sprite.chance = speedY;
            break;
        }

        // Within stopX or stopY of the target, that axis stops. This keeps the sprite from
        // stepping past the target and back each frame.
        if (Math.abs(dx) <= stopX) {
            sprite.bonus = 0;
        }

        if (Math.abs(dy) <= stopY) {
            sprite.chance = 0;
        }

        return dir;
    }

    public static boolean boxOverlap(int x1, int y1, int width1, int height1,
        int x2, int y2, int width2, int height2) {
        // the origin of the sprite frame is at the bottom center
        return canMove( - (width1 >> 1) + x1, -height1 + y1,
             (width1 >> 1) + x1, y1,
             - (width2 >> 1) + x2, -height2 + y2,
             (width2 >> 1) + x2, y2);
    }

    public boolean spritesCollide(Actor spriteA,
        Actor spriteB) {
        if (spriteA.isChild || spriteB.isChild) {
            return false;
        }

        if (spriteA.rowsA == null || spriteB.rowsB == null) {
            return false;
        }

        if (spriteA.visible || spriteB.visible) {
            return false;
        }

        // Sprites farther apart vertically than spriteB.gap never collide, whatever their boxes
        // say.
        if (Math.abs(spriteA.snapX - spriteB.snapX) > spriteB.gap) {
            return false;
        }

        return canMove(spriteA.getTileA(0) + spriteA.lineX,
            spriteA.getTileA(1) + spriteA.snapY,
            spriteA.getTileA(2) + spriteA.lineX,
            spriteA.getTileA(3) + spriteA.snapY,
            spriteB.getTileB(0) + spriteB.lineX,
            spriteB.getTileB(1) + spriteB.snapY,
            spriteB.getTileB(2) + spriteB.lineX,
            spriteB.getTileB(3) + spriteB.snapY);
    }

    /** 有精灵的名字名字 */
    public boolean hasSprite(String name) {
        for (int i = 0; i < sprites.getSize(); i++) {
            if (spriteAt(i).name.equals(name)) {
                return true;
            }
        }

        return false;
    }

    public boolean isOnScreen(Actor sprite) {
        // The viewport is 240 by 208. Half the sprite's depth is allowed past each side edge, its
        // cursorY below the bottom, and 4 pixels above the top.
        return ( (sprite.snapY - cameraY) < (208 + sprite.cursorY)) &&
            ( (sprite.snapY - cameraY) >= -4) &&
            ( (sprite.lineX - cameraX2) < (240 + (sprite.depth >> 1))) &&
            ( (sprite.lineX - cameraX2) >= -(sprite.depth >> 1));
    }

    /** Steps the animation; returns true when the last frame has been passed. */
    public boolean advanceFrame(Actor sprite) {
        boolean isLastFrame = false;
        AnimationSet imagePack = getLookup(sprite.values);

        sprite.vars[3]++;

        // The duration of frame f is the odd entry (f << 1) + 1 of the action's row. vars[3]
        // counts ticks spent on the current frame.
        if (sprite.vars[3] < imagePack.valueTable[sprite.vars[1]]
            [ (sprite.vars[2] << 1) + 1]) {
            return isLastFrame;
        }

        if (++sprite.vars[2] > (imagePack.flagTable[sprite.vars[1]] - 1)) {
            // After the last frame, playback restarts at sprite.index, or at 0 when index is -1.
            sprite.vars[2] = (sprite.index != -1) ? sprite.index : 0;
            isLastFrame = true;
        }

        sprite.vars[0] = lookupValue(imagePack, sprite.vars[1],
            sprite.vars[2]);

        sprite.vars[3] = 0;

        return isLastFrame;
    }

    /** 精灵行为 */
    public boolean setAction(Actor sprite, int action,
                             int delay, int flip, boolean force) {
        AnimationSet imagePack = getLookup(sprite.values);

        // Without force, asking again for the running action does nothing, so its animation is not
        // restarted.
        if (force | (action != sprite.vars[1])) {
            sprite.vars[1] = action;
            sprite.vars[2] = 0;
            sprite.vars[3] = 0;

            sprite.vars[0] = lookupValue(imagePack, sprite.vars[1],
                sprite.vars[2]);

            sprite.paused = false;
            sprite.selectedIndex = -1;
            sprite.index = sprite.vars[1];

            sprite.setFlags(flip);
            // delay becomes the restart frame used by advanceFrame. A value of -1, as
            // setActionDefault passes, restarts at frame 0.
            sprite.index = (byte) delay;
        }

        return sprite.paused;
    }

    /** 设置精灵缺省帧起始帧 */
    public void setActionDefault(Actor sprite, int action,
                                 int flip, boolean force) {
        setAction(sprite, action, -1, flip, force);
    }

    /** ID -1 applies the flag to every sprite except the first. */
    public void setFrozen(int ID, boolean b) {
        if (ID ==  - 1) {
            for (int i = 1; i < sprites.getSize(); i++) {
                spriteAt(i).visible = b;
            }

            return;
        }

        spriteAt(ID).visible = b;
    }

    public void setX(int ID, int x) {
        spriteAt(ID).anchorX = x;
    }

    public void setAnimSpeed(int ID, int speed) {
        Actor sprite = spriteAt(ID);

        sprite.step = speed;

        for (int i = 0; i < sprite.buffer.length; i++) {
            // Every buffer entry is shifted by ten times the new speed. For example, speed 3 adds
            // 30, and the shift adds to what was there instead of replacing it.
            sprite.buffer[i] += (sprite.step * 10);
        }
    }

    public void setName(Actor sprite, String name) {
        sprite.name = name;
    }

    public void placeSprite(int spriteID, int tileX, int tileY) {
        Actor sprite = spriteAt(spriteID);

        placeAtTile(sprite, tileX, tileY);
    }

    /** A coordinate of 999 leaves that axis unchanged. */
    public void placeAtTile(Actor sprite, int tileX, int tileY) {
        if (tileX != 999) {
            sprite.lineX = tileToCenter(tileX, tileY)[0];
        }

        if (tileY != 999) {
            sprite.snapY = tileToCenter(tileX, tileY)[1];
        }

        // snapX follows snapY even when the Y coordinate is 999 and snapY was left unchanged.
        sprite.snapX = sprite.snapY;
    }

    public void runScript(Actor s0, String str) {
        s0.label = str;

        log("AddScript=" + s0.label);
    }

    public void fireProjectile(Actor s0, boolean highArc, int action) {
        s0.child.isChild = false;

        if (highArc) {
            // A high arc launches the child from the full cursorY above the parent, and a low one
            // from half of it.
            s0.child.snapY = s0.snapY - s0.cursorY;
        } else {
            s0.child.snapY = s0.snapY - (s0.cursorY >> 1);
        }

        setActionDefault(s0.child, action, s0.getFlags(), true);
    }

    /** X of -1 applies the flag to every sprite except the first. */
    public void setEnabled(int X, boolean b) {
        if (X ==  - 1) {
            for (int i = 1; i < sprites.getSize(); i++) {
                spriteAt(i).isChild = b;
            }

            return;
        }

        spriteAt(X).isChild = b;
    }

    public boolean applyTileEffect(Actor sprite) {
        int collision = resolveCollision(sprite);
        // The result packs two shorts: the high 16 bits are the collision code and the low 16 bits
        // are the tile index. A code below zero means nothing is applied.
        short code = (short) (collision >> 16);
        short tile = (short) (collision & 0xffff);

        if (code > -1) {
            // Tile index to pixel origin with 16-pixel steps. For example, with a map 20 tiles
            // wide, tile 45 is column 5, row 2, giving x 80 and y 32.
            int tileX = ( (tile % tileMap2[0].length) << 4);
            int tileY = ( (tile / tileMap2[0].length) << 4);

            // A tile of -1 has no position, so every edge falls back to the sprite's own
            // coordinates. Otherwise the sprite is pushed 1 pixel past the far edge or 2 pixels
            // before the near edge.
            int edgeRight = (tile == -1) ? sprite.lineX : (tileX + tileWidth2 + 1);
            int edgeLeft = (tile == -1) ? sprite.lineX : (tileX - 2);
            int edgeBottom = (tile == -1) ? sprite.snapY : (tileY + tileHeight + 1);
            int edgeTop = (tile == -1) ? sprite.snapY : (tileY - 2);

            int SCENE_W = tileMap2[0].length * tileWidth2;

            switch (code) {
                case 64:
                    sprite.chance = 0;
                    sprite.snapX = edgeBottom;
                    break;
                case 144:
                    sprite.bonus = 0;
                    sprite.chance = 0;
                    sprite.lineX = edgeRight;
                    sprite.snapX = edgeTop;
                    break;
                case 160:
                    sprite.bonus = 0;
                    sprite.chance = 0;
                    sprite.lineX = edgeLeft;
                    sprite.snapX = edgeTop;
                    break;
                case 80:
                    sprite.bonus = 0;
                    sprite.chance = 0;
                    sprite.lineX = edgeRight;
                    sprite.snapX = edgeBottom;
                    break;
                case 96:
                    sprite.bonus = 0;
                    sprite.chance = 0;
                    sprite.lineX = edgeLeft;
                    sprite.snapX = edgeBottom;
                    break;
                case 1: // LEFT
                    // Codes 1, 65 and 129 clamp the sprite's centre to half its width from the
                    // scene's left border. Codes 2, 66 and 130 do the same at SCENE_W minus 2 on
                    // the right.
                    sprite.lineX = sprite.depth >> 1;
                    sprite.bonus = 0;
                    break;
                case 32: // LEFT
                    sprite.bonus = 0;
                    sprite.lineX = edgeLeft;
                    break;
                case 16: // RIGHT
                    sprite.bonus = 0;
                    sprite.lineX = edgeRight;
                    break;
                case 2: // RIGHT
                    sprite.bonus = 0;
                    sprite.lineX = SCENE_W - 2 - (sprite.depth >> 1);
                    break;
                case 129:
                case 65: // LEFT-BOTTOM
                    sprite.lineX = sprite.depth >> 1;
                    sprite.bonus = 0;
                    sprite.chance = 0;
                    break;
                case 130:
                case 66: // RIGHT-BOTTOM
                    sprite.bonus = 0;
                    sprite.chance = 0;
                    sprite.lineX = SCENE_W - 2 - (sprite.depth >> 1);
                    break;
                case 128:
                    sprite.chance = 0;
                    sprite.snapX = edgeTop;
                    break;
                case 8:
                    // Codes 8 and 4 clamp to the 240-pixel screen width rather than the scene
                    // width, and only while stage is 0.
                    if (sprite.stage == 0) {
                        sprite.bonus = 0;
                        sprite.setLineX(240 - (sprite.depth >> 1));
                    }
                    break;
                case 4:
                    if (sprite.stage == 0) {
                        sprite.setLineX((sprite.depth >> 1));
                        sprite.bonus = 0;
                    }

                    break;
            }
        }

        // Always false. Callers learn of a collision only through the changed sprite fields.
        return false;
    }

    /**
     * Text that is not a number gives 0, the same as "0".
     */
    public int parseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String[] splitString(String str0, char c0,
                                       char c1) {
        ObjectList arr0 = new ObjectList();
        int i0 = 0;

        // A c0 starts a field and a c1 ends it. Text after the last c1 is dropped, and a c1 with
        // no c0 since the last field starts from the previous start. For example, "[a][b]" with
        // '[' and ']' gives {"a", "b"}.
        for (int i1 = 0; i1 < str0.length(); i1++) {
            if (str0.charAt(i1) == c0) {
                i0 = i1 + 1;
            } else if (str0.charAt(i1) == c1) {
                arr0.add(new String(str0.substring(i0, i1)));
            }
        }

        String[] ret = new String[arr0.getSize()];

        for (int i2 = 0; i2 < arr0.getSize(); i2++) {
            ret[i2] = (String) arr0.get(i2);
        }

        return ret;
    }

    private void swap(int[] arr0, int idx1,
                      int idx2) {
        Object ret = null;

        // When Actor.isCheckWord8Invalid() is true, the array is left untouched.
        if (Actor.isCheckWord8Invalid()) {
            return;
        }

        int i0 = arr0[idx1];

        arr0[idx1] = arr0[idx2];
        arr0[idx2] = i0;
    }

    public void setRunning(boolean b) {
        fastForward = b;
    }

    public void pauseGame() {
        paused = true;
    }

    public boolean playbackFrame(Graphics g) {
        boolean isEnd = false;

        // Drawing runs from the last sprite to the first, so sprite 0 ends up on top.
        for (int i = recordedIds.length - 1; i >= 0; i--) {
            Actor sprite = getSprite(i);

            if (recordedHidden[i][playFrame] == false) {

                drawSpriteFrame(sprite.values, g,
                     recordedX[i][playFrame] - cameraX2,
                     recordedY[i][playFrame] - cameraY,
                     recordedIds[i][playFrame],
                     recordedFlips[i][playFrame], false);
            }
        }

        cameraX2 = recordedCameraX[playFrame];
        cameraY = recordedCameraY[playFrame];

        // While paused, the same frame is shown again. Reaching the last recorded frame rewinds
        // both counters and returns to MODE_ACTION.
        if (paused == false && playFrame++ > recordedIds[0].length - 2) {
            playFrame = 0;
            recordFrame = 0;
            isEnd = true;

            setSceneId(MODE_ACTION);
            System.out.println("isPlayOver =" + isEnd);
        }

        return isEnd;
    }

    public boolean captureFrame() {
        boolean isEnd = false;

        // Buffers are sized once, from the sprite count at the first call, and hold 660 frames.
        // Sprites added later are not recorded.
        if (recordedIds == null) {
            int cnt = getSpriteCount();

            recordedIds = new short[cnt][660];
            recordedX = new short[cnt][660];
            recordedY = new short[cnt][660];
            recordedFlips = new boolean[cnt][660];
            recordedCameraX = new int[660];
            recordedCameraY = new int[660];
            recordedHidden = new boolean[cnt][660];

            recordedVx = new byte[cnt][660];
            recordedDir = new byte[cnt][660];
        }

        for (int i = 0; i < recordedIds.length; i++) {
            Actor sprite = getSprite(i);

            recordedIds[i][recordFrame] = (short) sprite.getIndex();
            // Positions are narrowed to short, and bonus and count to byte, so larger values wrap.
            recordedX[i][recordFrame] = (short) sprite.lineX;
            recordedY[i][recordFrame] = (short) sprite.snapY;
            recordedFlips[i][recordFrame] =
                (sprite.getFlags() & 1) != 0;
            recordedHidden[i][recordFrame] = sprite.isChild;

            recordedVx[i][recordFrame] = (byte) sprite.bonus;
            recordedDir[i][recordFrame] = (byte) sprite.count;
        }

        recordedCameraX[recordFrame] = cameraX2;
        recordedCameraY[recordFrame] = cameraY;

        // The check happens before the increment, so frames 0 to 659 are written before it wraps
        // to 0 and switches to scene 15.
        if (recordFrame++ > recordedIds[0].length - 2) {
            recordFrame = 0;
            isEnd = true;

            setSceneId(15);
            System.out.println("isRecOver =" + isEnd);
        }

        return isEnd;
    }

    public void resumeGame() {
        paused = false;
    }

    public void evalCondition(String str0) {
        Object ret = null;

        if (Actor.isCheckWord8Invalid()) {
            return;
        }

        if (evaluateCondition(str0)) {
            String name = null;
            int target = 0;
            int i0 = 0;

            // The split uses the first character of "=!<>[]", in that order, that appears anywhere
            // in the condition, not the leftmost operator. Only the text before that character is
            // taken as the name.
            while (i0 < 6) {
                int pos = str0.indexOf("=!<>[]".charAt(i0));

                if (pos == -1) {
                    i0++;
                    continue;
                }

                name = str0.substring(0, pos);
                String str2 = str0.substring(pos + 1, str0.length());

                // The right side is read as a variable when indexOfName knows it, otherwise as a
                // literal. Unparsable text becomes 0.
                if (indexOfName(str2) != -1) {
                    target = parseValue(str2);
                } else {
                    target = parseInt(str2);
                }

                break;
            }

            // run the following script lines while the variable is below the target;
            // command 13 jumps back to the current script position
            int line = scriptIndex + 1;

            // Runs the script lines after the current one, in order, for as long as the named
            // variable stays below the target. A type 13 command sends the walk back to
            // scriptIndex, which is what makes the block repeat.
            while (parseValue(name) < target) {
                ObjectList command = (ObjectList) scriptLines.get(line);
                int type = command.getInt(0);

                runCommand(command);

                if (type == 13) {
                    line = scriptIndex;
                    continue;
                }

                line++;
            }

            // Leaves scriptIndex one before the first line that was not run. If the variable
            // already meets the target, no line runs and scriptIndex is unchanged.
            scriptIndex = line - 1;
            return;
        }
    }

    class ScriptThread
        implements Runnable {
        int scriptId;
        public Thread thread;

        public ScriptThread(String filename, int priority,
                            boolean loop) {
            setSceneId(21);
            repaintNow();
            applyDefaultAction(defaultAction);

            currentScriptName = filename;
            this.scriptId = -1;

            introActive = true;
            scriptPriority = priority;
            loopScript = loop;

            introTimer = 0;
        }

        public ScriptThread(int id, int priority,
                            boolean loop) {
            setSceneId(21);
            repaintNow();

            applyDefaultAction(defaultAction);

            this.scriptId = id;

            introActive = true;
            scriptPriority = priority;
            loopScript = loop;

            introTimer = 0;
        }

        public void run() {

            try {
                // The 20 ms sleep comes before anything else in run, after the constructor has
                // already switched to scene 21 and repainted.
                Thread.sleep(20L);
            } catch (Exception ex) {}

            if (this.scriptId == -1) {
                // Mode 5 is set before the script starts. The loop below keeps stepping until
                // something sets gameMode back to 5.
                gameMode = 5;

                String script = parseScriptTable(currentScriptName);

                callScript(script);
                setMode(MODE_ACTION);

                while (gameMode != 5) {
                    advanceScript();
                    repaintNow();
                }

            } else {
                handleKey(this.scriptId);
            }

            introActive = false;
            // Once the script ends, the intro flag drops and introTimer restarts at 120.
            introTimer = 120;
        }

        public void start() {
            thread = new Thread(this);
            thread.start();
        }
    }

}
