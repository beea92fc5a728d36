/*
 * Shows a full-screen splash for a counted period and then hands control to the owning MIDlet;
 * until that hand-over, several static helpers return 0 or null. The MIDlet constructor unpacks
 * the static data array through decryptData. That method hashes part of the array with the class's
 * own SHA-1 routines and a 16-byte key to make an RC4 key, decrypts the rest, checks a 20-byte
 * SHA-1 tag and returns the body. The body's first 80 bytes become twenty decimal strings and the
 * remainder becomes the logo image. Once startThread runs, run repaints each shown frame and adds
 * 64 ms per frame until elapsedMs reaches 2048, while paint draws the logo and outlined title and
 * decodes one string per call; afterwards the static licenseState rises to 1, which enables
 * nowMillis, openResource and getCurrentDisplayable and stops paint from drawing. elapsedMs,
 * licenseState, midlet and the payload are static, so every instance shares them.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Splash screen that shows a logo for a fixed number of frames and then hands control to the
 * MIDlet. The same class also acts as a positioned object with camera-relative coordinates, an
 * animState array and tile-row lookups; none of those fields take part in the splash path. The class
 * carries its own SHA-1 and RC4 routines, which are used only to unpack the embedded logo payload.
 */
public class SplashCanvas extends Canvas implements Runnable {

    /**
     * These constants serve both as plain numbers and as array indices. FOR_MODE (0), CHAR_MODE
     * (1), NULL_MODE (2) and ELSE_MODE (3) pick slots in animState. NULL_MODE also scales every byte
     * offset in the SHA-1 padding and payload layout (NULL_MODE * 4 = 8, * 14 = 28, * 18 = 36, *
     * 28 = 56). Changing any of these values therefore breaks both the animState accessors and the
     * unpacking.
     */
    public static final int CHAR_MODE = 1;
    public static final int ANIM_STEP = 3;
    public static final int ELSE_MODE = 3;
    public static final int FOR_MODE = 0;
    public static final int IF_MODE = 2;
    public static final int BASE_MODE = 1;
    public static final byte TILE_WALL = 8;
    public static final byte TILE_FLOOR = 1;
    public static final byte TILE_GOAL = 9;
    public static final byte TILE_DOOR = 5;
    public static final byte TILE_KEY = 2;
    public static final byte TILE_EXIT = 10;
    public static final byte TILE_COIN = 6;
    public static final byte TILE_SPIKE = 4;
    public static final int MAX_LEVEL = 3;
    public static final int MIN_LEVEL = 0;
    public static final int NULL_MODE = 2;
    public static final int PLAYER_SPEED = 4;
    public static final int START_OFFSET = -15;
    public static final int RETRY_LIMIT = 2;

    /**
     * Starts at -1 in the two positioned-object constructors and at 0 under the MIDlet
     * constructor. setPinnedFrame replaces it exactly as given, with no range check.
     */
    public int pinnedFrame;
    public int frame;
    public int ticksInState;
    /**
     * Holds the four tile tables. setFlags reads it to choose rowsA and rowsB; when it is null,
     * setFlags changes only flags.
     */
    public LookupTables tables;
    public int type;
    /**
     * Assigned only by setFlags: from lengthTable when bit 0 of the value is 1, from codeTable
     * when it is 0. Every constructor leaves it null, so getTileA throws NullPointerException
     * until setFlags has run while tables is present.
     */
    byte[][] rowsA;
    public int gravity;
    /**
     * Paired with rowsA: offsetTable when bit 0 is 1, bitTable when it is 0. It stays null until
     * setFlags has run while tables is present.
     */
    byte[][] rowsB;
    public int counter;
    /**
     * Last value passed to setFlags, or 2 from the positioned-object constructors. Only bit 0
     * influences which tables setFlags chooses; the other bits are kept but not read here.
     */
    private int flags;
    public int[] path;
    public int range;
    public int power;
    public int offsetX;
    public int offsetY;
    public int y;
    public int speed;
    /**
     * -1 in the two positioned-object constructors; the MIDlet constructor does not assign it, so
     * there it keeps the int default 0.
     */
    int headFrame;
    public int facing;
    public int kind;
    public boolean frozen;
    public boolean active;
    public boolean isChild;
    public boolean alive;
    public boolean dying;
    public boolean moving;
    public boolean blinking;
    public boolean actionEnded;
    int nextState;
    int direction;
    public int x;
    /**
     * Built by createChild with isChild set. Each call replaces the earlier child object rather
     * than adding a second one.
     */
    public SplashCanvas child;
    public int restartFrame;
    public int stepX;
    public int stepY;
    public int frameStep;
    public int multiplier;
    public int velocityZ;
    public String name;
    /**
     * Written on both objects by link, so after a.link(b), a.linked is b and b.linked is a.
     */
    public SplashCanvas linked;
    public int subState;
    public int[] values;
    public int currentIndex;
    public String scriptName;
    public int[] frameList;
    public int group;
    public int[] extras;
    public int targetX;
    /**
     * Read by getIndex, getBonus, getLevel and getLimit. Only the two positioned-object
     * constructors allocate it, so on an instance built by the MIDlet constructor it is null and
     * those getters throw NullPointerException.
     */
    public int[] animState;
    public int width;
    public short depth;
    public SplashCanvas next;
    public int energy;
    public int delta;
    public int color;
    public int status;
    /**
     * World x coordinate. setPosX stores it from a camera-relative offset, toLocalX goes the other
     * way, and isNear compares it.
     */
    public int posX;
    /**
     * World y kept apart from posY. setGroundY writes only this field, setSnap writes both, and
     * copyPosition copies both.
     */
    public int groundY;
    /**
     * World y read by getPosY and isNear. Changing groundY alone leaves this value where it was.
     */
    public int posY;
    /** Velocities: velocityX along x, velocityY along the ground line; state (high byte its group). */
    public int velocityX;
    public int velocityY;
    public short state;
    public short lastState;
    /** Target ground line, AI tick counter, attack actions with their damage, and the index in both. */
    public int targetLine;
    public int tickCount;
    public int[] attacks;
    public int[] attackDamage;
    public int attackIndex;
    /** Item drops; HP and its maximum; SP and its maximum; drawn height; level; list id; lives. */
    public int[] drops;
    public int hp;
    public int maxHp;
    public int sp;
    public int maxSp;
    public int drawHeight;
    public int step;
    public int listId;
    public int lives;
    public boolean loaded;
    public boolean finished;
    public int scale;
    public boolean dirty;
    public int comboStep;
    public boolean locked;
    public int level;
    public int strength;
    public int strengthTotal;
    public int stamina;
    public int hitRate;
    public int dodgeRate;
    /** Shadow and depth-sort settings used when the sprite is drawn. */
    public boolean hideShadow;
    public int shadowWidth;
    public int shadowHeight;
    public int layerShift;
    public SplashCanvas frameBox;
    public static boolean debug;
    /**
     * Twenty entries. initResources fills each with the decimal text of one big-endian int taken
     * from the first 80 unpacked bytes. Each paint call before the splash ends then replaces one
     * entry with its decodeString result, in index order. The isCheckWord methods hash entries 8,
     * 9 and 13.
     */
    private static String[] decodedStrings;
    /**
     * Starts as the packed payload built in the static block. initResources replaces it with the
     * unpacked bytes and then sets it to null, after the logo is built or on any failure. The
     * unpack can therefore succeed only for the first MIDlet-constructor call after the class
     * loads.
     */
    private static byte[] data;
    /**
     * Index of the next decodedStrings entry that paint will decode. It stops at 20, so each entry
     * is decoded at most once by an instance.
     */
    private int pageIndex = 0;
    /**
     * Milliseconds per frame, set to 64 by the MIDlet constructor. run sleeps out whatever is left
     * of it and adds the full value to elapsedMs for each shown frame.
     */
    private int frameDelay;
    /**
     * Splash length in counted milliseconds: 2048, which is exactly 32 frames of 64 ms.
     */
    private long totalMs;
    /**
     * Static, so every instance shares it, and only the MIDlet constructor resets it. It counts
     * frames times frameDelay rather than wall-clock time. The isCheckWord methods subtract it,
     * and its value is 2048 once run has finished.
     */
    private static long elapsedMs;
    /**
     * Static owner, stored by the MIDlet constructor. getCurrentDisplayable, initResources and
     * runFinalChecks all reach the MIDlet through this field.
     */
    private static MIDlet midlet;
    /**
     * Built from the unpacked bytes after the 80-byte header. paint draws it centered only when it
     * is not null.
     */
    private Image logo;
    /**
     * Expected first byte of the payload; decryptData rejects any input whose first byte differs.
     * The static block sets data[0] to the same value, 2.
     */
    private byte magic = 2;
    /**
     * RC4 permutation of 256 entries, filled by initRc4Key and stepped by rc4Crypt. The entries
     * are signed bytes, so every sum taken from them is masked with 0xFF before it is used as an
     * index.
     */
    private final byte[] rc4State = new byte[256];
    /**
     * RC4 stream positions, kept between rc4Crypt calls so that a second call continues the same
     * keystream. initRc4Key resets both to 0.
     */
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining words. resetSha1 loads the initial values, processBlock adds each block's
     * result into them, and finishHash writes them out big-endian, hash0 first.
     */
    private int hash0;
    private int hash1;
    private int hash2;
    private int hash3;
    private int hash4;
    /**
     * Counts message bits already compressed, not bytes. processBlock adds 512 for each 64-byte
     * block, and finishHash adds the buffered bytes times 8 to produce the length field.
     */
    private long byteCount2;
    /**
     * Number of bytes waiting in block. update keeps it between 0 and 63 between calls.
     */
    private int blockLen;
    /**
     * 64-byte buffer for input not yet compressed. finishHash sets it to null after padding, and
     * that is what lets a repeated finishHash skip straight to writing the hash words.
     */
    private byte[] block;
    /**
     * 80-word message schedule reused by every processBlock call. resetSha1 allocates it and
     * finishHash drops it, so processBlock needs resetSha1 to have run since the last digest.
     */
    private int[] words;
    /**
     * Static counter: 0 after class load, raised by one each time run finishes its splash loop.
     * Any value of 1 or more enables nowMillis, openResource and getCurrentDisplayable and stops
     * paint from drawing.
     */
    private static int licenseState;
    /**
     * Eighteen bytes set in the static block. paint turns them into text with new String, which
     * uses the platform default encoding.
     */
    private static byte[] titleChars;
    /**
     * Stored comparison words. isCheckWord8Invalid, isCheckWord9Invalid and isCheckWord13Invalid
     * read checkWord8, checkWord9 and checkWord13. Because elapsedMs is long, each comparison runs
     * in long arithmetic, and the int-typed words are widened to long first.
     */
    private static int checkWord0;
    private static long checkWord1;
    private static int checkWord2;
    private static long checkWord3;
    private static int checkWord4;
    private static long checkWord5;
    private static int checkWord6;
    private static long checkWord7;
    private static int checkWord8;
    private static long checkWord9;
    private static int checkWord10;
    private static long checkWord11;
    private static int checkWord12;
    private static long checkWord13;
    private static int checkWord14;
    private static long checkWord15;
    private static int checkWord16;
    private static long checkWord17;
    private static int checkWord18;
    private static long checkWord19;

    /**
     * Same defaults as the values-only constructor, plus the tables. setFlags must still be called
     * before getTileA or getTileB, because the row arrays are chosen only there.
     */
    public SplashCanvas(int[] values, LookupTables lookupTables) {
        this(values);
        tables = lookupTables;
    }

    /**
     * Sets the defaults shared with the no-argument constructor, so keep the two in step. speed
     * becomes PLAYER_SPEED + 1 = 5. animState gets 4 zeroed slots, so currentIndex starts at 0. flags
     * starts at 2, which has bit 0 clear, but no tile rows are assigned because setFlags is not
     * called.
     */
    public SplashCanvas(int[] values) {
        headFrame = -1;
        direction = 1;
        stepX = 1;
        multiplier = 1;
        velocityZ = 1;
        stepY = 1;
        frameStep = 1;
        speed = PLAYER_SPEED + 1;
        animState = new int[4];
        restartFrame = -1;
        // Copies the 0 just placed in the fresh array. Later writes to animState[0] do not change
        // currentIndex.
        currentIndex = animState[FOR_MODE];
        pinnedFrame = -1;
        flags = NULL_MODE;
        // Stores the caller's array reference itself, so changes the caller makes later are seen
        // through values.
        this.values = values;
    }

    /**
     * Same defaults as the values-taking constructor, except that values and tables stay null.
     */
    public SplashCanvas() {
        headFrame = -1;
        direction = 1;
        stepX = 1;
        multiplier = 1;
        velocityZ = 1;
        stepY = 1;
        frameStep = 1;
        speed = PLAYER_SPEED + 1;
        animState = new int[4];
        restartFrame = -1;
        currentIndex = animState[FOR_MODE];
        pinnedFrame = -1;
        flags = NULL_MODE;
    }

    /**
     * Copies groundY separately from posY because setGroundY can leave the two different.
     */
    public void copyPosition(SplashCanvas source) {
        posX = source.posX;
        groundY = source.groundY;
        posY = source.posY;
    }

    /**
     * Reads slot 1 of animState. Under the positioned-object constructors all four slots read 0
     * until something writes them.
     */
    public int getBonus() {
        return animState[CHAR_MODE];
    }

    /**
     * Reads slot 2 of animState. It throws NullPointerException on a splash instance, where
     * animState was never allocated.
     */
    public int getLevel() {
        return animState[NULL_MODE];
    }

    /**
     * Requires rowsA to have been set by setFlags. The outer index is animState[0] through getIndex,
     * and row must be within that inner array.
     */
    public int getTileA(int row) {
        return rowsA[getIndex()][row];
    }

    /**
     * Same lookup as getTileA, made against rowsB. The outer index is getIndex() and row must fall
     * inside that inner array; otherwise ArrayIndexOutOfBoundsException is thrown.
     */
    public int getTileB(int row) {
        return rowsB[getIndex()][row];
    }

    /**
     * Returns the raw stored value, including any bits other than bit 0 that setFlags ignores when
     * it chooses tables.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Reads slot 3 of animState.
     */
    public int getLimit() {
        return animState[ELSE_MODE];
    }

    /**
     * Also serves as the outer row index for getTileA and getTileB, so it must stay below the
     * number of rows in the chosen tables.
     */
    public int getIndex() {
        return animState[FOR_MODE];
    }

    public int getPosX() {
        return posX;
    }

    /**
     * Not moved by setGroundY. Only setSnap, copyPosition or a direct field write change it.
     */
    public int getPosY() {
        return posY;
    }

    /**
     * Converts a world x to a camera-relative x. For example, cameraX = 100 and value = 130 give
     * 30.
     */
    public int toLocalX(int value) {
        return value - GameCanvas.cameraX;
    }

    /**
     * Same arithmetic as toLocalX on the y axis: cameraY = 40 and value = 55 give 15.
     */
    public int toLocalY(int value) {
        return value - GameCanvas.cameraY;
    }

    /**
     * Computes exactly what toLocalY computes, so either one yields the same camera-relative y.
     */
    public int toRelativeY(int value) {
        return value - GameCanvas.cameraY;
    }

    /**
     * Replaces any earlier child. The new one shares the caller's values array and tables, but it
     * starts with flags 2 and no tile rows until setFlags is called on it.
     */
    public void createChild(int[] values, LookupTables lookupTables) {
        child = new SplashCanvas(values, lookupTables);
        child.isChild = true;
    }

    /**
     * Both bounds are inclusive, so dx = 0 means the same column. The test uses posX and posY,
     * not groundY. For example, posX values 10 and 14 with dx = 4 count as near.
     */
    public boolean isNear(SplashCanvas other, int dx, int dy) {
        int distanceX = Math.abs(other.posX - posX);

        if (Math.abs(other.posY - posY) <= dy && distanceX <= dx) {
            return true;
        }
        return false;
    }

    /**
     * Stores v before touching the rows, so getFlags reports v even when tables is null and the
     * rows are left as they were.
     */
    public void setFlags(int v) {
        flags = v;

        // Without tables, the row arrays keep their earlier values, which are null for a freshly
        // built object.
        if (tables != null) {
            // Only bit 0 is tested: v = 3 picks lengthTable and offsetTable, while v = 2 picks
            // codeTable and bitTable.
            if ((v & 1) != 0) {
                rowsA = tables.lengthTable;
                rowsB = tables.offsetTable;
            } else {
                rowsA = tables.codeTable;
                rowsB = tables.bitTable;
            }
        }
    }

    /**
     * Only the sign matters and the count is not kept: 5 or 1 set blinking, while 0 or -3 clear
     * it.
     */
    public void setBlink(int ticks) {
        blinking = ticks > 0;
    }

    /**
     * Any int is stored, including the -1 that the constructors use as their starting value.
     */
    public void setPinnedFrame(int pinnedFrame) {
        this.pinnedFrame = pinnedFrame;
    }

    /**
     * Writes both sides, so one call links the pair. Calling a.link(a) makes a point at itself.
     */
    public void link(SplashCanvas other) {
        linked = other;
        other.linked = this;
    }

    /**
     * Inverse of toLocalX: it stores a world x from a camera-relative offset. For example,
     * cameraX = 100 and offset = 30 give posX = 130.
     */
    public void setPosX(int offset) {
        posX = GameCanvas.cameraX + offset;
    }

    /**
     * Writes only groundY. posY keeps its old value, so isNear and getPosY do not see this change.
     */
    public void setGroundY(int offset) {
        groundY = GameCanvas.cameraY + offset;
    }

    /**
     * Sets posY and groundY to the same world y; use this when both must move together.
     */
    public void setSnap(int offset) {
        posY = GameCanvas.cameraY + offset;
        groundY = posY;
    }

    /**
     * RC4 key setup. It starts from the identity permutation and then mixes in key bytes
     * cyclically, so any key length of 1 or more works; decryptData's 20-byte digest repeats 12.8
     * times over the 256 steps. An empty key throws ArithmeticException from k % 0.
     */
    private void initRc4Key(byte[] key) {
        for (int i = FOR_MODE; i < 256; ++i) {
            rc4State[i] = (byte) i;
        }
        int j = FOR_MODE;
        for (int k = FOR_MODE; k < 256; ++k) {
            // The sum mixes signed bytes, but masking with 0xFF keeps only the low 8 bits, and
            // those equal the unsigned sum modulo 256. Because + binds before &, the whole sum is
            // masked, not just the last term.
            j = (j + rc4State[k] + key[k % key.length] & 0xFF);
            int swap = rc4State[k];
            rc4State[k] = rc4State[j];
            rc4State[j] = (byte) swap;
        }
        // Both stream indices restart at 0 so that the next rc4Crypt call begins the keystream
        // from its first byte.
        rc4I = FOR_MODE;
        rc4J = FOR_MODE;
    }

    /**
     * Multiply-xor hash over the string's default-encoding bytes, read from the last byte to the
     * first. Each step is hash = hash * 147 ^ byte, wrapping in int arithmetic, and bytes of 0x80
     * and above are sign-extended before the xor. For "1", the single byte 49 gives 147 * 147 =
     * 21609, and 21609 ^ 49 = 21592.
     */
    private static final int hashString(String s) {
        byte[] bytes = s.getBytes();
        int hash = 147;
        try {
            int index = bytes.length;
            // Walking from the end makes the first byte the last one mixed in, so two strings that
            // differ only in their first byte differ only in that final xor step.
            while (index > 0) {
                --index;
                hash = (hash * 147 ^ bytes[index]);
            }
        } catch (Exception ex) {
        }
        return hash;
    }

    /**
     * Returns the system clock only once licenseState is at least 1, that is, after a splash has
     * finished. Before that, every call returns 0.
     */
    public static long nowMillis() {
        if (licenseState >= BASE_MODE) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Returns null until a splash has finished. After that, a non-null class resolves str by its
     * own rules, so a name without a leading slash is looked up relative to that class's package.
     */
    public static InputStream openResource(Class clazz, String str) {
        if (licenseState >= BASE_MODE) {
            if (clazz != null) {
                return clazz.getResourceAsStream(str);
            }
            // Adding the slash makes the name absolute; without it, String's class would resolve
            // the name under the java/lang package.
            if (!str.startsWith("/")) {
                str = "/" + str;
            }
            return "".getClass().getResourceAsStream(str);
        }
        return null;
    }

    /**
     * Maps each char in two steps: subtract 1, then xor with the char's index. A char with code
     * 100 at index 3 becomes 99 ^ 3 = 96. Char arithmetic wraps at 16 bits, so code 0 becomes
     * 65535 before the xor. The output has the same length as the input.
     */
    private String decodeString(String source) {
        char[] chars = new char[source.length()];
        source.getChars(FOR_MODE, source.length(), chars, FOR_MODE);
        // Starts at 0 and rises by one for each char, so the xor value always equals the char's
        // position.
        int xorFactor = (char) FOR_MODE;
        for (int i = FOR_MODE; i < chars.length; ++i) {
            chars[i] -= '\001';
            chars[i] ^= xorFactor++;
        }
        return new String(chars);
    }

    /**
     * RC4 keystream. For each byte it steps i, adds the permuted entry at i into j, swaps the two
     * entries, and xors the input byte with the entry at their masked sum. Applying the same
     * keystream twice restores the input, so this one routine both encrypts and decrypts.
     */
    private void rc4Crypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
        // Works on local copies of the indices and writes them back at the end, so the permutation
        // and positions carry over to the next call.
        int rc4I = this.rc4I;
        int rc4J = this.rc4J;
        for (int i = FOR_MODE; i < length; ++i) {
            rc4I = (rc4I + 1 & 0xFF);
            rc4J = (rc4J + rc4State[rc4I] & 0xFF);
            final int swap = rc4State[rc4I];
            rc4State[rc4I] = rc4State[rc4J];
            rc4State[rc4J] = (byte) swap;
            // The masked sum of two signed bytes selects the same entry as the unsigned sum modulo
            // 256; the xor result is cast back to a byte.
            output[outOffset + i] = (byte) (input[inOffset + i] ^ rc4State[rc4State[rc4I] + rc4State[rc4J] & 0xFF]);
        }
        this.rc4I = rc4I;
        this.rc4J = rc4J;
    }

    /**
     * Must run before each message. It restores the initial chaining words, clears the bit count
     * and the buffer length, and allocates fresh block and words arrays, which finishHash
     * discards.
     */
    private final void resetSha1() {
        hash0 = 1732584193;
        hash1 = -271733879;
        hash2 = -1732584194;
        hash3 = 271733878;
        // hash4 is assigned twice in this method; only the later assignment below remains in
        // effect.
        hash4 = 0;
        byteCount2 = 0L;
        blockLen = FOR_MODE;
        hash4 = -1009589776;
        block = new byte[64];
        words = new int[80];
    }

    /**
     * Big-endian store: the value 0x01020304 writes bytes 1, 2, 3 and 4 at offset through offset +
     * 3. The >>> shift keeps sign bits out, and the byte cast drops everything above the low 8
     * bits.
     */
    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    // SHA-1 compression of one 64-byte block
    private void processBlock(byte[] input, int offset) {
        // Expands 16 big-endian words into 80, runs four 20-round stages on copies of the chaining
        // words, and adds the results back. Callers must supply a full 64 bytes starting at
        // offset. All additions wrap in 32-bit int arithmetic, which gives the modulo 2^32 sums
        // that SHA-1 uses.
        final int[] words = this.words;
        int index;

        // The first byte needs no mask, because shifting left by 24 pushes its sign-extension bits
        // out of the int.
        for (index = FOR_MODE; index < 16; ++index) {
            words[index] = input[offset] << 24
                    | (input[offset + 1] & 0xFF) << 16
                    | (input[offset + 2] & 0xFF) << 8
                    | (input[offset + 3] & 0xFF);
            offset += 4;
        }

        int value;
        // NULL_MODE + 14 is 16, so words 16 to 79 are built here: each is the xor of four earlier
        // words, rotated left by 1.
        for (index = NULL_MODE + 14; index < 80; ++index) {
            value = words[index - 3] ^ words[index - 8] ^ words[index - 14] ^ words[index - 16];
            words[index] = (value << 1 | value >>> 31);
        }

        // The five working variables start from the chaining state, and every round shifts them
        // one place along.
        int w0 = hash0;
        int w1 = hash1;
        int w2 = hash2;
        int w3 = hash3;
        int w4 = hash4;

        // Rounds 0 to 19 use the choice function: take bits of w2 where w1 is 1, and bits of w3
        // where w1 is 0.
        for (index = FOR_MODE; index < 20; ++index) {
            final int temp = (w0 << 5 | w0 >>> 27)
                    + (w1 & w2 | ~w1 & w3) + w4 + words[index] + 1518500249;
            w4 = w3;
            w3 = w2;
            w2 = (w1 << 30 | w1 >>> 2);
            w1 = w0;
            w0 = temp;
        }
        // Rounds 20 to 39 use the xor of the three middle words. index carries on from the loop
        // before, so these loops must stay in this order.
        while (index < 40) {
            final int temp = (w0 << 5 | w0 >>> 27)
                    + (w1 ^ w2 ^ w3) + w4 + words[index] + 1859775393;
            w4 = w3;
            w3 = w2;
            w2 = (w1 << 30 | w1 >>> 2);
            w1 = w0;
            w0 = temp;
            ++index;
        }
        // Rounds 40 to 59 use the majority function: a bit is set when at least two of w1, w2 and
        // w3 have it.
        while (index < 60) {
            final int temp = (w0 << 5 | w0 >>> 27)
                    + (w1 & w2 | w1 & w3 | w2 & w3) + w4 + words[index] - 1894007588;
            w4 = w3;
            w3 = w2;
            w2 = (w1 << 30 | w1 >>> 2);
            w1 = w0;
            w0 = temp;
            ++index;
        }
        // Rounds 60 to 79 go back to the xor function, with this stage's own constant.
        while (index < 80) {
            final int temp = (w0 << 5 | w0 >>> 27)
                    + (w1 ^ w2 ^ w3) + w4 + words[index] - 899497514;
            w4 = w3;
            w3 = w2;
            w2 = (w1 << 30 | w1 >>> 2);
            w1 = w0;
            w0 = temp;
            ++index;
        }
        // Adding the results back, rather than replacing the chaining words, makes each block's
        // output depend on every earlier block.
        hash0 += w0;
        hash1 += w1;
        hash2 += w2;
        hash3 += w3;
        hash4 += w4;
        // Counts bits, so each block adds 512. finishHash reads this total as the length of all
        // input compressed so far.
        byteCount2 += 512L;
    }

    /**
     * Pads and closes the hash if it is still open, then writes the 20-byte result. The padding is
     * one 0x80 byte, then zeros up to byte 56 of a block, then the 64-bit bit count, big-endian.
     */
    private final void finishHash(byte[] out, int offset) {
        final byte[] block = this.block;
        // A null block means finishHash has already run since the last resetSha1, so no padding is
        // added a second time.
        if (block != null) {
            int length = this.blockLen;
            // Taken before the padding blocks are compressed, because processBlock adds 512 to
            // byteCount2 for them too. For 2894 bytes hashed, 45 blocks give 23040 bits and the 14
            // buffered bytes add 112, for 23152.
            long bitCount = this.byteCount2 + (length << 3);
            // -128 is the 0x80 marker byte. blockLen is below 64 here, so the marker always fits
            // in the block.
            block[length++] = -128;
            // With more than 56 bytes used, there is no room for the 8-byte count, so this block
            // is zero-filled and compressed and a fresh block follows. 55 buffered bytes plus the
            // marker make 56 and fit; 56 buffered bytes make 57 and need the extra block.
            if (length > NULL_MODE * 28) {
                while (length < 64) {
                    block[length++] = 0;
                }
                this.processBlock(block, FOR_MODE);
                length = FOR_MODE;
            }
            // Zero-fills up to byte 56, whether this is the original block or the fresh one
            // started above.
            while (length < NULL_MODE * 28) {
                block[length++] = 0;
            }
            // The high 32 bits of the count go first, then the low 32 bits at byte 60. For any
            // input under 512 MB, the high word is 0.
            writeInt(block, NULL_MODE * 28, (int) (bitCount >> 32));
            writeInt(block, 60, (int) bitCount);
            this.processBlock(block, FOR_MODE);
            // Dropping the buffers marks the hash as finished. A later call skips the padding and
            // rewrites the same five words, and update must not be called again before resetSha1.
            this.block = null;
            this.words = null;
        }
        // Each chaining word is written big-endian, hash0 first, filling 20 bytes from offset
        // onward.
        writeInt(out, offset, hash0);
        writeInt(out, offset + 4, hash1);
        writeInt(out, offset + 8, hash2);
        writeInt(out, offset + 12, hash3);
        writeInt(out, offset + 16, hash4);
    }

    /**
     * Returns a new 20-byte array holding the five chaining words, 4 bytes each, in order.
     */
    private final byte[] digest() {
        final byte[] result = new byte[20];
        this.finishHash(result, FOR_MODE);
        return result;
    }

    /**
     * Feeds bytes into the hash. It first tops up a partly filled buffer when the input can fill
     * it, then compresses whole 64-byte runs straight from the input, then buffers the rest.
     * Example: 7 bytes and then 16 bytes leave blockLen at 7 and then 23 without compressing
     * anything, because 16 is less than the 57 free bytes.
     */
    private final void update(byte[] input, int offset, int length) {
        // When length is smaller than the free space, this branch is skipped, and the loop below
        // cannot run either because length is then below 64. The bytes are simply appended to the
        // buffer.
        if (blockLen > 0) {
            final int free = 64 - blockLen;
            if (length >= free) {
                System.arraycopy(input, offset, block, blockLen, free);
                processBlock(block, FOR_MODE);
                blockLen = FOR_MODE;
                offset += free;
                length -= free;
            }
        }
        // Whole blocks are hashed directly from the caller's array, without being copied into
        // block first.
        while (length >= 64) {
            processBlock(input, offset);
            offset += 64;
            length -= 64;
        }
        // blockLen is 0 here whenever the loop above compressed anything, so in that case the tail
        // lands at the start of block.
        System.arraycopy(input, offset, block, blockLen, length);
        blockLen += length;
    }

    /**
     * Returns null when nothing is current or while licenseState is still 0; otherwise it returns
     * the current Displayable. getDisplay is called twice on the stored MIDlet.
     */
    public static Displayable getCurrentDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null ? null
                : ((licenseState < 1)
                ? null
                : Display.getDisplay(midlet).getCurrent());
    }

    /**
     * An instance method that raises the shared static counter. run calls it once per completed
     * splash.
     */
    private void bumpLicenseState() {
        ++licenseState;
    }

    /**
     * Big-endian read that masks every byte, so the bytes 0xFF, 0xFF, 0xFF, 0xFF read as -1, the
     * value decryptData requires for its marker.
     */
    private static int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xFF) << 24
                | (buffer[offset + 1] & 0xFF) << 16
                | (buffer[offset + 2] & 0xFF) << 8
                | (buffer[offset + 3] & 0xFF);
    }

    // Checks the SHA-1 tag and RC4-decrypts the embedded payload
    private byte[] decryptData(byte[] key, byte[] payload) {
        // Payload layout by offset: byte 0 is the format byte, bytes 1 to 7 are mixed into the
        // key, and everything from byte 8 on is encrypted. After decryption, the plain bytes hold
        // a 4-byte result length, a 4-byte marker, the body and a 20-byte tag. Every failed check
        // throws IllegalArgumentException, which loadData turns into null.
        final int length = payload.length;
        // 36 is the smallest length that holds the 8-byte prefix, the 8-byte header and the
        // 20-byte tag around an empty body.
        if (length < NULL_MODE * 18 || payload[FOR_MODE] != magic) {
            throw new IllegalArgumentException();
        }
        // Key derivation: SHA-1 over payload bytes 1 to 7 followed by the 16-byte key, so a change
        // to either one yields a different RC4 key.
        this.resetSha1();
        this.update(payload, BASE_MODE, 1 + 6);
        this.update(key, FOR_MODE, key.length);
        final byte[] digest = this.digest();
        // The 20-byte digest serves as the RC4 key, so key bytes repeat every 20 positions during
        // setup.
        this.initRc4Key(digest);
        // For the 2914-byte static payload this is 2906 bytes: an 8-byte header, a 2878-byte body
        // and a 20-byte tag.
        final byte[] decrypted = new byte[length - NULL_MODE * 4];
        // Decrypts from byte 8 to the end into a separate array, leaving the payload array as it
        // was.
        this.rc4Crypt(payload, NULL_MODE * 4, decrypted, FOR_MODE, length - NULL_MODE * 4);
        // The tag check hashes the 8 prefix bytes as stored, then the decrypted header and body (8
        // + 2886 = 2894 bytes here), leaving out the tag itself.
        this.resetSha1();
        this.update(payload, FOR_MODE, NULL_MODE * 4);
        this.update(decrypted, FOR_MODE, length - NULL_MODE * 14);
        final byte[] digest2 = this.digest();
        // Compares the new digest with the last 20 decrypted bytes, at positions length - 28
        // through length - 9, which is 2886 to 2905 for the static payload.
        for (int i = FOR_MODE; i < 10 * NULL_MODE; ++i) {
            if (digest2[i] != decrypted[length - NULL_MODE * 14 + i]) {
                throw new IllegalArgumentException();
            }
        }
        // The first header word gives the size of the returned array, and the second must read as
        // -1.
        final int payloadLength = readInt(decrypted, FOR_MODE);
        final int marker = readInt(decrypted, NULL_MODE * 2);
        // Allocated before the marker test, so a negative stored size throws
        // NegativeArraySizeException first; either way loadData returns null.
        final byte[] result = new byte[payloadLength];
        if (marker != -1) {
            throw new IllegalArgumentException();
        }
        // Copies length - 36 body bytes, which is 2878 here. A stored size smaller than that makes
        // arraycopy throw; a larger one leaves zero bytes at the end of the result.
        System.arraycopy(decrypted, NULL_MODE * 4, result, FOR_MODE, length - NULL_MODE * 18);
        return result;
    }

    /**
     * Builds the 16-byte key from two decoded 8-char strings and unpacks the static data. Any
     * exception, including a failed check or a null data array, produces null instead.
     */
    private byte[] loadData() {
        try {
            final byte[] key = new byte[16];
            // Each call copies exactly 8 bytes of the decoded text's default-encoding bytes into
            // one half of the key. Fewer than 8 bytes would throw and end in null.
            System.arraycopy(this.decodeString("bdagb6hg").getBytes(), FOR_MODE, key, FOR_MODE, 8);
            System.arraycopy(this.decodeString("e5hhfa26").getBytes(), FOR_MODE, key, 8, 8);
            // Reads the static data field, which is null after initResources has run, so a later
            // call ends in null.
            return this.decryptData(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unpacks the data, turns its first 80 bytes into the 20 decimal strings and builds the logo
     * from the rest. Any failure, including a null from loadData, clears data and asks the MIDlet
     * to end.
     */
    private void initResources() {
        try {
            data = this.loadData();
            int offset = FOR_MODE;
            // Entry i receives the int at byte 4 * i, converted with "" + int, so a value of -5
            // becomes the text "-5". When data is null, the first readInt throws and control moves
            // to the catch.
            for (int i = FOR_MODE; i < decodedStrings.length; ++i) {
                decodedStrings[i] = "" + readInt(data, offset);
                offset += 4;
            }
            // Offset 80 skips the twenty 4-byte words. MIDP createImage throws
            // IllegalArgumentException for bytes it cannot decode, and the catch below handles
            // that.
            logo = Image.createImage(data, 80, data.length - 80);
            // Clears the reference as soon as the image exists; nothing in this class reads data
            // after this point.
            data = null;
            if (logo == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception ex) {
            data = null;
            // notifyDestroyed returns normally, so the constructor still goes on to setCurrent
            // after a failed unpack.
            midlet.notifyDestroyed();
        }
    }

    /**
     * Draws the text with an outline: four black copies one pixel up, left, right and down, then a
     * white copy on top at the exact spot. Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so
     * x and y give the text's top-left corner. The colour is left set to white afterwards.
     */
    private static final void DrawEffect(Graphics graphics, String content, int x, int y) {
        graphics.setColor(FOR_MODE);
        graphics.drawString(content, x, y - 1, 20);
        graphics.drawString(content, x - 1, y, 20);
        graphics.drawString(content, x + 1, y, 20);
        graphics.drawString(content, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(content, x, y, 20);
    }

    /**
     * Calls onSplashDone before startMain on the stored MIDlet. run discards any exception thrown
     * here, including a failed cast.
     */
    public void runFinalChecks() throws Exception {
        ((Mi) midlet).onSplashDone();
        ((Mi) midlet).startMain();
    }

    /**
     * Runs once per shown frame, before repaint and serviceRepaints.
     */
    private void onTick() {
    }

    /**
     * Sets up timing, stores the owner and unpacks the resources, and only then makes this canvas
     * current, so the first paint already sees either the logo or its absence. It resets the
     * static elapsedMs, so building a second splash also resets the value that the isCheckWord
     * methods subtract. It does not start the timer; startThread does that.
     */
    public SplashCanvas(MIDlet owner, int w, int h) {
        frameDelay = 64;
        totalMs = 2048L;
        elapsedMs = 0L;
        midlet = owner;
        // Runs before setCurrent, so a failed unpack has already called notifyDestroyed by the
        // time the canvas is shown.
        initResources();
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Counts only frames drawn while the canvas is shown. Each counted frame adds 64 ms, so the
     * loop ends after 32 shown frames, however long they really take. While the canvas is hidden,
     * the loop keeps cycling without counting or sleeping. On exit it raises licenseState and
     * hands over to the MIDlet.
     */
    public void run() {
        while (elapsedMs < totalMs) {
            if (this.isShown()) {
                final long currentMillis = System.currentTimeMillis();
                onTick();
                repaint();
                serviceRepaints();
                // Time this frame took, in milliseconds, measured after serviceRepaints has made
                // the pending paint finish.
                final int spent = (int) (System.currentTimeMillis() - currentMillis);
                // A fast frame sleeps out the rest of the 64 ms, so a 20 ms frame sleeps 44; a
                // slow frame goes straight on.
                if (spent < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - spent);
                    } catch (Exception ex) {
                    }
                    // Both branches add the nominal 64 ms rather than the measured time, so
                    // starting from 0 the loop stops at exactly 2048.
                    elapsedMs += frameDelay;
                } else {
                    elapsedMs += frameDelay;
                }
            }
        }
        // Raised before the MIDlet is called, so nowMillis, openResource and getCurrentDisplayable
        // already work inside onSplashDone and startMain, and paint no longer draws.
        this.bumpLicenseState();

        try {
            // Exceptions from either call are discarded, and the thread then ends.
            this.runFinalChecks();
        } catch (Exception pendingException) {
        }
    }

    /**
     * The constructor does not start the timer, so nothing advances elapsedMs until this is
     * called.
     */
    public void startThread() {
        new Thread(this).start();
    }

    /**
     * Draws only while licenseState is 0, and before drawing it decodes one more decodedStrings
     * entry. run forces one paint per shown frame, 32 in all, so 20 such paints are enough to
     * decode every entry.
     */
    public void paint(Graphics graphics) {
        if (licenseState < BASE_MODE) {
            // pageIndex stops at 20, the length of decodedStrings, so later paints skip the
            // decoding step.
            if (pageIndex < 20) {
                // Reads and writes the same slot, so each entry is transformed once. An entry
                // still null because initResources failed before filling it throws
                // NullPointerException from decodeString.
                decodedStrings[pageIndex] = decodeString(decodedStrings[pageIndex]);
                ++pageIndex;
            }

            // Fullscreen black
            graphics.setColor(FOR_MODE);
            graphics.fillRect(FOR_MODE, FOR_MODE, this.getWidth(), this.getHeight());
            graphics.setColor(16777215);

            if (logo != null) {
                // Anchor 3 is HCENTER | VCENTER (1 + 2), so the logo's centre sits at the screen's
                // centre, with odd sizes rounded down by the integer division.
                graphics.drawImage(logo, this.getWidth() / NULL_MODE, this.getHeight() / NULL_MODE, 3);
            }
            // Outlined title text in the top-left corner
            SplashCanvas.DrawEffect(graphics, new String(titleChars), 2, 2);
        }
    }

    /**
     * True when checkWord13 differs from the hash of entry 13 minus elapsedMs. The result depends
     * on when it is called: entry 13 changes when paint decodes it, and elapsedMs grows during the
     * splash and ends at 2048.
     */
    public static boolean isCheckWord13Invalid() {
        return checkWord13 != hashString(decodedStrings[13]) - elapsedMs;
    }

    /**
     * Same test for entry 8, against the int checkWord8, which is widened to long for the
     * comparison.
     */
    public static boolean isCheckWord8Invalid() {
        return checkWord8 != hashString(decodedStrings[8]) - elapsedMs;
    }

    /**
     * Same test for entry 9. The entry is null until initResources fills it, and hashString then
     * throws.
     */
    public static boolean isCheckWord9Invalid() {
        return checkWord9 != hashString(decodedStrings[9]) - elapsedMs;
    }

    static {
        // Runs once at class load, before any constructor. It sizes the string table at 20, fills
        // the packed payload and the title bytes, and sets the check words.
        decodedStrings = new String[20];
        // 2914 bytes, read by decryptData as the format byte, seven key-mixing bytes and 2906
        // encrypted bytes.
        data = new byte[2914];
        // Starting at 0 keeps nowMillis, openResource and getCurrentDisplayable returning 0 or
        // null until a splash finishes.
        licenseState = FOR_MODE;
        // NULL_MODE * 9 gives 18 slots, one for each assignment further down.
        titleChars = new byte[NULL_MODE * 9];
        Object o = null;
        // Equals magic, so the format test in decryptData accepts the payload.
        data[FOR_MODE] = 2;
        data[1] = 99;
        data[2] = -63;
        data[3] = -71;
        data[4] = -60;
        data[5] = 16;
        data[6] = 81;
        data[7] = -66;
        data[8] = -41;
        data[9] = 91;
        data[10] = -127;
        data[11] = -99;
        data[12] = 123;
        data[13] = 55;
        data[14] = 104;
        data[15] = 19;
        data[16] = -76;
        data[17] = -45;
        data[18] = -90;
        data[19] = -115;
        data[20] = 104;
        data[21] = 70;
        data[22] = -98;
        data[23] = -71;
        data[24] = -54;
        data[25] = -35;
        data[26] = -56;
        data[27] = 64;
        data[28] = 20;
        data[29] = -117;
        data[30] = -125;
        data[31] = 12;
        data[32] = 31;
        data[33] = 118;
        data[34] = 96;
        data[35] = 48;
        data[36] = -21;
        data[37] = -45;
        data[38] = 71;
        data[39] = 74;
        data[40] = 31;
        data[41] = 43;
        data[42] = 94;
        data[43] = 86;
        data[44] = 45;
        data[45] = 30;
        data[46] = 81;
        data[47] = 61;
        data[48] = 2;
        data[49] = 90;
        data[50] = 12;
        data[51] = 88;
        data[52] = 65;
        data[53] = 20;
        data[54] = 127;
        data[55] = -51;
        data[56] = -107;
        data[57] = -82;
        data[58] = 89;
        data[59] = 18;
        data[60] = 63;
        data[61] = 52;
        data[62] = -21;
        data[63] = -15;
        data[64] = -127;
        data[65] = -16;
        data[66] = -97;
        data[67] = -103;
        data[68] = -96;
        data[69] = 106;
        data[70] = 12;
        data[71] = 123;
        data[72] = 50;
        data[73] = 51;
        data[74] = 12;
        data[75] = 53;
        data[76] = 31;
        data[77] = 7;
        data[78] = -33;
        data[79] = 109;
        data[80] = -66;
        data[81] = -11;
        data[82] = 96;
        data[83] = -46;
        data[84] = 84;
        data[85] = -84;
        data[86] = 56;
        data[87] = -54;
        data[88] = -14;
        data[89] = -43;
        data[90] = 120;
        data[91] = -81;
        data[92] = 50;
        data[93] = -5;
        data[94] = 86;
        data[95] = -128;
        data[96] = -97;
        data[97] = 61;
        data[98] = 7;
        data[99] = 50;
        data[100] = 95;
        data[101] = -112;
        data[102] = -19;
        data[103] = 36;
        data[104] = -106;
        data[105] = -58;
        data[106] = 107;
        data[107] = 11;
        data[108] = 106;
        data[109] = 100;
        data[110] = 32;
        data[111] = -107;
        data[112] = -84;
        data[113] = -61;
        data[114] = 43;
        data[115] = -28;
        data[116] = 52;
        data[117] = 38;
        data[118] = -90;
        data[119] = 48;
        data[120] = -49;
        data[121] = 69;
        data[122] = -52;
        data[123] = 84;
        data[124] = -8;
        data[125] = -43;
        data[126] = 44;
        data[127] = 45;
        data[128] = 106;
        data[129] = -100;
        data[130] = 80;
        data[131] = 43;
        data[132] = -126;
        data[133] = -55;
        data[134] = 59;
        data[135] = -34;
        data[136] = -31;
        data[137] = -96;
        data[138] = -77;
        data[139] = -46;
        data[140] = -86;
        data[141] = 107;
        data[142] = -42;
        data[143] = -64;
        data[144] = 3;
        data[145] = -23;
        data[146] = -91;
        data[147] = -50;
        data[148] = 95;
        data[149] = 52;
        data[150] = -35;
        data[151] = 17;
        data[152] = -4;
        data[153] = -108;
        data[154] = 32;
        data[155] = -103;
        data[156] = -73;
        data[157] = 1;
        data[158] = -77;
        data[159] = 63;
        data[160] = 59;
        data[161] = 107;
        data[162] = -108;
        data[163] = -63;
        data[164] = -57;
        data[165] = -32;
        data[166] = -95;
        data[167] = 114;
        data[168] = -73;
        data[169] = -119;
        data[170] = 82;
        data[171] = -38;
        data[172] = -81;
        data[173] = 0;
        data[174] = -64;
        data[175] = -62;
        data[176] = -117;
        data[177] = 113;
        data[178] = -91;
        data[179] = 86;
        data[180] = -95;
        data[181] = -49;
        data[182] = 71;
        data[183] = -100;
        data[184] = -104;
        data[185] = 36;
        data[186] = 83;
        data[187] = -33;
        data[188] = -109;
        data[189] = -108;
        data[190] = -57;
        data[191] = 84;
        data[192] = -56;
        data[193] = 19;
        data[194] = -85;
        data[195] = 119;
        data[196] = -3;
        data[197] = 78;
        data[198] = -82;
        data[199] = -32;
        data[200] = 33;
        data[201] = -113;
        data[202] = -109;
        data[203] = -60;
        data[204] = -116;
        data[205] = -88;
        data[206] = -117;
        data[207] = 86;
        data[208] = -42;
        data[209] = 76;
        data[210] = -106;
        data[211] = 27;
        data[212] = 86;
        data[213] = 73;
        data[214] = 20;
        data[215] = 26;
        data[216] = 41;
        data[217] = -117;
        data[218] = 104;
        data[219] = 23;
        data[220] = 114;
        data[221] = -93;
        data[222] = 39;
        data[223] = 47;
        data[224] = -118;
        data[225] = -110;
        data[226] = 34;
        data[227] = 93;
        data[228] = -19;
        data[229] = 73;
        data[230] = 51;
        data[231] = -114;
        data[232] = 36;
        data[233] = 118;
        data[234] = 89;
        data[235] = -109;
        data[236] = -125;
        data[237] = -9;
        data[238] = 110;
        data[239] = -122;
        data[240] = -61;
        data[241] = -51;
        data[242] = -111;
        data[243] = -74;
        data[244] = -83;
        data[245] = 93;
        data[246] = 85;
        data[247] = -13;
        data[248] = 69;
        data[249] = 36;
        data[250] = 123;
        data[251] = 63;
        data[252] = -28;
        data[253] = -45;
        data[254] = -11;
        data[255] = -60;
        data[256] = -20;
        data[257] = 15;
        data[258] = 17;
        data[259] = -31;
        data[260] = -110;
        data[261] = -125;
        data[262] = -31;
        data[263] = 34;
        data[264] = -42;
        data[265] = 83;
        data[266] = 91;
        data[267] = -115;
        data[268] = 120;
        data[269] = -40;
        data[270] = 116;
        data[271] = -106;
        data[272] = 126;
        data[273] = 36;
        data[274] = 6;
        data[275] = -101;
        data[276] = 21;
        data[277] = 50;
        data[278] = 93;
        data[279] = -13;
        data[280] = 13;
        data[281] = -59;
        data[282] = 104;
        data[283] = 36;
        data[284] = -39;
        data[285] = -24;
        data[286] = 4;
        data[287] = -104;
        data[288] = 74;
        data[289] = -107;
        data[290] = 106;
        data[291] = -1;
        data[292] = 12;
        data[293] = -7;
        data[294] = 94;
        data[295] = 108;
        data[296] = -55;
        data[297] = -70;
        data[298] = -86;
        data[299] = -64;
        data[300] = -1;
        data[301] = 57;
        data[302] = -93;
        data[303] = 99;
        data[304] = -14;
        data[305] = 70;
        data[306] = -48;
        data[307] = 45;
        data[308] = 97;
        data[309] = 51;
        data[310] = -115;
        data[311] = -105;
        data[312] = -97;
        data[313] = -46;
        data[314] = 4;
        data[315] = -23;
        data[316] = -10;
        data[317] = 41;
        data[318] = 65;
        data[319] = 70;
        data[320] = 20;
        data[321] = -62;
        data[322] = -113;
        data[323] = -68;
        data[324] = -18;
        data[325] = 42;
        data[326] = 52;
        data[327] = 82;
        data[328] = 35;
        data[329] = 5;
        data[330] = 2;
        data[331] = -52;
        data[332] = 37;
        data[333] = 54;
        data[334] = 62;
        data[335] = 122;
        data[336] = -128;
        data[337] = -45;
        data[338] = 83;
        data[339] = 86;
        data[340] = 43;
        data[341] = 4;
        data[342] = 104;
        data[343] = 127;
        data[344] = 102;
        data[345] = 70;
        data[346] = 16;
        data[347] = 88;
        data[348] = 5;
        data[349] = 37;
        data[350] = 107;
        data[351] = 114;
        data[352] = 108;
        data[353] = 63;
        data[354] = 48;
        data[355] = -105;
        data[356] = 12;
        data[357] = 99;
        data[358] = -90;
        data[359] = 69;
        data[360] = -57;
        data[361] = 24;
        data[362] = -37;
        data[363] = 2;
        data[364] = -111;
        data[365] = 14;
        data[366] = 0;
        data[367] = -97;
        data[368] = -18;
        data[369] = 84;
        data[370] = 30;
        data[371] = 115;
        data[372] = -112;
        data[373] = -92;
        data[374] = 127;
        data[375] = 119;
        data[376] = 19;
        data[377] = 88;
        data[378] = 117;
        data[379] = -74;
        data[380] = -87;
        data[381] = 5;
        data[382] = -116;
        data[383] = -55;
        data[384] = 54;
        data[385] = 46;
        data[386] = 29;
        data[387] = -72;
        data[388] = 126;
        data[389] = 17;
        data[390] = 112;
        data[391] = 63;
        data[392] = 95;
        data[393] = -56;
        data[394] = 55;
        data[395] = 33;
        data[396] = 14;
        data[397] = 27;
        data[398] = 49;
        data[399] = -3;
        data[400] = 27;
        data[401] = 120;
        data[402] = -47;
        data[403] = 121;
        data[404] = -51;
        data[405] = -111;
        data[406] = -85;
        data[407] = -66;
        data[408] = -71;
        data[409] = 102;
        data[410] = 45;
        data[411] = -44;
        data[412] = 125;
        data[413] = -88;
        data[414] = -80;
        data[415] = 86;
        data[416] = 112;
        data[417] = -42;
        data[418] = -34;
        data[419] = -8;
        data[420] = 65;
        data[421] = -101;
        data[422] = 62;
        data[423] = 28;
        data[424] = 93;
        data[425] = -8;
        data[426] = -99;
        data[427] = 20;
        data[428] = 116;
        data[429] = -119;
        data[430] = -34;
        data[431] = -65;
        data[432] = 111;
        data[433] = 120;
        data[434] = -121;
        data[435] = 38;
        data[436] = 57;
        data[437] = 38;
        data[438] = -116;
        data[439] = -106;
        data[440] = 36;
        data[441] = -101;
        data[442] = 87;
        data[443] = -37;
        data[444] = -81;
        data[445] = -29;
        data[446] = -91;
        data[447] = 77;
        data[448] = -62;
        data[449] = 45;
        data[450] = -51;
        data[451] = -93;
        data[452] = -102;
        data[453] = 93;
        data[454] = 56;
        data[455] = -18;
        data[456] = 19;
        data[457] = -104;
        data[458] = -17;
        data[459] = -17;
        data[460] = -33;
        data[461] = 37;
        data[462] = 33;
        data[463] = -57;
        data[464] = 45;
        data[465] = -58;
        data[466] = 49;
        data[467] = 105;
        data[468] = 27;
        data[469] = -123;
        data[470] = -29;
        data[471] = 57;
        data[472] = -86;
        data[473] = -32;
        data[474] = 11;
        data[475] = 74;
        data[476] = 49;
        data[477] = -64;
        data[478] = -77;
        data[479] = -105;
        data[480] = -99;
        data[481] = 30;
        data[482] = 7;
        data[483] = 121;
        data[484] = -5;
        data[485] = 57;
        data[486] = -78;
        data[487] = 30;
        data[488] = 93;
        data[489] = 44;
        data[490] = -5;
        data[491] = -98;
        data[492] = 44;
        data[493] = 51;
        data[494] = -23;
        data[495] = -109;
        data[496] = -12;
        data[497] = -36;
        data[498] = -80;
        data[499] = 95;
        data[500] = 47;
        data[501] = 74;
        data[502] = 96;
        data[503] = 35;
        data[504] = -40;
        data[505] = 62;
        data[506] = 10;
        data[507] = -21;
        data[508] = 47;
        data[509] = 37;
        data[510] = -1;
        data[511] = 112;
        data[512] = 98;
        data[513] = 21;
        data[514] = 43;
        data[515] = -111;
        data[516] = 64;
        data[517] = -53;
        data[518] = -88;
        data[519] = -36;
        data[520] = -21;
        data[521] = -98;
        data[522] = -45;
        data[523] = -110;
        data[524] = 9;
        data[525] = 18;
        data[526] = 90;
        data[527] = 84;
        data[528] = -104;
        data[529] = -2;
        data[530] = 1;
        data[531] = 97;
        data[532] = -85;
        data[533] = -8;
        data[534] = 91;
        data[535] = 99;
        data[536] = -96;
        data[537] = -12;
        data[538] = 63;
        data[539] = 33;
        data[540] = -77;
        data[541] = -106;
        data[542] = 111;
        data[543] = 14;
        data[544] = -15;
        data[545] = -30;
        data[546] = 115;
        data[547] = 70;
        data[548] = 6;
        data[549] = -119;
        data[550] = -58;
        data[551] = -105;
        data[552] = 55;
        data[553] = -25;
        data[554] = 41;
        data[555] = 22;
        data[556] = -21;
        data[557] = 103;
        data[558] = -31;
        data[559] = 28;
        data[560] = 125;
        data[561] = 49;
        data[562] = 109;
        data[563] = 51;
        data[564] = 23;
        data[565] = -104;
        data[566] = 19;
        data[567] = -1;
        data[568] = 98;
        data[569] = 88;
        data[570] = -81;
        data[571] = 25;
        data[572] = 56;
        data[573] = -82;
        data[574] = 71;
        data[575] = 37;
        data[576] = 16;
        data[577] = 81;
        data[578] = 125;
        data[579] = 66;
        data[580] = -94;
        data[581] = -52;
        data[582] = -13;
        data[583] = 26;
        data[584] = 117;
        data[585] = 9;
        data[586] = 44;
        data[587] = 71;
        data[588] = 87;
        data[589] = -47;
        data[590] = 45;
        data[591] = -2;
        data[592] = -71;
        data[593] = -40;
        data[594] = -108;
        data[595] = 63;
        data[596] = 17;
        data[597] = 78;
        data[598] = 88;
        data[599] = 121;
        data[600] = -29;
        data[601] = -111;
        data[602] = -78;
        data[603] = 82;
        data[604] = 10;
        data[605] = -77;
        data[606] = 58;
        data[607] = 37;
        data[608] = -119;
        data[609] = 93;
        data[610] = -115;
        data[611] = 123;
        data[612] = -82;
        data[613] = 56;
        data[614] = 35;
        data[615] = 35;
        data[616] = 104;
        data[617] = -52;
        data[618] = 117;
        data[619] = 7;
        data[620] = -106;
        data[621] = -93;
        data[622] = 18;
        data[623] = -42;
        data[624] = 24;
        data[625] = -27;
        data[626] = 61;
        data[627] = 103;
        data[628] = 95;
        data[629] = 36;
        data[630] = 86;
        data[631] = 25;
        data[632] = -83;
        data[633] = 96;
        data[634] = -64;
        data[635] = 94;
        data[636] = -33;
        data[637] = -89;
        data[638] = 39;
        data[639] = 50;
        data[640] = -86;
        data[641] = 91;
        data[642] = -68;
        data[643] = 52;
        data[644] = 112;
        data[645] = 90;
        data[646] = 64;
        data[647] = 114;
        data[648] = 100;
        data[649] = -37;
        data[650] = -57;
        data[651] = -111;
        data[652] = -7;
        data[653] = 41;
        data[654] = -48;
        data[655] = 48;
        data[656] = -119;
        data[657] = 70;
        data[658] = 71;
        data[659] = -118;
        data[660] = -106;
        data[661] = 90;
        data[662] = 45;
        data[663] = 79;
        data[664] = 36;
        data[665] = 24;
        data[666] = -56;
        data[667] = 31;
        data[668] = -117;
        data[669] = -35;
        data[670] = 71;
        data[671] = 58;
        data[672] = 73;
        data[673] = 82;
        data[674] = 40;
        data[675] = -120;
        data[676] = -16;
        data[677] = -58;
        data[678] = -51;
        data[679] = 47;
        data[680] = 32;
        data[681] = 54;
        data[682] = 121;
        data[683] = 24;
        data[684] = -44;
        data[685] = -121;
        data[686] = -54;
        data[687] = -105;
        data[688] = -67;
        data[689] = -92;
        data[690] = 34;
        data[691] = -107;
        data[692] = -29;
        data[693] = 55;
        data[694] = 97;
        data[695] = 69;
        data[696] = -86;
        data[697] = 99;
        data[698] = -69;
        data[699] = -21;
        data[700] = -101;
        data[701] = 110;
        data[702] = 110;
        data[703] = -118;
        data[704] = -113;
        data[705] = 39;
        data[706] = -62;
        data[707] = -116;
        data[708] = -33;
        data[709] = 80;
        data[710] = -61;
        data[711] = -40;
        data[712] = -62;
        data[713] = 119;
        data[714] = 75;
        data[715] = -94;
        data[716] = -63;
        data[717] = -80;
        data[718] = -47;
        data[719] = -101;
        data[720] = -86;
        data[721] = -88;
        data[722] = 88;
        data[723] = -109;
        data[724] = -66;
        data[725] = -38;
        data[726] = -118;
        data[727] = 96;
        data[728] = -86;
        data[729] = 107;
        data[730] = 32;
        data[731] = -52;
        data[732] = 22;
        data[733] = 6;
        data[734] = -80;
        data[735] = -120;
        data[736] = 70;
        data[737] = 109;
        data[738] = -24;
        data[739] = -22;
        data[740] = -74;
        data[741] = -18;
        data[742] = -64;
        data[743] = -31;
        data[744] = -102;
        data[745] = 32;
        data[746] = 5;
        data[747] = -125;
        data[748] = -20;
        data[749] = 102;
        data[750] = 114;
        data[751] = -94;
        data[752] = -34;
        data[753] = -101;
        data[754] = 25;
        data[755] = -94;
        data[756] = -20;
        data[757] = -119;
        data[758] = -126;
        data[759] = -25;
        data[760] = 63;
        data[761] = 29;
        data[762] = 15;
        data[763] = 96;
        data[764] = -12;
        data[765] = 89;
        data[766] = -110;
        data[767] = 106;
        data[768] = -98;
        data[769] = 15;
        data[770] = -51;
        data[771] = -127;
        data[772] = 47;
        data[773] = -118;
        data[774] = 85;
        data[775] = 83;
        data[776] = 91;
        data[777] = -45;
        data[778] = -38;
        data[779] = 57;
        data[780] = -36;
        data[781] = -19;
        data[782] = -36;
        data[783] = 118;
        data[784] = -11;
        data[785] = -12;
        data[786] = 82;
        data[787] = -82;
        data[788] = 91;
        data[789] = -43;
        data[790] = -45;
        data[791] = -120;
        data[792] = 117;
        data[793] = -118;
        data[794] = 0;
        data[795] = 115;
        data[796] = -125;
        data[797] = -52;
        data[798] = 105;
        data[799] = 109;
        data[800] = 22;
        data[801] = -75;
        data[802] = 114;
        data[803] = 58;
        data[804] = 18;
        data[805] = 4;
        data[806] = -104;
        data[807] = 53;
        data[808] = -77;
        data[809] = -16;
        data[810] = 55;
        data[811] = -20;
        data[812] = -95;
        data[813] = -19;
        data[814] = 127;
        data[815] = -69;
        data[816] = 88;
        data[817] = -93;
        data[818] = -87;
        data[819] = 62;
        data[820] = -104;
        data[821] = -46;
        data[822] = 43;
        data[823] = -126;
        data[824] = -112;
        data[825] = 85;
        data[826] = -71;
        data[827] = 14;
        data[828] = -88;
        data[829] = -126;
        data[830] = -13;
        data[831] = -81;
        data[832] = 99;
        data[833] = 69;
        data[834] = -20;
        data[835] = 26;
        data[836] = -27;
        data[837] = -58;
        data[838] = -10;
        data[839] = 119;
        data[840] = -71;
        data[841] = -78;
        data[842] = 1;
        data[843] = -60;
        data[844] = -99;
        data[845] = 108;
        data[846] = -106;
        data[847] = -123;
        data[848] = 18;
        data[849] = -100;
        data[850] = 14;
        data[851] = -14;
        data[852] = 62;
        data[853] = -120;
        data[854] = -73;
        data[855] = -10;
        data[856] = -41;
        data[857] = -90;
        data[858] = 8;
        data[859] = 116;
        data[860] = -78;
        data[861] = -41;
        data[862] = -66;
        data[863] = 88;
        data[864] = -41;
        data[865] = -35;
        data[866] = 36;
        data[867] = 12;
        data[868] = 36;
        data[869] = 40;
        data[870] = -7;
        data[871] = -62;
        data[872] = 21;
        data[873] = -127;
        data[874] = -116;
        data[875] = -30;
        data[876] = 113;
        data[877] = -61;
        data[878] = 90;
        data[879] = -72;
        data[880] = -75;
        data[881] = -109;
        data[882] = 56;
        data[883] = 58;
        data[884] = 114;
        data[885] = 62;
        data[886] = -92;
        data[887] = -36;
        data[888] = -24;
        data[889] = 1;
        data[890] = 88;
        data[891] = -46;
        data[892] = 99;
        data[893] = 109;
        data[894] = -10;
        data[895] = 21;
        data[896] = -89;
        data[897] = 22;
        data[898] = 65;
        data[899] = -113;
        data[900] = -72;
        data[901] = 31;
        data[902] = -65;
        data[903] = -18;
        data[904] = -84;
        data[905] = 42;
        data[906] = 51;
        data[907] = 27;
        data[908] = 119;
        data[909] = 9;
        data[910] = 64;
        data[911] = -69;
        data[912] = 28;
        data[913] = 56;
        data[914] = 63;
        data[915] = 124;
        data[916] = 44;
        data[917] = 110;
        data[918] = 28;
        data[919] = 12;
        data[920] = -1;
        data[921] = -63;
        data[922] = -119;
        data[923] = 26;
        data[924] = 6;
        data[925] = -59;
        data[926] = -55;
        data[927] = 34;
        data[928] = 35;
        data[929] = 29;
        data[930] = 57;
        data[931] = -99;
        data[932] = -73;
        data[933] = 5;
        data[934] = 103;
        data[935] = 36;
        data[936] = -24;
        data[937] = 0;
        data[938] = -116;
        data[939] = -43;
        data[940] = 11;
        data[941] = 108;
        data[942] = -68;
        data[943] = -80;
        data[944] = -51;
        data[945] = 64;
        data[946] = 71;
        data[947] = 107;
        data[948] = 127;
        data[949] = -105;
        data[950] = 106;
        data[951] = -86;
        data[952] = 57;
        data[953] = -28;
        data[954] = 102;
        data[955] = 29;
        data[956] = 59;
        data[957] = 60;
        data[958] = 75;
        data[959] = 64;
        data[960] = 89;
        data[961] = -45;
        data[962] = 36;
        data[963] = 119;
        data[964] = 3;
        data[965] = -113;
        data[966] = -83;
        data[967] = -25;
        data[968] = 119;
        data[969] = 47;
        data[970] = 77;
        data[971] = -86;
        data[972] = -4;
        data[973] = 31;
        data[974] = 8;
        data[975] = 58;
        data[976] = -28;
        data[977] = -55;
        data[978] = 46;
        data[979] = 125;
        data[980] = -91;
        data[981] = -52;
        data[982] = -57;
        data[983] = 118;
        data[984] = -72;
        data[985] = -20;
        data[986] = -36;
        data[987] = -109;
        data[988] = -70;
        data[989] = 43;
        data[990] = 89;
        data[991] = -5;
        data[992] = 80;
        data[993] = 95;
        data[994] = -33;
        data[995] = -66;
        data[996] = 79;
        data[997] = -51;
        data[998] = 126;
        data[999] = 39;
        data[1000] = -70;
        data[1001] = -124;
        data[1002] = 115;
        data[1003] = -115;
        data[1004] = -36;
        data[1005] = 89;
        data[1006] = 20;
        data[1007] = 125;
        data[1008] = -39;
        data[1009] = 63;
        data[1010] = 81;
        data[1011] = 71;
        data[1012] = 76;
        data[1013] = -45;
        data[1014] = -45;
        data[1015] = -52;
        data[1016] = 30;
        data[1017] = 15;
        data[1018] = -110;
        data[1019] = -50;
        data[1020] = -39;
        data[1021] = -27;
        data[1022] = 25;
        data[1023] = 68;
        data[1024] = 76;
        data[1025] = -25;
        data[1026] = 3;
        data[1027] = -123;
        data[1028] = 44;
        data[1029] = -113;
        data[1030] = 19;
        data[1031] = -15;
        data[1032] = -117;
        data[1033] = 23;
        data[1034] = 48;
        data[1035] = 93;
        data[1036] = -31;
        data[1037] = -104;
        data[1038] = -111;
        data[1039] = 77;
        data[1040] = 94;
        data[1041] = -92;
        data[1042] = 5;
        data[1043] = 110;
        data[1044] = -66;
        data[1045] = 65;
        data[1046] = -85;
        data[1047] = 4;
        data[1048] = -59;
        data[1049] = 11;
        data[1050] = 68;
        data[1051] = 78;
        data[1052] = -33;
        data[1053] = -87;
        data[1054] = 54;
        data[1055] = 126;
        data[1056] = 95;
        data[1057] = -21;
        data[1058] = 37;
        data[1059] = -77;
        data[1060] = 2;
        data[1061] = -93;
        data[1062] = 26;
        data[1063] = -48;
        data[1064] = -83;
        data[1065] = 18;
        data[1066] = -92;
        data[1067] = 71;
        data[1068] = 26;
        data[1069] = -125;
        data[1070] = 58;
        data[1071] = -112;
        data[1072] = -23;
        data[1073] = -120;
        data[1074] = 9;
        data[1075] = 20;
        data[1076] = 74;
        data[1077] = 75;
        data[1078] = 94;
        data[1079] = -91;
        data[1080] = -117;
        data[1081] = -57;
        data[1082] = 88;
        data[1083] = 96;
        data[1084] = 113;
        data[1085] = 108;
        data[1086] = -95;
        data[1087] = -17;
        data[1088] = -8;
        data[1089] = -72;
        data[1090] = -64;
        data[1091] = 79;
        data[1092] = 80;
        data[1093] = -23;
        data[1094] = -104;
        data[1095] = 89;
        data[1096] = -42;
        data[1097] = 118;
        data[1098] = -29;
        data[1099] = -106;
        data[1100] = 108;
        data[1101] = -86;
        data[1102] = 109;
        data[1103] = -128;
        data[1104] = -68;
        data[1105] = -22;
        data[1106] = -108;
        data[1107] = -83;
        data[1108] = -76;
        data[1109] = 3;
        data[1110] = 120;
        data[1111] = -100;
        data[1112] = -93;
        data[1113] = -63;
        data[1114] = -39;
        data[1115] = 59;
        data[1116] = -119;
        data[1117] = 63;
        data[1118] = 0;
        data[1119] = -74;
        data[1120] = 66;
        data[1121] = 15;
        data[1122] = -110;
        data[1123] = 12;
        data[1124] = -82;
        data[1125] = 89;
        data[1126] = 69;
        data[1127] = -50;
        data[1128] = 105;
        data[1129] = 108;
        data[1130] = -78;
        data[1131] = -23;
        data[1132] = 96;
        data[1133] = -109;
        data[1134] = 79;
        data[1135] = 105;
        data[1136] = 126;
        data[1137] = -48;
        data[1138] = -125;
        data[1139] = -122;
        data[1140] = 12;
        data[1141] = 109;
        data[1142] = 98;
        data[1143] = 61;
        data[1144] = 114;
        data[1145] = -122;
        data[1146] = -100;
        data[1147] = 13;
        data[1148] = 30;
        data[1149] = 68;
        data[1150] = -14;
        data[1151] = -93;
        data[1152] = 111;
        data[1153] = 8;
        data[1154] = 63;
        data[1155] = 90;
        data[1156] = -65;
        data[1157] = 109;
        data[1158] = -88;
        data[1159] = -117;
        data[1160] = 32;
        data[1161] = -102;
        data[1162] = 49;
        data[1163] = 16;
        data[1164] = 120;
        data[1165] = 125;
        data[1166] = 79;
        data[1167] = 90;
        data[1168] = 56;
        data[1169] = -59;
        data[1170] = 103;
        data[1171] = 26;
        data[1172] = 66;
        data[1173] = 85;
        data[1174] = -29;
        data[1175] = -14;
        data[1176] = -6;
        data[1177] = -96;
        data[1178] = -124;
        data[1179] = 80;
        data[1180] = 67;
        data[1181] = -5;
        data[1182] = -86;
        data[1183] = -34;
        data[1184] = 51;
        data[1185] = 13;
        data[1186] = -66;
        data[1187] = -47;
        data[1188] = 93;
        data[1189] = 13;
        data[1190] = 118;
        data[1191] = 52;
        data[1192] = -112;
        data[1193] = 122;
        data[1194] = 61;
        data[1195] = -103;
        data[1196] = 53;
        data[1197] = 0;
        data[1198] = -111;
        data[1199] = 116;
        data[1200] = 125;
        data[1201] = 86;
        data[1202] = 42;
        data[1203] = 23;
        data[1204] = 37;
        data[1205] = -9;
        data[1206] = 101;
        data[1207] = -45;
        data[1208] = 40;
        data[1209] = -117;
        data[1210] = 72;
        data[1211] = -56;
        data[1212] = 53;
        data[1213] = 75;
        data[1214] = -122;
        data[1215] = 64;
        data[1216] = 103;
        data[1217] = -21;
        data[1218] = 60;
        data[1219] = -47;
        data[1220] = 10;
        data[1221] = -86;
        data[1222] = -96;
        data[1223] = 75;
        data[1224] = -34;
        data[1225] = -72;
        data[1226] = 78;
        data[1227] = -40;
        data[1228] = -23;
        data[1229] = -80;
        data[1230] = -27;
        data[1231] = -51;
        data[1232] = 42;
        data[1233] = -94;
        data[1234] = -31;
        data[1235] = 6;
        data[1236] = -120;
        data[1237] = 81;
        data[1238] = -32;
        data[1239] = 100;
        data[1240] = 124;
        data[1241] = -9;
        data[1242] = 69;
        data[1243] = -74;
        data[1244] = 65;
        data[1245] = -56;
        data[1246] = 69;
        data[1247] = -128;
        data[1248] = 60;
        data[1249] = 28;
        data[1250] = -46;
        data[1251] = -52;
        data[1252] = -96;
        data[1253] = 38;
        data[1254] = 22;
        data[1255] = 21;
        data[1256] = 11;
        data[1257] = -37;
        data[1258] = -91;
        data[1259] = -81;
        data[1260] = -49;
        data[1261] = 113;
        data[1262] = 10;
        data[1263] = -24;
        data[1264] = 116;
        data[1265] = 4;
        data[1266] = 108;
        data[1267] = -2;
        data[1268] = -128;
        data[1269] = -32;
        data[1270] = 92;
        data[1271] = -48;
        data[1272] = -62;
        data[1273] = -60;
        data[1274] = 75;
        data[1275] = 61;
        data[1276] = -127;
        data[1277] = -77;
        data[1278] = 10;
        data[1279] = 67;
        data[1280] = -54;
        data[1281] = -22;
        data[1282] = 12;
        data[1283] = 75;
        data[1284] = -71;
        data[1285] = 111;
        data[1286] = -37;
        data[1287] = -114;
        data[1288] = -43;
        data[1289] = -5;
        data[1290] = -112;
        data[1291] = 24;
        data[1292] = -63;
        data[1293] = 45;
        data[1294] = -113;
        data[1295] = -128;
        data[1296] = 101;
        data[1297] = 116;
        data[1298] = -10;
        data[1299] = 65;
        data[1300] = -111;
        data[1301] = -100;
        data[1302] = 102;
        data[1303] = 27;
        data[1304] = -111;
        data[1305] = 34;
        data[1306] = 54;
        data[1307] = -96;
        data[1308] = 33;
        data[1309] = 85;
        data[1310] = -127;
        data[1311] = 29;
        data[1312] = -102;
        data[1313] = -63;
        data[1314] = 36;
        data[1315] = 21;
        data[1316] = -32;
        data[1317] = -121;
        data[1318] = 58;
        data[1319] = 68;
        data[1320] = -18;
        data[1321] = -79;
        data[1322] = 121;
        data[1323] = 121;
        data[1324] = 110;
        data[1325] = -6;
        data[1326] = 123;
        data[1327] = -115;
        data[1328] = 117;
        data[1329] = 33;
        data[1330] = 13;
        data[1331] = -102;
        data[1332] = -111;
        data[1333] = 46;
        data[1334] = -84;
        data[1335] = -3;
        data[1336] = 114;
        data[1337] = 32;
        data[1338] = -58;
        data[1339] = -45;
        data[1340] = 14;
        data[1341] = 49;
        data[1342] = 15;
        data[1343] = 118;
        data[1344] = -36;
        data[1345] = 7;
        data[1346] = 14;
        data[1347] = -57;
        data[1348] = 81;
        data[1349] = 53;
        data[1350] = 66;
        data[1351] = -32;
        data[1352] = 29;
        data[1353] = 91;
        data[1354] = 110;
        data[1355] = 15;
        data[1356] = 9;
        data[1357] = -103;
        data[1358] = -85;
        data[1359] = 64;
        data[1360] = 52;
        data[1361] = -114;
        data[1362] = -120;
        data[1363] = 94;
        data[1364] = 64;
        data[1365] = -58;
        data[1366] = -62;
        data[1367] = -108;
        data[1368] = 87;
        data[1369] = 111;
        data[1370] = 101;
        data[1371] = -75;
        data[1372] = -49;
        data[1373] = -69;
        data[1374] = -121;
        data[1375] = 27;
        data[1376] = -125;
        data[1377] = 1;
        data[1378] = 79;
        data[1379] = -78;
        data[1380] = 12;
        data[1381] = -17;
        data[1382] = -64;
        data[1383] = -124;
        data[1384] = -50;
        data[1385] = 65;
        data[1386] = 32;
        data[1387] = -85;
        data[1388] = -125;
        data[1389] = 127;
        data[1390] = -115;
        data[1391] = -22;
        data[1392] = -127;
        data[1393] = -13;
        data[1394] = -59;
        data[1395] = 78;
        data[1396] = 88;
        data[1397] = 2;
        data[1398] = 70;
        data[1399] = 53;
        data[1400] = 18;
        data[1401] = 49;
        data[1402] = 18;
        data[1403] = 26;
        data[1404] = -78;
        data[1405] = 103;
        data[1406] = -33;
        data[1407] = 13;
        data[1408] = -56;
        data[1409] = -52;
        data[1410] = 126;
        data[1411] = 102;
        data[1412] = -55;
        data[1413] = -65;
        data[1414] = 35;
        data[1415] = 30;
        data[1416] = 76;
        data[1417] = 72;
        data[1418] = -118;
        data[1419] = -83;
        data[1420] = 102;
        data[1421] = 73;
        data[1422] = -43;
        data[1423] = -55;
        data[1424] = 102;
        data[1425] = 14;
        data[1426] = 83;
        data[1427] = -108;
        data[1428] = 44;
        data[1429] = -125;
        data[1430] = 116;
        data[1431] = -119;
        data[1432] = 38;
        data[1433] = 118;
        data[1434] = 67;
        data[1435] = -12;
        data[1436] = 118;
        data[1437] = -8;
        data[1438] = -106;
        data[1439] = -30;
        data[1440] = 96;
        data[1441] = 102;
        data[1442] = 1;
        data[1443] = -10;
        data[1444] = 21;
        data[1445] = 87;
        data[1446] = 119;
        data[1447] = 15;
        data[1448] = -9;
        data[1449] = -60;
        data[1450] = -37;
        data[1451] = -99;
        data[1452] = 66;
        data[1453] = -92;
        data[1454] = 27;
        data[1455] = 88;
        data[1456] = 22;
        data[1457] = 46;
        data[1458] = 42;
        data[1459] = -86;
        data[1460] = -6;
        data[1461] = -127;
        data[1462] = 44;
        data[1463] = -8;
        data[1464] = 102;
        data[1465] = -113;
        data[1466] = 44;
        data[1467] = 121;
        data[1468] = -3;
        data[1469] = -1;
        data[1470] = -85;
        data[1471] = 40;
        data[1472] = 88;
        data[1473] = -95;
        data[1474] = 60;
        data[1475] = 119;
        data[1476] = -119;
        data[1477] = -122;
        data[1478] = -111;
        data[1479] = -126;
        data[1480] = 109;
        data[1481] = -121;
        data[1482] = 33;
        data[1483] = -91;
        data[1484] = 81;
        data[1485] = 88;
        data[1486] = -58;
        data[1487] = 59;
        data[1488] = -62;
        data[1489] = 47;
        data[1490] = 1;
        data[1491] = -57;
        data[1492] = 113;
        data[1493] = 10;
        data[1494] = 69;
        data[1495] = 108;
        data[1496] = -3;
        data[1497] = 84;
        data[1498] = 22;
        data[1499] = 39;
        data[1500] = 33;
        data[1501] = 68;
        data[1502] = -76;
        data[1503] = 105;
        data[1504] = 0;
        data[1505] = -3;
        data[1506] = 57;
        data[1507] = 114;
        data[1508] = 37;
        data[1509] = 96;
        data[1510] = -127;
        data[1511] = 96;
        data[1512] = -19;
        data[1513] = -125;
        data[1514] = 42;
        data[1515] = 4;
        data[1516] = -82;
        data[1517] = 123;
        data[1518] = -122;
        data[1519] = 126;
        data[1520] = -40;
        data[1521] = 0;
        data[1522] = 94;
        data[1523] = 62;
        data[1524] = -119;
        data[1525] = -111;
        data[1526] = 68;
        data[1527] = 27;
        data[1528] = -10;
        data[1529] = 9;
        data[1530] = 21;
        data[1531] = 27;
        data[1532] = 118;
        data[1533] = -97;
        data[1534] = -102;
        data[1535] = 48;
        data[1536] = 43;
        data[1537] = 101;
        data[1538] = -24;
        data[1539] = -72;
        data[1540] = -106;
        data[1541] = 1;
        data[1542] = -29;
        data[1543] = 19;
        data[1544] = 0;
        data[1545] = -63;
        data[1546] = -43;
        data[1547] = -28;
        data[1548] = -38;
        data[1549] = -12;
        data[1550] = -66;
        data[1551] = -58;
        data[1552] = 39;
        data[1553] = 76;
        data[1554] = 113;
        data[1555] = -5;
        data[1556] = -45;
        data[1557] = -49;
        data[1558] = 99;
        data[1559] = 34;
        data[1560] = -73;
        data[1561] = 99;
        data[1562] = 79;
        data[1563] = 79;
        data[1564] = 79;
        data[1565] = -29;
        data[1566] = 35;
        data[1567] = 80;
        data[1568] = 15;
        data[1569] = -2;
        data[1570] = -92;
        data[1571] = 70;
        data[1572] = -4;
        data[1573] = 0;
        data[1574] = 52;
        data[1575] = -35;
        data[1576] = -101;
        data[1577] = 94;
        data[1578] = 107;
        data[1579] = -53;
        data[1580] = -123;
        data[1581] = -109;
        data[1582] = 16;
        data[1583] = -39;
        data[1584] = -98;
        data[1585] = -114;
        data[1586] = 5;
        data[1587] = 94;
        data[1588] = 64;
        data[1589] = -104;
        data[1590] = 72;
        data[1591] = 76;
        data[1592] = -12;
        data[1593] = 87;
        data[1594] = -104;
        data[1595] = -25;
        data[1596] = 0;
        data[1597] = 78;
        data[1598] = 112;
        data[1599] = -97;
        data[1600] = -80;
        data[1601] = 103;
        data[1602] = 71;
        data[1603] = -62;
        data[1604] = -110;
        data[1605] = 67;
        data[1606] = 15;
        data[1607] = 38;
        data[1608] = 43;
        data[1609] = 122;
        data[1610] = -68;
        data[1611] = -110;
        data[1612] = -113;
        data[1613] = -98;
        data[1614] = -90;
        data[1615] = -87;
        data[1616] = 6;
        data[1617] = -24;
        data[1618] = -58;
        data[1619] = 51;
        data[1620] = 106;
        data[1621] = 89;
        data[1622] = 86;
        data[1623] = 67;
        data[1624] = -61;
        data[1625] = 85;
        data[1626] = -9;
        data[1627] = 26;
        data[1628] = 7;
        data[1629] = 78;
        data[1630] = -113;
        data[1631] = -115;
        data[1632] = -45;
        data[1633] = -40;
        data[1634] = 79;
        data[1635] = 6;
        data[1636] = 104;
        data[1637] = -104;
        data[1638] = 63;
        data[1639] = -73;
        data[1640] = 112;
        data[1641] = 123;
        data[1642] = 72;
        data[1643] = 53;
        data[1644] = 69;
        data[1645] = 109;
        data[1646] = 55;
        data[1647] = -9;
        data[1648] = 67;
        data[1649] = 93;
        data[1650] = 17;
        data[1651] = 76;
        data[1652] = -17;
        data[1653] = -1;
        data[1654] = 40;
        data[1655] = 62;
        data[1656] = -29;
        data[1657] = -113;
        data[1658] = 55;
        data[1659] = -45;
        data[1660] = 78;
        data[1661] = 97;
        data[1662] = -3;
        data[1663] = -51;
        data[1664] = 84;
        data[1665] = -13;
        data[1666] = -87;
        data[1667] = -91;
        data[1668] = 57;
        data[1669] = -112;
        data[1670] = 60;
        data[1671] = -62;
        data[1672] = 114;
        data[1673] = -96;
        data[1674] = -96;
        data[1675] = 55;
        data[1676] = -106;
        data[1677] = 22;
        data[1678] = 0;
        data[1679] = 118;
        data[1680] = 125;
        data[1681] = 51;
        data[1682] = 2;
        data[1683] = -123;
        data[1684] = 59;
        data[1685] = -112;
        data[1686] = 115;
        data[1687] = -53;
        data[1688] = 39;
        data[1689] = -106;
        data[1690] = 55;
        data[1691] = -120;
        data[1692] = -103;
        data[1693] = 69;
        data[1694] = -110;
        data[1695] = 43;
        data[1696] = 104;
        data[1697] = -54;
        data[1698] = -86;
        data[1699] = 53;
        data[1700] = 123;
        data[1701] = 10;
        data[1702] = -20;
        data[1703] = -126;
        data[1704] = 49;
        data[1705] = -10;
        data[1706] = -101;
        data[1707] = 104;
        data[1708] = -80;
        data[1709] = -41;
        data[1710] = 59;
        data[1711] = -20;
        data[1712] = 54;
        data[1713] = -128;
        data[1714] = -90;
        data[1715] = -23;
        data[1716] = -97;
        data[1717] = -64;
        data[1718] = -93;
        data[1719] = 70;
        data[1720] = 19;
        data[1721] = -115;
        data[1722] = 54;
        data[1723] = 87;
        data[1724] = -46;
        data[1725] = -120;
        data[1726] = 41;
        data[1727] = -4;
        data[1728] = -121;
        data[1729] = 16;
        data[1730] = -111;
        data[1731] = -91;
        data[1732] = 38;
        data[1733] = 116;
        data[1734] = 47;
        data[1735] = 21;
        data[1736] = 117;
        data[1737] = -75;
        data[1738] = -58;
        data[1739] = -107;
        data[1740] = -87;
        data[1741] = -127;
        data[1742] = -5;
        data[1743] = 107;
        data[1744] = 48;
        data[1745] = 14;
        data[1746] = -22;
        data[1747] = -93;
        data[1748] = -115;
        data[1749] = 85;
        data[1750] = 45;
        data[1751] = 58;
        data[1752] = -49;
        data[1753] = 72;
        data[1754] = -71;
        data[1755] = 39;
        data[1756] = 110;
        data[1757] = -42;
        data[1758] = 110;
        data[1759] = 68;
        data[1760] = 116;
        data[1761] = 1;
        data[1762] = -76;
        data[1763] = -66;
        data[1764] = -40;
        data[1765] = -94;
        data[1766] = 121;
        data[1767] = -1;
        data[1768] = -1;
        data[1769] = 110;
        data[1770] = 1;
        data[1771] = -110;
        data[1772] = -74;
        data[1773] = -105;
        data[1774] = -33;
        data[1775] = 82;
        data[1776] = 48;
        data[1777] = -100;
        data[1778] = -41;
        data[1779] = 110;
        data[1780] = 82;
        data[1781] = -92;
        data[1782] = 62;
        data[1783] = 71;
        data[1784] = 88;
        data[1785] = -118;
        data[1786] = -20;
        data[1787] = 11;
        data[1788] = 7;
        data[1789] = -48;
        data[1790] = -30;
        data[1791] = -2;
        data[1792] = 81;
        data[1793] = 14;
        data[1794] = 87;
        data[1795] = 80;
        data[1796] = -96;
        data[1797] = 30;
        data[1798] = 6;
        data[1799] = -105;
        data[1800] = 61;
        data[1801] = 99;
        data[1802] = -67;
        data[1803] = 84;
        data[1804] = -21;
        data[1805] = 99;
        data[1806] = -53;
        data[1807] = -76;
        data[1808] = -2;
        data[1809] = -112;
        data[1810] = 111;
        data[1811] = 119;
        data[1812] = 55;
        data[1813] = -6;
        data[1814] = 15;
        data[1815] = 118;
        data[1816] = -50;
        data[1817] = 94;
        data[1818] = 65;
        data[1819] = 89;
        data[1820] = -68;
        data[1821] = -6;
        data[1822] = -81;
        data[1823] = -72;
        data[1824] = 89;
        data[1825] = 65;
        data[1826] = -123;
        data[1827] = 82;
        data[1828] = 70;
        data[1829] = -38;
        data[1830] = -33;
        data[1831] = 89;
        data[1832] = -50;
        data[1833] = 24;
        data[1834] = -104;
        data[1835] = 0;
        data[1836] = 55;
        data[1837] = -34;
        data[1838] = 59;
        data[1839] = 97;
        data[1840] = 77;
        data[1841] = -43;
        data[1842] = 3;
        data[1843] = 118;
        data[1844] = -9;
        data[1845] = -48;
        data[1846] = -5;
        data[1847] = -24;
        data[1848] = 34;
        data[1849] = -80;
        data[1850] = -76;
        data[1851] = 64;
        data[1852] = 124;
        data[1853] = -53;
        data[1854] = 10;
        data[1855] = 3;
        data[1856] = -61;
        data[1857] = -75;
        data[1858] = 68;
        data[1859] = -78;
        data[1860] = 3;
        data[1861] = 88;
        data[1862] = -63;
        data[1863] = 63;
        data[1864] = 63;
        data[1865] = -24;
        data[1866] = 93;
        data[1867] = -78;
        data[1868] = 73;
        data[1869] = -24;
        data[1870] = 19;
        data[1871] = 22;
        data[1872] = 25;
        data[1873] = 112;
        data[1874] = -65;
        data[1875] = 123;
        data[1876] = 60;
        data[1877] = 39;
        data[1878] = -30;
        data[1879] = 97;
        data[1880] = 102;
        data[1881] = -117;
        data[1882] = -117;
        data[1883] = 36;
        data[1884] = 24;
        data[1885] = -9;
        data[1886] = -58;
        data[1887] = -81;
        data[1888] = -108;
        data[1889] = 27;
        data[1890] = 103;
        data[1891] = -117;
        data[1892] = -85;
        data[1893] = -122;
        data[1894] = -118;
        data[1895] = -26;
        data[1896] = 25;
        data[1897] = -71;
        data[1898] = -122;
        data[1899] = 125;
        data[1900] = 2;
        data[1901] = -122;
        data[1902] = 8;
        data[1903] = 42;
        data[1904] = 111;
        data[1905] = -35;
        data[1906] = -92;
        data[1907] = -45;
        data[1908] = -16;
        data[1909] = 49;
        data[1910] = -55;
        data[1911] = 65;
        data[1912] = 101;
        data[1913] = 14;
        data[1914] = 51;
        data[1915] = 7;
        data[1916] = -48;
        data[1917] = 31;
        data[1918] = 24;
        data[1919] = 1;
        data[1920] = -108;
        data[1921] = 3;
        data[1922] = 121;
        data[1923] = 13;
        data[1924] = 9;
        data[1925] = 49;
        data[1926] = -83;
        data[1927] = 106;
        data[1928] = 39;
        data[1929] = 17;
        data[1930] = -5;
        data[1931] = 117;
        data[1932] = 39;
        data[1933] = -68;
        data[1934] = -37;
        data[1935] = -32;
        data[1936] = 9;
        data[1937] = 35;
        data[1938] = -118;
        data[1939] = 53;
        data[1940] = 41;
        data[1941] = 102;
        data[1942] = 36;
        data[1943] = -23;
        data[1944] = 30;
        data[1945] = 59;
        data[1946] = -73;
        data[1947] = -86;
        data[1948] = 11;
        data[1949] = -73;
        data[1950] = -111;
        data[1951] = -99;
        data[1952] = -77;
        data[1953] = -117;
        data[1954] = 23;
        data[1955] = 54;
        data[1956] = 75;
        data[1957] = -44;
        data[1958] = -117;
        data[1959] = 101;
        data[1960] = -117;
        data[1961] = -47;
        data[1962] = 56;
        data[1963] = -111;
        data[1964] = 96;
        data[1965] = -112;
        data[1966] = 39;
        data[1967] = 15;
        data[1968] = -69;
        data[1969] = -124;
        data[1970] = 86;
        data[1971] = 41;
        data[1972] = 61;
        data[1973] = -82;
        data[1974] = 26;
        data[1975] = -63;
        data[1976] = 99;
        data[1977] = -4;
        data[1978] = -128;
        data[1979] = -24;
        data[1980] = 119;
        data[1981] = -105;
        data[1982] = -8;
        data[1983] = 23;
        data[1984] = 44;
        data[1985] = -127;
        data[1986] = -64;
        data[1987] = 94;
        data[1988] = 43;
        data[1989] = -98;
        data[1990] = 25;
        data[1991] = 3;
        data[1992] = -8;
        data[1993] = 127;
        data[1994] = -50;
        data[1995] = 11;
        data[1996] = 15;
        data[1997] = -101;
        data[1998] = 97;
        data[1999] = -72;
        data[2000] = 122;
        data[2001] = -1;
        data[2002] = -104;
        data[2003] = -1;
        data[2004] = 7;
        data[2005] = -68;
        data[2006] = 35;
        data[2007] = -33;
        data[2008] = -74;
        data[2009] = 106;
        data[2010] = 86;
        data[2011] = -80;
        data[2012] = 62;
        data[2013] = 41;
        data[2014] = 23;
        data[2015] = -92;
        data[2016] = 25;
        data[2017] = 56;
        data[2018] = -28;
        data[2019] = -109;
        data[2020] = -66;
        data[2021] = 48;
        data[2022] = 101;
        data[2023] = -27;
        data[2024] = -105;
        data[2025] = 53;
        data[2026] = 111;
        data[2027] = 127;
        data[2028] = -24;
        data[2029] = -83;
        data[2030] = 99;
        data[2031] = -119;
        data[2032] = -81;
        data[2033] = -7;
        data[2034] = 94;
        data[2035] = 106;
        data[2036] = 41;
        data[2037] = 98;
        data[2038] = 100;
        data[2039] = 112;
        data[2040] = 9;
        data[2041] = 49;
        data[2042] = -82;
        data[2043] = -89;
        data[2044] = -105;
        data[2045] = -126;
        data[2046] = -50;
        data[2047] = 32;
        data[2048] = 67;
        data[2049] = 102;
        data[2050] = -124;
        data[2051] = -93;
        data[2052] = 50;
        data[2053] = -109;
        data[2054] = 24;
        data[2055] = 16;
        data[2056] = 83;
        data[2057] = -114;
        data[2058] = -107;
        data[2059] = -83;
        data[2060] = 123;
        data[2061] = -104;
        data[2062] = -31;
        data[2063] = 5;
        data[2064] = 48;
        data[2065] = 118;
        data[2066] = -40;
        data[2067] = 0;
        data[2068] = 23;
        data[2069] = 37;
        data[2070] = 21;
        data[2071] = -69;
        data[2072] = -87;
        data[2073] = 33;
        data[2074] = -89;
        data[2075] = -40;
        data[2076] = 92;
        data[2077] = 99;
        data[2078] = -50;
        data[2079] = -36;
        data[2080] = 95;
        data[2081] = -14;
        data[2082] = -127;
        data[2083] = 48;
        data[2084] = 112;
        data[2085] = -6;
        data[2086] = 101;
        data[2087] = -83;
        data[2088] = 48;
        data[2089] = 36;
        data[2090] = -97;
        data[2091] = -102;
        data[2092] = -42;
        data[2093] = 82;
        data[2094] = 49;
        data[2095] = -62;
        data[2096] = 58;
        data[2097] = 61;
        data[2098] = 109;
        data[2099] = 77;
        data[2100] = 116;
        data[2101] = 96;
        data[2102] = -11;
        data[2103] = 107;
        data[2104] = -101;
        data[2105] = -109;
        data[2106] = -94;
        data[2107] = -109;
        data[2108] = 16;
        data[2109] = -23;
        data[2110] = 26;
        data[2111] = -96;
        data[2112] = -1;
        data[2113] = -74;
        data[2114] = -13;
        data[2115] = 61;
        data[2116] = -65;
        data[2117] = 81;
        data[2118] = -52;
        data[2119] = -9;
        data[2120] = 104;
        data[2121] = 106;
        data[2122] = 53;
        data[2123] = -44;
        data[2124] = 18;
        data[2125] = 127;
        data[2126] = -88;
        data[2127] = -114;
        data[2128] = -120;
        data[2129] = -37;
        data[2130] = 18;
        data[2131] = 94;
        data[2132] = -17;
        data[2133] = 38;
        data[2134] = -114;
        data[2135] = 21;
        data[2136] = 1;
        data[2137] = -63;
        data[2138] = -78;
        data[2139] = -13;
        data[2140] = -13;
        data[2141] = 45;
        data[2142] = 75;
        data[2143] = -26;
        data[2144] = 91;
        data[2145] = 100;
        data[2146] = 40;
        data[2147] = -13;
        data[2148] = 30;
        data[2149] = -42;
        data[2150] = 51;
        data[2151] = 15;
        data[2152] = -59;
        data[2153] = -125;
        data[2154] = 99;
        data[2155] = 57;
        data[2156] = 56;
        data[2157] = -95;
        data[2158] = -48;
        data[2159] = 46;
        data[2160] = -5;
        data[2161] = -92;
        data[2162] = -75;
        data[2163] = -7;
        data[2164] = 23;
        data[2165] = -106;
        data[2166] = -27;
        data[2167] = -29;
        data[2168] = 38;
        data[2169] = -9;
        data[2170] = -39;
        data[2171] = 44;
        data[2172] = -85;
        data[2173] = -63;
        data[2174] = -49;
        data[2175] = 44;
        data[2176] = 48;
        data[2177] = 14;
        data[2178] = -7;
        data[2179] = 77;
        data[2180] = 104;
        data[2181] = -69;
        data[2182] = 16;
        data[2183] = -20;
        data[2184] = -121;
        data[2185] = 90;
        data[2186] = -108;
        data[2187] = -12;
        data[2188] = -36;
        data[2189] = 34;
        data[2190] = -2;
        data[2191] = -5;
        data[2192] = 125;
        data[2193] = -59;
        data[2194] = 30;
        data[2195] = -37;
        data[2196] = 80;
        data[2197] = 87;
        data[2198] = -96;
        data[2199] = -46;
        data[2200] = -94;
        data[2201] = -123;
        data[2202] = -16;
        data[2203] = -32;
        data[2204] = 37;
        data[2205] = 27;
        data[2206] = 57;
        data[2207] = 58;
        data[2208] = 20;
        data[2209] = 89;
        data[2210] = -105;
        data[2211] = -15;
        data[2212] = -53;
        data[2213] = 89;
        data[2214] = 54;
        data[2215] = -28;
        data[2216] = -103;
        data[2217] = 4;
        data[2218] = 7;
        data[2219] = 110;
        data[2220] = 50;
        data[2221] = -16;
        data[2222] = 97;
        data[2223] = 13;
        data[2224] = -31;
        data[2225] = 94;
        data[2226] = 81;
        data[2227] = -121;
        data[2228] = 24;
        data[2229] = 33;
        data[2230] = 6;
        data[2231] = -98;
        data[2232] = 110;
        data[2233] = 25;
        data[2234] = 29;
        data[2235] = 119;
        data[2236] = -107;
        data[2237] = 18;
        data[2238] = -1;
        data[2239] = -50;
        data[2240] = -120;
        data[2241] = -118;
        data[2242] = 10;
        data[2243] = -4;
        data[2244] = -67;
        data[2245] = -115;
        data[2246] = -50;
        data[2247] = 17;
        data[2248] = 63;
        data[2249] = -47;
        data[2250] = 102;
        data[2251] = 121;
        data[2252] = -73;
        data[2253] = 21;
        data[2254] = -114;
        data[2255] = -92;
        data[2256] = 96;
        data[2257] = 83;
        data[2258] = -48;
        data[2259] = 86;
        data[2260] = -23;
        data[2261] = 87;
        data[2262] = 12;
        data[2263] = 98;
        data[2264] = -41;
        data[2265] = 35;
        data[2266] = -127;
        data[2267] = -47;
        data[2268] = 62;
        data[2269] = 44;
        data[2270] = 86;
        data[2271] = 121;
        data[2272] = 26;
        data[2273] = -3;
        data[2274] = 72;
        data[2275] = -28;
        data[2276] = 72;
        data[2277] = -54;
        data[2278] = -6;
        data[2279] = 35;
        data[2280] = -21;
        data[2281] = -25;
        data[2282] = -25;
        data[2283] = 70;
        data[2284] = 51;
        data[2285] = -82;
        data[2286] = -49;
        data[2287] = 118;
        data[2288] = -102;
        data[2289] = 55;
        data[2290] = 20;
        data[2291] = -67;
        data[2292] = 24;
        data[2293] = -2;
        data[2294] = 8;
        data[2295] = -115;
        data[2296] = -44;
        data[2297] = -31;
        data[2298] = 62;
        data[2299] = 64;
        data[2300] = -3;
        data[2301] = -18;
        data[2302] = -95;
        data[2303] = 27;
        data[2304] = -77;
        data[2305] = 53;
        data[2306] = -5;
        data[2307] = 8;
        data[2308] = 78;
        data[2309] = 68;
        data[2310] = -10;
        data[2311] = 78;
        data[2312] = -46;
        data[2313] = -8;
        data[2314] = -25;
        data[2315] = -23;
        data[2316] = -111;
        data[2317] = -73;
        data[2318] = -8;
        data[2319] = 48;
        data[2320] = 53;
        data[2321] = -104;
        data[2322] = 47;
        data[2323] = 86;
        data[2324] = -68;
        data[2325] = -99;
        data[2326] = 47;
        data[2327] = 117;
        data[2328] = -128;
        data[2329] = -100;
        data[2330] = 90;
        data[2331] = 82;
        data[2332] = 39;
        data[2333] = 99;
        data[2334] = -109;
        data[2335] = -111;
        data[2336] = 126;
        data[2337] = -53;
        data[2338] = -8;
        data[2339] = -3;
        data[2340] = -100;
        data[2341] = 125;
        data[2342] = -126;
        data[2343] = 48;
        data[2344] = 93;
        data[2345] = 6;
        data[2346] = -12;
        data[2347] = -106;
        data[2348] = -88;
        data[2349] = 109;
        data[2350] = 77;
        data[2351] = 89;
        data[2352] = 119;
        data[2353] = -94;
        data[2354] = 15;
        data[2355] = -7;
        data[2356] = -5;
        data[2357] = 83;
        data[2358] = 41;
        data[2359] = 34;
        data[2360] = -48;
        data[2361] = -68;
        data[2362] = -53;
        data[2363] = -69;
        data[2364] = 95;
        data[2365] = -44;
        data[2366] = -122;
        data[2367] = -120;
        data[2368] = 12;
        data[2369] = -100;
        data[2370] = -62;
        data[2371] = -88;
        data[2372] = 28;
        data[2373] = 82;
        data[2374] = -90;
        data[2375] = -110;
        data[2376] = 28;
        data[2377] = -15;
        data[2378] = -43;
        data[2379] = 33;
        data[2380] = -112;
        data[2381] = -91;
        data[2382] = 16;
        data[2383] = 85;
        data[2384] = -2;
        data[2385] = 4;
        data[2386] = 111;
        data[2387] = 81;
        data[2388] = 44;
        data[2389] = 91;
        data[2390] = -93;
        data[2391] = 106;
        data[2392] = -38;
        data[2393] = 118;
        data[2394] = -67;
        data[2395] = -10;
        data[2396] = 98;
        data[2397] = -52;
        data[2398] = 93;
        data[2399] = 16;
        data[2400] = -26;
        data[2401] = -65;
        data[2402] = 119;
        data[2403] = -97;
        data[2404] = 122;
        data[2405] = -106;
        data[2406] = 29;
        data[2407] = 30;
        data[2408] = -89;
        data[2409] = -104;
        data[2410] = 43;
        data[2411] = 22;
        data[2412] = -25;
        data[2413] = -101;
        data[2414] = 105;
        data[2415] = -56;
        data[2416] = 77;
        data[2417] = 96;
        data[2418] = 124;
        data[2419] = 11;
        data[2420] = 110;
        data[2421] = -59;
        data[2422] = 4;
        data[2423] = 55;
        data[2424] = -25;
        data[2425] = 32;
        data[2426] = -60;
        data[2427] = 23;
        data[2428] = -45;
        data[2429] = 2;
        data[2430] = 104;
        data[2431] = -6;
        data[2432] = 97;
        data[2433] = -15;
        data[2434] = 43;
        data[2435] = -116;
        data[2436] = -27;
        data[2437] = -100;
        data[2438] = -102;
        data[2439] = -116;
        data[2440] = 120;
        data[2441] = -37;
        data[2442] = -39;
        data[2443] = -27;
        data[2444] = 31;
        data[2445] = -91;
        data[2446] = -128;
        data[2447] = -101;
        data[2448] = 113;
        data[2449] = 1;
        data[2450] = -30;
        data[2451] = -54;
        data[2452] = 79;
        data[2453] = -79;
        data[2454] = 97;
        data[2455] = 104;
        data[2456] = -78;
        data[2457] = -92;
        data[2458] = 41;
        data[2459] = -7;
        data[2460] = 107;
        data[2461] = 113;
        data[2462] = 5;
        data[2463] = -38;
        data[2464] = -32;
        data[2465] = -84;
        data[2466] = -10;
        data[2467] = 101;
        data[2468] = -10;
        data[2469] = 51;
        data[2470] = -4;
        data[2471] = 116;
        data[2472] = -101;
        data[2473] = -82;
        data[2474] = 52;
        data[2475] = -79;
        data[2476] = -20;
        data[2477] = -127;
        data[2478] = 24;
        data[2479] = 18;
        data[2480] = 33;
        data[2481] = 112;
        data[2482] = -127;
        data[2483] = -50;
        data[2484] = 67;
        data[2485] = 5;
        data[2486] = 45;
        data[2487] = 127;
        data[2488] = -15;
        data[2489] = 96;
        data[2490] = 105;
        data[2491] = -77;
        data[2492] = -3;
        data[2493] = -111;
        data[2494] = -32;
        data[2495] = 86;
        data[2496] = -3;
        data[2497] = -108;
        data[2498] = 54;
        data[2499] = 36;
        data[2500] = -5;
        data[2501] = 69;
        data[2502] = -22;
        data[2503] = -13;
        data[2504] = -9;
        data[2505] = -15;
        data[2506] = 86;
        data[2507] = -20;
        data[2508] = -100;
        data[2509] = 13;
        data[2510] = 67;
        data[2511] = 106;
        data[2512] = -17;
        data[2513] = -32;
        data[2514] = 59;
        data[2515] = 46;
        data[2516] = 122;
        data[2517] = -124;
        data[2518] = -79;
        data[2519] = 13;
        data[2520] = 73;
        data[2521] = 2;
        data[2522] = 109;
        data[2523] = -58;
        data[2524] = -112;
        data[2525] = 6;
        data[2526] = -37;
        data[2527] = 68;
        data[2528] = 84;
        data[2529] = -64;
        data[2530] = -104;
        data[2531] = 33;
        data[2532] = 5;
        data[2533] = 62;
        data[2534] = 19;
        data[2535] = 62;
        data[2536] = 52;
        data[2537] = 75;
        data[2538] = 37;
        data[2539] = 5;
        data[2540] = -63;
        data[2541] = -26;
        data[2542] = -78;
        data[2543] = -110;
        data[2544] = -85;
        data[2545] = 41;
        data[2546] = -9;
        data[2547] = -31;
        data[2548] = 34;
        data[2549] = -20;
        data[2550] = 112;
        data[2551] = 74;
        data[2552] = 69;
        data[2553] = -70;
        data[2554] = -83;
        data[2555] = 110;
        data[2556] = -7;
        data[2557] = -48;
        data[2558] = 110;
        data[2559] = 100;
        data[2560] = 94;
        data[2561] = 42;
        data[2562] = 73;
        data[2563] = 50;
        data[2564] = 56;
        data[2565] = 80;
        data[2566] = -101;
        data[2567] = -53;
        data[2568] = 47;
        data[2569] = -113;
        data[2570] = 0;
        data[2571] = -44;
        data[2572] = 37;
        data[2573] = 117;
        data[2574] = 63;
        data[2575] = 99;
        data[2576] = 40;
        data[2577] = -62;
        data[2578] = -72;
        data[2579] = -32;
        data[2580] = -94;
        data[2581] = 10;
        data[2582] = -1;
        data[2583] = -60;
        data[2584] = -55;
        data[2585] = -97;
        data[2586] = -102;
        data[2587] = -66;
        data[2588] = 94;
        data[2589] = -14;
        data[2590] = -92;
        data[2591] = -61;
        data[2592] = 44;
        data[2593] = 12;
        data[2594] = 77;
        data[2595] = 74;
        data[2596] = -41;
        data[2597] = -63;
        data[2598] = 83;
        data[2599] = 1;
        data[2600] = 13;
        data[2601] = 114;
        data[2602] = -89;
        data[2603] = 2;
        data[2604] = -18;
        data[2605] = -99;
        data[2606] = -89;
        data[2607] = 19;
        data[2608] = 109;
        data[2609] = -65;
        data[2610] = 64;
        data[2611] = 61;
        data[2612] = -10;
        data[2613] = -50;
        data[2614] = -59;
        data[2615] = -91;
        data[2616] = -22;
        data[2617] = 38;
        data[2618] = -115;
        data[2619] = -15;
        data[2620] = 0;
        data[2621] = -48;
        data[2622] = 18;
        data[2623] = -95;
        data[2624] = -72;
        data[2625] = -90;
        data[2626] = -58;
        data[2627] = -102;
        data[2628] = -123;
        data[2629] = 11;
        data[2630] = 14;
        data[2631] = 89;
        data[2632] = 0;
        data[2633] = -36;
        data[2634] = 122;
        data[2635] = 105;
        data[2636] = 32;
        data[2637] = -46;
        data[2638] = 73;
        data[2639] = 86;
        data[2640] = -31;
        data[2641] = 38;
        data[2642] = 30;
        data[2643] = -99;
        data[2644] = -113;
        data[2645] = -127;
        data[2646] = -87;
        data[2647] = 107;
        data[2648] = 27;
        data[2649] = -94;
        data[2650] = -92;
        data[2651] = -108;
        data[2652] = 74;
        data[2653] = 95;
        data[2654] = -73;
        data[2655] = 57;
        data[2656] = 114;
        data[2657] = 60;
        data[2658] = 77;
        data[2659] = -46;
        data[2660] = 78;
        data[2661] = -18;
        data[2662] = 86;
        data[2663] = 105;
        data[2664] = 37;
        data[2665] = 60;
        data[2666] = -82;
        data[2667] = -106;
        data[2668] = 91;
        data[2669] = 120;
        data[2670] = 34;
        data[2671] = -91;
        data[2672] = -92;
        data[2673] = -26;
        data[2674] = 65;
        data[2675] = -115;
        data[2676] = -48;
        data[2677] = 83;
        data[2678] = -88;
        data[2679] = -65;
        data[2680] = -81;
        data[2681] = 96;
        data[2682] = 121;
        data[2683] = -26;
        data[2684] = -52;
        data[2685] = 59;
        data[2686] = 35;
        data[2687] = 96;
        data[2688] = -47;
        data[2689] = -83;
        data[2690] = 79;
        data[2691] = 65;
        data[2692] = 80;
        data[2693] = -7;
        data[2694] = 80;
        data[2695] = -4;
        data[2696] = -79;
        data[2697] = -122;
        data[2698] = 37;
        data[2699] = -86;
        data[2700] = 114;
        data[2701] = 31;
        data[2702] = 106;
        data[2703] = 92;
        data[2704] = 112;
        data[2705] = 10;
        data[2706] = 81;
        data[2707] = 27;
        data[2708] = -127;
        data[2709] = -45;
        data[2710] = 73;
        data[2711] = -55;
        data[2712] = -8;
        data[2713] = -75;
        data[2714] = 53;
        data[2715] = -60;
        data[2716] = 119;
        data[2717] = 57;
        data[2718] = 111;
        data[2719] = -67;
        data[2720] = -37;
        data[2721] = -62;
        data[2722] = -113;
        data[2723] = 41;
        data[2724] = -25;
        data[2725] = -119;
        data[2726] = 114;
        data[2727] = 115;
        data[2728] = -77;
        data[2729] = -8;
        data[2730] = -117;
        data[2731] = 124;
        data[2732] = 46;
        data[2733] = 15;
        data[2734] = -1;
        data[2735] = 60;
        data[2736] = -50;
        data[2737] = 21;
        data[2738] = 101;
        data[2739] = 89;
        data[2740] = -109;
        data[2741] = 104;
        data[2742] = 74;
        data[2743] = -47;
        data[2744] = -112;
        data[2745] = -70;
        data[2746] = 125;
        data[2747] = 13;
        data[2748] = -65;
        data[2749] = -94;
        data[2750] = -117;
        data[2751] = 7;
        data[2752] = -68;
        data[2753] = 49;
        data[2754] = 89;
        data[2755] = 96;
        data[2756] = -124;
        data[2757] = -25;
        data[2758] = 120;
        data[2759] = 56;
        data[2760] = -31;
        data[2761] = 80;
        data[2762] = -42;
        data[2763] = -110;
        data[2764] = 76;
        data[2765] = 83;
        data[2766] = -11;
        data[2767] = -58;
        data[2768] = -34;
        data[2769] = 67;
        data[2770] = 22;
        data[2771] = 101;
        data[2772] = 98;
        data[2773] = 79;
        data[2774] = 60;
        data[2775] = -21;
        data[2776] = -62;
        data[2777] = -46;
        data[2778] = 74;
        data[2779] = -26;
        data[2780] = -29;
        data[2781] = -69;
        data[2782] = 8;
        data[2783] = 57;
        data[2784] = 58;
        data[2785] = -103;
        data[2786] = 38;
        data[2787] = 122;
        data[2788] = -58;
        data[2789] = -96;
        data[2790] = -90;
        data[2791] = 67;
        data[2792] = 21;
        data[2793] = 112;
        data[2794] = 103;
        data[2795] = 76;
        data[2796] = -122;
        data[2797] = 58;
        data[2798] = 18;
        data[2799] = -64;
        data[2800] = -37;
        data[2801] = 122;
        data[2802] = 72;
        data[2803] = -49;
        data[2804] = -98;
        data[2805] = -29;
        data[2806] = 70;
        data[2807] = 92;
        data[2808] = 11;
        data[2809] = -62;
        data[2810] = 15;
        data[2811] = -56;
        data[2812] = -74;
        data[2813] = 76;
        data[2814] = 30;
        data[2815] = -119;
        data[2816] = 17;
        data[2817] = 93;
        data[2818] = -83;
        data[2819] = -33;
        data[2820] = -88;
        data[2821] = 50;
        data[2822] = -63;
        data[2823] = -126;
        data[2824] = -118;
        data[2825] = -23;
        data[2826] = 89;
        data[2827] = -105;
        data[2828] = -11;
        data[2829] = -120;
        data[2830] = 22;
        data[2831] = 92;
        data[2832] = -63;
        data[2833] = 42;
        data[2834] = -113;
        data[2835] = -43;
        data[2836] = 75;
        data[2837] = -68;
        data[2838] = 121;
        data[2839] = 98;
        data[2840] = 106;
        data[2841] = 70;
        data[2842] = 33;
        data[2843] = -75;
        data[2844] = -79;
        data[2845] = 104;
        data[2846] = -101;
        data[2847] = -18;
        data[2848] = 123;
        data[2849] = 95;
        data[2850] = -102;
        data[2851] = -33;
        data[2852] = -56;
        data[2853] = -33;
        data[2854] = -83;
        data[2855] = -99;
        data[2856] = -33;
        data[2857] = -97;
        data[2858] = 127;
        data[2859] = 20;
        data[2860] = -61;
        data[2861] = -120;
        data[2862] = 8;
        data[2863] = -86;
        data[2864] = 26;
        data[2865] = 41;
        data[2866] = -49;
        data[2867] = 54;
        data[2868] = 27;
        data[2869] = 43;
        data[2870] = 22;
        data[2871] = 108;
        data[2872] = 117;
        data[2873] = 39;
        data[2874] = -16;
        data[2875] = 98;
        data[2876] = -71;
        data[2877] = -79;
        data[2878] = -124;
        data[2879] = 38;
        data[2880] = -23;
        data[2881] = -2;
        data[2882] = -29;
        data[2883] = 7;
        data[2884] = 87;
        data[2885] = 13;
        data[2886] = -14;
        data[2887] = -26;
        data[2888] = -110;
        data[2889] = 103;
        data[2890] = -6;
        data[2891] = -126;
        data[2892] = 39;
        data[2893] = -23;
        data[2894] = 44;
        data[2895] = -49;
        data[2896] = 120;
        data[2897] = 113;
        data[2898] = -32;
        data[2899] = 71;
        data[2900] = 32;
        data[2901] = -67;
        data[2902] = -27;
        data[2903] = -119;
        data[2904] = 87;
        data[2905] = 119;
        data[2906] = 36;
        data[2907] = 73;
        data[2908] = -87;
        data[2909] = 22;
        data[2910] = -72;
        data[2911] = -70;
        data[2912] = 18;
        data[2913] = 7;
        Object spare = null;
        // Filled one byte at a time. paint hands the whole array to new String, so all 18 slots
        // appear in the drawn title.
        titleChars[0] = 102;
        titleChars[1] = 111;
        titleChars[2] = 114;
        titleChars[3] = 117;
        titleChars[4] = 109;
        titleChars[5] = 46;
        titleChars[6] = 109;
        titleChars[7] = 105;
        titleChars[8] = 110;
        titleChars[9] = 105;
        titleChars[10] = 115;
        titleChars[11] = 111;
        titleChars[12] = 121;
        titleChars[13] = 111;
        titleChars[14] = 46;
        titleChars[15] = 99;
        titleChars[16] = 111;
        titleChars[17] = 109;
        // Set once here; no method in this class assigns them again. Only checkWord8, checkWord9
        // and checkWord13 are read, each compared against a hash minus elapsedMs.
        checkWord0 = -270746416;
        checkWord1 = -517378959L;
        checkWord2 = 466668252;
        checkWord3 = -1762746040L;
        checkWord4 = -1042405006;
        checkWord5 = 1583416738L;
        checkWord6 = 101040821;
        checkWord7 = -1042405006L;
        checkWord8 = -1179669372;
        checkWord9 = 19526L;
        checkWord10 = -1867857405;
        checkWord11 = -1315188469L;
        checkWord12 = 1773118890;
        checkWord13 = -645180197L;
        checkWord14 = 466586879;
        checkWord15 = -1501756356L;
        checkWord16 = 232003793;
        checkWord17 = -1226669746L;
        checkWord18 = 460089801;
        checkWord19 = 2135052872L;
    }
}
