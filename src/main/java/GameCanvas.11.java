import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 游戏画布类
 */
public abstract class GameCanvas extends Canvas implements Runnable{

    /**
     * Same value as Canvas.KEY_NUM0.
     */
    public static final short KEY_ZERO = 48;

    public static final byte ACTION_SELECT_ALT = 5;
    public static final byte ACTION_UP_RIGHT = 7;
    public static final byte ACTION_FIRE = 19;
    public static final byte ACTION_JUMP = 27;
    public static final byte ACTION_BACK = 10;
    //每个格子大小 cellSize+4
    public static final int cellSize;
    public static final int iconScale;
    public static final short MOVE_STEP = 4;


    public static final int MAX_SPRITES = 50;

    public static final short CODE_MENU=2816;

    public static final short ACTION_FLAG_DASH = 33;

    public static final short ACTION_FLAG_JUMP = 257;

    private ObjectList unitStore;
    public static int[] frameRects ;

    public static final int MODE_WAIT=1;
    /**
     * MODE_SELECT and MODE_TWO share the value 2.
     */
    public static final int MODE_SELECT=MODE_WAIT+1;
    public static final int MODE_TWO = 2;

    public static final byte LAYER_FG = 8;

    static final int FLAG_DEBUG =1;

    public static final short CMD_READ_HEADER = 2304+5;


    public static final byte FACING_RIGHT=1;

    public static int[] cellColumns ;


    public static final short TILE_MASK = 1541;

    public static final byte STATE_IDLE=1;
    public static final byte ANIM_LOOP=MODE_WAIT+2;

    /**
     * 2 << 6 is 128.
     */
    static final int BUFFER_SIZE = 2 << 6;

    static int currentSoundId;


    public static final boolean DEBUG_ENABLED = false;

    public static final int MAX_LIVES = MODE_WAIT+6;

    public static final int ITEM_LIMIT =MODE_WAIT+9;



    public byte comboCount;

    public boolean choiceBlocked;

    public String errorText;

    public boolean messageVisible;

    public byte messageTimer;

    public int lastError;

    public int savedCursor;

    public byte choiceIndex;

    public byte selectedSlot;

    /**
     * 闪烁计数器
     */
    public byte blinkCounter;


    public int pendingAction;
    public static final String[] musicNames;

    public static Player currentPlayer;


    public int lastTrigger;

    public int maxFlyers ;

    public static Object[] imageTable;

    public byte pendingFlag;

    public byte holdCount;

    public SplashCanvas focusAgent;

    private ObjectList choiceValues;


    public ObjectList choiceIds;

    private int nextListId ;

    public boolean inChoice;

    public SplashCanvas mapCursor;

    public int tileHeight;

    public int tileWidth2;

    public byte[][] tileMap2;


    public int trackedDx;


    public int trackedDy;

    public SplashCanvas trackedUnit;

    public static int scale;

    public static int tileWidth;

    public SplashCanvas playerUnit;

    public static Player[] musicPlayers;

    public static int musicEnabled;


    public void drawChoiceGrid(Graphics graphics) {
        final int area = 175- 60, x = 6, y = 32;
        final int cell = cellSize + 4, step = cell + 2;
        final int cols = area / step;
        final int[] colors = new int[] {0, 0x999999, 0};
        final int pad=7,textH=9;

        for (byte selected = choiceIndex, col = 0; col < cols; col++) {
            // selected / cols * cols is the first index of the page holding the selection. With
            // step 20, cols is 5 and choice 7 draws entries 5 to 9, stacked downward one step
            // apart.
            int index = selected / cols * cols + col;
            if (choiceIndex == index) {

                if (inChoice) {
                    // While a choice is open, the selected entry flashes white on every third
                    // blink count. blinkCounter is advanced by drawChoices, not here.
                    colors[colors.length - 1] = 0xff0000;
                    if (blinkCounter % 3 == 0)
                        colors[colors.length - 1] = 0xffffff;
                }
                drawFramedPanel(graphics, x, y + (col) * step, pad,
                        cell, null, colors, true, 8, 8, 0);
            }

            if (index < choiceValues.getSize()) {
                String name=getDefaultName(index);

                drawFramedPanel(graphics, x, y + (col) * step, pad * 2
                        + 4, cell, null, colors, false, 8, 8, 0);
                drawDigits(getImage(3), (index + 1) + "", x + 2, y + (col)
                        * step + ((step-textH) >> 1), 0, graphics, pad, textH, 0, 2);

                drawFramedPanel(graphics, x + pad * 2 + 2, y + (col)
                        * step, 4 * iconScale + 4, cell, null, colors, false, 8, 8, 0);
                graphics.setColor(0xffff00);

                drawAlignedText(graphics, name, x + pad * 2 + 2 + 2, y + (col) * step + 2, 0);
            }

        }


    }


    public int getChoiceValue(int i) {
        return (Integer) choiceValues.get(i);
    }

    public void drawMessage(Graphics graphics) {
        if (messageVisible) {
            graphics.setColor(0xffff00);
            drawAlignedText(graphics, errorText, 120, 104, 17);
            // Because of the post-increment, the message stays for 15 calls before it clears.
            if (messageTimer++ > 13) {
                messageVisible = false;
                errorText = null;
                messageTimer = 0;
            }
        }
    }

    public int getChoiceId(int i) {
        // Each entry is an int array holding the id, then the count minus one.
        return ((int[]) choiceIds.get(i))[0];
    }

    public int getChoiceCount(int i) {
        // Counts are stored less one and shown starting from 1.
        return ((int[]) choiceIds.get(i))[1] + 1;
    }


    public boolean isCategoryB(int stage) {
        // Covers stages 18 to 21 inclusive.
        return stage >= 18&&stage <=21;
    }


    public void drawChoices(Graphics graphics) {
        byte max = 6;
        int x = 13, y = 170, step = 27, h = 14, rowH = h;
        //选择闪烁
        blinkCounter++;
        //画空的底框
        for (int slot = choiceIds.getSize(); slot < max; slot++) {
            graphics.setColor(0xf7941d);
            graphics.fillRect(x + slot * step, y, h, rowH);
        }
        for (int i = 0; i < choiceIds.getSize(); i++) {

            if (selectedSlot == i) {
                int color = 0xff0000;
                // blinkCounter is a byte and wraps after 127. The modulo still hits 0 on every
                // third value.
                if (blinkCounter % 3 == 0)
                    color = 0xffffff;
                // An open choice shows solid yellow, which overrides the blink.
                if (inChoice)
                    color = 0xffff00;
                graphics.setColor(color);
                graphics.fillRect(x + i * step, y, h, rowH);

            }
            int pad=7,digitH=9;
            // With h 14 and pad 7 the horizontal offset is 0. The vertical offset is (14 - 9) >> 1
            // = 2.
            drawDigits(getImage(3), String.valueOf(getChoiceCount(i)), x
                    + i * step + ((h - (pad * 2)) >> 1), y
                    + ((rowH - digitH) >> 1), 0, graphics, pad, digitH, 0, 2);
        }

        drawSprite(graphics, mapCursor, mapCursor.lineX, mapCursor.snapY,
                false, false, false);
    }


    public void resetChoices() {
        // The selection indexes keep their values.
        choiceValues.clear();
        choiceIds.clear();
        holdCount = 0;
        blinkCounter = 0;
        errorText = null;
    }

    private static final String mimeTypeOf(String midiFile) {
        String type = "audio/midi";
        // The suffix match ignores case. Every other name is treated as MIDI.
        if (midiFile.toLowerCase().endsWith("wav"))
            type = "audio/x-wav";
        else if (midiFile.toLowerCase().endsWith("mp3"))
            type = "audio/mpeg";
        return type;
    }

    public void loadSound(int i) {

        if (musicPlayers == null) {
            musicPlayers = new Player[musicNames.length];
        }
        // A loaded slot is kept as is; release it first to load it again.
        if (musicPlayers[i] != null)
            return;
        try {
            DataInputStream is = openResource("/res/" + musicNames[i]);
            log("/res/" + musicNames[i] + " " + mimeTypeOf(musicNames[i]));

            musicPlayers[i] = Manager.createPlayer(is, mimeTypeOf(musicNames[i]));
            // The player must be realized before its VolumeControl can be fetched. Level 100 is
            // the top of the control's 0 to 100 range.
            musicPlayers[i].realize();
            VolumeControl vc = (VolumeControl) musicPlayers[i].getControl("VolumeControl");
            vc.setLevel(100);
        } catch (Exception e) {

            logError(e,"load");
        }
    }

    void loadAllSounds() {
        // A new array makes every slot load again.
        musicPlayers = new Player[musicNames.length];
        for (int i = 0; i < musicPlayers.length; i++) {
            loadSound(i);
        }
    }

    void playSound(int id, int cycle) {

        // Ids past the name table are ignored.
        if (id > musicNames.length - 1)
            return;
        if (musicPlayers != null && musicPlayers[id] != null) {
            currentPlayer = musicPlayers[id];
        }
        if ((musicEnabled == 0) ||
                musicPlayers == null || currentPlayer==null) {


            return;
        }

        // A started player is left running. This check also keeps setLoopCount from being called
        // on a started player, which it does not allow. A cycle of -1 loops forever.
        if (currentPlayer.getState() == Player.STARTED) return;
        try {
            currentPlayer = musicPlayers[id];

            currentPlayer.setLoopCount(cycle);
            currentPlayer.start();
            currentSoundId = id;
            log("start");


        } catch (Exception ex) {
           logError(ex,"pl");
        }
    }


    public void releaseSound(int i) {
        boolean finish=musicPlayers==null||musicPlayers[i]==null;
        if (finish){
            return;
        }
        try {


            // Stopping returns the player to PREFETCHED, so the next check deallocates it as well.
            // Exceptions are ignored, and in that case the slot keeps its player.
            if (musicPlayers[i].getState() == Player.STARTED) {
                musicPlayers[i].stop();
            }
            if (musicPlayers[i].getState() == Player.PREFETCHED) {
                musicPlayers[i].deallocate();
            }
            musicPlayers[i] = null;

            System.gc();

        } catch (Exception ex) {
        }
    }


    public void releaseAllSounds() {
        for (int i = 0; i < musicNames.length; i++) {
            releaseSound(i);
        }
        currentSoundId = 0;
    }

    public void updateMusic() {

        if (currentPlayer == null)
            return;
        if (musicEnabled == 0) {
            stopSound(currentSoundId);

        } else {
            // Only sound 0 is restarted here, looping forever. Other ids are left as they are.
            if(currentPlayer!=null&&currentSoundId==0){
                playSound(currentSoundId, -1);
            }
        }
    }

    void stopSound(int id) {

        try {
            if (musicPlayers == null || musicPlayers[id] == null)
                return;
            if (musicPlayers[id].getState() != Player.STARTED) {
                return;
            }
            musicPlayers[id].stop();
            // Rewinding makes the next start play from the beginning.
            musicPlayers[id].setMediaTime(0);

        } catch (Exception e) {
          logError(e,"stop");
        }
    }

    void stopCurrentSound() {
        if (currentPlayer == null)
            return;
        stopSound(currentSoundId);
    }

    public void stopSoundRange(int from,int to){
        // from is inclusive and to is exclusive.
        for (int i=from;i<to;i++){
            stopSound(i);
        }
    }

    public int distance(int from, int to) {
        return Math.abs(from - to);
    }

    public byte byteOf(int value,int index) {
        // Index 1 to 3 selects a byte by shifting 8, 16 or 24 bits. Any other index is used as the
        // shift count itself, so 0 gives the lowest byte. For 0x12345678 with index 2 the result
        // is 0x34.
        if(index==1){
            index=8;
        }else if(index==2){
            index=16;
        }else if(index==3){
            index=24;
        }
        return (byte) ((value >> index) & ~0);
    }

    public void activateUnit(int index) {
        // -1 applies to every unit except index 0, which holds the player.
        if (index==-1){

            for (int i = 1; i < this.unitStore.getSize(); i++) {
                SplashCanvas u = spriteAt(i);
                u.finished=true;
            }
            return;
        }
        final SplashCanvas unit = spriteAt(index);
        unit.finished=true;
        unit.mode = 0;
        setSpriteFlag(unit, (short) 0x7f00);
    }

    public void setState(int index) {
        // -1 clears the flag on every unit except index 0.
        if (index==-1){

            for (int i = 1; i < this.unitStore.getSize(); i++) {
                SplashCanvas u = spriteAt(i);
                u.finished=false;
            }
            return;
        }
        final SplashCanvas unit = spriteAt(index);
        unit.finished=false;
    }


    public boolean tryInteract(SplashCanvas unit) {
        int pickup = 0x302;

        boolean collision = false;
        boolean playerPickup = false;
        final byte state = highByte(unit.gapX);

        // A touching category-A unit whose high byte is 6 takes priority over the player pickup
        // below, unless this unit's own state is one of the excluded ones.
        for (int i = 0; i < spriteCount(); i++) {
            SplashCanvas other = spriteAt(i);
            if ((unit != other) && spritesCollide(other, unit) &&
                    (isCategoryA(other.stage)
                            )) {
                if ((highByte(other.gapX) == 6) &&
                                                (state != 2) &&
                                            (state != 6) &&
                                            (state != 15) && (unit.gapX != 0x303) && (unit.gapX != 0x302)
                                ) {

                    applyCommand(unit, other, (short) pickup);

                    return true;
                }
            }
        }
        // Gaps use the unit's position plus its pending step, which is where it will be after the
        // next move.
        final int gapX = playerUnit.lineX - (unit.lineX + unit.bonus);
        final int gapY = playerUnit.snapX - (unit.snapX + unit.chance);

        // The pickup range is half the player's depth horizontally and the player's gap
        // vertically.
        boolean distanceCheck=distance(gapX, 0) <= playerUnit.depth >> 1&&distance(gapY, 0) <= playerUnit.gap;
        playerPickup= !collision&&distanceCheck;
        if ((playerPickup) && !playerUnit.loaded &&
                playerUnit.gapX == 0x0001
                        && ((highByte(playerUnit.gapX)) != 5)
                        && ((highByte(unit.gapX)) == 0)
                ) {

            // Commands go both ways, so each side records the other. The combo and the pending
            // action restart with the new focus.
            applyCommand(playerUnit, unit, (short) 0x500);
            applyCommand(unit, playerUnit, (short) 0x600);
            focusAgent = unit;
            pendingAction = 0;
            comboCount = 0;
            return true;
        }

        return false;
    }







    public ObjectList addUnit(int stage, int x, int y, int flags,int rand, String name) {

        final SplashCanvas unit = new SplashCanvas();

        final int[] newImages ={0x11,0x12};
        loadSpriteIds(newImages);
        unit.stage= (byte) stage;
        // A rand below 1 is treated as 1 for step, but the buffer entries below are raised by rand
        // * 2 as passed.
        unit.step =rand<1?1:rand ;
        switch (stage) {

            case 0:
                //我方单位
                unit.displayName="玩家";
                unit.anchorX=3;
                unit.boardWidth=400;
                unit.highest=1;
                unit.counter=0;

                unit.speed=0;
                unit.depth=24;
                unit.cursorY=51;

                unit.table =new int[]{15, 15, 16, 0x12, 0x13, 0x14,0x15};
                if(isActive()){
                    unit.buffer =new int[]{101,101,201,40,40,40,40};
                }else{
                    unit.buffer =new int[]{10,10,20,30,30,30,30};
                }
                unit.values =new int[]{4, 5, 6, 7,8};
                unit.createChild(newImages,lookupTableFor(newImages));
                break;
            case 1:

                unit.boardWidth=100;
                unit.values=new int[]{10,11};
                unit.table=new int[]{3,4,5,2};
                unit.buffer=new int[]{10,10,20,30};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.depth=30;
                unit.cursorY=53;
                unit.lastKey =1;


                break;
            case 4:
                unit.depth=24;
                unit.cursorY=50;
                unit.boardWidth=50;
                unit.values=new int[]{12, 13};
                unit.table =new int[]{2};
                unit.buffer =new int[]{10};
                if(findSegmentIndex(new int[]{60,2,80})==2){
                    unit.scores =new int[]{32};
                }
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.lastKey =0;

                break;
            case 5:
                unit.depth=28;
                unit.cursorY=48;
                unit.boardWidth=50;
                unit.values=new int[]{14, 15};
                unit.table =new int[]{2};
                unit.buffer =new int[]{10};
                int kind=findSegmentIndex(new int[]{1,2,80});
                if(kind==1){
                    unit.scores =new int[]{31};
                }else if(kind==2){
                    unit.scores =new int[]{32};
                }
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.lastKey =2;

                break;
            case 6:
                unit.boardWidth=50;
                unit.values=new int[]{12, 16};

                unit.table =new int[]{2};
                unit.buffer =new int[]{10};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.depth=28;
                unit.cursorY=48;
                unit.lastKey =0;

                int kind2=findSegmentIndex(new int[]{1,2,50,80});
                if(kind2==1){
                    unit.scores =new int[]{31};
                }else if(kind2==2){
                    unit.scores =new int[]{30};
                }else if(kind2==50){
                    unit.scores =new int[]{32};
                }
                break;

            case 7:
                unit.boardWidth=200;
                unit.values=new int[]{27, 28};
                unit.table=new int[]{2,3,4};
                unit.buffer=new int[]{20,30,40};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.depth=30;
                unit.cursorY=53;
                unit.lastKey =5;
                break;
            case 8:
                unit.boardWidth=200;
                unit.values=new int[]{29, 30,31};
                unit.table=new int[]{3,4,5,2};
                unit.buffer=new int[]{10,10,20,30};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.depth=30;
                unit.cursorY=53;
                unit.lastKey =3;
                break;

            case 9:
                unit.boardWidth=100;
                unit.values=new int[]{38, 39};
                unit.table=new int[]{3,4,5,2};
                unit.buffer=new int[]{10,10,20,30};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.depth=30;
                unit.cursorY=53;
                unit.lastKey =4;
                break;
            case 10:
                unit.boardWidth=400;
                unit.values=new int[]{40, 41};
                unit.table=new int[]{3,2};
                unit.buffer=new int[]{20,30};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.depth=30;
                unit.cursorY=53;
                unit.lastKey =6;
                break;
            case 20:
                unit.depth=16;
                unit.cursorY=34;
                unit.gap=6;
                break;
            case 21:
                unit.depth=tileWidth;
                unit.cursorY=scale;

                unit.gap=10;
                unit.scale=0;

                unit.values =new int[]{0x17, 0x18};
                unit.createChild(newImages,lookupTableFor(newImages));

                unit.dirty=true;
                break;
            case 22:
                unit.depth=tileWidth;
                unit.cursorY=scale;
                unit.gap=4;
                unit.depth=6;
                unit.scale=0;
                unit.values =new int[]{0x19, 0x1a};
                break;
            case 30:
                unit.depth=12;
                unit.cursorY=20;

                unit.gap=6;

                unit.boardWidth=100;
                unit.vars[0]=0;

                unit.values =new int[]{0x15, 0x16};
                break;
            case 31:
                unit.depth=12;
                unit.cursorY=20;

                unit.gap=8;


                unit.boardWidth=20;
                unit.vars[0]=1;
                unit.values =new int[]{0x15, 0x16};

                break;
            case 32:
                unit.depth=12;
                unit.cursorY=20;

                unit.gap=8;

                unit.boardWidth=20;
                unit.vars[0]=2;
                unit.values =new int[]{0x15, 0x16};

                break;
            case 40:
                unit.depth=50;
                unit.cursorY=10;
                break;
            default:
                unit.depth=tileWidth;
                unit.cursorY=scale;

                break;

        }

        loadSpriteIds(unit.values);
        unit.sheet = lookupTableFor(unit.values);
        // Stats scale with step. Stage 1 with rand 3 gets boardWidth 100 + 60 = 160 and buffer
        // {16, 16, 26, 36}.
        unit.boardWidth+=unit.step*20;
        if(unit.buffer!=null){
            for(int i=0;i< unit.buffer.length;i++){
                unit.buffer[i]+= rand *2;
            }
        }
        unit.combo=unit.boardWidth;
        unit.total=unit.highest;
        // List ids come from a counter that only removeUnitAt(-1) or removeUnitAt(-2) resets, so
        // ids are unique until then.
        unit.target=nextListId;
        placeAtTile(unit, x, y);
        unit.setFlags(flags);
        setName(unit, name);

        // lastTrigger counts category-A units other than the player, and removeUnitAt decrements
        // it to match.
        if (isCategoryA(unit.stage)&&unit.stage!=0) {
            lastTrigger = lastTrigger + 1;
        }
        unitStore.add(unit);


        log("add "+stage+" listID= "+unit.target);
        nextListId=nextListId+1;
        return null;
    }
    public ObjectList addUnit(int type, int x, int y, int flags, String name) {
        return addUnit(type,x,y,flags,1,name);
    }


    public void applyMovement(SplashCanvas unit, SplashCanvas target) {
        final int gapX = distance(unit.lineX, target.lineX);
        // Only targets within 30 pixels horizontally are pushed and moved at all. Farther ones
        // keep their position this frame.
        final boolean near=(gapX < 30);


        //有效距离
        if (near) {
            // Bit 0x2 wins over 0x1. With neither set, the target keeps its current horizontal
            // speed.
            if ((unit.getFlags() & 0x2) != 0) {
                target.bonus = 4;
            } else if ((unit.getFlags() & 0x1) != 0) {
                target.bonus = -4;
            }
            final int flag = scanCollisionType(target.lineX,
                    (target.lineX + target.bonus),(target.snapX),
                    (target.snapX+target.chance));
            // A flagged scan result cancels the whole move before any collision is resolved.
            if ( isSetFlag(flag)) {
                target.chance = target.bonus= 0;
                return;
            }
            final int shift=resolveCollision(target);

            // The result holds the collision flag in its upper 16 bits and the tile index in its
            // lower 16. A negative flag means no collision.
            final short collisionFlag =(short) (shift >> 0x10);
            final short tileIndex =(short) (shift & 0xffff);
            final boolean collide=collisionFlag > -1;

            if (collide) {
                final int clipWidth = tileMap2[0].length;
                // Tiles are laid out row by row, 16 pixels apart. With clipWidth 20, tile index 45
                // is column 5, row 2, giving tileX 80 and tileY 32.
                final int tileX = (tileIndex % clipWidth << 4);
                final int tileY = (tileIndex / clipWidth << 4);
                // A tile index of -1 names no tile, so each edge falls back to the target's own
                // position.
                final int right = (tileIndex == -1 ? target.lineX : tileX+tileWidth2 + 1);
                final int left = (tileIndex == -1 ? target.lineX : tileX-2);
                final int bottom = (tileIndex == -1 ? target.snapY :(  tileY+ tileHeight + 1));
                final int top = (tileIndex == -1 ? target.snapY : tileY - 2);
                final int max =clipWidth*tileWidth2;



                // Flags combine bit by bit: 1 and 2 are the left and right map edges, 4 and 8 the
                // vertical ones, 16 and 32 a tile's right and left side, 64 and 128 its bottom and
                // top. Combinations not listed, including 0, leave the position alone, and motion
                // is still integrated.
                switch (collisionFlag) {

                    case 1:
                        target.lineX = target.depth / 2;
                        target.bonus = 0;
                        break;
                    case 2:
                        target.bonus = 0;
                        target.lineX = max - 2 - target.depth / 2;
                        break;
                    case 4:
                        target.setEdgeY(target.depth >> 1);
                        target.bonus = 0;
                        break;
                    case 8:
                        target.bonus = 0;
                        // The lower limit is 240 minus half the target's depth.
                        target.setEdgeY(240 - (target.depth >> 1));
                        break;
                    case 16:
                        target.bonus = 0;
                        target.chance = 0;
                        target.lineX = right;
                        break;
                    case 32:
                        target.bonus = 0;
                        target.chance = 0;
                        target.lineX = left;
                        break;
                    case 64:
                        target.bonus = 0;
                        target.chance = 0;
                        target.snapX = bottom;
                        break;
                    // When a map edge combines with a vertical hit, only the horizontal position
                    // is corrected.
                    case 65:
                        target.lineX = target.depth / 2;
                        target.bonus = 0;
                        target.chance= 0;
                        break;
                    case 66:
                        target.bonus = 0;
                        target.chance= 0;
                        target.lineX = max - 2 - target.depth / 2;
                        break;
                    case 80:
                        target.bonus = 0;
                        target.chance= 0;
                        target.lineX = right;
                        target.snapX = bottom;
                        break;
                    case 96:
                        target.bonus = 0;
                        target.chance= 0;
                        target.lineX = left;
                        target.snapX = bottom;
                        break;
                    case 128:
                        target.bonus = 0;
                        target.chance= 0;
                        target.snapX = top;
                        break;
                    case 129:
                        target.lineX = target.depth / 2;
                        target.bonus = 0;
                        target.chance= 0;
                        break;
                    case 130:
                        target.bonus = 0;
                        target.chance= 0;
                        target.lineX = max - 2 - target.depth / 2;
                        break;
                    case 144:
                        target.bonus = 0;
                        target.chance= 0;
                        target.lineX = right;
                        target.snapX = top;
                        break;
                    case 160:
                        target.bonus = 0;
                        target.chance= 0;
                        target.lineX = left;
                        target.snapX = top;
                        break;

                }

            }
            integrateMotion(target);
        }
    }

    public void integrateMotion(SplashCanvas unit) {
        // timer acts as acceleration: count grows by it on each call, and snapY moves by count
        // plus chance. snapY is then clamped so it never passes snapX.
        unit.count =unit.count +unit.timer;
        unit.lineX +=unit.bonus;
        unit.snapY+= unit.count +unit.chance;
        unit.snapX+=unit.chance;
        if(unit.snapY>unit.snapX)unit.snapY=unit.snapX;

        boolean currentUnit=trackedUnit!=null&&unit==trackedUnit;
        if (currentUnit) {
            // The byte casts wrap values above 127, so a speed of 200 is stored as -56.
            trackedDx = (byte) Math.abs(unit.bonus);
            trackedDy = (byte) Math.abs(unit.count);
        }
    }

    public void setMotion(SplashCanvas unit, int x, int y, int z,int time) {
        if(SplashCanvas.debug){
            // The arithmetic shifts round negative values downward, so -5 becomes -3.
            x=x>>1;
            y=y>>1;
            z=z>>1;
            time=time>>1;
        }
        unit.bonus=x;
        unit.chance=y;
        unit.count=z;
        unit.timer=time;
    }



    public SplashCanvas nearestSprite(SplashCanvas unit, int offsetX,int offsetY) {
        SplashCanvas spt;
        // The unit is shifted by the offset only for the overlap tests and moved back on both
        // return paths. The first overlapping sprite in list order is returned, not the closest.
        unit.lineX=unit.lineX+(offsetX);
        unit.snapX=unit.snapX+(offsetY);
        for (int i = 0; i < spriteCount(); i++) {
            spt = spriteAt(i);
            if(spt!=unit){
                if (spt.isNear(unit, spt.depth / 2, spt.gap / 2)) {
                    unit.lineX=unit.lineX-(offsetX);
                    unit.snapX=unit.snapX-(offsetY);
                    return spt;
                }
            }

        }
        unit.lineX=unit.lineX-(offsetX);
        unit.snapX=unit.snapX-(offsetY);

        return null;
    }



    public void despawnFlyers() {
        int removed=0;
        // The loop starts at 1 to skip the player and marks at most maxFlyers category-A units.
        for (int i = 1; i < spriteCount(); i++) {
            SplashCanvas stb = spriteAt(i);
            if (isCategoryA(stb.stage)) {
                if(removed<maxFlyers){
                    stb.boardWidth= -1;
                    collides(stb, null);
                    removed++;
                }
            }
        }
    }

    public void removeUnitAt(int index) {
        log("del="+index);
        // Indexes shift after a removal, so the saved cursor is reset.
        savedCursor =-1;
        if(index==-1){
            // Removing from the end keeps the lower indexes valid. Slot 0 stays and ids restart at
            // 1. With -2 every unit goes and ids restart at 0.
            for(int i=unitStore.getSize()-1;i>=1;i--){
                unitStore.removeAt(i);
            }
            nextListId=1;
            return;
        }
        if(index==-2){
            unitStore.clear();
            nextListId=0;
            return;
        }
        if (isCategoryA(spriteAt(index).stage)) {
            lastTrigger--;
        }
        log("delindex="+index+" max="+unitStore.getSize()+" cur"+nextListId);
        unitStore.removeAt(index);
    }



    public SplashCanvas findUnitAt(int col, int row) {
        SplashCanvas unit = null;
        for (int i = 0; i < spriteCount(); i++) {
            unit = spriteAt(i);
            // A unit matches on its own tile row or on the row below it.
            if ((unit.lineX / tileWidth2 == col) && (unit.snapX / tileHeight == row)) {
                return unit;
            }
            if ((unit.lineX / tileWidth2 == col) && (unit.snapX / tileHeight == row + 1)) {
                return unit;
            }
        }
        return unit;
    }

    public SplashCanvas spriteByName(String name) {
        try {
            // Any exception from the lookup yields null.
            if (name.equals( "玩家") )
                return spriteAt (0);
            return spriteAt(indexOfName(name));

        } catch (Exception e) {
            return null;
        }
    }

    public SplashCanvas unitById(int id) {
        try {
            return spriteAt(indexOfId(id));

        } catch (Exception e) {
            return null;
        }
    }



    public int entryCount(int imageId) {
        return ((LookupTables) imageTable[imageId]).valueTable .length;
    }

    public static LookupTables lookupTableFor(int[] imageIds) {
        // The last image id in the array picks the table.
        final short id = (short) imageIds[imageIds.length - 1];
        return (LookupTables) imageTable[id];
    }
    public int tableValue(LookupTables table, int row, int col) {
        // Columns are interleaved in pairs, so column 3 reads element 6. The mask gives 0 to 255.
        return (table).valueTable[row][(col << 1)] & 0xff;
    }

    public int rowCount(int imageId) {
        return ((LookupTables) imageTable[imageId]).rowTable.length;
    }


    public int indexOfId(int listId) {
        for (int i = 0; i < spriteCount(); i++) {
            if(((SplashCanvas) unitStore.get(i)).target==listId){

                return i;
            }

        }
        return -1;
    }
    public int indexOfName(String name) {
        // "-1" and "-2" map to the codes that mean all units. An unknown name also returns -1.
        if(name.equals("-1"))return -1;
        if(name.equals("-2"))return -2;
        if(name.equals("玩家"))return 0;
        SplashCanvas unit = null;
        for (int i = 0; i < spriteCount(); i++) {
            unit = spriteAt(i);
            if(name.equals(unit.displayName)){
                return i ;
            }
        }
        return -1;
    }

    public int remaining(int a,int b,int c){
        return a - b-c;
    }

    public byte highByte(short value) {
        // Once cast to byte, the shift keeps bits 8 to 15: 0x0302 gives 3 and 0x7f00 gives 0x7f.
        // The & ~0 leaves the value unchanged.
        return (byte) ((value >> 0x8) & ~0);
    }
    public SplashCanvas spriteAt(int index) {
        return (SplashCanvas) unitStore.get(index);
    }
    public int spriteCount() {
        return unitStore.getSize();
    }
}
