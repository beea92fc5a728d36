import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements Runnable
{
    public static final short KEY_NUM1=49, KEY_NUM0=48;

    public static int[] cellColumns;
    public static byte creditsTimer;
    protected static byte comboState;
    public boolean introActive;

    public boolean loopScript;

    public static final int ITEM_LIMIT=10;
    public static final int MAX_LIVES=7;
    public static final short ACTION_FLAG_DASH=0x21;

    public byte lastKey, holdCount;
    public static final byte ACTION_SELECT_ALT=5;
    public static final byte ACTION_BACK=10;
    public static final byte ACTION_FIRE=19;
    public static final byte ACTION_JUMP=27;

    public static final int MODE_ONE2=1;
    public static final int MODE_TWO2=MODE_ONE2+MODE_ONE2;
    public static final int cellSize;
    public static final byte DIR_NONE=0;
    public static final byte DIR_LEFT=2;
    public static final byte DIR_DOWN=4;
    public static final short ARROW_RIGHT=5;
    public static final short MASK_HIGH=0xf00;
    public static final short CODE_907=2311, CODE_905=2309, CODE_B00=2816;
    public static final byte ANIM_SPEED=37;
    public static int frameScale;
    public static final short MOVE_STEP=4;
    public static final byte ANIM_LOOP=3;
    public static final short TILE_CODE = (short)0x101;
    public boolean flagReady, dialogVisible;
    public int cooldown;
    static final int BUFFER_SIZE = 128;
    static final int FLAG_DEBUG = 1;

    public int triggerIndex;
    public boolean textFlagA;
    public int dialogX;
    public int dialogIndex, tapKey, tapTarget, textLine;
    public byte tapCount;
    public ObjectList trigger;
    public int linesPerPage;
    public String speakerName;
    private boolean hasGreeting;
    public boolean dirty;
    public ObjectList nameTable;

    public void pressKey(int key){
        if (key == 0 || isActive()) return;

        // This stores the key at the cursor, then counts the positions that match keySequence.
        // keySequence must be at least as long as cellColumns.
        cellColumns[creditsTimer++] = key;
        byte length=0;
        for (byte i=0; i<cellColumns.length; i++) {
            if (cellColumns[i] == keySequence[i]) {
                length++;  // 只有【相等】匹配时才累计
            }
        }

        // 检测长匹配（确保只设一次标志）
        if (length > cellColumns.length - 1 && comboState != 2) {
            comboState = 2;
            flagReady = true;
            cooldown = 50;
        }
        // 检测短匹配（确保只设一次标志）
        else if (length > cellColumns.length - 3 && comboState != 1) {
            comboState = 1;
            flagReady = true;
            cooldown = 50;
        } else {
            comboState = 0;
        }

        // 重置序列的条件
        boolean requireKey = (key == KEY_NUM0);
        // The buffer resets after its last slot is filled, or on key '0'. The '0' is matched first
        // and then cleared.
        if (creditsTimer + 1 > cellColumns.length || requireKey) {
            creditsTimer = 0;
            cellColumns = new int[keySequence.length];
        }
    }

    public abstract void paintScene(Graphics g);

    public void drawDialog(Graphics g,int left, int top){
        int x=left;
        int y=top;
        if (!dialogVisible){
            return;
       }
       if(speakerName!=null){
           // The portrait strip holds 5 frames side by side. The player portrait sits at the left
           // and the others align to the right. An unknown speaker gives -1, which draws no
           // portrait.
           int imgWidthEach = getImageWidth(33) / 5;
           int imgWidthAll = getImageHeight(33);
           int posX=240-imgWidthEach;
           int imgIndex=-1;
           if (speakerName.compareTo("玩家")==0) {
          imgIndex = 0;
          posX=0;
       } else if (speakerName.compareTo("杰")==0) {
          imgIndex = 1;
       } else if (speakerName.compareTo("艾")==0) {
          imgIndex = 2;
       } else if (speakerName.compareTo("蔡")==0) {
          imgIndex = 3;
       } else if (speakerName.compareTo("警")==0) {
          imgIndex = 4;
       }
          drawFrameAt(imgIndex, getImage(33), posX, y-imgWidthAll, 0, g, imgWidthEach, imgWidthAll);
       }

           if(trigger!=null){
              drawFramedPanel(g,x,y-4,240,linesPerPage*(cellSize+0)+4,null,FRAME_TABLE,true,8,8,0);
              int textNum=trigger.getSize();
              for(int i=0;i<linesPerPage;i++){
                 // Page p shows lines p*linesPerPage onward. For example, page 2 at 3 per page
                 // shows lines 6..8.
                 int index = textLine*linesPerPage + i;
                 if (index < textNum) {
                  g.setColor(dialogIndex);
                  drawAlignedText(g, "" + trigger.get(index), x + 2, y + (cellSize+0)*i, 0);
                 }
              }
           }
    }
    public boolean advanceDialog(int keyStates){
        if(trigger==null) return true;
        if(keyStates==53 ||keyStates==ACTION_SELECT_ALT ){
           // The page count rounds up. For example, 7 lines at 3 per page give 2 + 1 = 3 pages.
           // linesPerPage must not be zero. Key 53 is '5'.
           int extra=trigger.getSize() % linesPerPage;
           int all = trigger.getSize() / linesPerPage + (extra==0?0:1);
           // Confirming on the last page closes the dialog and returns true. Otherwise it turns
           // the page and returns false.
           if ((textLine + 1) >= all) {
              resetCounters();
              trigger = null;
              dialogVisible = false;
              clearWaitEntries();
              return true;
           }
           textLine ++;
           resetCounters();
        }
        return false;
    }

    public void clearDialog(){
        this.trigger=null;
        textLine = 0;
        dialogVisible = false;
        textFlagA = false;
        speakerName = null;
    }
    public void showDialog(String NPCname,String msg,int longestLimit,int msgBorderType){
        // Clearing first keeps the previous page and speaker from carrying over.
        clearDialog();
        textLine = 0;
        dialogVisible = true;
        textFlagA = false;
        speakerName=NPCname;
        this.trigger = wrapText(msg,dialogFont,longestLimit,'^');

        // Only a match after the first character sets hasGreeting, because indexOf must be greater
        // than 0.
        if(msg.indexOf("打个招呼问候一下")>0){
            hasGreeting=true;
        }
    }
    public void showDialogAtDefault(String NPCname,String msg){
        showDialog(NPCname,msg,dialogX-10,3);
    }
    public void handleTap(int key){
       // The first press stores tapKey. The same key again, with no target yet, moves it into
       // tapTarget.
       if (tapKey == 0) {
          tapKey = key;
          tapCount = 0;
       } else if (tapTarget == 0 & tapKey == key) {
          tapKey = 0;
          tapTarget = key;
       } else if (tapTarget != 0 & tapKey != 0 & tapKey != tapTarget) {
          resetTap();
       }
    }
    public void resetTap() {
       tapKey = 0;
       tapCount = 0;
       tapTarget = 0;
    }
    public void tickTap() {
      // The non-short-circuit & always runs tapCount++, so it counts every tick. With a key
      // pending, the reset happens on the fifth tick. handleTap zeroes tapCount on a first press.
      if (tapKey != 0 & tapCount++ >= 4) {
        resetTap();
     }
  }
    /*text*/
    public static Font dialogFont;
    public static final byte STATE_SELECT=0x02, STATE_PAUSE=0x03;

    public void drawAimLine(Graphics g, int x, int y, int z,int angle) {
      g.setColor(0xff0000);
      int rLen = 60;
      long f = normalize(toFixed(angle));
      int x2 = rLen * toInt(getX(f)) / frameScale;
      int y2 = rLen * toInt(getY(f)) / frameScale;
      // The line runs 60 pixels each way through (x, y). y2 is subtracted because screen y grows
      // downward.
      g.drawLine(x + x2, y - y2, x - x2, y + y2);
   }

    public void drawFrameAt(int index, Image img, int left, int top, int position, Graphics g, int sliceW, int sliceH){
       int columns;
       int x;
       int y;
       if(index == -1) return;
       columns = img.getWidth() / sliceW;
       // Frames are numbered row by row. For example, a 100-wide image with sliceW 20 has 5
       // columns, so index 7 is at x 40, y sliceH.
       x = index % columns * sliceW;
       y = index / columns * sliceH;
       drawRegionSafe(g, img, x, y, sliceW, sliceH, 0, left, top, position);
   }
    public static void drawImageCentered(Graphics g, Image img, int left, int top, int flip, int alignment)
{
       drawRegionSafe(g, img, 0, 0, img.getWidth(), img.getHeight(), flip, left, top, alignment);
    }
    public Image bannerImage;
    public void drawBanner(Graphics g,int i,Image bannerImage){
        drawBannerAt(g,i,bannerImage,208);
    }
    public void drawBannerAt(Graphics g,int i,Image bannerImage,int bottom) {
        if (SplashCanvas.isCheckWord13Invalid())
           return;
        // Width and height both come from the image height, so each banner frame is a square slice
        // and the frames run left to right.
        int j = bannerImage.getHeight();
        int k = bannerImage.getHeight();
        int l = 1;
        // This puts the right banner one pixel in from the right edge of the 240-wide screen.
        int i1 = 240 - j - 1;
        int j1 = (bottom - k) - 2;
        // high half: frame of the left banner, low half: frame of the right banner
        int k1 = -1;
        switch (i) {
        case 0 : // '\0'
        case 1 : // '\001'
            k1 = 0x1ffff;
            break;
        case 2 : // '\002'
            k1 = -65534;
            break;
        case 3 : // '\003'
            k1 = 65538;
            break;
        case 4 : // '\004'
            k1 = 0x3ffff;
            break;
        case 5 : // '\005'
        case 6 : // '\006'
        case 7 : // '\007'
        case 10 : // '\n'
        case 11 : // '\013'
        default:
            break;
        case 8 : // '\b'
            k1 = -65532;
            break;
        case 9 : // '\t'
            k1 = 65540;
            break;
        case 12 : // '\f'
            k1 = 196612;
            break;
        }
        // k1 packs two frame numbers: the high 16 bits are the left banner frame and the low 16
        // bits are the right one. The arithmetic >> keeps a negative high half at -1, and
        // drawFrameAt skips -1. For example, -65534 (0xFFFF0002) gives left -1, so nothing is
        // drawn there, and right frame 2. 65538 (0x10002) gives frames 1 and 2.
        drawFrameAt(k1 >> 16, bannerImage, l, j1, 0, g, j, k);
        drawFrameAt(k1 & 0xffff, bannerImage, i1, j1, 0, g, j, k);
    }
    public void paintIntro(Graphics g) {
       final int cellWidth = 120;
       final int cellHeight = 10;
       final int refX = cellWidth;
       final int refY = 320 - cellHeight - 2;
        if (introActive) {
            // The timer climbs to 121 and then holds, and it still advances while loopScript skips
            // drawing.
            if (introTimer > 120) {
                introTimer = 120;
            }
            introTimer++;
        }
       if (loopScript) {
          return;
       }
       fillScreen(g, 0);
       // Minus binds tighter than >>, so this is (240-120)/2 = 60.
       int left = 240 - cellWidth >> 1;
       int top = 320 - cellHeight - 2;
       // Anchor 17 is TOP|HCENTER: the banner is centred at x 120 and its bottom rests on the bar.
       drawImageCentered(g, bannerImage, refX, refY - bannerImage.getHeight(), 0, 17);
       // drawRect covers w+1 pixels, so the outline from left-1 with width 121 encloses the fill
       // at left..left+119.
       drawBar(g, left - 1, top - 1, cellWidth + 1, cellHeight + 1, 65280, false, 0);
       drawBar(g, left, top, cellWidth * introTimer / 120, cellHeight, 0x1d7397, true, 0);
    }
    public void drawSpriteCentered(Graphics g, Image img, int x, int y, int anchor)
    {
       int imgW,imgH;
       imgW= img.getHeight();
       imgH = img.getHeight();
       int[] offsets = alignOffsets(anchor, imgW, imgH);
       drawFrameAt(0, img, x + offsets[0], y - (imgH >> 3) + offsets[1], 0, g, imgW, imgH);
    }
    public static void drawBar(Graphics g, int x, int y, int w, int h, int c, boolean fill, int a){
       g.setColor(c);
       int[] offsets = alignOffsets(a, w, h);
       if (fill) {
          g.fillRect(x + offsets[0], y + offsets[1], w, h);
       } else {
          g.drawRect(x + offsets[0], y + offsets[1], w, h);
       }
    }
    public static void drawRegionSafe(Graphics g, Image img, int x, int y, int sliceW, int sliceH, int flip, int left, int top, int position)
{
       try
       {
        // This swaps 1 and 2 so the caller's codes (1 = mirror across X, 2 = mirror across Y, 3 =
        // both) map onto the Sprite transforms TRANS_MIRROR, TRANS_MIRROR_ROT180 and TRANS_ROT180.
        // Exceptions are swallowed, so a bad region draws nothing instead of ending the paint.
        if(flip==2){
          flip=1;
            }else if(flip==1){
          flip=2;
            }
            g.drawRegion(img, x, y, sliceW, sliceH, flip, left, top, position);
        } catch(Exception ex)
        {
       }
    }

    public static int[] frameRects;
    public byte pendingFlag;

    public static final int[] FRAME_TABLE;
    public int introTimer;

    public void drawSprite(Graphics g, SplashCanvas act, int x, int y, boolean isMirror, boolean isFlipH, boolean isFlipV){
        if(!act.isChild){
            int[] resIndexs = act.vars;
            int index= (act.selectedIndex!=-1)? act.selectedIndex : resIndexs[0];
            drawSpriteFrame(act.values,g,x,y,index,isFlipH,isFlipV);
            // A selected index pins the frame and stops animation. Mirror draws do not advance it,
            // so a sprite drawn twice steps once.
            if(!isMirror&&act.selectedIndex==-1 && !act.muted){
                act.paused=advanceFrame(act);
            }
        }
    }

    // Draws every part of one frame; each part is 4 shorts: slot index, flip flags, x offset, y offset.
    public static void drawSpriteFrame(int[] animData, Graphics g, int x, int y, int frame, boolean isFlipH, boolean isFlipV){
       LookupTables table = tablesFor(animData);
       short[] parts = table.rowTable[frame];
       short[] slots = table.slotTable;
       int length = parts.length;
       for (int p = 0; p < length; p += 4) {
          // Each slot is 5 shorts: image index into animData, srcX, srcY, width and height. The &
          // 0xffff reads the slot number as unsigned.
          int slot = (parts[p] & 0xffff) * 5;
          int flags = parts[p + 1] & 0xff;
          int imageIndex = animData[slots[slot]];
          short srcX = slots[slot + 1];
          short srcY = slots[slot + 2];
          short partW = slots[slot + 3];
          short partH = slots[slot + 4];
          // A part's own flip bits combine by XOR with the whole-sprite flip, so a part already
          // mirrored is shown unmirrored when the sprite flips.
          boolean mirrorX = isFlipH ^ (flags & 1) != 0;
          boolean mirrorY = isFlipV ^ (flags & 2) != 0;
          int partX;
          if (isFlipH) {
             partX = x - parts[p + 2];
          } else {
             partX = x + parts[p + 2];
          }
          int partY;
          if (isFlipV) {
             partY = y - parts[p + 3];
          } else {
             partY = y + parts[p + 3];
          }
          // When mirrored, the part is moved back by its own size so it flips about the anchor.
          // For example, offset +10 and width 16 with isFlipH give drawX = x-26, covering
          // x-26..x-10, the mirror of x+10..x+26.
          int drawX = partX - (mirrorX ? partW : 0);
          int drawY = partY - (mirrorY ? partH : 0);
          int flip;
          if (!mirrorX && !mirrorY) {
             flip = 0;
          } else if (mirrorX && !mirrorY) {
             flip = 1;
          } else if (!mirrorX && mirrorY) {
             flip = 2;
          } else {
             flip = 3;
          }
          drawRegionSafe(g, (Image) classTable[imageIndex], srcX, srcY, partW, partH, flip, drawX, drawY, 0);
       }
    }

    public int lastError;

    public static final int[] keySequence;

    public static final short MAX_SCENE_ID=660;
    public static Object[] classTable;
    public static void closeStream(DataInputStream is){
        try {
            // Close failures are ignored, so a table already read is still returned.
            is.close();
            is = null;
            System.gc();
        } catch (Exception ex) {
        }
    }
    public static void fillScreen(Graphics g, int color){
        g.setColor(color);
        g.fillRect(0, 0, 240, 340);
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x0, int y0, int w0, int h0)
{
        // Edges that only touch still count as overlapping.
        return !(y0 + h0 < y1 || y0 > y1 + h1 || x0 + w0 < x1 || x0 > x1 + w1);
    }

    static boolean rectsOverlapAxis(int x1, int y1, int x0, int y0, int w0, int h0)
    {
        int w2 = 0;
        int h2 = 0;
        // With w2 and h2 at 0, this tests whether the point (x1, y1) lies in the rectangle, edges
        // included.
        return !(y0 + h0 < y1 + h2 || y0 > y1 + h2 || x0 + w0 < x1 + w2 || x0 > x1 + w2);
    }

    public static ObjectList keywordTable;
    public static LookupTables loadSpriteData(String fileName){
      DataInputStream is;
      int j;
      int realNum, pattern;
      try {
         LookupTables table = new LookupTables();
         is = openResource("/res/" + fileName);
         // The read order is the file layout: pattern byte, one skipped byte, the slot table, the
         // frame table with boxes and parts, then the value table. Any read failure logs and
         // returns null.
         pattern = is.readByte();
         is.readByte();
         /*表A*/ j=is.readUnsignedShort();
         table.slotTable=new short[j*5];
         for(int k=0;k<j;k++){
            table.slotTable[(5*k)+0]=(short)(is.readUnsignedShort() & 0xffff); // image index
            table.slotTable[(5*k)+1]=(short)(is.readUnsignedShort() & 0xffff); // srcX
            table.slotTable[(5*k)+2]=(short)(is.readUnsignedShort() & 0xffff); // srcY
            table.slotTable[(5*k)+3]=(short)(is.readUnsignedByte() & 0xff); // width
            table.slotTable[(5*k)+4]=(short)(is.readUnsignedByte() & 0xff); // height
         }

         /*表B*/ j = is.readUnsignedShort();
         table.rowTable=new short[j][];
         // Only patterns 1, 2 and 3 allocate box tables; any other pattern reads no boxes.
         switch (pattern) {
         case 2:
            table.bitTable=new byte[j][];
            table.offsetTable=new byte[j][];
            break;

         case 1:
            table.codeTable=new byte[j][];
            table.lengthTable=new byte[j][];
            break;

         case 3:
            table.codeTable=new byte[j][];
            table.bitTable=new byte[j][];
            table.lengthTable=new byte[j][];
            table.offsetTable=new byte[j][];
            break;
         }
         for (int m = 0; m < j; m++) {
            switch (pattern) {
            case 2:
               table.bitTable[m] = new byte[4];
               table.offsetTable[m] = new byte[4];
               is.read(table.bitTable[m], 0, 4);
               //鏡射製作：cornor1.x=-(cornourB.x)；cornor2.x=-(cornourA.x)；
               if (m == j - 1) {
                  for (int o = 0; o < table.bitTable.length; o++) {
                     table.offsetTable[o][0] = (byte) -table.bitTable[o][2];
                     table.offsetTable[o][2] = (byte) -table.bitTable[o][0];
                     table.offsetTable[o][1] = table.bitTable[o][1];
                     table.offsetTable[o][3] = table.bitTable[o][3];
                  }
               }
               break;

            case 1:
               table.codeTable[m] = new byte[4];
               table.lengthTable[m] = new byte[4];
               is.read(table.codeTable[m], 0, 4);
               if (m == j - 1) {
                  for (int j1 = 0; j1 < table.codeTable.length; j1++) {
                     table.lengthTable[j1][0] = (byte) -table.codeTable[j1][2];
                     table.lengthTable[j1][2] = (byte) -table.codeTable[j1][0];
                     table.lengthTable[j1][1] = table.codeTable[j1][1];
                     table.lengthTable[j1][3] = table.codeTable[j1][3];
                  }
               }
               break;

            case 3:
               table.codeTable[m] = new byte[4];
               table.lengthTable[m] = new byte[4];
               is.read(table.codeTable[m], 0, 4);
               table.bitTable[m] = new byte[4];
               table.offsetTable[m] = new byte[4];
               is.read(table.bitTable[m], 0, 4);
               if (m == j - 1) {
                  for (int k1 = 0; k1 < table.codeTable.length; k1++) {
                     table.lengthTable[k1][0] = (byte) -table.codeTable[k1][2];
                     table.lengthTable[k1][2] = (byte) -table.codeTable[k1][0];
                     table.lengthTable[k1][1] = table.codeTable[k1][1];
                     table.lengthTable[k1][3] = table.codeTable[k1][3];
                     table.offsetTable[k1][0] = (byte) -table.bitTable[k1][2];
                     table.offsetTable[k1][2] = (byte) -table.bitTable[k1][0];
                     table.offsetTable[k1][1] = table.bitTable[k1][1];
                     table.offsetTable[k1][3] = table.bitTable[k1][3];
                  }
               }
               break;
            }
            // The part count is an unsigned byte, so a frame holds at most 255 parts of 4 shorts.
            // Offsets are signed bytes, -128..127.
            realNum = is.readUnsignedByte();
            table.rowTable[m]=new short[realNum*4];

            for (int n = 0; n < realNum * 4; n++) {
               if (n % 4 == 0) {
                  table.rowTable[m][n]=is.readShort(); // slot index
               } else {
                  table.rowTable[m][n]=(short)is.readByte(); // flags, x and y offsets
               }
            }
         }
         j=is.readUnsignedShort();
         table.flagTable=new byte[j];
         table.valueTable=new short[j][];
         for (int l = 0; l < j; l++) {
            realNum=is.readUnsignedByte();
            table.flagTable[l]=(byte)realNum;
            table.valueTable[l]=new short[realNum*2];
            for (int a = 0; a < realNum * 2; a++) {
                if (a % 2 == 0) {
                    table.valueTable[l][a]=is.readShort();
                } else {
                    table.valueTable[l][a]=(short)is.readByte();
                }
            }
         }
         closeStream(is);
         log(fileName + "   ok");
         return table;
      } catch (Exception ex) {
         log("no " + fileName);
         logError(ex, "");
      }
      return null;
   }
    public static Image loadImageTinted(String fileName,int[] indexA){
        byte[] palettes = loadResource(fileName);
        // The palette is rewritten in the raw PNG bytes before decoding.
        rewritePngPalette(palettes,indexA);
        return Image.createImage(palettes,0,palettes.length);
    }
    public static Image loadImage(String fileName) {
        try {
            log(fileName + " open");
            return Image.createImage("/res/" + fileName);
        } catch(Exception ex) {
            logError(ex, "fileName " + fileName);
        }
        return null;
    }
    public static Image[] splitImageFrames(Image img, int sliceW, int sliceH) {
       int srcX = 0;
       int srcY = 0;
        int columns = img.getWidth() / sliceW;
        int j = img.getHeight() / sliceH;
        Image[] frames = new Image[columns * j];
        for (int i = 0; i < frames.length; i++) {
            srcX = i % columns * sliceW;
            srcY = i / columns * sliceH;
            frames[i] = Image.createImage(sliceW, sliceH);
            // Anchor 20 is TOP|LEFT. Pixels beyond whole multiples of the slice size are dropped.
            frames[i].getGraphics().drawImage(img, -srcX, -srcY, 20);
        }
        return frames;
    }

    public void removeTriggerByName(String name,int dialogIndexOfTrigger){
        if(name==null || name.length()==0){
            removeTriggerByKey(dialogIndexOfTrigger);
        }else{
            // This searches from the end, so only the last entry with that name is removed.
            for(int i=nameTable.getSize()-1;i>=0;i--){
                String[] nameAndIndexInAct = (String[]) nameTable.get(i);
                if(nameAndIndexInAct[0].equals(name)) {
                    nameTable.removeAt(i);
                    log("delTrig=" + name);
                    break;
                }
            }
        }
    }
    public void removeTriggerByKey(int key){
        // Keys -1 and -2 clear every trigger and restart triggerIndex. Any other key removes only
        // the last entry whose field 4 parses to it.
        if(key==-1 || key==-2){
            nameTable.clear();
            triggerIndex=0;

        }else {
            for (int i = triggerCount() - 1; i >= 0; i--) {
                String[] nameAndIndexOfTrigger = (String[]) nameTable.get(i);
                int triggerToRemoveIndex = parseInt(nameAndIndexOfTrigger[4]);
                if (triggerToRemoveIndex==key){
                    nameTable.removeAt(i);
                    log("delTrig=" + i);
                    break;
                }
            }
        }
    }
    public void removeTriggerByText(String dialogInAct){
        int foundIndex = indexOfName(dialogInAct);

        if (foundIndex >= 0) {
            keywordTable.removeAt(foundIndex);
        }
    }

    public void drawDigits(Image img, String numStr, int left, int top, int anchor, Graphics g, int sliceW, int sliceH, int gapX, int padding) {
       int advance = sliceW + gapX;
       int charCode = 0;
       StringBuffer sb = new StringBuffer();
       sb.append(numStr);
       // Leading zeros pad the number. For example, "7" with padding 3 becomes "007". Alignment
       // uses the padded length.
       if (sb.length() < padding) {
          for (int i = sb.length(); i < padding; i++) {

             sb.insert(0, "0");
          }
       }

        int[] offsets = alignOffsets(anchor, advance * sb.length(), sliceH);
        // With no image, plain red text of the unpadded string is drawn.
        if (img == null) {
            g.setColor(0xff0000);
            drawAlignedText(g, numStr, left + offsets[0], top + offsets[1], 0);
            return ;
        }
        for (int k = 0; k < sb.length(); k++) {
            charCode = sb.charAt(k);
            if(charCode > 47 & charCode < 58){ // '0'..'9'
                charCode -= 48;
                drawRegionSafe(g, img, sliceW * charCode, 0, sliceW, sliceH, 0, left +
                        (k * advance) + offsets[0], top + offsets[1], 0);
            }else{
                // Letters map to glyphs 0..25, '.' uses glyph 36, ':' glyph 11 and '/' glyph 10.
                // Other characters leave a blank cell.
                if(charCode > 64 & charCode < 91 | charCode > 96 & charCode < 123){
                    if(charCode > 96 & charCode < 123) charCode -= 97; // 'a'..'z'
                    else charCode -= 65; // 'A'..'Z'
                    drawRegionSafe(g, img, sliceW * charCode, 0, sliceW, sliceH, 0, left +
                        (k * advance) + offsets[0], top + offsets[1], 0);
                }
                if(charCode==46){ // '.'
                    charCode=36;
                    drawRegionSafe(g, img, sliceW * charCode, 0, sliceW, sliceH, 0, left +
                            (k * advance) + offsets[0], top + offsets[1], 0);
                }
                if(charCode==58){ // ':'
                    charCode=11;
                    drawRegionSafe(g, img, sliceW * charCode, 0, sliceW, sliceH, 0, left +
                            (k * advance) + offsets[0], top + offsets[1], 0);
                }
                if (charCode==47){ // '/'
                    charCode=10;
                    drawRegionSafe(g, img, sliceW * charCode, 0, sliceW, sliceH, 0, left +
                            (k * advance) + offsets[0], top + offsets[1], 0);
                }
            }
        }
    }
    public static void drawFramedPanel(Graphics g, int left, int top, int right, int bottom,
                                       Image cornerGfx, int[] borderColors, boolean fill, int cornerW, int cornerH, int alignment) {
        int bottomRight = 1;
        int leftPadding = 2;
        int[] offsets = alignOffsets(alignment, right, bottom);
        if (fill) {
            // The last colour fills the panel. Each earlier colour draws a rounded outline one
            // pixel further in.
            g.setColor(borderColors[borderColors.length - 1]);
            g.fillRect(left + leftPadding + offsets[0], top + leftPadding + offsets[1],
                       right - leftPadding - bottomRight, bottom - leftPadding - bottomRight);
        }
        if(cornerGfx == null) {
            for(int i = 0; i < borderColors.length - 1; i++) {
                g.setColor(borderColors[i]);
                g.drawRoundRect(left + i + offsets[0], top + i + offsets[1], right -
                                (2 * i + bottomRight), bottom - (2 * i + bottomRight), 5, 5);
            }
        } else {
            for(int i = 0; i < borderColors.length - 1; i++) {
                g.setColor(borderColors[i]);
                g.drawRoundRect(left + i + offsets[0], top + i + offsets[1], right -
                                (2 * i + bottomRight), bottom - (2 * i + bottomRight), 5, 5);
            }
            // The corner strip holds four tiles in order: top-left, top-right, bottom-left,
            // bottom-right.
            drawRegionSafe(g, cornerGfx, 0, 0, cornerW, cornerH, 0, left + offsets[0], top + offsets[1], 0);
            drawRegionSafe(g, cornerGfx, cornerW, 0, cornerW, cornerH, 0,
                           left + right - cornerW + offsets[0], top + offsets[1], 0);
            drawRegionSafe(g, cornerGfx, cornerW * 2, 0, cornerW, cornerH, 0,
                           left + offsets[0], top + bottom - cornerW + offsets[1], 0);
            drawRegionSafe(g, cornerGfx, cornerW * 3, 0, cornerW, cornerH, 0,
                           left + right - cornerW + offsets[0], top + bottom - cornerH + offsets[1], 0);
        }
    }
}
