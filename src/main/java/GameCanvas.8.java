import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements Runnable {
  public static final short KEY_NUM1 = 49;
  public static byte statLevelB;
  public static byte statLevelA;
  public static byte statLevelC;
  public static byte statLevelD;
  static final byte DIR_UP = 5;
  public static final int focusOffsetY; // 摄像机中心点Y偏移
  public static final int lineHeight;
  public static final int iconScale;
  public static final byte ACTION_UP_LEFT = 8;
  public static final byte ACTION_UP_RIGHT = 7;
  public static final byte ACTION_BACK = 10;
  public static final short KEY_ZERO = 48;
  public static final byte STATE_SELECT = 2;
  public static final byte ACTION_SELECT_ALT = 5;
  public static final byte DIR_NONE = 0;
  public static final byte ACTION_DOWN = 4;
  public static Graphics bufferGraphics;
  public static Image bufferImage;
  public static final int bufferHeight;
  public static final int bufferWidth;
  private static int rowStart;
  private static int rowEnd;
  private static int colStart;
  private static int colEnd;
  static final int FLAG_DEBUG = 1;
  public static final byte DIR_RIGHT = 6;
  public static final byte TILE_LIMIT = 48;
  public static final int MODE_TWO = 2;
  public static final int MODE_TWO2 = 2;
  public static final short MASK_HIGH = 3840;
  public static final short MOVE_STEP = 4;
  public static final short CODE_DOWN = 2311;
  public static final short CMD_WRITE_HEADER = 2310;
  public static final short CMD_READ_HEADER = 2309;
  public static final short ACTION_FLAG_JUMP = 257;
  public static final short CODE_MENU = 2816;
  public static final int KEY_ENTER = 13;
  public static final int MAX_LIVES = 7;
  public static final int ITEM_LIMIT = 10;
  public static final short ACTION_FLAG_DASH = 33;
  public static int[] statDeltas;
  public int shakeX;
  public int shakeY;
  public static byte creditsTimer;
  private static ObjectList scriptLines;
  public boolean dirty;
  public int tapTarget;
  public static final byte SPEED_LIMIT = 10;
  public static Font dialogFont;
  public static int[] frameRects;
  protected static byte soundLevel;
  public boolean introActive;
  public int actionCooldown;
  public static final byte VALUE_ONE = 1;
  public static int mapPixelHeight;
  public static int mapPixelWidth;
  public static int cameraX2;
  public static int cameraY;
  public short[][] tileMap;
  public SplashCanvas focusSprite;
  public static int focusX; // 摄像机中心点X坐标
  public int focusY; // 摄像机中心点Y坐标
  public Image tileSheet;
  public boolean holdFlag;
  public byte cursorDirX;
  public byte cursorDirY;
  public int scrollAccelY;
  public int scrollAccelX;
  public int stepCount;
  public int stepIndex;
  public int tileHeight;
  public int tileWidth2;
  public byte[][] tileMap2;
  public boolean cameraLocked;
  public static int mapTileHeight;
  public static int mapTileWidth;
  public int choiceCursor;
  byte animFrame;
  public int messageDuration;
  public int messageTimer;
  private String message;
  public boolean messageVisible;
  public SplashCanvas player;
  public static final byte CATEGORY_A_MAX = 19;
  public static final byte VALUE_THREE = 3;
  public static final byte KIND_LIMIT = 27;
  public int xpCounter; // 经验值计数器
  public SplashCanvas focusAgent;
  public int pendingAction;
  public int xpThreshold;
  public byte pendingCount;
  public int frameCounter;
  public int inputState;
  public int pointerX;
  public int pointerY;
  public static final int[] FRAME_TABLE;
  public int keyState;
  public byte pendingFlag;
  public int holdX;
  public int holdY;
  public int holdTime;
  public static ObjectList keywordTable;
  public static int scriptIndex;
  public int delayTicks;
  public static int tilesPerRow;
  public ObjectList nameTable;
  public static final short MAX_SCENE_ID = 660;

  public boolean runCommand(String input, String comment) {
    int andIndex;
    int orIndex;
    String first;
    String second;
    boolean result;
    Object hasName = null;
    if (SplashCanvas.isHalted()) {
      return false;
    }

    // Only one operator is handled per line, and "&&" wins when both are present; an operator at
    // index 0 does not split the line.
    andIndex = input.indexOf("&&");
    orIndex = input.indexOf("||");
    first = "";
    second = "";
    if (andIndex > 0 || orIndex > 0) {
      int opIndex = andIndex > 0 ? andIndex : orIndex;
      // One character before the operator is dropped, so the left condition expects a space there,
      // e.g. "a == 1 && b == 2".
      first = input.substring(0, opIndex - 1).trim();
      second = input.substring(opIndex + 2, input.length()).trim();
    }

    if (andIndex > 0) {
      result = evaluateCondition(first) && evaluateCondition(second);
    } else if (orIndex > 0) {
      result = evaluateCondition(first) || evaluateCondition(second);
    } else {
      result = evaluateCondition(input);
    }

    // A failed condition with a non-empty comment returns true at once; otherwise scriptIndex
    // moves forward to the next line whose first field is 9, returning false if the script ends
    // first.
    if (!result) {
      if (comment.length() > 0) {
        return true;
      }
      for (int i = scriptIndex; i < scriptLines.getSize(); i++) {
        ObjectList item = (ObjectList) scriptLines.get(i);
        if (item.getInt(0) == 9) {
          return true;
        }
        scriptIndex++;
      }
      return false;
    } else {
      executeCommand(comment);
    }
    return false;
  }

  /**
   * Returns true only for overlaps of at least two units on both axes, e.g. x ranges 0..10 and
   * 8..20 pass but 0..10 and 9..20 do not; boxes whose two corners coincide are rejected.
   */
  public static boolean canMove(int startX, int startY, int endX, int endY, int myX1, int myY1, int myX2, int myY2) {
    if (myX1 + 1 > endX - 1) {
      return false;
    }
    if (startX + 1 > myX2 - 1) {
      return false;
    }
    if (myY1 + 1 > endY - 1) {
      return false;
    }
    if (startY + 1 > myY2 - 1) {
      return false;
    }
    if (startX == endX && startY == endY) {
      return false;
    }
    if (myX1 == myX2 && myY1 == myY2) {
      return false;
    }
    return true;
  }

  public abstract void handleKey(int key);

  /**
   * Big-endian: 0x01020304 gives {1, 2, 3, 4}, and -1 gives four bytes of -1.
   */
  public static byte[] toBytes(int val) {
    int i = val;
    byte[] array = new byte[4];
    for (int i2 = array.length - 1; i2 > -1; i2--) {
      array[i2] = new Integer(i & 255).byteValue();
      i >>= 8;
    }
    return array;
  }

  public boolean isFlagSet(int f) {
    return f == 1;
  }

  public static boolean isActive() {
    return !(soundLevel == 0);
  }

  public static final boolean isLetterCode(int code) {
    return code >= 30 && code <= 39;
  }

  public boolean isZero(int code) {
    return code == 0;
  }

  /**
   * Lookup ignores case and returns the first match, or -1 when there is none.
   */
  public final int indexOfDeck(String name) {
    name = name.toLowerCase();
    int idx = -1;
    for (int i = 0; i < nameTable.getSize(); i++) {
      String[] parts = (String[]) nameTable.get(i);
      if (parts[2].toLowerCase().equals(name)) {
        idx = i;
        break;
      }
    }

    return idx;
  }

  public final int indexOfName(String name) {
    name = name.toLowerCase();
    int idx = -1;
    for (int i = 0; i < keywordTable.getSize(); i++) {
      String[] parts = (String[]) keywordTable.get(i);
      if (parts[0].toLowerCase().equals(name)) {
        idx = i;
        break;
      }
    }

    return idx;
  }

  public boolean isNearView(int x, int y, int margin) {
    // The view is 240 by 208 pixels, widened by margin on every side.
    return y < cameraY + 208 + margin &&
        y >= cameraY - margin &&
        x < cameraX2 + 240 + margin &&
        x >= cameraX2 - margin;
  }

  public boolean overlapsBox(int x1, int y1, int w, int h, int x2, int y2) {
    return rectsOverlap(
        x1, y1,
        1, 1,
        w, h,
        x2, y2);
  }

  public static boolean isLatin1(char c) {
    return ((short) c) < 255;
  }

  public static final boolean isCategoryB(int key) {
    return key >= 20 && key <= 29;
  }

  public static final boolean isCategoryA(int key) {
    return key >= 0 && key <= 19;
  }

  public static boolean isCode(int k, int code) {
    return k == code;
  }

  public boolean isSetFlag(int flag) {
    return isFlagSet(flag);
  }

  public void applyKeyDelta(int key, int delay, int originCount) {
    // Back lowers frameCounter and up raises it; down and right change nothing.
    if (isKeyBack(key)) {
      frameCounter = clampStep(frameCounter, delay, -originCount);
    } else if (isKeyUp(key)) {
      frameCounter = clampStep(frameCounter, delay, originCount);
    } else if (isKeyDown(key) || isKeyRight(key)) {
    }
  }

  public static final boolean isKeyLeft(int k) {
    return isCode(k, 7) ||
        isCode(k, 35);
  }

  public static final boolean isKeyUp(int k) {
    return isCode(k, 2) ||
        isCode(k, 56);
  }

  public static final boolean isKeyOk(int k) {
    return isCode(k, 5) ||
        isCode(k, 53) ||
        isCode(k, 6);
  }

  public static final boolean isKeyDown(int k) {
    return isCode(k, 3) ||
        isCode(k, 52);
  }

  public static final boolean isKeyRight(int k) {
    return isCode(k, 4) ||
        isCode(k, 54);
  }

  public static final boolean isKeyCancel(int k) {
    return isCode(k, 6);
  }

  public static final boolean isKeyBack(int k) {
    return isCode(k, 1) ||
        isCode(k, 50);
  }

  public void resetTap() {
    keyState = 0;
    inputState = 0;
    tapTarget = 0;
    actionCooldown = 0;
  }

  public void loadScene(String scenePath, String tsName) {
    resetGame();

    if (player == null) {
      spawnPlayer(0, 1, 10, 2, "玩家");
      player = spriteAt(0);
    } else {
      loadSpriteIds(player.spriteIds);
    }
    GameCanvas.log("player==null=" + (player == null));

    try {
      // Scene file layout: one skipped byte, rows and columns as unsigned shorts, tile width and
      // height as unsigned bytes, then rows * columns signed shorts in row-major order, then the
      // second layer.
      DataInputStream dis = openResource("/res/" + scenePath + ".dat");

      dis.readUnsignedByte();

      int rowVal = dis.readUnsignedShort();
      int colVal = dis.readUnsignedShort();
      mapTileWidth = dis.readUnsignedByte();
      mapTileHeight = dis.readUnsignedByte();

      mapPixelWidth = colVal * mapTileWidth;
      mapPixelHeight = rowVal * mapTileHeight;

      GameCanvas.log("rowVal " + rowVal + " map_tileH " + mapTileHeight);
      tileMap = new short[rowVal][colVal];
      for (int i = 0; i < rowVal; i++) {
        for (int j = 0; j < colVal; j++) {
          tileMap[i][j] = dis.readShort();
        }
      }

      int map2Row = dis.readUnsignedShort();
      if (map2Row != -1) {
        int map2Col = dis.readUnsignedShort();
        tileWidth2 = dis.readUnsignedByte();
        tileHeight = dis.readUnsignedByte();
        tileMap2 = new byte[map2Row][map2Col];

        for (int i = 0; i < map2Row; i++) {
          for (int j = 0; j < map2Col; j++) {
            tileMap2[i][j] = dis.readByte();
          }
        }
      }

      // On any exception the error is reported and loading goes on with whatever was read.
      closeStream(dis);
    } catch (Exception e) {
      reportError(e, "Lscene");
    }

    // The tile sheet and back buffer must exist before setFocus at the end, since it fills the
    // buffer from them.
    tileSheet = loadImage(tsName + ".png");
    bufferImage = Image.createImage(bufferWidth, bufferHeight);
    bufferGraphics = bufferImage.getGraphics();

    // The sheet is read as 16-pixel cells, so with 8 tiles per row, tile 19 comes from x 48, y 32.
    tilesPerRow = tileSheet.getWidth() >> 4;

    // These variables hold the player and camera position from before the final setFocus moves the
    // camera to the origin.
    setVariable("px", String.valueOf(player.x));
    setVariable("pz", String.valueOf(player.z));
    setVariable("mx", String.valueOf(cameraX2));
    setVariable("mz", String.valueOf(cameraY));

    loadSpriteIds(new int[] {
        19,
        3,
        20,
        33,
        32
    });

    setFocus(0, 0, 0, 0, true);
  }

  // 滚屏函数
  // 距离目标超过20时滚屏加速
  public void updateScroll() {
    if (focusSprite != null) {
      focusX = focusSprite.x;
      focusY = focusSprite.y;
      if (scrollAccelX == 0) {
        scrollAccelX = 2;
      }
      if (scrollAccelY == 0) {
        scrollAccelY = 4;
      }
    }

    boolean moveDoneX = false, moveDoneY = false;

    // scrollAccelY is the horizontal step and scrollAccelX the vertical one, matching the order in
    // which setFocus stores speedX and speedY.
    if (cameraX2 < focusX - (120 +
        scrollAccelY + cursorDirX)) {
      cameraX2 += scrollAccelY + cursorDirX;
      if (distance(cameraX2, focusX - (120 +
          scrollAccelY +
          cursorDirX)) > 20) {
        // While the camera is more than 20 pixels from its target the step grows by 2 each frame,
        // and it drops back to 0 once that axis settles.
        cursorDirX += 2;
      }
    } else if (cameraX2 > focusX - 120) {
      cameraX2 -= scrollAccelY + cursorDirX;
      if (distance(cameraX2, focusX - 120) > 20) {
        cursorDirX += 2;
      }
    } else {
      cursorDirX = 0;
      moveDoneX = true;
    }
    if (cameraY < focusY - (focusOffsetY +
        scrollAccelX + cursorDirY)) {
      cameraY += scrollAccelX + cursorDirY;
      if (distance(cameraY, focusY - (focusOffsetY +
          scrollAccelX + cursorDirY)) > 20) {
        cursorDirY += 2;
      }
    } else if (cameraY > focusY - focusOffsetY) {
      cameraY -= scrollAccelX + cursorDirY;
      if (distance(cameraY, focusY - focusOffsetY) > 20) {
        cursorDirY += 2;
      }
    } else {
      cursorDirY = 0;
      moveDoneY = true;
    }

    // The camera is kept within 0 to mapPixelWidth - 240 and 0 to mapPixelHeight - 160; with
    // holdFlag set, the horizontal bounds become holdY * 16 to holdX * 16 - 240.
    int bc = 0;
    int bd = mapPixelWidth - 240;
    int be = 0;
    int bf = mapPixelHeight - 160;
    if (holdFlag) {
      bc = holdY << 4;
      bd = (holdX << 4) - 240;
    }
    if (cameraX2 <= bc) {
      cameraX2 = bc;
      moveDoneX = true;
      cursorDirX = 0;
    }
    if (cameraX2 >= bd) {
      cameraX2 = bd;
      moveDoneX = true;
      cursorDirX = 0;
    }
    if (cameraY <= be) {
      cameraY = be;
      moveDoneY = true;
      cursorDirY = 0;
    }
    if (cameraY >= bf) {
      cameraY = bf;
      moveDoneY = true;
      cursorDirY = 0;
    }

    // Waiting script entries are released only once both axes have settled while the camera is
    // locked, and the lock is then cleared.
    if (moveDoneX && moveDoneY && cameraLocked) {
      clearWaitEntries();

      cameraLocked = !cameraLocked;
    }

  }

  public void drawTiles(Graphics g) {
    int startX = cameraX2 >> 4;
    int startY = cameraY >> 4;

    if (startY < 0)
      startY = 0;
    if (startX < 0)
      startX = 0;

    // Two extra columns and rows cover tiles that are only partly in view.
    int endX = startX + 16 + 2;
    int endY = startY + 11 + 2;

    g.setClip(0, 0, 240, 228);
    fillScreen(g, 0);

    for (int row = startY; row < endY && row < tileMap.length; row++) {
      for (int col = startX; col < endX && col < tileMap[0].length; col++) {
        short data = tileMap[row][col];

        // The tile map is a ring buffer 16 tiles wide and 11 high, so column 17 lands at x 16 and
        // row 12 at y 16; scrolling only redraws the tiles that enter the view.
        int screenX = (col << 4) - cameraX2;
        int screenY = (row << 4) - cameraY;

        // Low 8 bits select the tile and bits 12 and up hold the drawing transform.
        short tileIndex = (short) (data & 0xFF);
        byte transform = (byte) ((data >> 12) & 0xFF);

        int texX = (tileIndex % tilesPerRow) << 4;
        int texY = (tileIndex / tilesPerRow) << 4;

        drawRegionSafe(
            g,
            tileSheet,
            texX, texY,
            mapTileWidth,
            mapTileHeight,
            transform,
            screenX, screenY,
            0);
      }
    }

    g.setClip(0, 0, 240, 240 + 100);
  }

  public void buildTileBuffer(int startX, int startY, int endX, int endY) {
    bufferGraphics.setColor(0);

    for (int row = startY; row <= endY && row < tileMap.length; row++) {
      for (int col = startX; col <= endX && col < tileMap[0].length; col++) {
        short tileData = tileMap[row][col];

        int targetX = (col % 16) << 4;
        // The end column and row are inclusive, unlike drawTiles, so the caller passes the last
        // visible tile rather than one past it.
        int targetY = (row % 11) << 4;

        int tileIndex = tileData & 0xFF;
        int orientation = (tileData >> 12) & 0xFF;

        int texX = (tileIndex % tilesPerRow) << 4;
        int texY = (tileIndex / tilesPerRow) << 4;

        // Black is painted under each tile first so that transparent pixels don't show the tile
        // that held this ring slot before.
        bufferGraphics.fillRect(targetX,
            targetY,
            mapTileWidth,
            mapTileHeight);

        drawRegionSafe(
            bufferGraphics,
            tileSheet,
            texX,
            texY,
            mapTileWidth,
            mapTileHeight,
            orientation,
            targetX,
            targetY,
            0);
      }
    }
  }

  private void drawTile(
      Graphics g,
      int srcX,
      int srcY,
      int w,
      int h,
      int dstX,
      int dstY) {
    if (g == null) {
      return;
    }
    int x = dstX + shakeX;
    int y = dstY + shakeY;
    g.setColor(0);
    g.setClip(x, y, w, h);

    g.drawImage(
        bufferImage,
        x - srcX,
        y - srcY,
        Graphics.TOP | Graphics.LEFT);
  }

  public void clearScene() {
    stepCount = 0;
    stepIndex = 0;
    holdFlag = false;

    // References are dropped so that loadScene rebuilds the buffer and maps from scratch.
    bufferImage = null;
    bufferGraphics = null;

    tileSheet = null;
    tileMap2 = null;
    tileMap = null;
    focusSprite = null;
    focusX = 0;
    focusY = 0;
    scrollAccelY = 0;
    scrollAccelX = 0;
    cursorDirX = 0;
    cursorDirY = 0;
    cameraX2 = 0;
    cameraY = 0;
    rowStart = 0;
    rowEnd = 0;
    colStart = 0;
    colEnd = 0;
    cameraLocked = false;
  }

  // fx，fy中心点， flag 是否回到该点
  public void setFocus(int fx, int fy, int speedX, int speedY, boolean flag) {
    focusSprite = null;
    focusX = fx;
    focusY = fy;
    scrollAccelY = speedX;
    scrollAccelX = speedY;
    cursorDirX = 0;
    cursorDirY = 0;

    if (flag) {
      cameraX2 = focusX - 120;
      cameraY = focusY - focusOffsetY;

      // holdFlag is cleared around the snap so that it uses the full map bounds, then restored for
      // later scrolling.
      boolean holdFlag = this.holdFlag;
      this.holdFlag = false;
      updateScroll();
      if (cameraX2 < 0) {
        cameraX2 = 0;
      }
      if (cameraY < 0) {
        cameraY = 0;
      }

      // The visible range is 15 tiles plus one partial tile across and 10 plus one down, e.g.
      // cameraX2 40 gives columns 2 to 17.
      colStart = cameraX2 >> 4;
      rowStart = cameraY >> 4;
      colEnd = (cameraX2 + 240) >> 4;
      rowEnd = (cameraY + 160) >> 4;
      buildTileBuffer(colStart, rowStart, colEnd, rowEnd);
      this.holdFlag = holdFlag;
    }
  }

  public void focusOnSprite(final int id, boolean flag) {
    focusSprite = spriteAt(id);

    if (flag) {
      cameraX2 = focusSprite.x - 120;
      cameraY = focusSprite.y - focusOffsetY;
      scrollAccelY = MOVE_STEP;
      scrollAccelX = MOVE_STEP;
      boolean holdFlag = this.holdFlag;
      this.holdFlag = false;
      updateScroll();
      this.holdFlag = holdFlag;
    }

    // The clamp and the buffer rebuild run even when flag is false, so the ring buffer always
    // matches the new focus.
    if (cameraX2 < 0) {
      cameraX2 = 0;
    }
    if (cameraY < 0) {
      cameraY = 0;
    }

    colStart = cameraX2 >> 4;
    rowStart = cameraY >> 4;
    colEnd = (cameraX2 + 240) >> 4;
    rowEnd = (cameraY + 160) >> 4;
    buildTileBuffer(colStart, rowStart, colEnd, rowEnd);

    GameCanvas.log("map_setFocusSprite");
  }

  public void drawMessage(Graphics g) {
    if (message != null) {
      // Text wraps at 240 pixels with '^' forcing a break; the panel is one line taller than the
      // text.
      ObjectList segments = wrapText(
          message,
          dialogFont,
          240,
          '^');
      int h = segments.getSize();
      drawFramedPanel(
          g,
          (120),
          (104),
          (240),
          (h * lineHeight + lineHeight),
          null,
          FRAME_TABLE,
          true,
          8,
          8,
          Graphics.HCENTER | Graphics.VCENTER);

      g.setColor(0x00FF00);
      for (int i = 0; i < segments.getSize(); i++) {
        drawAlignedText(
            g,
            segments.get(i).toString(),
            120,
            104 + (i * lineHeight),
            Graphics.HCENTER | Graphics.VCENTER);
      }

      // The message closes when its timer passes messageDuration or OK is pressed, and that
      // releases waiting script entries.
      if (messageTimer++ > messageDuration ||
          isKeyOk(actionCooldown)) {
        message = null;
        messageTimer = 0;
        dirty = false;
        messageVisible = false;
        clearWaitEntries();
      }
    }
  }

  public void showMessage(String msg, int duration) {
    // A new message is ignored while another is still showing; a duration of 0 means 40 frames.
    if (message == null) {
      message = msg;
      dirty = true;
      messageVisible = true;
      messageDuration = duration;
      GameCanvas.log(message);

      if (messageDuration == 0) {
        messageDuration = 40;
      }
    }
  }

  // Assets关联
  public static DataInputStream openResource(String path) {
    GameCanvas.log("openStream " + path);
    return new DataInputStream("QN".getClass().getResourceAsStream(path));
  }

  public void evalAssignment(String line) {
    ObjectList tokens = splitTokens(line, "=");

    // The name must already exist in keywordTable, since its index is used without a check.
    String name = tokens.getString(0).trim();
    int entryIndex = indexOfName(name);
    String[] entry = (String[]) keywordTable.get(entryIndex);

    final String operators = "+-*/%";
    // Operators are tried in the order + - * / %, and the first one found in the line is the only
    // one applied; a line without any of them assigns nothing.
    for (int i = 0; i < operators.length(); i++) {
      int opIndex = line.indexOf(operators.charAt(i));
      if (opIndex < 0) {
        continue;
      }

      String left = line.substring(
          line.indexOf('=') + 1,
          opIndex).trim();
      String right = line.substring(
          opIndex + 1, line.length()).trim();

      // A zero from parseValue is treated as a miss and the text is parsed as a literal, e.g. "hp
      // = hp + 5" adds 5 to the value of hp.
      int valLeft = parseValue(left);
      if (valLeft == 0) {
        valLeft = parseInt(left);
      }

      int valRight = parseValue(right);
      if (valRight == 0) {
        valRight = parseInt(right);
      }

      int res = 0;
      switch (i) {
        case 0:
          res = valLeft + valRight;
          break;
        case 1:
          res = (valLeft - valRight);
          break;
        case 2:
          res = (valLeft * valRight);
          break;
        case 3:
          // A zero divisor is replaced by 1, so x / 0 yields x.
          if (valRight == 0) {
            valRight = 1;
          }
          res = (valLeft / valRight);
          break;
        case 4:
          res = (valLeft % valRight);
          break;
      }
      GameCanvas.log(entry[0] + "=" + res);
      setSlotValue(entry[0], res);
      break;
    }
  }

  public void paint(Graphics g) {
    if (!introActive) {
      animFrame++;
      advanceFrame();
    }
    drawHud(g);
    paintScene(g);
    drawOverlay(g);
    // Shown for the first 40 frames only, and only while sound is on.
    if (creditsTimer < 40 && isActive() && soundLevel > 0) {
      short[] chars = { 72, 105, 81, 78 };
      g.setColor(0x00FF00);
      for (int i = 0; i < chars.length; i++) {
        g.drawChar(
            (char) chars[i],
            (i * iconScale + 240) >> 1,
            104,
            Graphics.TOP | Graphics.HCENTER);
      }
      creditsTimer++;
    }

    // Input is cleared after every paint, so each key or pointer event is seen by one frame only.
    inputState = 0;
    keyState = 0;
    pointerX = 0;
    pointerY = 0;
  }

  /**
   * Each swap is applied to both arrays so that is stays aligned with the keys in cs; the last
   * swap is undone once the indices cross.
   */
  private int partition(final int[] cs, int[] is, int start, int end, int pivot) {
    int left = start, right = end;
    while (true) {
      left++;
      if (cs[left] >= pivot) {
        while (right != 0) {
          right--;
          if (cs[right] <= pivot) {
            break;
          }
        }

        swap(cs, left, right);
        swap(is, left, right);

        if (left >= right) {
          swap(is, left, right);
          swap(cs, left, right);
          return left;
        }
      }
    }
  }

  // 增益属性增长
  public void updatePhysics(SplashCanvas agent) {
    // At most one level is gained per call, and growth scales with 1 + level / 50 taken before the
    // increment: at level 60 with a delta of 3, strength rises by 2 * 3 * 2 = 12.
    if (xpCounter >= xpThreshold) {
      int val = agent.level;
      agent.level += 1;

      int nStr = agent.strength +
          2 * statDeltas[statLevelB]
              * (1 + (val / 50));
      int nSta = agent.stamina +
          2 * statDeltas[statLevelC]
              * (1 + (val / 50));

      agent.strength = nStr;
      // Current and total values are both set to the new value, so levelling up also refills them.
      agent.strengthTotal = agent.strength;

      agent.stamina = nSta;
      agent.total = agent.stamina;

      // Each term is divided as an integer: deltas of 10 give 10 / 5 + 70 / 50 = 3, times 2 at
      // level 60, for +6.
      int hitRate = agent.hitRate +
          (statDeltas[statLevelD] * 1 / 5
              + statDeltas[statLevelA] * 7 / 50)
              * (1 * val / 50 + 1);
      int dodgeRate = agent.dodgeRate +
          (statDeltas[statLevelA] * 1 / 5
              + statDeltas[statLevelB] * 7 / 50)
              * (1 * val / 50 + 1);
      agent.hitRate = hitRate;
      agent.dodgeRate = dodgeRate;

      xpCounter = 0;
      xpThreshold = getLevelBonus(agent.level);
    }
  }

  // 查找目标
  public void findTargets() {
    int i = 0;
    ObjectList candidates = new ObjectList();
    // Index 0 is the player; at most holdTime category-A sprites are taken, in list order, while
    // all other sprites are kept.
    for (int j = 1; j < spriteCount(); j++) {
      SplashCanvas agent = spriteAt(j);
      if (isCategoryA(agent.kind)) {
        if (i >= holdTime) {
        } else {
          candidates.add(agent);
          i++;
        }
      } else {
        candidates.add(agent);
      }
    }

    for (i = 0; i < candidates.getSize(); i++) {
      SplashCanvas other = (SplashCanvas) candidates.get(i);
      if (canTarget(player, other)) {
        // Only category-A sprites become focusAgent, and the last one that can be targeted wins.
        if (isCategoryA(other.kind)) {
          focusAgent = other;
          pendingAction = 0;
        }
      }
    }
  }

  public void handleAction(int key) {
    // Input is ignored while a message is shown, since showMessage sets dirty.
    if (dirty) {
      return;
    }

    SplashCanvas agent = player;
    if (agent.gapX != 0 && agent.gapX != 1) {
      return;
    }

    if (agent.finished) {
      return;
    }

    if (tapTarget == 3 || tapTarget == 52) {
      if (agent.gapX != 2) {
        agent.setFlags(1);
        setSpriteFlag(agent, (short) 2);
        return;
      }
    }

    if (tapTarget == 4 || tapTarget == 54) {
      if (agent.gapX != 2) {
        agent.setFlags(2);
        setSpriteFlag(agent, (short) 2);
        return;
      }
    }

    // Keys are matched as pairs of an action code and a keypad digit code.
    if (key == 3
        || key == 52) {
      agent.setFlags(1);
      setSpriteFlag(agent, (short) 1);
      return;
    }

    if (key == 4
        || key == 54) {
      agent.setFlags(2);
      setSpriteFlag(agent, (short) 1);
      return;
    }

    if (key == 55) {
      agent.setFlags(1);
      setSpriteFlag(agent, (short) 7);
      return;
    }

    if (key == 57) {
      agent.setFlags(2);
      setSpriteFlag(agent, (short) 7);
      return;
    }

    if (key == 1
        || key == 50) {
      // Up and down each set one vertical bit and clear the other, keeping the horizontal bits.
      agent.setFlags(agent.getFlags() & ~8 | 4);
      setSpriteFlag(agent, (short) 1);
      return;
    } else if (key == 2 ||
        key == 56) {
      agent.setFlags(agent.getFlags() & ~4 | 8);
      setSpriteFlag(agent, (short) 1);
      return;
    } else if (key == KEY_NUM1) {
      if (recordChoice(agent.gapX) != 1) {
        agent.setFlags(1);
        setSpriteFlag(agent, (short) 256);
        return;
      }
    } else if (key == 51) {
      if (recordChoice(agent.gapX) != 1) {
        agent.setFlags(2);
        setSpriteFlag(agent, (short) 256);
        return;
      }
    }

    if (key == 53 || key == 5) {
      // A pickup happens only when the nearest sprite is of kind 30 to 39 and its state is 0.
      SplashCanvas other = nearestSprite(agent, 0, 0);
      if (other != null &&
          isLetterCode(other.kind) &&
          recordChoice(other.gapX) == 0) {
        if (recordChoice(agent.gapX) == 4) {
          return;
        }

        setSpriteFlag(agent, (short) 1024);
        setSpriteFlag(other, (short) 1024);
        collectPickup(agent, other);
        return;
      }

      if (pendingCount < 4 &&
          agent.gapY == 2 &&
          agent.gapX != 2) {
        setSpriteFlag(agent, (short) 529);
        pendingCount = 0;
      } else if (recordChoice(agent.gapX) == 2) {
      } else {
        setSpriteFlag(agent, (short) 512);

        // lowest indexes agent.table, so once it reaches 3 it is redrawn within the table's range.
        if (player.lowest >= 3) {
          player.lowest = randomInRange(0, 3,
              agent.table.length - 1);
        }
        setActionDefault(agent,
            agent.table[player.lowest],
            agent.getFlags(),
            true);
        return;
      }
    }
  }

  public int heightOf(Image img) {
    return img.getHeight();
  }

  public int power(int a, int b) {
    int c = 1;
    // b of 0 or less gives 1, and overflow wraps silently.
    for (int i = 0; i < b; i++) {
      c *= a;
    }

    return c;
  }

  boolean inSpriteBox(int x, int y, int w, int h) {
    return rectsOverlapAxis(
        pointerX, pointerY,
        x, y, w, h);
  }

  boolean isAtMenu() {
    // A 30 by 30 box in the bottom-right corner of a 240 by 320 screen; isAtSlot uses the
    // bottom-left corner and is false while paused.
    return rectsOverlapAxis(
        pointerX, pointerY,
        240 - 30,
        320 - 30, 30, 30);
  }

  boolean isAtSlot() {
    Object hasWidth = null;
    if (SplashCanvas.isPaused()) {
      return false;
    }
    return rectsOverlapAxis(
        pointerX, pointerY,
        0, 320 - 30, 30, 30);
  }

  public static final void logInt(int v) {
    GameCanvas.log(v + "");
  }

  /**
   * The body is empty, so logging has no effect, though callers still build the string.
   */
  public static final void log(String v) {
  }
}
