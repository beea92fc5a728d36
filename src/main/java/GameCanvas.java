import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Base game canvas: constant tables, shared state and small fixed-point helpers.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
	public static byte ROW_SHIFT_E;
	public static byte ROW_SHIFT_A;
	public static byte ROW_SHIFT_D;
	public static byte ROW_SHIFT_C;
	public static byte ROW_SHIFT_B;
	public static final int FLAG_PAIR_HIGH = 2;
	public static final int FLAG_PAIR_LOW = 1;
	public static long TIMER_BASE;
	public static final int focusOffsetY; // 摄像机中心点Y偏移
	public static final int lineHeight;
	public static final int glyphWidth;
	/**
	 * Static, so every canvas instance shares this one Graphics reference.
	 */
	public static Graphics g;
	public static Image img;
	public static final int bufferHeight;
	public static final int bufferWidth;
	private static int cachedA;
	private static int cachedB;
	private static int cachedC;
	private static int cachedD;
	public static int cachedE;
	/**
	 * MIN_LONG is the exact negation of MAX_LONG. That makes absLong(MIN_LONG) equal MAX_LONG.
	 */
	public static final long MAX_LONG = 9223372036854775807L;
	public static final long MIN_LONG = -9223372036854775807L;
	// pi in 8.24 fixed point
	public static long fixedPi;
	public static final String[] MUSIC_FILES;
	final byte lineLimit;
	/**
	 * These fields only take values in the static block below.
	 */
	private static int intBits;
	public static int fracBits;
	private static long fixedZero;
	public static long fracMask;
	private static long fixedOne;
	private static Hashtable assetCache;
	public static byte menuMode;
	public static int[] counters;
	public static boolean confirmOpen;
	public static final char CHAR_COLON = ':';
	public int cursorX;
	public int cursorY;
	public static int[] enteredKeys;
	public static byte keyMode;
	public static final int[] keySequence;
	public int menuIndex;
	public int menuCount;
	private static ObjectList sharedElements;
	ObjectList menuItems;
	public int selectedItem;
	public String messageText;
	public int messageOffset;
	public int messageIndex;
	public ObjectList messageLines;
	public int textAreaWidth;
	public int textColor;
	public boolean textVisible;
	public boolean textScrolling;
	public int textLineHeight;
	public int textLineCount;
	public String titleText;
	public boolean paused;
	public boolean soundOn;
	public int selectedOption;
	public byte optionState;
	// Powers of e (e^0 .. e^4) in 8.24 fixed point
	private static long[] expTable;
	static StringBuffer textBuffer;
	public static Font font;
	public int[] scoreDigits;
	public int scoreValue;
	public static int startIndex;
	public static int currentIndex;
	public static int[] highScores;
	int inputDelay;
	boolean inputLocked;
	public static String[] highScoreNames;
	int nameCursor;
	public static char[] nameChars;
	public Image loadingImage;
	private boolean initialized;
	protected static byte gameState;
	public boolean loadingDone;
	public static boolean specialMode;
	public boolean running;
	public int keyBindingIndex;
	// Key codes of '2', '8', '4', '6', '5', '1', '3', '0'
	public static final byte[] NUM_KEY_CODES = {50, 56, 52, 54, 53, 49, 51, 48};
	/**
	 * Nine labels against eight codes in NUM_KEY_CODES. The final label is the same string as
	 * DEFAULT_KEY_LABEL, so change both together.
	 */
	public String[] keyLabels = {"\u4e0a", "\u4e0b", "\u5de6", "\u53f3", "\u653b\u51fb", "\u5de6\u8df3", "\u53f3\u8df3",
			"\u6280\u80fd", "\u9ed8\u8ba4"};
	public static final String DEFAULT_KEY_LABEL = "\u9ed8\u8ba4";
	public boolean keyBindingActive;
	public int pressedKey;
	public LookupTables playerAsset;
	public int playerState;
	public static int cameraX;
	public static int cameraY;
	public static int targetX;
	public static int targetY;
	public short[][] mapData;
	public int mapWidth;
	public LookupTables mapAsset;
	public static int halfScreenWidth;
	public int mapHeight;
	public Image tileImage;
	public boolean mapLoaded;
	public byte tileCols;
	public byte tileRows;
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;
	public int scrollX;
	public int scrollY;
	public byte[][] tileFlags;
	public boolean mapDirty;
	public static int tileHeight;
	public static int tileWidth;
	public ObjectList enemies;
	public int enemyCount;
	public String stageName;
	byte stageIndex;
	public int spawnDelay;
	public int spawnTimer;
	private String pendingMessage;
	public boolean stageCleared;
	public boolean stageFailed;
	public String hintText;
	public LookupTables effectAsset;
	public byte effectType;
	public byte effectFrame;
	public int score;
	public int lives;
	public LookupTables bossAsset;
	public int bossHealth;
	public int stageNumber;
	public byte bossState;
	public byte bossPhase;
	public int bossTimer;
	private ObjectList bullets;
	public int bulletCount;
	public ObjectList items;
	public boolean itemsVisible;
	public int itemTimer;
	public int shakeX;
	public int shakeY;
	public int shakeTime;
	public int shakePower;
	static Random random;
	public static final int[] BORDER_COLORS;
	public int tick;
	public static Object[] resourceCache;
	public static String[] resourceNames;
	public byte comboLevel;
	public int bonusScore;
	public static final String BREAK_TAG = "break";
	public String inputText;
	public int menuScroll;
	public int fadeStep;
	public int fadeAlpha;
	public int fadeTarget;
	public int fadeSpeed;
	public int menuRow;
	public int frameSkip;
	public int frameTime;
	public static int elapsedTime;
	public static ObjectList sharedList;
	public static int sharedCount;
	public byte[] shakeOffsets;
	public byte shakeIndex;
	public byte hitFlash;
	public byte keyRepeat;
	private byte keyDelay;
	public byte moveX;
	public byte moveY;
	public byte jumpState;
	public byte attackState;
	public boolean onGround;
	public String talkText;
	public boolean talking;
	public byte talkIndex;
	public boolean talkDone;
	public int talkTimer;
	static int musicIndex;
	public static Player musicPlayer;
	public static int musicState;
	public static Player[] soundPlayers;
	private int soundDelay;
	public LookupTables uiAsset;
	private ObjectList popups;
	public static String[] textLines;
	public static int loadedIndex;
	public static int loadProgress;
	public int loadStep;
	public ObjectList loadQueue;
	public int loadCount;
	private short[][] pathCost;
	private boolean[][] pathOpen;
	private boolean[][] pathClosed;
	private int[] pathX;
	private int[] pathY;
	public boolean pathFound;
	public boolean pathBusy;
	public boolean pathEnabled;
	public int pathLength;
	private byte[][] collisionTop;
	private byte[][] collisionBottom;
	private short[][] layerFront;
	private short[][] layerBack;
	public boolean layersReady;

	static {
		// Entries 55 and 57 equal the Canvas key codes KEY_NUM7 and KEY_NUM9. enteredKeys on the next
		// line is sized from this table, so this table must be built first; both stay 10 long
		// together.
		keySequence = new int[]{1, 1, 2, 2, 3, 4, 3, 4, 55, 57};
		enteredKeys = new int[keySequence.length];
		BORDER_COLORS = new int[]{0, 3729472, 0, 1464650};
		// In MIDP terms these arguments are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. Static
		// initialisers run top to bottom, so the font must be set here, before lineHeight
		// reads font.getHeight().
		dialogFont = Font.getFont(0, 0, 8);
		glyphWidth = textWidth("\u4e2d");
		lineHeight = GameCanvas.dialogFont.getHeight();
		// startIndex is never assigned before this point, so it still holds the default 0 and
		// currentIndex starts at 0.
		currentIndex = startIndex;
		loadedIndex = -1;
		textBuffer = new StringBuffer();
		counters = new int[5];
		ROW_SHIFT_A = 0;
		ROW_SHIFT_B = 1;
		ROW_SHIFT_C = 2;
		ROW_SHIFT_D = 3;
		ROW_SHIFT_E = 4;
		// The tile size must be set before the next three lines. They copy it into final fields
		// once, so changing tileWidth or tileHeight later does not update them. With 16: 16 * 16 =
		// 256, 11 * 16 = 176, and 160 - (16 << 1) = 128.
		tileWidth = 16;
		tileHeight = 16;
		bufferWidth = 16 * tileWidth;
		bufferHeight = 11 * tileHeight;
		halfScreenWidth = 120;
		focusOffsetY = 160 - (tileHeight << 1);
		sharedElements = new ObjectList();
		assetCache = new Hashtable();
		sharedList = new ObjectList();
		// Format is 8.24. fixedOne is 1 << 24 = 16777216, and fracMask is one less, the low 24
		// bits. Example: 1.5 is 25165824, and masking it leaves 8388608, which is 0.5.
		fracBits = 24;
		intBits = 8;
		fixedOne = 16777216L;
		fracMask = 16777215L;
		cachedE = 100000;
		fixedZero = 0L;
		// This reads fixedOne, so it must come after fixedOne is assigned. Example: e is about
		// 2.71828, and 2.71828 * 16777216 is about 45605201. The last entry is about 54.6 * 2^24.
		expTable = new long[]{fixedOne, 45605201L, 123967790L, 336979391L, 916004956L};
		// 52707178 / 16777216 is about 3.14159.
		fixedPi = 52707178L;
		// This must follow the expTable line, and it copies e in 8.24 form.
		TIMER_BASE = expTable[1];
		// Seeded from the clock, so each run gets a different sequence.
		random = new Random(System.currentTimeMillis());
		// Only one entry, so musicIndex must stay 0 when it is used to index this array.
		MUSIC_FILES = new String[]{"bgm.mid"};
		musicState = 0;
		soundPlayers = null;
		musicPlayer = null;
		musicIndex = 0;
		// Kept in descending order, and parallel to highScoreNames: index i of each array belongs
		// to the same entry. Both arrays must stay five long.
		highScores = new int[]{5000, 4000, 3000, 2000, 1000};
		highScoreNames = new String[]{"ABC", "ABC", "ABC", "ABC", "ABC"};
		// Three letters, the same length as each default name.
		nameChars = new char[]{'A', 'A', 'A'};
		resourceNames = new String[]{"logo.png", "sign.png", "rim.png", "num.png", "phead.png", "pbody.png", "phand.png",
				"pcrura.png", "player.ani", "mt.png", "lei.png", "lei.ani", "eRed.png", "eRed.ani", "eBlue.pnc",
				"eBlue.ani", "eSword.ani", "sL.png", "sL.ani", "pUi.png", "num1.png", "goods.png", "goods.ani",
				"door.png", "door.ani", "fire.png", "fire.ani", "ja.png", "ja.ani", "eAi0.png", "eAi1.png", "eAi.ani",
				"head.png", "headBig.png", "cover.png", "title.png", "coverPlay.png", "mtUnlid.png", "eCai.pnc",
				"eCai.ani", "eJin.png", "eJin.ani", "end.png", "over.png", "newsHead.png", "newsTv.png", "news.txt",
				"hiNum.png", "e.png", "top.png"};
		// One slot per resource name, in the same order. It must be created after resourceNames,
		// and resizing one array means resizing the other.
		resourceCache = new Object[resourceNames.length];
	}

	public GameCanvas() {
		// -1 lies outside any array index, so it cannot be mistaken for the first entry.
		messageIndex = -1;
		messageText = null;
		menuIndex = 0;
		messageOffset = 0;
		stageNumber = 1;
		lives = 1;
		bullets = new ObjectList();
		items = new ObjectList();
		pressedKey = -1;
		loadingImage = loadImage("loading.png");
		inputText = "";
		// lineLimit is a blank final field, so every constructor must assign it exactly once.
		lineLimit = 4;
		linesPerPage = 3;
		// 16777215 is 0xFFFFFF: all three 8-bit channels are full in 0xRRGGBB form.
		textColor = 16777215;
		// Matches the 240 used for the width constants and is twice halfScreenWidth.
		textAreaWidth = 240;
		popups = new ObjectList();
		soundDelay = 0;
		// Pairs of opposite sign with magnitudes 4, 2 and 1. Stepping through them in order swings
		// back and forth by shrinking amounts, and each pair sums to zero.
		shakeOffsets = new byte[]{-4, 4, -2, 2, -1, 1};
		lastKey = -1;
		hitFlash = 0;
		comboCount = 0;
		comboLevel = 0;
		menuItems = new ObjectList();
		selectedItem = -1;
		enemyCount = 0;
		loadQueue = new ObjectList();
		inputLocked = false;
		frameTime = 0;
		// Constructor defaults are set after the static block has run, so the static tables and
		// font already exist here.
		spawnDelay = 40;
		pendingMessage = null;
		maxFlyers = 4;
		fadeTarget = 0;
		fadeSpeed = 0;
		fadeAlpha = 0;
		fadeStep = 0;
		// The lists and tables that the other parts fill.
		keywordTable = new ObjectList();
		nameTable = new ObjectList();
		choiceIds = new ObjectList();
		choiceValues = new ObjectList();
		callStack = new ObjectList();
		unitStore = new ObjectList();
		scriptLines = new ObjectList();
		scriptCache = new Hashtable();
	}

	/**
	 * Output goes to standard output only. The exception is not rethrown, so the caller carries on
	 * after logging.
	 */
	public static void logError(Exception e, String message) {
		e.printStackTrace();
		System.out.println("!-------------\n" + message);
		System.out.println(message);
		System.out.println("--------------");
	}

	public static void resetCounters() {
		for (int i = 0; i < counters.length; i++) {
			counters[i] = 0;
		}
	}

	public static void paintOverlay(Graphics graphics) {
	}

	/**
	 * Like Math.abs, this gives a negative result for Long.MIN_VALUE, because negating it
	 * overflows back to itself. Every other input gives a non-negative result.
	 */
	public static long absLong(long value) {
		return (value < 0) ? -value : value;
	}

	/**
	 * Java long addition wraps on overflow without throwing. For example, MAX_LONG plus 1 gives
	 * Long.MIN_VALUE.
	 */
	public static long addLong(long a, long b) {
		return a + b;
	}

	// Fixed-point cosine: sin(pi/2 - value)
	public static long halfDiff(long value) {
		// fixedPi / 2 is 26353589, which is pi/2 in 8.24, and the integer division is exact here.
		// Example: an input of 0 asks fixedSin for pi/2, and an input of 26353589 asks it for 0.
		return fixedSin(fixedPi / 2L - value);
	}


    public static final byte ACTION_UP_RIGHT = 7;

    public static final byte ACTION_BACK = 10;

    public static final short KEY_ZERO = 48;

    public static final byte ACTION_SELECT_ALT = 5;

    public static int frameScale;

    public static long piFixed;

    public static final byte ANIM_SPEED = 37;

    public static final short CMD_SELECT = 14;

    public static final int FACING_RIGHT = 2;

    public static final short EVENT_HIT = 534;

    public static final byte DIR_LEFT = 2;

    public static final short MASK_HIGH = 3840;

    public static final short MOVE_STEP = 4;

    public static final short ACTION_FLAG_JUMP = 257;

    public static final short CODE_MENU = 2816;

    public static final int MAX_LIVES = 7;

    static final int NONE = 0;

    public static final short ACTION_EXTRA = 33;

    // Fixed-point division; values carry fracBits fractional bits.
    public static long fixedDiv(long dividend, long divisor)
    {
        boolean negative = false;
        int shift = fracBits;
        // Relies on fixedOne being 1.0 in this fixed-point format.
        if(divisor == fixedOne)
            return dividend;
        // A divisor with no fraction bits is a whole number, so plain integer division keeps the
        // scale. A zero divisor ends here and throws ArithmeticException.
        if((divisor & fracMask) == 0L)
            return dividend / (divisor >> shift);
        // The sign is worked out first and the division runs on magnitudes, so the shifts never
        // move sign bits.
        if(dividend < 0L && divisor > 0L || dividend > 0L && divisor < 0L)
            negative = true;
        if(dividend < 0L)
            dividend = -dividend;
        if(divisor < 0L)
            divisor = -divisor;
        // Drop precision until the shifted dividend can no longer overflow
        while(maxLong(dividend, divisor) >= 1L << 63 - shift)
        {
            dividend >>= 1;
            divisor >>= 1;
            shift--;
        }
        // The quotient carries shift fractional bits. Shifting by fracBits - shift brings it
        // back to full scale, with the dropped bits filled by zeros.
        long result = (dividend << shift) / divisor << fracBits - shift;
        return negative ? -result : result;
    }

    public static long toRadians(long degrees)
    {
        return fixedDiv(fixedMul(degrees, fixedPi), toFixed(180L));
    }

    public static long maxLong(long a, long b)
    {
        return a >= b ? a : b;
    }

    public static long minLong(long a, long b)
    {
        return b >= a ? a : b;
    }

    // Fixed-point multiplication; throws when the result overflows.
    public static long fixedMul(long a, long b)
    {
        boolean negative = false;
        int shift = fracBits;
        long mask = fracMask;
        if((a & mask) == 0L)
            return (a >> shift) * b;
        if((b & mask) == 0L)
            return a * (b >> shift);
        if(a < 0L && b > 0L || a > 0L && b < 0L)
            negative = true;
        if(a < 0L)
            a = -a;
        if(b < 0L)
            b = -b;
        // Each pass halves both operands and the mask and gives up one bit of precision, until the
        // larger operand is below 2^(63 - shift).
        for(; maxLong(a, b) >= 1L << 63 - shift; shift--)
        {
            a >>= 1;
            b >>= 1;
            mask >>= 1;
        }
        // Splits each operand into whole and fraction bits and adds the cross products, so no
        // single product needs double width. The final shift restores the fracBits scale that
        // the loop reduced.
        long result = ((a >> shift) * (b >> shift) << shift) + (((a & mask) * (b & mask) >> shift) + ((a & ~mask) * (b & mask) >> shift))
                + ((a & mask) * (b & ~mask) >> shift) << fracBits - shift;
        // Both operands are non-negative here, so a negative sum can only come from overflow.
        if(result < 0L)
            throw new ArithmeticException("Overflow");
        return negative ? -result : result;
    }

    // Adds half of the last kept decimal place, away from zero.
    public static long roundFixed(long value, int digits)
    {
        // divisor ends as 10^(digits + 1), so half is 5 units one place past the kept digits: 0.5
        // for digits 0, 0.005 for digits 2. Truncation is left to the caller.
        long divisor = 10L;
        for(int n = 0; n < digits; n++)
            divisor *= 10L;
        long half = fixedDiv(toFixed(5L), toFixed(divisor));
        if(value < 0L)
            half = -half;
        return value + half;
    }

    public static long fixedSin(long radians)
    {
        long degrees = fixedMul(radians, fixedDiv(toFixed(180L), fixedPi)) % toFixed(360L);
        // % keeps the sign of the dividend, so negative angles are moved into [0, 360).
        if(degrees < 0L)
            degrees = toFixed(360L) + degrees;
        long folded = degrees;
        // Uses sin(180 - d) = sin d for the second and third quarters and sin(d - 360) for the
        // fourth, giving [-90, 90].
        if(degrees >= toFixed(90L) && degrees < toFixed(270L))
            folded = toFixed(180L) - degrees;
        else
        if(degrees >= toFixed(270L) && degrees < toFixed(360L))
            folded = -(toFixed(360L) - degrees);
        // Odd polynomial over the angle folded into [-90, 90] degrees
        long x = folded / 90L;
        // x is the folded angle as a fraction of 90 degrees, in [-1, 1]. folded is fixed-point and
        // 90 is plain, so plain division keeps the scale.
        long x2 = fixedMul(x, x);
        // The odd polynomial in Horner form keeps sin(-x) = -sin(x). Each constant is shifted by
        // tableShift before use.
        return fixedMul(fixedMul(fixedMul(fixedMul(-73190L >> (int)tableShift, x2) + (1333581L >> (int)tableShift), x2) - (10836755L >> (int)tableShift),
                x2) + (26353564 >> (int)tableShift), x);
    }

    public static long fixedSub(long a, long b)
    {
        return a - b;
    }

    public static long fixedTan(long radians)
    {
        // A cosine of exactly zero ends in integer division by zero and throws
        // ArithmeticException.
        return fixedDiv(fixedSin(radians), halfDiff(radians));
    }

    public static long parseFixed(String text)
    {
        int start = 0;
        // An empty string throws StringIndexOutOfBoundsException here.
        if(text.charAt(0) == '-')
            start = 1;
        String fraction = "0";
        int dot = text.indexOf('.');
        if(dot >= 0)
        {
            // Pads the fraction with zeros to decimalDigits, then cuts it to that length. With 3
            // digits, ".5" reads as 500.
            for(fraction = text.substring(dot + 1, text.length()); fraction.length() < decimalDigits; fraction = fraction + "0");
            if(fraction.length() > decimalDigits)
                fraction = fraction.substring(0, decimalDigits);
        } else
        {
            dot = text.length();
        }
        long whole = 0L;
        if(start != dot)
            whole = Long.parseLong(text.substring(start, dot));
        long frac = Long.parseLong(fraction);
        // frameScale acts as the decimal scale of the fraction digits, the same scale
        // fixedToString multiplies by.
        long result = (whole << fracBits) + (frac << fracBits) / frameScale;
        // The sign is applied once, to the combined whole and fraction parts.
        if(start == 1)
            result = -result;
        return result;
    }

    public static long toFixed(long value)
    {
        return value << fracBits;
    }

    public static int toDecimalInt(long value)
    {
        // Multiplies by frameScale as a plain int, giving the value in fraction-digit units. With
        // frameScale 1000, 1.25 gives 1250.
        return (int)fixedMul(value, frameScale);
    }

    public static int toIntRounded(long value)
    {
        // Rounds the magnitude, so halves go away from zero: 2.5 gives 3 and -2.5 gives -3.
        if(value < 0L)
            return -(int)(roundFixed(-value, 0) >> fracBits);
        return (int)(roundFixed(value, 0) >> fracBits);
    }

    public static String fixedToString(long value)
    {
        boolean negative = false;
        // Works on the magnitude so the fraction bits read as a positive part.
        if(value < 0L)
        {
            negative = true;
            value = -value;
        }
        long whole = value >> fracBits;
        String fraction;
        // The fraction digits are the fraction bits times frameScale, left-padded with zeros. With
        // frameScale 1000 and 3 digits, 0.05 prints as "050".
        for(fraction = Long.toString(frameScale * (value & fracMask) >> fracBits); fraction.length() < decimalDigits; fraction = "0" + fraction);
        return (negative ? "-" : "") + Long.toString(whole) + "." + fraction;
    }

    public int[] pointToTile(int x, int y)
    {
        int tile[] = new int[2];
        // + binds tighter than >>, so half the offset is added before dividing by 16 (TILE_SHIFT).
        // Negative sums round down.
        tile[0] = x + (offsetX >> 1) >> 4;
        tile[1] = y + (offsetY >> 1) >> 4;
        return tile;
    }

    public void addTrigger(String name, String value, String params)
    {
        // Record layout: name, value, token count of params split on "|", params, and a running
        // creation index.
        String trigger[] = new String[5];
        trigger[0] = name;
        trigger[1] = value;
        trigger[2] = String.valueOf(countOccurrences(params, "|"));
        trigger[3] = params;
        trigger[4] = String.valueOf(triggerIndex);
        triggerIndex++;
        log("add Trigger=" + trigger[0]);
        nameTable.add(trigger);
    }

    public boolean defineVariable(String name, String value)
    {
        // An existing name keeps its value and false is returned. A null value is stored as the
        // text "null".
        if(indexOfName(name) == -1)
        {
            String entry[] = new String[2];
            entry[0] = name;
            entry[1] = String.valueOf(value);
            log(name + " = " + value);
            keywordTable.add(entry);
            return true;
        }
        return false;
    }

    public void setConfig(String name, String value)
    {
        // Creates the variable, or overwrites the one that exists.
        if(!defineVariable(name, value))
        {
            setText(name, value);
        }
    }

    /**
     * Stages without a case are left untouched for this tick.
     */
    public void updateByKind(SplashCanvas s)
    {
        switch(s.kind)
        {
        case 40:
            updateTimed(s);
            break;

        case 21:
            updateFinished(s);
            break;

        case 20:
            updateBehavior(s);
            break;

        case 22:
            updateAirborne(s);
            break;

        case 10:
            updateActor(s);
            break;

        case 9:
            updateActor(s);
            break;

        case 1:
            updateActor(s);
            break;

        case 30:
        case 31:
        case 32:
            updateCategory(s);
            break;

        case 4:
            addSprite(s);
            break;

        case 5:
            addSprite(s);
            break;

        case 6:
            addSprite(s);
            break;

        case 7:
            addSprite(s);
            break;

        case 8:
            addSprite(s);
            break;

        case 0:
            updatePlayer(s);
            break;
        }
    }

    public void applyMotion(SplashCanvas s, SplashCanvas d, int command)
    {
        switch(command)
        {
        case 0:
            s.velocityX = 0;
            s.gravity = 0;
            s.velocityZ = 0;
            s.velocityY = 0;
            // Keeps only the facing: 2 if that bit was set, otherwise 1.
            if((s.getFlags() & FACING_RIGHT) != 0)
                s.setFlags(FACING_RIGHT);
            else
                s.setFlags(FACING_LEFT);
            setActionDefault(s, 0, s.getFlags(), true);
            break;

        case 1:
        case 2:
            switch(s.getFlags())
            {
            case 1:
                setMotion(s, -MOVE_STEP, 0, 0, 0);
                break;

            case 2:
                setMotion(s, MOVE_STEP, 0, 0, 0);
                break;

            case 4:
                setMotion(s, 0, 2, 0, 0);
                break;

            case 6:
                setMotion(s, MOVE_STEP, -2, 0, 0);
                break;

            case 5:
                setMotion(s, -MOVE_STEP, -2, 0, 0);
                break;

            case 8:
                setMotion(s, 0, 2, 0, 0);
                break;

            case 10:
                setMotion(s, MOVE_STEP, 2, 0, 0);
                break;

            case 9:
                setMotion(s, -MOVE_STEP, 2, 0, 0);
                break;
            }
            // Flag values without a case, such as 0, take no step but still refresh the action.
            setActionDefault(s, 1, s.getFlags(), false);
            break;

        case 4:
        case 5:
            // Steers toward the point (targetX, targetLine). Bit 2 or 1 picks the horizontal direction
            // and bit 8 or 4 the vertical one, with matching signs on velocityX and velocityY.
            if(s.targetX > s.posX)
            {
                s.setFlags(FACING_RIGHT);
                s.velocityX = MOVE_STEP;
            } else
            {
                s.setFlags(FACING_LEFT);
                s.velocityX = -MOVE_STEP;
            }
            if(s.targetLine > s.groundY)
            {
                s.setFlags(s.getFlags() | 8);
                s.velocityY = 2;
            } else
            {
                s.setFlags(s.getFlags() | 4);
                s.velocityY = -2;
            }
            // state holds the command here, so horizontal speed is doubled only for command 5.
            if(s.state == ACTION_SELECT_ALT)
            {
                s.velocityX <<= 1;
                setActionDefault(s, 1, s.getFlags(), true);
            } else
            {
                setActionDefault(s, 1, s.getFlags(), true);
            }
            break;

        case 6:
            setActionDefault(s, 1, s.getFlags(), true);
            break;

        case 512:
            break;

        case 531:
            setActionDefault(s, 2, s.getFlags(), true);
            break;

        case 1537:
            if((player.getFlags() & FACING_RIGHT) != 0)
            {
                s.setFlags(FACING_RIGHT);
                s.velocityX = MOVE_STEP;
            } else
            {
                s.setFlags(FACING_LEFT);
                s.velocityX = -MOVE_STEP;
            }
            s.posX = player.posX;
            s.posY -= 12;
            // Probes the tiles between the current and the next position. A set flag cancels the
            // horizontal move but keeps the action.
            if(isSetFlag(scanCollisionType(s.posX, s.posX + s.velocityX, s.groundY, s.groundY + s.velocityY)))
                s.velocityX = 0;
            setActionDefault(s, 12, s.getFlags(), true);
            break;

        case 1538:
            s.gravity = 6;
            s.velocityZ = -10;
            if((player.getFlags() & FACING_RIGHT) != 0)
                s.velocityX = 14;
            else
                s.velocityX = -14;
            // True means s was knocked out and switched to state 770 inside collides. Breaking
            // keeps this case from overwriting that.
            if(collides(s, d))
                break;
            setActionDefault(s, 13, s.getFlags(), true);
            break;

        case 769:
            if(d.kind == 0 && (d.getFlags() & FACING_RIGHT) != 0)
                s.setFlags(FACING_LEFT);
            else
                s.setFlags(FACING_RIGHT);
            if(collides(s, d))
                break;
            applyMovement(d, s);
            integrateMotion(s);
            playSound(1, 1);
            setActionDefault(s, 6, s.getFlags(), true);
            fireProjectile(s, true, 0);
            break;

        case 768:
            if(d.kind == 0 && (d.getFlags() & FACING_RIGHT) != 0)
                s.setFlags(FACING_LEFT);
            else
                s.setFlags(FACING_RIGHT);
            if(collides(s, d))
                break;
            applyMovement(d, s);
            playSound(1, 1);
            setActionDefault(s, 7, s.getFlags(), true);
            fireProjectile(s, false, 0);
            break;

        case 2048:
            setActionDefault(s, 15, s.getFlags(), true);
            break;

        case 3840:
            if(s.drops != null)
            {
                for(int i = 0; i < s.drops.length; i++)
                    spawnSprite(s, s.drops[i]);

            }
            setActionDefault(s, 16, s.getFlags(), true);
            break;

        case 1792:
            setActionDefault(s, 14, s.getFlags(), true);
            break;

        case 772:
            s.gravity = 3;
            s.velocityZ = -6;
            if(s.velocityX > 0)
                s.velocityX = MOVE_STEP;
            else
                s.velocityX = -MOVE_STEP;
            if(isSetFlag(scanCollisionType(s.posX, s.posX + s.velocityX, s.groundY, s.groundY + s.velocityY)))
                s.velocityX = 0;
            setActionDefault(s, 14, s.getFlags(), true);
            break;

        case 1536:
            s.velocityX = 0;
            s.velocityY = 0;
            s.posY = player.posY - 6;
            s.groundY = player.groundY;
            if((player.getFlags() & FACING_RIGHT) != 0)
            {
                s.setFlags(FACING_LEFT);
                // Places s half its width from the player on the side it faces, 6 units above the
                // player's posY.
                s.posX = player.posX + (s.width >> 1);
            } else
            {
                s.setFlags(FACING_RIGHT);
                s.posX = player.posX - (s.width >> 1);
            }
            setActionDefault(s, 10, s.getFlags(), true);
            break;

        case 1542:
            setActionDefault(s, 11, s.getFlags(), true);
            playSound(1, 1);
            fireProjectile(s, false, 0);
            // After the third combo step this hit applies no damage.
            if(comboCount < 3)
                collides(s, d);
            break;

        case 770:
        case 771:
            // Facing is copied from d and then reversed. If d has neither facing bit, the flags
            // stay as copied and velocityX keeps its old value.
            s.setFlags(d.getFlags());
            s.velocityY = 0;
            s.gravity = 3;
            s.velocityZ = -13;
            if((s.getFlags() & FACING_RIGHT) != 0)
            {
                s.setFlags(FACING_LEFT);
                s.velocityX = 8;
            } else
            if((s.getFlags() & FACING_LEFT) != 0)
            {
                s.setFlags(FACING_RIGHT);
                s.velocityX = -8;
            }
            // In state 770, collides can no longer switch state, since state already equals 770.
            // Only 771 can be turned into a knockout here.
            if(collides(s, d))
                break;
            if(isSetFlag(scanCollisionType(s.posX, s.posX + s.velocityX, s.groundY, s.groundY + s.velocityY)))
                s.velocityX = 0;
            playSound(1, 1);
            if(command == 771)
                setActionDefault(s, 9, s.getFlags(), true);
            else
                setActionDefault(s, 8, s.getFlags(), true);
            fireProjectile(s, false, 0);
            break;

        case 1539:
            startShake(5, 1, true);
            s.gravity = 3;
            s.velocityZ = -6;
            if((s.getFlags() & FACING_RIGHT) != 0)
                s.velocityX = MOVE_STEP;
            else
                s.velocityX = -MOVE_STEP;
            if(isSetFlag(scanCollisionType(s.posX, s.posX + s.velocityX, s.groundY, s.groundY + s.velocityY)))
                s.velocityX = 0;
            setActionDefault(s, 14, s.getFlags(), true);
            playSound(2, 1);
            break;

        case 533:
            int tile[] = tileToCenter(38, 8);
            s.targetX = tile[0];
            s.targetLine = tile[1];
            s.velocityX = -12;
            s.setFlags(FACING_LEFT);
            setActionDefault(s, 2, s.getFlags(), true);
            startShake(2, 1, true);
            break;

        case 534:
            s.setFlags(FACING_LEFT);
            s.velocityY = 0;
            s.gravity = 3;
            s.groundY = tileToCenter(s.posX, 15)[1];
            s.velocityZ = -13;
            s.velocityX = -9;
            setActionDefault(s, 17, 1, true);
            break;

        default:
            setActionDefault(s, 0, s.getFlags(), true);
            break;
        }
    }

    public void updateTimed(SplashCanvas s)
    {
        switch(highByte(s.state))
        {
        case 0:
            s.posY = s.groundY;
            switch(s.state)
            {
            case 2:
                // velocityX rises by one each tick, so the sprite speeds up.
                s.velocityX++;
                // Leaves the stage once the sprite is more than 240 past cameraX plus half its
                // width, or at or behind cameraX.
                if(s.posX - cameraX - (s.width >> 1) > 240 || s.posX - cameraX <= 0)
                {
                    removeUnitAt(indexOfId(s.listId));
                } else
                {
                    integrateMotion(s);
                }
                break;
            }
            break;
        }
    }

    public void applyFlag(SplashCanvas s, short a)
    {
        switch(a)
        {
        case 0:
            s.velocityX = 0;
            s.gravity = 0;
            s.velocityZ = 0;
            s.velocityY = 0;
            if((s.getFlags() & FACING_RIGHT) != 0)
                s.setFlags(FACING_RIGHT);
            else
                s.setFlags(FACING_LEFT);
            setActionDefault(s, 0, s.getFlags(), true);
            break;

        case 2:
            // Speed 8 to the left, turned right only when the flags are exactly 2.
            s.velocityX = -MOVE_STEP * 2;
            if(s.getFlags() == 2)
                s.velocityX = Math.abs(s.velocityX);
            setActionDefault(s, 0, s.getFlags(), true);
            break;
        }
    }

    public void updateBehavior(SplashCanvas s)
    {
        switch(highByte(s.state))
        {
        case 0:
            s.posY = s.groundY;
            for(int j = 0; j < spriteCount(); j++)
            {
                SplashCanvas s2 = spriteAt(j);
                byte stateGroup = highByte(s2.state);
                if(s == s2 || !spritesCollide(s2, s))
                    continue;
                if(stateGroup == 6 || s2.state == 771 || s2.state == 770)
                {
                    setSpriteFlag(s, (short)768);
                    return;
                }
                if(stateGroup == 2)
                {
                    setSpriteFlag(s, (short)768);
                    return;
                }
            }

            SplashCanvas sz = nearestSprite(s, 0, 0);
            if(sz != null)
            {
                if(!sz.loaded)
                {
                    int h = remaining(sz.groundY, sz.posY, sz.velocityZ);
                    if(sz.velocityZ > 0)
                    {
                        // The catch window runs from drawHeight above posY down to a third of
                        // drawHeight above it. For example, posY 100 and drawHeight 30 give 70..90. A
                        // caught sprite is snapped to the top of the window.
                        if(sz.posY >= s.posY - s.drawHeight && sz.posY <= s.posY - s.drawHeight / 3)
                        {
                            s.linked = sz;
                            setSpriteFlag(sz, (short)0);
                            sz.posY = s.posY - s.drawHeight;
                            sz.loaded = true;
                        }
                    } else
                    if(sz.velocityZ < 0)
                        if(h < s.drawHeight && sz.velocityZ != 0)
                            sz.velocityX = 0;
                } else
                if(sz.velocityZ != 0 || sz.gravity != 0)
                {
                    sz.loaded = false;
                    s.linked = null;
                }
            }
            break;

        case 3:
            if(s.linked != null && s.linked.loaded)
            {
                s.linked.velocityX = 0;
                setSpriteFlag(s.linked, (short)258);
                s.linked.setFlags(s.linked.getFlags() | 8);
                // loaded was checked true above, so this clears it.
                s.linked.loaded = !s.linked.loaded;
                s.linked = null;
            }
            if(s.actionEnded)
                setSpriteFlag(s, MASK_HIGH);
            break;

        case 15:
            if(s.actionEnded)
                removeUnitAt(indexOfId(s.listId));
            break;
        }
    }

    public void applyMask(SplashCanvas s, int _handle)
    {
        switch(_handle)
        {
        case 768:
            setActionDefault(s, 1, s.getFlags(), true);
            playSound(4, 1);
            break;

        case 3840:
            setActionDefault(s, 2, s.getFlags(), true);
            break;
        }
    }

    public void changeState(SplashCanvas s, SplashCanvas d, short a)
    {
        // Setting the current state again does nothing. Otherwise the old state goes to lastState and
        // ticksInState restarts at 0. While the kind's handler runs, s.state already equals the new command.
        if(s.state != a)
        {
            s.lastState = s.state;
            s.state = a;
            s.ticksInState = 0;
            switch(s.kind)
            {
            case 4:
                applyState(s, d, a);
                break;

            case 5:
                applyState(s, d, a);
                break;

            case 6:
                applyState(s, d, a);
                break;

            case 8:
                applyMotion(s, d, a);
                break;

            case 40:
                applyFlag(s, a);
                break;

            case 22:
                handleEvent(s, d, a);
                break;

            case 30:
            case 31:
            case 32:
                handleSubstate(s, a);
                break;

            case 1:
                applyStateExtended(s, d, a);
                break;

            case 9:
                applyStateExtended(s, d, a);
                break;

            case 10:
                setActorState(s, d, a);
                break;

            case 20:
                applyMask(s, a);
                break;

            case 21:
                applyPhase(s, d, a);
                break;

            case 0:
                enterState(s, d, a);
                break;

            case 7:
                applyStateExt(s, d, a);
                break;
            }
        }
    }

    public void setSpriteFlag(SplashCanvas s, short a)
    {
        // Passes null as the other sprite, so every handler reached this way gets d == null.
        changeState(s, null, a);
    }

    public boolean collides(SplashCanvas s, SplashCanvas d)
    {
        // d is only read while s still has health, so callers passing a null d must not get here
        // with hp above 0.
        if(s.hp > 0)
        {
            if(d.kind == 0)
            {
                // Against a kind-0 attacker the hit uses the attacker's state or velocityX, falling
                // back to its attackDamage entry. Any other attacker always uses the attackDamage entry.
                int damage = 10;
                if(d.state == 531)
                    damage = 20;
                else
                if(d.state == 1542)
                    damage = 15;
                else
                if(d.getBonus() == MOVE_STEP)
                    damage = 20;
                else
                if(d.getBonus() == 11)
                    damage = 20;
                else
                    damage = d.attackDamage[d.attackIndex];
                s.hp -= damage;
                bestScore += damage;
            } else
            {
                s.hp -= d.attackDamage[d.attackIndex];
                bestScore += d.attackDamage[d.attackIndex];
            }
        }
        // Also reached with no damage when hp was already zero or below. Health is clamped
        // to 0, and true tells the caller that its handler has been replaced.
        if(s.hp <= 0 && s.state != 1538 && s.state != 770)
        {
            // changeState runs the kind's handler for 770, which can call back into this method.
            // The state checks above stop a second switch.
            changeState(s, d, (short) 770);
            s.hp = 0;
            return true;
        } else
        {
            return false;
        }
    }

    public void updateFinished(SplashCanvas s)
    {
        switch(s.state)
        {
        case 768:
            if(s.actionEnded)
                setSpriteFlag(s, (short)0);
            break;

        case 533:
        case 3840:
            integrateMotion(s);
            // Ends the stage only once the sprite has stopped rising and has reached or passed
            // groundY.
            if(s.velocityZ >= 0 && s.posY >= s.groundY)
                removeUnitAt(indexOfId(s.listId));
            break;
        }
    }

    public void applyPhase(SplashCanvas s, SplashCanvas d, short command)
    {
        switch(command)
        {
        case 533:
            setMotion(s, -15, 0, -16, 3);
            setActionDefault(s, 4, s.getFlags(), true);
            playSound(2, 1);
            startShake(1, 1, true);
            break;

        case 3840:
            setActionDefault(s, 3, s.getFlags(), true);
            break;

        case 768:
            if(s.getBonus() == 0)
                setActionDefault(s, 1, s.getFlags(), true);
            else
            if(s.getBonus() == 1)
                setActionDefault(s, 2, s.getFlags(), true);
            else
            if(s.getBonus() == 2)
                setSpriteFlag(s, MASK_HIGH);
            fireProjectile(s, true, 0);
            playSound(2, 1);
            startShake(1, 1, true);
            break;
        }
    }

    public void drawUnitStatus(Graphics g, SplashCanvas s, int x, int y)
    {
        Object img = null;
        if(SplashCanvas.isCheckWord13Invalid())
            return;
        if(s.kind == 0)
        {
            drawImageCentered(g, getImage(19), x, y, 0, 0);
            int txtPosX = 30;
            int txtPosY = 23;
            int numWidth = getImage(20).getWidth() / 4;
            int numHeight = getImage(20).getHeight();
            int numLimit = 2;
            String string = s.lives + "";
            drawDigits(getImage(20), string, x + txtPosX, y + txtPosY, 0, g, numWidth, numHeight, 0, numLimit);
            int BOARD_WIDTH = 124;
            int HEALTH_HEIGHT = 9;
            int offset_x = 50;
            int offset_y = 10;
            g.setColor(0xff0000);
            // maxHp must be nonzero. The bar is 124 pixels at full health; hp 50 of maxHp
            // 100 draws 62.
            g.fillRect(x + offset_x, y + offset_y, (BOARD_WIDTH * s.hp) / s.maxHp, HEALTH_HEIGHT);
            return;
        }
        if(isCategoryA(s.kind))
        {
            int BOARD_WIDTH = 44;
            int HEALTH_HEIGHT = 5;
            int offset_x = 10;
            int offset_y = 10;
            g.setColor(0xffffff);
            g.fillRect(x - 1, y - 1, BOARD_WIDTH + 2, HEALTH_HEIGHT + 2);
            // Each full 44 points of health adds a level. Level 1 draws red. Higher levels move 20
            // per level from the blue channel to green; health 100 gives level 3 with blue 195 and
            // green 60.
            int level = s.hp / BOARD_WIDTH + 1;
            int r = 255 - level * 20;
            int green = level * 20;
            r %= 0xff;
            green %= 0xff;
            // Bar width kept with 10 fractional bits
            int width = (s.hp << 10) * BOARD_WIDTH / s.maxHp;
            g.setColor(0x000000);
            g.fillRect(x, y, BOARD_WIDTH, HEALTH_HEIGHT);
            if(level > 1)
            {
                g.setColor(0, green, r);
                // width >> 10 drops the fractional bits; hp 22 of maxHp 44 draws 22
                // pixels.
                g.fillRect(x, y, width >> 10, HEALTH_HEIGHT);
            } else
            {
                g.setColor(0xff0000);
                g.fillRect(x, y, width >> 10, HEALTH_HEIGHT);
            }
        }
    }

    /**
     * fixedDiv treats fixedOne as 1.0, and fixedMul expects fracMask to be exactly the low
     * fracBits bits. Parsing and printing keep decimalDigits fraction digits.
     */
    private static int decimalDigits;
    public static int fractionBits;
    private static long tableShift;
    public static long fractionMask;
    private static long unitValue;
    public boolean dirty;
    public byte cursorDirX;
    public static int offsetY;
    public static final int TILE_SHIFT = 4;
    public static int offsetX;
    public SplashCanvas player;
    public static final byte ACTION_FIRE = 19;
    public static final byte ANIM_LOOP = 3;
    public static final byte FACING_LEFT = 1;
    public static final byte ACTION_JUMP = 27;
    public byte comboCount;
    private ObjectList choiceValues;
    public byte pendingFlag;
    public int bestScore;
    public static ObjectList keywordTable;
    public byte choiceIndex;
    public byte blinkCounter;
    public int triggerIndex;
    public ObjectList triggerTable;

/**
 * Sprite flag layout as the code below uses it: bit 1 and bit 2 pick the horizontal side and bit 4
 * and bit 8 the vertical side. Bit 2 goes with a positive velocityX and bit 1 with a negative one; bit
 * 8 goes with a positive velocityY and bit 4 with a negative one.
 */

    static final int BUFFER_SIZE  = 0x80;




    public static final short ACTION_FLAG_DASH = (short)0x0021;



    public static int scale;





    /**
     * Runs one AI tick for a sprite: picks the next state code, then always hands the sprite to
     * handleCommand, even when it is done or finished.
     */
    public void addSprite(SplashCanvas sprite) {

        // Counts up on every call in every state; case 0 waits until it passes a random threshold
        // before the sprite reacts.
        sprite.ticksInState++;
        if (!tryInteract(sprite) && !sprite.finished) {
            switch (sprite.state) {
                case 0:
                    if (sprite.ticksInState > randomInRange(0, 2, 8)) {
                        if (sprite.isNear(this.player, 0x50, 0x14)) {
                            if (sprite.isNear(this.player, 40, 6)) {
                                // Attack if the roll is below 8 + step, otherwise back off. A
                                // larger step widens both the roll range and the attack threshold.
                                sprite.tickCount = randomInRange(0, 4, 16 + sprite.step);
                                sprite.setFlags(directionOf(sprite, this.player.posX, this.player.groundY));
                                if (sprite.tickCount < 8 + sprite.step) {
                                    sprite.attackIndex = randomInRange(0, 0, sprite.attacks.length - 1);
                                    // State 512 is a no-op in applyState, so the attack action
                                    // chosen here is not overwritten afterwards.
                                    setActionDefault(sprite, sprite.attacks[sprite.attackIndex], sprite.getFlags(), true);
                                    setSpriteFlag(sprite, (short) 512);
                                    break;
                                }
                                setSpriteFlag(sprite, (short) 1);
                                // Reverses the current horizontal speed, then drifts vertically by
                                // 2 or -2 with roughly even odds.
                                sprite.velocityX *= -1;
                                sprite.velocityY = 2;
                                if (randomInRange(0, 0, 9) < 5) {
                                    sprite.velocityY *= -1;
                                }
                                break;
                            }
                            if (sprite.isNear(this.player, 120, tileHeight * 3) && randomInRange(0, 4, 16) < 8 + sprite.step) {
                                // Plans a straight dash to the player's current position. Example:
                                // dx 60 and dy 15 give tickCount 60/6 - 15/3 + 2 = 7 ticks.
                                int dx = distance(this.player.posX, sprite.posX);
                                int dy = distance(this.player.groundY, sprite.groundY);
                                if (sprite.posX < this.player.posX) {
                                    sprite.velocityX = 6;
                                    sprite.setFlags(FACING_RIGHT);
                                    sprite.tickCount = dx / sprite.velocityX;
                                } else {
                                    sprite.velocityX = -6;
                                    sprite.tickCount = dx / Math.abs(sprite.velocityX);
                                    sprite.setFlags(FACING_LEFT);
                                }
                                if (sprite.groundY < this.player.groundY) {
                                    sprite.velocityY = 3;
                                    sprite.setFlags(sprite.getFlags() | 8);
                                    // Subtracts rather than adds, so a large vertical gap shortens
                                    // the dash. When dy is more than about twice dx, tickCount can
                                    // reach zero or below, and case 1/2 then ends the move on its
                                    // next tick.
                                    sprite.tickCount -= dy / sprite.velocityY;
                                } else {
                                    sprite.velocityY = -3;
                                    sprite.tickCount -= dy / Math.abs(sprite.velocityY);
                                    sprite.setFlags(sprite.getFlags() | 4);
                                }
                                // The target is stored in targetX and targetLine; applyState 4/5 later
                                // steers toward this point, not the player's live position.
                                sprite.targetX = this.player.posX;
                                sprite.targetLine = this.player.groundY;
                                sprite.tickCount += 2;
                                if (sprite.kind == 1 || sprite.kind == 8) {
                                    // applyState has no 531 case and falls to its default action
                                    // 0; only applyStateExt handles 531.
                                    setSpriteFlag(sprite, (short) 531);
                                    break;
                                }
                                setSpriteFlag(sprite, (short) 1);
                                break;
                            }
                            sprite.tickCount = randomInRange(0, 2, 15);
                            sprite.setFlags(directionOf(sprite, this.player.posX, this.player.groundY));
                            if (sprite.tickCount < 3) {
                                sprite.setFlags(directionOf(sprite, this.player.posX, this.player.groundY));
                                sprite.velocityX *= -1;
                                // Arithmetic shift rounds toward negative infinity. After the
                                // negation, 6 becomes -3, and -6 becomes 3.
                                sprite.velocityX >>= 1;
                                if (randomInRange(0, 0, 9) < 3) {
                                    sprite.velocityY = 0;
                                }
                                setSpriteFlag(sprite, (short) 1);
                                break;
                            }
                            if (sprite.tickCount < 8) {
                                sprite.setFlags(directionOf(sprite, this.player.posX, this.player.groundY));
                                setSpriteFlag(sprite, (short) 1);
                                break;
                            }
                            sprite.setFlags(directionOf(sprite, this.player.posX, this.player.groundY));
                            setSpriteFlag(sprite, (short) 1);
                            sprite.velocityY = 0;
                            break;
                        }
                        // Out of the close box but still within the wider one: state 2, whose
                        // speed comes from the flags set just above.
                        if (sprite.isNear(this.player, 120, tileHeight * 3)) {
                            sprite.tickCount = randomInRange(0, 4, 10);
                            sprite.setFlags(directionOf(sprite, this.player.posX, this.player.groundY));
                            setSpriteFlag(sprite, (short) 2);
                            break;
                        }
                        // State 6 keeps re-routing in case 6 below until the sprite is within 60
                        // by 20 of the player.
                        setSpriteFlag(sprite, (short) 6);
                    }
                    break;
                case 1:
                case 2:
                    // set when the sprite moves against the direction it faces
                    boolean flag = false;
                    if ((sprite.getFlags() & FACING_LEFT) != 0 && sprite.velocityX > 0) {
                        flag = true;
                    } else if ((sprite.getFlags() & FACING_RIGHT) != 0 && sprite.velocityX < 0) {
                        flag = true;
                    }
                    // Close to the player and not moving against its facing, so the move stops at
                    // once instead of waiting for tickCount.
                    if (sprite.isNear(this.player, 30, 4) && !flag) {
                        sprite.tickCount = 0;
                        setSpriteFlag(sprite, (short) 0);
                        break;
                    }
                    // Post-decrement compares the old value. A tickCount of 2 sees 2, 1 and 0, so
                    // the reset to state 0 happens on the third call.
                    if (sprite.tickCount-- <= 0) {
                        sprite.tickCount = 0;
                        setSpriteFlag(sprite, (short) 0);
                    }
                    break;
                case 6:
                    if (sprite.isNear(this.player, 0x3C, 0x14)) {
                        setSpriteFlag(sprite, (short) 0);
                        break;
                    } else {
                        // Flags are replaced outright with routeCost's result, dropping any bits
                        // set before.
                        sprite.setFlags(routeCost(sprite, this.player));
                        break;
                    }
                default:
                    break;
            }
        }
        handleCommand(sprite);
    }

    /**
     * Enters a state code by setting speeds, facing and the action. The same codes map to
     * different action indices in applyStateExt. The attacker argument must be non-null for 768 and
     * 769; 770 and 771 accept null.
     */
    public void applyState(SplashCanvas sprite, SplashCanvas attacker, int state) {
        switch (state) {
            case 0:
                sprite.velocityX = 0;
                sprite.gravity = 0;
                sprite.velocityZ = 0;
                sprite.velocityY = 0;
                // Keeps only the horizontal side, as exactly 1 or 2, and clears the vertical bits.
                if ((sprite.getFlags() & FACING_RIGHT) != 0) {
                    sprite.setFlags(FACING_RIGHT);
                } else {
                    sprite.setFlags(FACING_LEFT);
                }
                setActionDefault(sprite, 0, sprite.getFlags(), true);
                break;
            case 1:
                // Matches whole flag values. Any value not listed, such as 0, 3 or one with extra
                // bits, nudges nothing.
                switch (sprite.getFlags()) {
                    case 1:
                        setMotion(sprite, -4, 0, 0, 0);
                        break;
                    case 2:
                        setMotion(sprite, 4, 0, 0, 0);
                        break;
                    case 4:
                        setMotion(sprite, 0, -2, 0, 0);
                        break;
                    case 5:
                        setMotion(sprite, -4, -2, 0, 0);
                        break;
                    case 6:
                        setMotion(sprite, 4, -2, 0, 0);
                        break;
                    case 8:
                        setMotion(sprite, 0, 2, 0, 0);
                        break;
                    case 9:
                        setMotion(sprite, -4, 2, 0, 0);
                        break;
                    case 10:
                        setMotion(sprite, 4, 2, 0, 0);
                        break;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), false);
                break;
            case 2:
                if ((sprite.getFlags() & FACING_RIGHT) != 0) {
                    sprite.velocityX = 6;
                } else if ((sprite.getFlags() & FACING_LEFT) != 0) {
                    sprite.velocityX = -6;
                }
                if ((sprite.getFlags() & 4) != 0) {
                    sprite.velocityY = -3;
                } else if ((sprite.getFlags() & 8) != 0) {
                    sprite.velocityY = 3;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), false);
                break;
            case 4:
            case 5:
                if (sprite.targetX > sprite.posX) {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.velocityX = 4;
                } else {
                    sprite.setFlags(FACING_LEFT);
                    sprite.velocityX = -4;
                }
                if (sprite.targetLine > sprite.groundY) {
                    sprite.setFlags(sprite.getFlags() | 8);
                    sprite.velocityY = 2;
                } else {
                    sprite.setFlags(sprite.getFlags() | 4);
                    sprite.velocityY = -2;
                }
                // The same action is set either way; state 5 only doubles the speed, from 4 to 8 or
                // from -4 to -8.
                if (sprite.state == 5) {
                    sprite.velocityX <<= 1;
                    setActionDefault(sprite, 1, sprite.getFlags(), true);
                    break;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), true);
                break;
            case 6:
                setActionDefault(sprite, 1, sprite.getFlags(), true);
                break;
            case 512:
                break;
            case 533:
                int[] pos = tileToCenter(38, 8);
                sprite.targetX = pos[0];
                sprite.targetLine = pos[1];
                sprite.velocityX = -8;
                sprite.setFlags(FACING_LEFT);
                setActionDefault(sprite, 2, sprite.getFlags(), true);
                break;
            case 768:
                // The sprite faces bit 2 unless the other sprite has kind 0 and itself has bit 2
                // set.
                if (attacker.kind != 0 || (attacker.getFlags() & FACING_RIGHT) == 0) {
                    sprite.setFlags(FACING_RIGHT);
                } else {
                    sprite.setFlags(FACING_LEFT);
                }
                // Hit, sound, action and projectile all happen only when collides returns false;
                // otherwise nothing past the facing change is applied.
                if (!collides(sprite, attacker)) {
                    applyMovement(attacker, sprite);
                    playSound(1, 1);
                    setActionDefault(sprite, 4, sprite.getFlags(), true);
                    fireProjectile(sprite, false, 0);
                    break;
                } else {
                    break;
                }
            case 769:
                if (attacker.kind != 0 || (attacker.getFlags() & FACING_RIGHT) == 0) {
                    sprite.setFlags(FACING_RIGHT);
                } else {
                    sprite.setFlags(FACING_LEFT);
                }
                if (!collides(sprite, attacker)) {
                    applyMovement(attacker, sprite);
                    integrateMotion(sprite);
                    playSound(1, 1);
                    setActionDefault(sprite, 3, sprite.getFlags(), true);
                    fireProjectile(sprite, true, 0);
                    break;
                } else {
                    break;
                }
            case 770:
            case 771:
                if (attacker != null) {
                    sprite.setFlags(attacker.getFlags());
                    if (!collides(sprite, attacker)) {
                        fireProjectile(sprite, false, 0);
                        playSound(1, 1);
                    } else {
                        break;
                    }
                } else {
                    // With no source, every flag bit is inverted, so the tests below see the
                    // sprite's own horizontal bit reversed.
                    sprite.setFlags(sprite.getFlags() ^ -1);
                }
                sprite.velocityY = 0;
                sprite.gravity = 3;
                // velocityZ starts negative; the landing checks in updateAirborne and updateCategory
                // need velocityZ >= 0.
                sprite.velocityZ = -13;
                // Flips the horizontal bit and pushes the other way. Flags 2 become 1 with velocityX
                // +8, and flags 1 become 2 with velocityX -8, so a knocked sprite moves in the
                // source's direction while facing against it. If neither bit is set, flags and
                // velocityX are left as they were.
                if ((sprite.getFlags() & FACING_RIGHT) == 0) {
                    if ((sprite.getFlags() & FACING_LEFT) != 0) {
                        sprite.setFlags(FACING_RIGHT);
                        sprite.velocityX = -8;
                    }
                } else {
                    sprite.setFlags(FACING_LEFT);
                    sprite.velocityX = 8;
                }
                // If the path or the current tile is blocked, horizontal speed is dropped so the
                // knockback happens in place.
                if (isSetFlag(scanCollisionType(sprite.posX, sprite.posX + sprite.velocityX, sprite.groundY, sprite.groundY + sprite.velocityY)) || isSetFlag(tileValueAt(sprite.posX, sprite.groundY))) {
                    sprite.velocityX = 0;
                }
                if (state != 771) {
                    setActionDefault(sprite, 5, sprite.getFlags(), true);
                    break;
                } else {
                    setActionDefault(sprite, 6, sprite.getFlags(), true);
                    break;
                }
            case 772:
                sprite.gravity = 3;
                sprite.velocityZ = -6;
                // Keeps the direction but fixes the magnitude at 4. A velocityX of 0 counts as
                // non-positive and becomes -4.
                if (sprite.velocityX > 0) {
                    sprite.velocityX = 4;
                } else {
                    sprite.velocityX = -4;
                }
                if (isSetFlag(scanCollisionType(sprite.posX, sprite.posX + sprite.velocityX, sprite.groundY, sprite.groundY + sprite.velocityY))) {
                    sprite.velocityX = 0;
                }
                setActionDefault(sprite, 11, sprite.getFlags(), true);
                break;
            case 1536:
                sprite.velocityX = 0;
                sprite.velocityY = 0;
                sprite.posY = this.player.posY - 6;
                sprite.groundY = this.player.groundY;
                if ((this.player.getFlags() & FACING_RIGHT) == 0) {
                    sprite.setFlags(FACING_RIGHT);
                    // Places the sprite half its width to one side of the player and facing it. A
                    // width of 20 puts it 10 units away.
                    sprite.posX = this.player.posX - (sprite.width >> 1);
                } else {
                    sprite.setFlags(FACING_LEFT);
                    sprite.posX = this.player.posX + (sprite.width >> 1);
                }
                setActionDefault(sprite, 7, sprite.getFlags(), true);
                break;
            case 1537:
                if ((this.player.getFlags() & FACING_RIGHT) == 0) {
                    sprite.setFlags(FACING_LEFT);
                    sprite.velocityX = -4;
                } else {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.velocityX = 4;
                }
                sprite.posX = this.player.posX;
                sprite.posY -= 12;
                if (isSetFlag(scanCollisionType(sprite.posX, sprite.posX + sprite.velocityX, sprite.groundY, sprite.groundY + sprite.velocityY))) {
                    sprite.velocityX = 0;
                }
                setActionDefault(sprite, 9, sprite.getFlags(), true);
                break;
            case 1538:
                sprite.gravity = 6;
                sprite.velocityZ = -10;
                // The direction comes from the player's facing, not the sprite's own flags.
                if ((this.player.getFlags() & FACING_RIGHT) == 0) {
                    sprite.velocityX = -14;
                } else {
                    sprite.velocityX = 14;
                }
                if (!collides(sprite, attacker)) {
                    setActionDefault(sprite, 10, sprite.getFlags(), true);
                    break;
                } else {
                    break;
                }
            case 1539:
                startShake(5, 1, true);
                sprite.gravity = 3;
                sprite.velocityZ = -6;
                if ((sprite.getFlags() & FACING_RIGHT) == 0) {
                    sprite.velocityX = -4;
                } else {
                    sprite.velocityX = 4;
                }
                if (isSetFlag(scanCollisionType(sprite.posX, sprite.posX + sprite.velocityX, sprite.groundY, sprite.groundY + sprite.velocityY))) {
                    sprite.velocityX = 0;
                }
                setActionDefault(sprite, 11, sprite.getFlags(), true);
                playSound(2, 1);
                break;
            case 1542:
                setActionDefault(sprite, 8, sprite.getFlags(), true);
                playSound(1, 1);
                fireProjectile(sprite, false, 0);
                // The second collides call runs only while comboCount is below 3, and its result
                // is ignored.
                if (comboCount < 3) {
                    collides(sprite, attacker);
                    break;
                }
                break;
            case 1792:
                setActionDefault(sprite, 11, sprite.getFlags(), true);
                break;
            case 2048:
                setActionDefault(sprite, 12, sprite.getFlags(), true);
                break;
            case 3840:
                // Spawns one fragment per entry of drops, each in the state that entry holds. A
                // null array spawns nothing, but the action is still set.
                if (sprite.drops != null) {
                    for (int i = 0; i < sprite.drops.length; i++) {
                        spawnSprite(sprite, sprite.drops[i]);
                    }
                }
                setActionDefault(sprite, 13, sprite.getFlags(), true);
                break;
            default:
                setActionDefault(sprite, 0, sprite.getFlags(), true);
                break;
        }
    }

    /**
     * state 0 starts the fall (256). In 258, the sprite lands to 259 once velocityZ is non-negative and
     * posY has reached groundY.
     */
    public void updateAirborne(SplashCanvas sprite) {
        switch (sprite.state) {
            case 0:
                setSpriteFlag(sprite, (short) 256);
                return;
            case 258:
                if (sprite.velocityZ >= 0 && sprite.posY >= sprite.groundY) {
                    setSpriteFlag(sprite, (short) 259);
                }
                integrateMotion(sprite);
                return;
            default:
                return;
        }
    }

    public void handleEvent(SplashCanvas sprite, SplashCanvas enemy, int script) {
        switch (script) {
            case 256:
                // Raises the landing threshold groundY by 34 to 40 units. Example: 100 becomes
                // somewhere from 134 to 140.
                setMotion(sprite, -8, 0, -randomInRange(0, 5, 8), 3);
                sprite.groundY += 32 + randomInRange(0, 2, 8);
                setSpriteFlag(sprite, (short) 258);
                return;
            case 259:
                sprite.velocityX = 0;
                sprite.gravity = 0;
                sprite.velocityZ = 0;
                sprite.velocityY = 0;
                setActionDefault(sprite, 1, sprite.getFlags(), true);
                return;
            default:
                return;
        }
    }

    /**
     * Dispatches on the group highByte gives for the sprite's state, not on the raw state
     * code.
     */
    public void updateCategory(SplashCanvas sprite) {
        switch (highByte(sprite.state)) {
            case 0:
                // Group 0 keeps posY pinned to groundY.
                sprite.posY = sprite.groundY;
                return;
            case 1:
                switch (sprite.state) {
                    case 256:
                    case 257:
                    case 258:
                        if (sprite.velocityZ >= 0 && sprite.posY >= sprite.groundY) {
                            setSpriteFlag(sprite, (short) 259);
                        }
                        break;
                    case 259:
                        if (sprite.actionEnded) {
                            setSpriteFlag(sprite, (short) 0);
                        }
                        break;
                    default:
                        break;
                }
                integrateMotion(sprite);
                return;
            case 4:
                // Leaves group 4 for state 3840, which spawns the fragments, as soon as the
                // player's state is outside group 4.
                if (highByte(this.player.state) != 4) {
                    setSpriteFlag(sprite, (short) 3840);
                    return;
                }
                return;
            case 15:
                removeUnitAt(indexOfId(sprite.listId));
                return;
            default:
                return;
        }
    }

    /**
     * Relies on spawnFrom appending the new sprite last, because the fragment is read back from
     * the final slot.
     */
    public void spawnSprite(SplashCanvas sprite, int state) {
        addUnit(state, 0, 0, FACING_RIGHT, null);
        SplashCanvas fragment = spriteAt(spriteCount() - 1);
        fragment.copyPosition(sprite);
        // Clamps the fragment when its toLocalX position is at or past either edge of a 240-unit
        // span, pulling it in by its width.
        if (fragment.toLocalX(fragment.posX) <= fragment.width) {
            fragment.setPosX(fragment.width);
        } else if (fragment.toLocalX(fragment.posX) >= 240) {
            fragment.setPosX(240 - fragment.width);
        }
        setSpriteFlag(fragment, (short) 257);
    }

    public void collectPickup(SplashCanvas player, SplashCanvas pickup) {
        switch (pickup.kind) {
            case 30:
            case 31:
                // Kinds 30 and 31 add to hp, capped at maxHp; any other pickup kind adds
                // 1000 to bestScore.
                player.hp += pickup.hp;
                if (player.hp > player.maxHp) {
                    player.hp = player.maxHp;
                    return;
                }
                return;
            default:
                this.bestScore += 1000;
                return;
        }
    }

    public void handleSubstate(SplashCanvas sprite, int substate) {
        switch (substate) {
            case 257:
                sprite.velocityZ = -16;
                sprite.gravity = 3;
                // The action index comes from animState[0], so animState needs at least one element for
                // every handled substate.
                setActionDefault(sprite, sprite.animState[0], sprite.getFlags(), true);
                return;
            case 258:
                sprite.gravity = 3;
                setActionDefault(sprite, sprite.animState[0], sprite.getFlags(), true);
                return;
            case 259:
                sprite.velocityX = 0;
                sprite.gravity = 0;
                sprite.velocityZ = 0;
                sprite.velocityY = 0;
                setActionDefault(sprite, sprite.animState[0], sprite.getFlags(), true);
                return;
            case 1024:
                setActionDefault(sprite, sprite.animState[0], sprite.getFlags(), true);
                return;
            default:
                return;
        }
    }

    /**
     * Same state codes as applyState with its own action indices. It adds 531, 1794 and 2560, and
     * for 772 and 1537 it also checks the tile at the current position.
     */
    public void applyStateExt(SplashCanvas sprite, SplashCanvas attacker, int state) {
        switch (state) {
            case 0:
                sprite.velocityX = 0;
                sprite.gravity = 0;
                sprite.velocityZ = 0;
                sprite.velocityY = 0;
                if ((sprite.getFlags() & FACING_RIGHT) != 0) {
                    sprite.setFlags(FACING_RIGHT);
                } else {
                    sprite.setFlags(FACING_LEFT);
                }
                setActionDefault(sprite, 0, sprite.getFlags(), true);
                break;
            case 1:
                switch (sprite.getFlags()) {
                    case 1:
                        setMotion(sprite, -4, 0, 0, 0);
                        break;
                    case 2:
                        setMotion(sprite, 4, 0, 0, 0);
                        break;
                    case 4:
                        setMotion(sprite, 0, -2, 0, 0);
                        break;
                    case 5:
                        setMotion(sprite, -4, -2, 0, 0);
                        break;
                    case 6:
                        setMotion(sprite, 4, -2, 0, 0);
                        break;
                    case 8:
                        setMotion(sprite, 0, 2, 0, 0);
                        break;
                    case 9:
                        setMotion(sprite, -4, 2, 0, 0);
                        break;
                    case 10:
                        setMotion(sprite, 4, 2, 0, 0);
                        break;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), false);
                break;
            case 2:
                if ((sprite.getFlags() & FACING_RIGHT) != 0) {
                    sprite.velocityX = 6;
                } else if ((sprite.getFlags() & FACING_LEFT) != 0) {
                    sprite.velocityX = -6;
                }
                if ((sprite.getFlags() & 4) != 0) {
                    sprite.velocityY = -3;
                } else if ((sprite.getFlags() & 8) != 0) {
                    sprite.velocityY = 3;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), false);
                break;
            case 4:
            case 5:
                if (sprite.targetX > sprite.posX) {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.velocityX = 4;
                } else {
                    sprite.setFlags(FACING_LEFT);
                    sprite.velocityX = -4;
                }
                if (sprite.targetLine > sprite.groundY) {
                    sprite.setFlags(sprite.getFlags() | 8);
                    sprite.velocityY = 2;
                } else {
                    sprite.setFlags(sprite.getFlags() | 4);
                    sprite.velocityY = -2;
                }
                if (sprite.state == 5) {
                    sprite.velocityX <<= 1;
                    setActionDefault(sprite, 1, sprite.getFlags(), true);
                    break;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), true);
                break;
            case 6:
                setActionDefault(sprite, 1, sprite.getFlags(), true);
                break;
            case 512:
                break;
            case 531:
                setActionDefault(sprite, 1, sprite.getFlags(), true);
                break;
            case 768:
                if (attacker.kind != 0 || (attacker.getFlags() & FACING_RIGHT) == 0) {
                    sprite.setFlags(FACING_RIGHT);
                } else {
                    sprite.setFlags(FACING_LEFT);
                }
                if (!collides(sprite, attacker)) {
                    applyMovement(attacker, sprite);
                    playSound(1, 1);
                    setActionDefault(sprite, 6, sprite.getFlags(), true);
                    fireProjectile(sprite, false, 0);
                    break;
                } else {
                    break;
                }
            case 769:
                if (attacker.kind != 0 || (attacker.getFlags() & FACING_RIGHT) == 0) {
                    sprite.setFlags(FACING_RIGHT);
                } else {
                    sprite.setFlags(FACING_LEFT);
                }
                if (!collides(sprite, attacker)) {
                    applyMovement(attacker, sprite);
                    integrateMotion(sprite);
                    playSound(1, 1);
                    setActionDefault(sprite, 5, sprite.getFlags(), true);
                    fireProjectile(sprite, true, 0);
                    break;
                } else {
                    break;
                }
            case 770:
            case 771:
                if (attacker != null) {
                    sprite.setFlags(attacker.getFlags());
                    if (!collides(sprite, attacker)) {
                        fireProjectile(sprite, false, 0);
                        playSound(1, 1);
                    } else {
                        break;
                    }
                } else {
                    sprite.setFlags(sprite.getFlags() ^ -1);
                }
                sprite.velocityY = 0;
                sprite.gravity = 3;
                sprite.velocityZ = -13;
                if ((sprite.getFlags() & FACING_RIGHT) == 0) {
                    if ((sprite.getFlags() & FACING_LEFT) != 0) {
                        sprite.setFlags(FACING_RIGHT);
                        sprite.velocityX = -8;
                    }
                } else {
                    sprite.setFlags(FACING_LEFT);
                    sprite.velocityX = 8;
                }
                if (isSetFlag(scanCollisionType(sprite.posX, sprite.posX + sprite.velocityX, sprite.groundY, sprite.groundY + sprite.velocityY)) || isSetFlag(tileValueAt(sprite.posX, sprite.groundY))) {
                    sprite.velocityX = 0;
                }
                if (state != 771) {
                    setActionDefault(sprite, 7, sprite.getFlags(), true);
                    break;
                } else {
                    setActionDefault(sprite, 8, sprite.getFlags(), true);
                    break;
                }
            case 772:
                sprite.gravity = 3;
                sprite.velocityZ = -6;
                if (sprite.velocityX > 0) {
                    sprite.velocityX = 4;
                } else {
                    sprite.velocityX = -4;
                }
                // Unlike applyState, speed is also dropped when the current tile itself is
                // flagged.
                if (isSetFlag(scanCollisionType(sprite.posX, sprite.posX + sprite.velocityX, sprite.groundY, sprite.groundY + sprite.velocityY)) || isSetFlag(tileValueAt(sprite.posX, sprite.groundY))) {
                    sprite.velocityX = 0;
                }
                setActionDefault(sprite, 13, sprite.getFlags(), true);
                break;
            case 1536:
                sprite.velocityX = 0;
                sprite.velocityY = 0;
                sprite.posY = this.player.posY - 6;
                sprite.groundY = this.player.groundY;
                if ((this.player.getFlags() & FACING_RIGHT) == 0) {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.posX = this.player.posX - (sprite.width >> 1);
                } else {
                    sprite.setFlags(FACING_LEFT);
                    sprite.posX = this.player.posX + (sprite.width >> 1);
                }
                setActionDefault(sprite, 9, sprite.getFlags(), true);
                break;
            case 1537:
                if ((this.player.getFlags() & FACING_RIGHT) == 0) {
                    sprite.setFlags(FACING_LEFT);
                    sprite.velocityX = -4;
                } else {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.velocityX = 4;
                }
                sprite.posX = this.player.posX;
                sprite.posY -= 12;
                if (isSetFlag(scanCollisionType(sprite.posX, sprite.posX + sprite.velocityX, sprite.groundY, sprite.groundY + sprite.velocityY)) || isSetFlag(tileValueAt(sprite.posX, sprite.groundY))) {
                    sprite.velocityX = 0;
                }
                setActionDefault(sprite, 11, sprite.getFlags(), true);
                break;
            case 1538:
                sprite.gravity = 6;
                sprite.velocityZ = -10;
                if ((this.player.getFlags() & FACING_RIGHT) == 0) {
                    sprite.velocityX = -14;
                } else {
                    sprite.velocityX = 14;
                }
                if (!collides(sprite, attacker)) {
                    setActionDefault(sprite, 12, sprite.getFlags(), true);
                    break;
                } else {
                    break;
                }
            case 1539:
                startShake(5, 1, true);
                sprite.gravity = 3;
                sprite.velocityZ = -6;
                if ((sprite.getFlags() & FACING_RIGHT) == 0) {
                    sprite.velocityX = -4;
                } else {
                    sprite.velocityX = 4;
                }
                if (isSetFlag(scanCollisionType(sprite.posX, sprite.posX + sprite.velocityX, sprite.groundY, sprite.groundY + sprite.velocityY))) {
                    sprite.velocityX = 0;
                }
                setActionDefault(sprite, 13, sprite.getFlags(), true);
                playSound(2, 1);
                break;
            case 1542:
                setActionDefault(sprite, 10, sprite.getFlags(), true);
                playSound(1, 1);
                fireProjectile(sprite, false, 0);
                if (comboCount < 3) {
                    collides(sprite, attacker);
                    break;
                }
                break;
            case 1792:
                setActionDefault(sprite, 13, sprite.getFlags(), true);
                break;
            case 1794:
                setActionDefault(sprite, 14, sprite.getFlags(), true);
                break;
            case 2048:
                setActionDefault(sprite, 14, sprite.getFlags(), true);
                break;
            case 2560:
                sprite.velocityX = 4;
                sprite.velocityY = 4;
                setActionDefault(sprite, 16, sprite.getFlags(), true);
                break;
            case 3840:
                if (sprite.drops != null) {
                    for (int i = 0; i < sprite.drops.length; i++) {
                        spawnSprite(sprite, sprite.drops[i]);
                    }
                }
                setActionDefault(sprite, 15, sprite.getFlags(), true);
                break;
            default:
                setActionDefault(sprite, 0, sprite.getFlags(), true);
                break;
        }
    }


/**
 * Actor behaviour: updateActor picks the next state code on each call, and applyState and
 * applyStateExtended set motion, facing and action for a given code.
 */
    public static int defaultIconY;


    /**
     * The state: 0 decides what to do next, 1 and 2 move until the timer runs
     * out or the player is reached, and 6 routes toward the player.
     */
    public void updateActor(SplashCanvas actor) {
        // ticksInState is counted even while the actor is blocked or finished.
        actor.ticksInState++;
        if (!tryInteract(actor) && !actor.finished) {
            switch (actor.state) {
                case 0:
                    // ticksInState grows by one per call. The decision is taken only once it passes a
                    // threshold drawn afresh on each call.
                    if (actor.ticksInState > randomInRange(0, 2, 9)) {
                        if (actor.isNear(player, 60, 20)) {
                            if (actor.isNear(player, 30, 4)) {
                                actor.tickCount = randomInRange(0, 4, 16);
                                actor.setFlags(directionOf(actor, player.posX, player.groundY));
                                // A draw below 8 + step picks the attack, so a larger step widens
                                // the range of draws that attack.
                                if (actor.tickCount < 8 + actor.step) {
                                    actor.attackIndex = 0;
                                    setActionDefault(actor, actor.attacks[actor.attackIndex], actor.getFlags(), true);
                                    setSpriteFlag(actor, (short) 512);
                                } else {
                                    setSpriteFlag(actor, (short) 1);
                                    actor.velocityX *= -1;
                                    actor.velocityY = 2;
                                    if (randomInRange(0, 0, 9) < 5) {
                                        actor.velocityY *= -1;
                                    }
                                }
                            } else if (actor.isNear(player, 120, tileHeight * 3)) {
                                int dx = distance(player.posX, actor.posX);
                                int dy = distance(player.groundY, actor.groundY);
                                if (actor.posX < player.posX) {
                                    actor.velocityX = 8;
                                    actor.setFlags(FACING_RIGHT);
                                    // Travel time is horizontal distance over speed, minus
                                    // vertical distance over 4, plus 2. For example dx 40 and dy 8
                                    // give 40/8 - 8/4 + 2 = 5.
                                    actor.tickCount = dx / actor.velocityX;
                                } else {
                                    actor.velocityX = -8;
                                    actor.tickCount = dx / Math.abs(actor.velocityX);
                                    actor.setFlags(FACING_LEFT);
                                }
                                if (actor.groundY < player.groundY) {
                                    actor.velocityY = 4;
                                    actor.setFlags(actor.getFlags() | 8);
                                    actor.tickCount -= dy / actor.velocityY;
                                } else {
                                    actor.velocityY = -4;
                                    actor.tickCount -= dy / Math.abs(actor.velocityY);
                                    actor.setFlags(actor.getFlags() | 4);
                                }
                                // Stores the player's current position as the target that codes 4
                                // and 5 in applyState steer toward.
                                actor.targetX = player.posX;
                                actor.targetLine = player.groundY;
                                actor.tickCount += 2;
                                setSpriteFlag(actor, (short) 531);
                            } else {
                                actor.tickCount = randomInRange(0, 2, 15);
                                actor.setFlags(directionOf(actor, player.posX, player.groundY));
                                if (actor.tickCount < 3) {
                                    actor.setFlags(directionOf(actor, player.posX, player.groundY));
                                    setSpriteFlag(actor, (short) 1);
                                    actor.velocityX *= -1;
                                    // The arithmetic shift rounds toward negative infinity. A
                                    // velocityX of 8 becomes -8 then -4, and -3 becomes 3 then 1.
                                    actor.velocityX >>= 1;
                                    if (randomInRange(0, 0, 9) < 3) {
                                        actor.velocityY = 0;
                                    }
                                } else if (actor.tickCount < 8) {
                                    actor.setFlags(directionOf(actor, player.posX, player.groundY));
                                    setSpriteFlag(actor, (short) 1);
                                } else {
                                    actor.setFlags(directionOf(actor, player.posX, player.groundY));
                                    setSpriteFlag(actor, (short) 1);
                                    actor.velocityY = 0;
                                }
                            }
                        } else if (actor.isNear(player, 120, tileHeight * 3)) {
                            actor.tickCount = randomInRange(0, 4, 10);
                            actor.setFlags(directionOf(actor, player.posX, player.groundY));
                            setSpriteFlag(actor, (short) 2);
                        } else {
                            // Out of both ranges the actor switches to state 6, which routes
                            // toward the player until it is within 60/20.
                            setSpriteFlag(actor, (short) 6);
                        }
                    }
                    break;
                case 1:
                case 2:
                    // True while the actor moves against the direction it faces.
                    boolean avoid = (actor.getFlags() & FACING_LEFT) != 0 && actor.velocityX > 0 || (actor.getFlags() & FACING_RIGHT) != 0 && actor.velocityX < 0;
                    // Contact ends the movement unless the actor is backing off, as given by
                    // avoid.
                    if (actor.isNear(player, 30, 4) && !avoid) {
                        actor.tickCount = 0;
                        setSpriteFlag(actor, (short) 0);
                    } else if (actor.tickCount-- <= 0) {
                        actor.tickCount = 0;
                        setSpriteFlag(actor, (short) 0);
                    }
                    break;
                case 6:
                    if (actor.isNear(player, 60, 20)) {
                        setSpriteFlag(actor, (short) 0);
                    } else {
                        // The routeCost result is used directly as the facing flags.
                        actor.setFlags(routeCost(actor, player));
                    }
                    break;
            }
        }
        // Runs on every call, including when the state switch was skipped.
        handleCommand(actor);
    }

    public void setActorState(SplashCanvas actor, SplashCanvas attacker, int state) {
        switch (state) {
            case 0:
                actor.velocityX = 0;
                actor.gravity = 0;
                actor.velocityZ = 0;
                actor.velocityY = 0;
                // Keeps only the horizontal facing. Bits 4 and 8 are dropped, and any flags
                // without bit 2 become 1.
                if ((actor.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_RIGHT);
                } else {
                    actor.setFlags(FACING_LEFT);
                }
                setActionDefault(actor, 0, actor.getFlags(), true);
                break;
            case 512:
                // Nothing to do: updateActor calls setActionDefault with actor.attacks[actor.attackIndex]
                // before it sets 512.
                break;
            case 1:
            case 2:
                // Bit 1 gives -4 on the first motion component and bit 2 gives +4. Bit 8 gives +2
                // on the second, and combined values such as 9 = 8|1 add both. Values not listed,
                // such as 0, 3 or 12, leave motion unchanged.
                switch (actor.getFlags()) {
                    case 1:
                        setMotion(actor, -4, 0, 0, 0);
                        break;
                    case 2:
                        setMotion(actor, 4, 0, 0, 0);
                        break;
                    case 4:
                        setMotion(actor, 0, -2, 0, 0);
                        break;
                    case 5:
                        setMotion(actor, -4, -2, 0, 0);
                        break;
                    case 6:
                        setMotion(actor, 4, -2, 0, 0);
                        break;
                    case 8:
                        setMotion(actor, 0, 2, 0, 0);
                        break;
                    case 9:
                        setMotion(actor, -4, 2, 0, 0);
                        break;
                    case 10:
                        setMotion(actor, 4, 2, 0, 0);
                        break;
                }
                setActionDefault(actor, 1, actor.getFlags(), false);
                break;
            case 6:
                setActionDefault(actor, 1, actor.getFlags(), true);
                break;
            case 4:
            case 5:
                // Half the 531 approach speed, 4 against 8. When state is 5 the horizontal speed
                // doubles back, from 4 to 8 or from -4 to -8.
                if (actor.targetX > actor.posX) {
                    actor.setFlags(FACING_RIGHT);
                    actor.velocityX = 4;
                } else {
                    actor.setFlags(FACING_LEFT);
                    actor.velocityX = -4;
                }
                if (actor.targetLine > actor.groundY) {
                    actor.setFlags(actor.getFlags() | 8);
                    actor.velocityY = 2;
                } else {
                    actor.setFlags(actor.getFlags() | 4);
                    actor.velocityY = -2;
                }
                if (actor.state == 5) {
                    actor.velocityX <<= 1;
                    setActionDefault(actor, 1, actor.getFlags(), true);
                } else {
                    setActionDefault(actor, 1, actor.getFlags(), true);
                }
                break;
            case 531:
                setActionDefault(actor, 2, actor.getFlags(), true);
                break;
            case 533: {
                // The target is the centre of tile (38, 8), and the actor heads toward it with
                // velocityX -8.
                int[] pos = tileToCenter(38, 8);
                actor.targetX = pos[0];
                actor.targetLine = pos[1];
                actor.velocityX = -8;
                actor.setFlags(FACING_LEFT);
                setActionDefault(actor, 2, actor.getFlags(), true);
                break;
            }
            case 768:
                if (attacker.kind == 0 && (attacker.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                } else {
                    actor.setFlags(FACING_RIGHT);
                }
                // Hit registration, sound, action and projectile follow only when collides returns
                // false. The facing chosen above stays either way.
                if (!collides(actor, attacker)) {
                    applyMovement(attacker, actor);
                    playSound(1, 1);
                    setActionDefault(actor, 5, actor.getFlags(), true);
                    fireProjectile(actor, false, 0);
                }
                break;
            case 769:
                if (attacker.kind == 0 && (attacker.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                } else {
                    actor.setFlags(FACING_RIGHT);
                }
                if (!collides(actor, attacker)) {
                    applyMovement(attacker, actor);
                    integrateMotion(actor);
                    playSound(1, 1);
                    setActionDefault(actor, 4, actor.getFlags(), true);
                    fireProjectile(actor, true, 0);
                }
                break;
            case 770:
            case 771:
                // The actor takes attacker's facing and the branch below turns it round. It ends facing
                // attacker and is pushed 8 the way attacker faces. If attacker's flags have neither bit 1 nor bit
                // 2, velocityX keeps its old value.
                actor.setFlags(attacker.getFlags());
                actor.velocityY = 0;
                actor.gravity = 3;
                actor.velocityZ = -13;
                if ((actor.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                    actor.velocityX = 8;
                } else if ((actor.getFlags() & FACING_LEFT) != 0) {
                    actor.setFlags(FACING_RIGHT);
                    actor.velocityX = -8;
                }
                // Only the effect, the action and the projectile depend on this result. Facing,
                // gravity, velocityZ and push above are already applied even when collides returns true.
                if (!collides(actor, attacker)) {
                    // The push is cancelled when the path from the current position to the next
                    // hits a flagged tile.
                    if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY))) {
                        actor.velocityX = 0;
                    }
                    playSound(1, 1);
                    if (state == 771) {
                        setActionDefault(actor, 7, actor.getFlags(), true);
                    } else {
                        setActionDefault(actor, 6, actor.getFlags(), true);
                    }
                    fireProjectile(actor, false, 0);
                }
                break;
            case 772:
                actor.gravity = 3;
                actor.velocityZ = -6;
                // Keeps the sign of the current push with magnitude 4. A velocityX of 0 counts as
                // negative and gives -4.
                if (actor.velocityX > 0) {
                    actor.velocityX = 4;
                } else {
                    actor.velocityX = -4;
                }
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY))) {
                    actor.velocityX = 0;
                }
                setActionDefault(actor, 12, actor.getFlags(), true);
                break;
            case 1536:
                actor.velocityX = 0;
                actor.velocityY = 0;
                // Places the actor with posY 6 less than the player's, half its width to the side
                // the player faces, turned back toward the player. A width of 20 gives an offset
                // of 10.
                actor.posY = player.posY - 6;
                actor.groundY = player.groundY;
                if ((player.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                    actor.posX = player.posX + (actor.width >> 1);
                } else {
                    actor.setFlags(FACING_RIGHT);
                    actor.posX = player.posX - (actor.width >> 1);
                }
                setActionDefault(actor, 8, actor.getFlags(), true);
                break;
            case 1537:
                if ((player.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_RIGHT);
                    actor.velocityX = 4;
                } else {
                    actor.setFlags(FACING_LEFT);
                    actor.velocityX = -4;
                }
                // Snaps to the player's posX and lowers posY by 12. The push follows the
                // player's facing.
                actor.posX = player.posX;
                actor.posY -= 12;
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY))) {
                    actor.velocityX = 0;
                }
                setActionDefault(actor, 10, actor.getFlags(), true);
                break;
            case 1538:
                actor.gravity = 6;
                actor.velocityZ = -10;
                if ((player.getFlags() & FACING_RIGHT) != 0) {
                    // A push of 14 along the player's facing. Gravity, velocityZ and push are set even
                    // when collides returns true, but then the action is not started.
                    actor.velocityX = 14;
                } else {
                    actor.velocityX = -14;
                }
                if (!collides(actor, attacker)) {
                    setActionDefault(actor, 11, actor.getFlags(), true);
                }
                break;
            case 1539:
                // Same push as 772 but taken from the actor's facing rather than the sign of
                // velocityX, with a shake and a second effect.
                startShake(5, 1, true);
                actor.gravity = 3;
                actor.velocityZ = -6;
                if ((actor.getFlags() & FACING_RIGHT) != 0) {
                    actor.velocityX = 4;
                } else {
                    actor.velocityX = -4;
                }
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY))) {
                    actor.velocityX = 0;
                }
                setActionDefault(actor, 12, actor.getFlags(), true);
                playSound(2, 1);
                break;
            case 1542:
                setActionDefault(actor, 9, actor.getFlags(), true);
                playSound(1, 1);
                fireProjectile(actor, false, 0);
                // The collides result is ignored, and the call is made only while comboCount is
                // below 3.
                if (comboCount < 3) {
                    collides(actor, attacker);
                }
                break;
            case 1792:
                setActionDefault(actor, 12, actor.getFlags(), true);
                break;
            case 2048:
                setActionDefault(actor, 13, actor.getFlags(), true);
                break;
            case 3840:
                // A null drops array spawns nothing; the action is set either way.
                if (actor.drops != null) {
                    for (int k = 0; k < actor.drops.length; k++) {
                        spawnSprite(actor, actor.drops[k]);
                    }
                }
                setActionDefault(actor, 14, actor.getFlags(), true);
                break;
            default:
                // Unknown codes fall back to action 0 without resetting motion.
                setActionDefault(actor, 0, actor.getFlags(), true);
                break;
        }
    }

    /**
     * Follows applyState with different action indices. It also has a faster 533 with a shake,
     * state 534, and a 770/771 that accepts a null attacker.
     */
    public void applyStateExtended(SplashCanvas actor, SplashCanvas attacker, int state) {
        switch (state) {
            case 0:
                actor.velocityX = 0;
                actor.gravity = 0;
                actor.velocityZ = 0;
                actor.velocityY = 0;
                if ((actor.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_RIGHT);
                } else {
                    actor.setFlags(FACING_LEFT);
                }
                setActionDefault(actor, 0, actor.getFlags(), true);
                break;
            case 512:
                break;
            case 1:
            case 2:
                switch (actor.getFlags()) {
                    case 1:
                        setMotion(actor, -4, 0, 0, 0);
                        break;
                    case 2:
                        setMotion(actor, 4, 0, 0, 0);
                        break;
                    case 4:
                        setMotion(actor, 0, -2, 0, 0);
                        break;
                    case 5:
                        setMotion(actor, -4, -2, 0, 0);
                        break;
                    case 6:
                        setMotion(actor, 4, -2, 0, 0);
                        break;
                    case 8:
                        setMotion(actor, 0, 2, 0, 0);
                        break;
                    case 9:
                        setMotion(actor, -4, 2, 0, 0);
                        break;
                    case 10:
                        setMotion(actor, 4, 2, 0, 0);
                        break;
                }
                setActionDefault(actor, 1, actor.getFlags(), false);
                break;
            case 6:
                setActionDefault(actor, 1, actor.getFlags(), true);
                break;
            case 4:
            case 5:
                if (actor.targetX > actor.posX) {
                    actor.setFlags(FACING_RIGHT);
                    actor.velocityX = 4;
                } else {
                    actor.setFlags(FACING_LEFT);
                    actor.velocityX = -4;
                }
                if (actor.targetLine > actor.groundY) {
                    actor.setFlags(actor.getFlags() | 8);
                    actor.velocityY = 2;
                } else {
                    actor.setFlags(actor.getFlags() | 4);
                    actor.velocityY = -2;
                }
                if (actor.state == 5) {
                    actor.velocityX <<= 1;
                    setActionDefault(actor, 1, actor.getFlags(), true);
                } else {
                    setActionDefault(actor, 1, actor.getFlags(), true);
                }
                break;
            case 531:
                setActionDefault(actor, 2, actor.getFlags(), true);
                break;
            case 533: {
                int[] pos = tileToCenter(38, 8);
                actor.targetX = pos[0];
                actor.targetLine = pos[1];
                actor.velocityX = -12;
                actor.setFlags(FACING_LEFT);
                setActionDefault(actor, 2, actor.getFlags(), true);
                startShake(2, 1, true);
                break;
            }
            case 534: {
                actor.setFlags(FACING_LEFT);
                actor.velocityY = 0;
                actor.gravity = 3;
                // Only the second coordinate of the tile centre is used.
                actor.groundY = tileToCenter(actor.posX, 15)[1];
                actor.velocityZ = -13;
                actor.velocityX = -9;
                setActionDefault(actor, 1, 1, true);
                break;
            }
            case 768:
                if (attacker.kind == 0 && (attacker.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                } else {
                    actor.setFlags(FACING_RIGHT);
                }
                if (!collides(actor, attacker)) {
                    applyMovement(attacker, actor);
                    playSound(1, 1);
                    setActionDefault(actor, 7, actor.getFlags(), true);
                    fireProjectile(actor, false, 0);
                }
                break;
            case 769:
                if (attacker.kind == 0 && (attacker.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                } else {
                    actor.setFlags(FACING_RIGHT);
                }
                if (!collides(actor, attacker)) {
                    applyMovement(attacker, actor);
                    integrateMotion(actor);
                    playSound(1, 1);
                    setActionDefault(actor, 6, actor.getFlags(), true);
                    fireProjectile(actor, true, 0);
                }
                break;
            case 770:
            case 771:
                if (attacker != null) {
                    actor.setFlags(attacker.getFlags());
                    // Unlike applyState, a true result leaves before gravity, velocityZ and push change,
                    // though the facing was already copied from attacker.
                    if (!collides(actor, attacker)) {
                        fireProjectile(actor, false, 0);
                        playSound(1, 1);
                    } else {
                        break;
                    }
                } else {
                    // With no attacker the facing is inverted so that the flip below restores it. Flags
                    // 1 become ~1, which has bit 2 set, so they end as 1 with velocityX 8, a push
                    // against the facing.
                    actor.setFlags(~actor.getFlags());
                }
                actor.velocityY = 0;
                actor.gravity = 3;
                actor.velocityZ = -13;
                if ((actor.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                    actor.velocityX = 8;
                } else if ((actor.getFlags() & FACING_LEFT) != 0) {
                    actor.setFlags(FACING_RIGHT);
                    actor.velocityX = -8;
                }
                // This also cancels the push when the tile at the current position is flagged.
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY)) || isSetFlag(tileValueAt(actor.posX, actor.groundY))) {
                    actor.velocityX = 0;
                }
                if (state == 771) {
                    setActionDefault(actor, 9, actor.getFlags(), true);
                } else {
                    setActionDefault(actor, 8, actor.getFlags(), true);
                }
                break;
            case 772:
                actor.gravity = 3;
                actor.velocityZ = -6;
                if (actor.velocityX > 0) {
                    actor.velocityX = 4;
                } else {
                    actor.velocityX = -4;
                }
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY))) {
                    actor.velocityX = 0;
                }
                setActionDefault(actor, 15, actor.getFlags(), true);
                break;
            case 1536:
                actor.velocityX = 0;
                actor.velocityY = 0;
                actor.posY = player.posY - 6;
                actor.groundY = player.groundY;
                if ((player.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                    actor.posX = player.posX + (actor.width >> 1);
                } else {
                    actor.setFlags(FACING_RIGHT);
                    actor.posX = player.posX - (actor.width >> 1);
                }
                setActionDefault(actor, 10, actor.getFlags(), true);
                break;
            case 1537:
                if ((player.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_RIGHT);
                    actor.velocityX = 4;
                } else {
                    actor.setFlags(FACING_LEFT);
                    actor.velocityX = -4;
                }
                actor.posX = player.posX;
                actor.posY -= 12;
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY))) {
                    actor.velocityX = 0;
                }
                setActionDefault(actor, 12, actor.getFlags(), true);
                break;
            case 1538:
                actor.gravity = 6;
                actor.velocityZ = -10;
                if ((player.getFlags() & FACING_RIGHT) != 0) {
                    actor.velocityX = 14;
                } else {
                    actor.velocityX = -14;
                }
                if (!collides(actor, attacker)) {
                    setActionDefault(actor, 13, actor.getFlags(), true);
                }
                break;
            case 1539:
                startShake(5, 1, true);
                actor.gravity = 3;
                actor.velocityZ = -6;
                if ((actor.getFlags() & FACING_RIGHT) != 0) {
                    actor.velocityX = 4;
                } else {
                    actor.velocityX = -4;
                }
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY))) {
                    actor.velocityX = 0;
                }
                setActionDefault(actor, 15, actor.getFlags(), true);
                playSound(2, 1);
                break;
            case 1542:
                setActionDefault(actor, 11, actor.getFlags(), true);
                playSound(1, 1);
                fireProjectile(actor, false, 0);
                if (comboCount < 3) {
                    collides(actor, attacker);
                }
                break;
            case 1792:
                setActionDefault(actor, 15, actor.getFlags(), true);
                break;
            case 2048:
                setActionDefault(actor, 16, actor.getFlags(), true);
                break;
            case 3840:
                if (actor.drops != null) {
                    for (int k = 0; k < actor.drops.length; k++) {
                        spawnSprite(actor, actor.drops[k]);
                    }
                }
                setActionDefault(actor, 17, actor.getFlags(), true);
                break;
            default:
                setActionDefault(actor, 0, actor.getFlags(), true);
                break;
        }
    }

    public static final byte COMBO_TIMEOUT = 10;
    /**
     * '0' in Canvas key codes. The checks for 53, 52 and 54 are the keys '5', '4' and '6'.
     */
    public static final short KEY_CODE_0 = 48;
    public static final byte KEY_FIRE = 5;
    public static final byte STATE_IDLE = 0;
    public static final int GROUP_ATTACK = 2;
    public static final short STATE_WALK_TO = 4;
    public static final short STATE_HIT_HEAVY = 771;
    public static final short STATE_SPECIAL_END = 2309;
    public static final short STATE_ATTACK_SWING = 257;
    public static final short STATE_RESPAWN = 2816;
    public static final int KIND_THROWN = 7;
    public static final short DASH_FLAG = 33;
    public static final int MOVE_SPEED = 4;
    public static final byte JUMP_SPEED = 12;
    public static final byte ANIM_FIRE = 19;
    public static final byte GRAVITY = 3;
    public static final byte ANIM_SPECIAL = 27;
    public SplashCanvas lockedEnemy;
    public byte stateTicks;
    public byte struggleCount;
    public int comboTimer;
    public boolean respawning;
    public int invincibleTicks;
    public byte selection;
    public static final short MAX_SCENE_ID = 660;
    private byte[][] tileMapBackup;
    private byte[][] tileMapCopy;

    /**
     * integrateMotion already adds gravity to velocityZ, so this only tells whether the actor is still
     * above its ground line.
     */
    public boolean applyGravity(SplashCanvas actor) {
        return actor.posY < actor.groundY;
    }

    public void updatePlayer(SplashCanvas actor) {
        if (player.comboStep != 0) {
            comboTimer++;
            // comboStep falls back to 0 after more than 10 ticks (COMBO_TIMEOUT) without an attack
            // resetting comboTimer.
            if (comboTimer > 10) {
                player.comboStep = 0;
                comboTimer = 0;
            }
        }
        // Per-frame update for one actor, dispatched on stateGroup of its state. The combo
        // countdown above always uses player, whichever actor is passed.
        switch (highByte(actor.state)) {
            case 0:
                // While on the ground jumpY follows y. The jump and hit states later treat jumpY
                // as the landing line.
                if (!actor.loaded) {
                    actor.posY = actor.groundY;
                }
                stateTicks++;
                switch (actor.state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        {
                            // States 4 and 5 head for (targetX, targetY) by tile. Each axis stops
                            // once it shares the target's tile column or row. The target counts as
                            // reached, and the actor goes idle, only when both match.
                            if (actor.state == 4 | actor.state == 5) {
                                int[] startTile = pointToTile(actor.posX, actor.groundY);
                                int[] goalTile = pointToTile(actor.targetX, actor.targetLine);
                                boolean sameColumn = startTile[0] == goalTile[0];
                                boolean sameRow = startTile[1] == goalTile[1];
                                if (sameColumn) {
                                    actor.velocityX = 0;
                                }
                                if (sameRow) {
                                    actor.velocityY = 0;
                                }
                                if (sameColumn & sameRow) {
                                    clearWaitEntries();
                                    setSpriteFlag(actor, (short) 0);
                                    break;
                                }
                                integrateMotion(actor);
                                break;
                            }
                            // high 16 bits: collision flags, low 16 bits: index of the tile hit
                            int packed = resolveCollision(actor);
                            short hitFlags = (short) (packed >> 16);
                            short tileIndex = (short) (packed & 0xffff);
                            if (hitFlags > -1) {
                                // Converts the tile index to pixels using the map's column count
                                // and a fixed 16-pixel step. With 20 columns, index 45 gives
                                // column 5, row 2, so tileX = 80 and tileY = 32.
                                int tileX = tileIndex % tileMap2[0].length << 4;
                                int tileY = tileIndex / tileMap2[0].length << 4;
                                // A tileIndex of -1 means no tile was involved, so the current
                                // position (x, or jumpY for vertical) is kept.
                                int rightOfTile = tileIndex == -1 ? actor.posX : tileX + tileWidth2 + 1;
                                int leftOfTile = tileIndex == -1 ? actor.posX : tileX - 2;
                                int belowTile = tileIndex == -1 ? actor.posY : tileY + tileHeight + 1;
                                int aboveTile = tileIndex == -1 ? actor.posY : tileY - 2;
                                int mapWidth = tileMap2[0].length * tileWidth2;
                                switch (hitFlags) {
                                    case 1:
                                        actor.posX = actor.width >> 1;
                                        actor.velocityX = 0;
                                        break;
                                    case 2:
                                        actor.velocityX = 0;
                                        actor.posX = mapWidth - 2 - (actor.width >> 1);
                                        break;
                                    case 4:
                                        actor.setPosX(actor.width >> 1);
                                        actor.velocityX = 0;
                                        break;
                                    case 8:
                                        actor.velocityX = 0;
                                        actor.setPosX(240 - (actor.width >> 1));
                                        break;
                                    case 16:
                                        actor.velocityX = 0;
                                        actor.posX = rightOfTile;
                                        break;
                                    case 32:
                                        actor.velocityX = 0;
                                        actor.posX = leftOfTile;
                                        break;
                                    case 64:
                                        actor.velocityY = 0;
                                        actor.groundY = belowTile;
                                        break;
                                    case 65:
                                        actor.posX = actor.width >> 1;
                                        actor.velocityX = 0;
                                        actor.velocityY = 0;
                                        break;
                                    case 66:
                                        actor.velocityX = 0;
                                        actor.velocityY = 0;
                                        actor.posX = mapWidth - 2 - (actor.width >> 1);
                                        break;
                                    case 80:
                                        actor.velocityX = 0;
                                        actor.velocityY = 0;
                                        actor.posX = rightOfTile;
                                        actor.groundY = belowTile;
                                        break;
                                    case 96:
                                        actor.velocityX = 0;
                                        actor.velocityY = 0;
                                        actor.posX = leftOfTile;
                                        actor.groundY = belowTile;
                                        break;
                                    case 128:
                                        actor.velocityY = 0;
                                        actor.groundY = aboveTile;
                                        break;
                                    case 129:
                                        actor.posX = actor.width >> 1;
                                        actor.velocityX = 0;
                                        actor.velocityY = 0;
                                        break;
                                    case 130:
                                        actor.velocityX = 0;
                                        actor.velocityY = 0;
                                        actor.posX = mapWidth - 2 - (actor.width >> 1);
                                        break;
                                    case 144:
                                        actor.velocityX = 0;
                                        actor.velocityY = 0;
                                        actor.posX = rightOfTile;
                                        actor.groundY = aboveTile;
                                        break;
                                    case 160:
                                        actor.velocityX = 0;
                                        actor.velocityY = 0;
                                        actor.posX = leftOfTile;
                                        actor.groundY = aboveTile;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Solid actors in the way stop movement on both axes. The mover is
                            // placed one pixel beyond the blocker's half extent, and horizontal
                            // movement takes priority over vertical. Grabbed actors are not
                            // stopped.
                            SplashCanvas blocker = nearestSprite(actor, actor.velocityX, actor.velocityY);
                            if (blocker != null && isCategoryB(blocker.kind) && !actor.loaded) {
                                if (actor.velocityX > 0) {
                                    actor.posX = blocker.posX - (blocker.width >> 1) - 1;
                                } else if (actor.velocityX < 0) {
                                    actor.posX = blocker.posX + (blocker.width >> 1) + 1;
                                } else if (actor.velocityY > 0) {
                                    actor.groundY = blocker.groundY - (blocker.depth >> 1) - 1;
                                } else if (actor.velocityY < 0) {
                                    actor.groundY = blocker.groundY + (blocker.depth >> 1) + 1;
                                }
                                actor.velocityY = 0;
                                actor.velocityX = 0;
                            }
                            if (actor.state == 7 && actor.actionEnded) {
                                setSpriteFlag(actor, (short) 0);
                                break;
                            }
                            integrateMotion(actor);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 1:
                switch (actor.state) {
                    case 256:
                        if (actor.actionEnded) {
                            setSpriteFlag(actor, (short) 257);
                        }
                        break;
                    case 257:
                    case 258:
                        // Key code 53 ('5') or 5 (KEY_FIRE) starts the air attack 530. This only
                        // happens while jumpSpeed is nonzero, not straight after respawn 2816, and
                        // not while an air attack is already running or was the previous state.
                        if ((inputState == 53 || inputState == 5)
                                && (actor.velocityZ != 0 && actor.lastState != 2816 && actor.lastState != 529 && actor.lastState != 530 && actor.state != 530)) {
                            setSpriteFlag(actor, (short) 530);
                        }
                        // Once the rise stops (jumpSpeed >= 0) the jump animation advances 7 -> 8
                        // -> 9, one step per finished animation.
                        if (actor.velocityZ >= 0 && actor.actionEnded) {
                            if (actor.getBonus() == 7) {
                                setActionDefault(actor, 8, actor.getFlags(), false);
                            } else if (actor.getBonus() == 8) {
                                setActionDefault(actor, 9, actor.getFlags(), false);
                            }
                        }
                        if (applyGravity(actor)) {}
                        // Landing is detected only while jumpSpeed is positive and jumpY >= y.
                        if (actor.velocityZ > 0 && actor.posY >= actor.groundY) {
                            setSpriteFlag(actor, (short) 259);
                            log("gg");
                        }
                        integrateMotion(actor);
                        break;
                    case 259:
                        if (actor.actionEnded) {
                            setSpriteFlag(actor, (short) 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                findTargets();
                if (actor.state != 530 && actor.state != 529) {
                    if (actor.actionEnded) {
                        if (focusAgent != null) {
                            // A finished ground attack with a locked enemy advances comboStep
                            // through 1, 2, 3 and back to 0.
                            player.comboStep++;
                            if (player.comboStep > 3) {
                                player.comboStep = 0;
                            }
                            comboTimer = 0;
                        }
                        setSpriteFlag(actor, (short) 0);
                    }
                    break;
                }
                if (actor.actionEnded) {
                    // Air attack 530 ends in the falling state 258 if still airborne. 529 hands
                    // over only once jumpSpeed >= 0, forcing animation 9.
                    if (actor.state == 530 && actor.velocityZ != 0) {
                        setSpriteFlag(actor, (short) 258);
                    } else if (actor.state == 529 && actor.velocityZ >= 0) {
                        setSpriteFlag(actor, (short) 258);
                        setActionDefault(actor, 9, actor.getFlags(), true);
                    }
                }
                if (applyGravity(actor)) {}
                if (actor.velocityZ > 0 && actor.posY >= actor.groundY) {
                    actor.velocityY = 0;
                    actor.velocityX = 0;
                    setSpriteFlag(actor, (short) 0);
                }
                integrateMotion(actor);
                break;
            case 3:
                switch (actor.state) {
                    case 768:
                    case 769:
                        if (actor.actionEnded) {
                            setSpriteFlag(actor, (short) 0);
                        }
                        break;
                    case 770:
                    case 771:
                    case 772:
                        if (applyGravity(actor)) {}
                        if (actor.velocityZ > 0 && actor.posY >= actor.groundY) {
                            // When a knocked-back actor lands, animation 24 leads to the bounce
                            // state 772. Animation 25 switches to 26 in place, and anything else
                            // goes to 1792.
                            if (actor.getBonus() == 24) {
                                setSpriteFlag(actor, (short) 772);
                            } else if (actor.getBonus() == 25) {
                                setActionDefault(actor, 26, actor.getFlags(), true);
                            } else {
                                setSpriteFlag(actor, (short) 1792);
                            }
                            log("gg");
                        }
                        integrateMotion(actor);
                        break;
                    case 773:
                        if (actor.velocityZ > 0 && actor.posY >= actor.groundY) {
                            if (actor.getBonus() == 24) {
                                setActionDefault(actor, 26, actor.getFlags(), true);
                            } else {
                                setSpriteFlag(actor, (short) 1792);
                            }
                        }
                        integrateMotion(actor);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                if (actor.actionEnded) {
                    setSpriteFlag(actor, (short) 0);
                }
                break;
            case 5:
                switch (actor.state) {
                    case 531:
                        if (actor.actionEnded) {
                            struggleCount = 0;
                            player.comboStep = 0;
                            comboTimer = 0;
                            setSpriteFlag(actor, (short) 0);
                        }
                        break;
                    case 532:
                        if (actor.actionEnded) {
                            // struggleCount is incremented each time 532 is entered from 1280. The
                            // first two presses return to 1280, and the third finished 532
                            // releases the actor to idle.
                            if (struggleCount > 2) {
                                struggleCount = 0;
                                player.comboStep = 0;
                                comboTimer = 0;
                                setSpriteFlag(actor, (short) 0);
                            } else {
                                setSpriteFlag(actor, (short) 1280);
                            }
                        }
                        break;
                    case 1280:
                        // Struggle input: key 3 or '4' (52) faces direction 1 and 4 or '6' (54)
                        // faces direction 2, both leading to 531. Key 5 or '5' (53) leads to 532.
                        // Any other key keeps waiting.
                        if (inputState != 3 && inputState != 52) {
                            if (inputState != 4 && inputState != 54) {
                                if (inputState != 5 && inputState != 53) {
                                    break;
                                }
                                setSpriteFlag(actor, (short) 532);
                                struggleCount++;
                                break;
                            }
                            actor.setFlags(FACING_RIGHT);
                            setSpriteFlag(actor, (short) 531);
                            break;
                        }
                        actor.setFlags(FACING_LEFT);
                        setSpriteFlag(actor, (short) 531);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // hp <= 0 is checked before the sub-states, so any state of this group switches to
                // 3840.
                if (actor.hp <= 0) {
                    changeState(actor, null, (short) 3840);
                    break;
                }
                switch (actor.state) {
                    case 1792:
                        // After 773 the actor stays in 1792 rather than moving on to 2048.
                        if (actor.lastState == 773 || !actor.actionEnded) {
                            break;
                        }
                        setSpriteFlag(actor, (short) 2048);
                        break;
                    case 1793:
                        if (actor.actionEnded) {
                            setSpriteFlag(actor, (short) 2049);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                if (actor.actionEnded) {
                    setSpriteFlag(actor, (short) 0);
                }
                break;
            case 15:
                if (actor.actionEnded) {
                    // With lives left the actor respawns through 2816. Otherwise setGameState(18,
                    // false) is called.
                    if (actor.lives > 0) {
                        setSpriteFlag(actor, (short) 2816);
                        break;
                    }
                    switchScene(18, false);
                }
                break;
            case 127:
                // Any state in this group is forced back to idle with all motion and gravity
                // cleared.
                if (actor.state != 0) {
                    actor.gravity = 0;
                    actor.velocityZ = 0;
                    actor.velocityY = 0;
                    actor.velocityX = 0;
                    actor.posY = actor.groundY;
                    setSpriteFlag(actor, (short) 0);
                    log("SPT_ADJUST");
                }
                switch (actor.state) {
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up velocities, gravity and animation for a newly entered state. stateTicks restarts at
     * 0 for every state.
     */
    public void enterState(SplashCanvas actor, SplashCanvas source, short state) {
        stateTicks = 0;
        switch (state) {
            case 0:
                actor.velocityX = 0;
                actor.gravity = 0;
                actor.velocityZ = 0;
                actor.velocityY = 0;
                setActionDefault(actor, 0, actor.getFlags(), true);
                break;
            case 1:
                // Only an exact direction of 2 or 1 sets horizontal speed 4. Otherwise bit 4 or
                // bit 8 sets vertical speed 2, half the horizontal rate.
                if (actor.getFlags() == 2) {
                    actor.velocityX = 4;
                    actor.velocityY = 0;
                } else if (actor.getFlags() == 1) {
                    actor.velocityX = -4;
                    actor.velocityY = 0;
                } else if ((actor.getFlags() & 4) != 0) {
                    actor.velocityX = 0;
                    actor.velocityY = -2;
                } else if ((actor.getFlags() & 8) != 0) {
                    actor.velocityX = 0;
                    actor.velocityY = 2;
                }
                setActionDefault(actor, 2, actor.getFlags(), false);
                break;
            case 2:
                if (actor.getFlags() == 2) {
                    actor.velocityX = 8;
                    actor.velocityY = 0;
                } else if (actor.getFlags() == 1) {
                    actor.velocityX = -8;
                    actor.velocityY = 0;
                }
                setActionDefault(actor, 3, actor.getFlags(), false);
                break;
            case 4:
            case 5:
                // The facing is rebuilt from the target. Equal coordinates count as left and up.
                // For state 5 the speed is doubled to 8.
                if (actor.targetX > actor.posX) {
                    actor.setFlags(FACING_RIGHT);
                    actor.velocityX = 4;
                } else {
                    actor.setFlags(FACING_LEFT);
                    actor.velocityX = -4;
                }
                if (actor.targetLine > actor.groundY) {
                    actor.setFlags(actor.getFlags() | 8);
                    actor.velocityY = 2;
                } else {
                    actor.setFlags(actor.getFlags() | 4);
                    actor.velocityY = -2;
                }
                if (actor.state == 5) {
                    actor.velocityX <<= 1;
                    setActionDefault(actor, 3, actor.getFlags(), true);
                    break;
                }
                setActionDefault(actor, 2, actor.getFlags(), true);
                break;
            case 7:
                if (actor.getFlags() == 2) {
                    actor.velocityX = 14;
                } else if (actor.getFlags() == 1) {
                    actor.velocityX = -14;
                }
                setActionDefault(actor, 5, actor.getFlags(), false);
                break;
            case 256:
                setActionDefault(actor, 6, actor.getFlags(), true);
                break;
            case 257:
                switch (actor.getFlags()) {
                    case 1:
                        setMotion(actor, -6, 0, -15, 3);
                        break;
                    case 2:
                        setMotion(actor, 6, 0, -15, 3);
                        break;
                    default:
                        break;
                }
                setActionDefault(actor, 7, actor.getFlags(), true);
                break;
            case 258:
                actor.gravity = 3;
                setActionDefault(actor, 8, actor.getFlags(), true);
                break;
            case 259:
                actor.velocityX = 0;
                actor.gravity = 0;
                actor.velocityZ = 0;
                actor.velocityY = 0;
                // Landing while grabbed releases the hold. The holder is searched from index 1 up,
                // so actor 0 is never considered.
                if (actor.loaded) {
                    SplashCanvas holder = null;
                    for (int i = 1; i < spriteCount(); i++) {
                        SplashCanvas candidate = spriteAt(i);
                        if (candidate.linked == player) {
                            holder = candidate;
                            break;
                        }
                    }
                    holder.linked = null;
                    actor.loaded = false;
                    actor.locked = false;
                }
                setActionDefault(actor, 10, actor.getFlags(), true);
                break;
            case 512:
                setActionDefault(actor, 15, actor.getFlags(), true);
                break;
            case 529:
                player.comboStep = 0;
                comboTimer = 0;
                actor.velocityZ = -12;
                actor.gravity = 4;
                // The jump attack leaps upward with speed 12 and gravity 4. Its horizontal 10 is
                // dropped if the tile along the path is solid.
                actor.velocityX = (actor.getFlags() & FACING_RIGHT) != 0 ? 10 : -10;
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY))) {
                    actor.velocityX = 0;
                }
                setActionDefault(actor, 4, actor.getFlags(), true);
                break;
            case 530:
                player.comboStep = 0;
                comboTimer = 0;
                setActionDefault(actor, 11, actor.getFlags(), true);
                break;
            case 531:
                setActionDefault(actor, 13, actor.getFlags(), true);
                break;
            case 532:
                setActionDefault(actor, 14, actor.getFlags(), true);
                break;
            case 768:
            case 769:
                // The hit actor turns to face the attacker. If tryBlock succeeds, no damage,
                // effect or sound follows.
                if ((source.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                } else {
                    actor.setFlags(FACING_RIGHT);
                }
                if (collides(actor, source)) {
                    break;
                }
                applyMovement(source, actor);
                if (source.kind == 6) {
                    fireProjectile(actor, true, 1);
                } else {
                    fireProjectile(actor, true, 0);
                }
                setActionDefault(actor, 22, actor.getFlags(), true);
                playSound(3, 1);
                break;
            case 770:
            case 771:
                actor.setFlags(source.getFlags());
                actor.velocityY = 0;
                actor.gravity = 3;
                actor.velocityZ = -13;
                // The victim faces opposite to the source and is pushed 8 pixels per tick in the
                // source's facing. The push is cancelled if a solid tile lies on the path or under
                // the actor.
                if ((actor.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                    actor.velocityX = 8;
                } else if ((actor.getFlags() & FACING_LEFT) != 0) {
                    actor.setFlags(FACING_RIGHT);
                    actor.velocityX = -8;
                }
                if (collides(actor, source)) {
                    break;
                }
                playSound(1, 1);
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY)) || isSetFlag(tileValueAt(actor.posX, actor.groundY))) {
                    actor.velocityX = 0;
                }
                setActionDefault(actor, 24, actor.getFlags(), true);
                if (source.kind == 6) {
                    fireProjectile(actor, true, 1);
                    break;
                }
                fireProjectile(actor, true, 0);
                break;
            case 772:
                actor.gravity = 3;
                actor.velocityZ = -6;
                // The bounce keeps only the sign of vx, at speed 4. A zero vx counts as leftward.
                if (actor.velocityX > 0) {
                    actor.velocityX = 4;
                } else {
                    actor.velocityX = -4;
                }
                if (isSetFlag(scanCollisionType(actor.posX, actor.posX + actor.velocityX, actor.groundY, actor.groundY + actor.velocityY)) || isSetFlag(tileValueAt(actor.posX, actor.groundY))) {
                    actor.velocityX = 0;
                }
                setActionDefault(actor, 25, actor.getFlags(), true);
                break;
            case 773:
                actor.setFlags(source.getFlags());
                actor.velocityY = 0;
                actor.gravity = 4;
                // Unlike 770/771 there is no tryBlock here. y first snaps to findGround at offset
                // 15.
                actor.groundY = tileToCenter(actor.posX, 15)[1];
                actor.velocityZ = -15;
                if ((actor.getFlags() & FACING_RIGHT) != 0) {
                    actor.setFlags(FACING_LEFT);
                    actor.velocityX = 8;
                } else if ((actor.getFlags() & FACING_LEFT) != 0) {
                    actor.setFlags(FACING_RIGHT);
                    actor.velocityX = -8;
                }
                playSound(1, 1);
                setActionDefault(actor, 24, actor.getFlags(), true);
                if (source.kind == 6) {
                    fireProjectile(actor, true, 1);
                    break;
                }
                fireProjectile(actor, true, 0);
                break;
            case 1024:
                setActionDefault(actor, 28, actor.getFlags(), true);
                break;
            case 1280:
                setActionDefault(actor, 12, actor.getFlags(), true);
                break;
            case 2048:
                setActionDefault(actor, 27, actor.getFlags(), true);
                break;
            case 2816:
                // Respawn costs a life and restores full hp with 50 ticks of invincibility, counted
                // down by the blink. vx is cleared after setState so the falling state 258 starts
                // without horizontal drift.
                blinkCounter = 50;
                flagReady = true;
                actor.lives--;
                actor.hp = actor.maxHp;
                actor.setBlink(0);
                setSpriteFlag(actor, (short) 258);
                actor.velocityX = 0;
                break;
            case 3840:
                setActionDefault(actor, 29, actor.getFlags(), true);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces colours in the PLTE chunk of PNG data and rewrites the chunk's CRC-32.
     * colorPairs holds RGB values as (from, to) pairs.
     */
    public static void recolorPalette(byte[] png, int[] colorPairs) {
        // The array is changed in place. A null png or colorPairs leaves everything untouched.
        if (png != null && colorPairs != null) {
            int offset = 8;
            int unused = 0;
            // skip chunks until the "PLTE" type
            for (; png[offset + 4] != 80 || png[offset + 5] != 76 || png[offset + 6] != 84 || png[offset + 7] != 69; offset += 8 + readInt(png, offset) + 4) {}
            int length = readInt(png, offset);
            int colorCount = length / 3;
            int dataStart = offset + 8;
            int crcOffset = offset + 8 + length;
            int color = 0;
            int pos = dataStart;
            while (color < colorCount) {
                int pair = 0;
                while (pair < colorPairs.length >> 1) {
                    int fromIndex = pair << 1;
                    byte fromRed = (byte) (colorPairs[fromIndex] >> 16 & 0xff);
                    byte fromGreen = (byte) (colorPairs[fromIndex] >> 8 & 0xff);
                    byte fromBlue = (byte) (colorPairs[fromIndex] & 0xff);
                    byte red = png[pos];
                    byte green = png[pos + 1];
                    byte blue = png[pos + 2];
                    // Pairs are tried in order, and the break below stops at the first match. Each
                    // palette entry is rewritten at most once, so pairs A->B and B->C do not
                    // chain. A trailing unpaired value in colorPairs is ignored because of length
                    // >> 1.
                    if (fromRed != red || fromGreen != green || fromBlue != blue) {
                        pair++;
                        continue;
                    }
                    int toIndex = fromIndex + 1;
                    png[pos] = (byte) (colorPairs[toIndex] >> 16 & 0xff);
                    png[pos + 1] = (byte) (colorPairs[toIndex] >> 8 & 0xff);
                    png[pos + 2] = (byte) (colorPairs[toIndex] & 0xff);
                    break;
                }
                color++;
                pos += 3;
            }
            // The PNG CRC covers the type bytes and the data, not the length, so the checksum
            // starts 4 bytes before the palette data and spans 3 * colorCount + 4 bytes.
            int crcStart = dataStart - 4;
            int crcLength = colorCount * 3 + 4;
            int crc = -1;
            int[] crcTable = new int[256];
            for (int n = 0; n < crcTable.length; n++) {
                int value = n;
                for (int bit = 0; bit < 8; bit++) {
                    if ((value & 1) == 1) {
                        // Standard reflected CRC-32 table for the polynomial 0xEDB88320. It is
                        // rebuilt on every call.
                        value = 0xedb88320 ^ value >>> 1;
                    } else {
                        value >>>= 1;
                    }
                }
                crcTable[n] = value;
            }
            for (int n = crcStart; n < crcLength + crcStart; n++) {
                crc = crcTable[(crc ^ png[n]) & 0xff] ^ crc >>> 8;
            }
            // The CRC starts at all ones and is complemented at the end, as PNG requires. It is
            // stored big-endian over the chunk's old CRC.
            int result = ~crc;
            png[crcOffset] = (byte) (result >> 24 & 0xff);
            png[crcOffset + 1] = (byte) (result >> 16 & 0xff);
            png[crcOffset + 2] = (byte) (result >> 8 & 0xff);
            png[crcOffset + 3] = (byte) (result & 0xff);
            int unused1 = 0;
            int unused2 = 0;
            int unused3 = 0;
            return;
        }
    }

    /**
     * Only '+' is handled, and it wraps on overflow. Any other operator, or an empty array, gives
     * 0.
     */
    public int reduce(int[] values, char op) {
        int total = 0;
        if (op == '+') {
            for (int i = 0; i < values.length; i++) {
                total += values[i];
            }
            return total;
        }
        return total;
    }

    public boolean checkHit(SplashCanvas attacker, SplashCanvas target) {
        if (attacker == target) {
            return false;
        }
        // Returns true for any overlap with a target outside group 3 and not in state 7, even when
        // no state change follows.
        if (spritesCollide(attacker, target) && highByte(target.state) != 3 && target.state != 7) {
            hit: switch (target.kind) {
                case 0:
                    // The player ignores hits while invincible, except from an attacker in state
                    // 533.
                    if (blinkCounter != 0 && attacker.state != 533) {
                        return false;
                    }
                    target.comboStep = 0;
                    // An airborne player always gets the heavy knockback 770.
                    if (target.velocityZ != 0) {
                        changeState(target, attacker, (short) 770);
                        break;
                    }
                    if (attacker.kind == 7) {
                        if (attacker.getBonus() == 2) {
                            changeState(target, attacker, (short) 769);
                            break;
                        }
                        changeState(target, attacker, (short) 770);
                        break;
                    }
                    switch (attacker.state) {
                        case 512:
                            if (attacker.kind == 8) {
                                changeState(target, attacker, (short) 770);
                                break;
                            }
                            changeState(target, attacker, (short) 769);
                            break;
                        case 531:
                            changeState(target, attacker, (short) 770);
                            break;
                        case 533:
                            changeState(target, attacker, (short) 773);
                            break;
                        default:
                            changeState(target, attacker, (short) 769);
                            break;
                    }
                    break;
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    if (attacker.kind == 0) {
                        switch (attacker.getBonus()) {
                            // Animations 4, 11 and 21 fall through to the knockback 770 below.
                            case 4:
                            case 11:
                            case 21:
                                break;
                            case 15:
                                // A target caught in 531 also knocks the attacker back.
                                if (target.state == 531) {
                                    changeState(attacker, target, (short) 770);
                                }
                                changeState(target, attacker, (short) 769);
                                break hit;
                            case 16:
                                if (target.state == 531) {
                                    changeState(attacker, target, (short) 770);
                                }
                                changeState(target, attacker, (short) 768);
                                break hit;
                            case 18:
                                changeState(target, attacker, (short) 770);
                                break;
                            case 19:
                                changeState(target, attacker, (short) 771);
                            case 20:
                                changeState(target, attacker, (short) 771);
                                break hit;
                            default:
                                break hit;
                        }
                        changeState(target, attacker, (short) 770);
                    }
                    break;
                case 20:
                case 21:
                    changeState(target, attacker, (short) 768);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Ascending selection sort in place. With fewer than two elements nothing changes.
     */
    public void sort(int[] values) {
        for (int i = 0; i < values.length - 1; i++) {
            int min = values[i];
            int minIndex = i;
            for (int j = i + 1; j < values.length; j++) {
                if (values[j] < min) {
                    min = values[j];
                    minIndex = j;
                }
            }
            // When minIndex == i these two writes leave the value unchanged.
            values[minIndex] = values[i];
            values[i] = min;
        }
    }

    public static int readInt(byte[] data, int offset) {
        // Big-endian read. The & 0xff stops sign extension, so bytes 00 00 01 02 give 258.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    public static short toShort(byte high, byte low) {
        // Big-endian; bytes 01 02 give 258.
        return (short) ((high & 0xff) << 8 | low & 0xff);
    }

    public void setValue(String key, int value) {
        ((Object[]) keywordTable.get(indexOfName(key)))[1] = String.valueOf(value);
    }

    /**
     * A null value is stored as the string "null".
     */
    public void setText(String key, String value) {
        ((Object[]) keywordTable.get(indexOfName(key)))[1] = String.valueOf(value);
    }

    public static final short KEY_NUM1=49, KEY_NUM0=48;

    public static byte creditsTimer;
    protected static byte comboState;
    public boolean introActive;

    public boolean loopScript;

    public static final int ITEM_LIMIT=10;

    public byte lastKey, holdCount;

    public static final byte DIR_NONE=0;
    public static final byte DIR_DOWN=4;
    public static final short ARROW_RIGHT=5;
    public static final short TILE_CODE = (short)0x101;
    public boolean flagReady, dialogVisible;
    public int cooldown;
    static final int FLAG_DEBUG = 1;

    public boolean textFlagA;
    public int dialogX;
    public int dialogIndex, tapKey, tapTarget, textLine;
    public byte tapCount;
    public ObjectList trigger;
    public int linesPerPage;
    public String speakerName;
    private boolean hasGreeting;
    public ObjectList nameTable;

    public void pressKey(int key){
        if (key == 0 || isActive()) return;

        // This stores the key at the cursor, then counts the positions that match keySequence.
        // keySequence must be at least as long as enteredKeys.
        enteredKeys[creditsTimer++] = key;
        byte length=0;
        for (byte i=0; i<enteredKeys.length; i++) {
            if (enteredKeys[i] == keySequence[i]) {
                length++;  // 只有【相等】匹配时才累计
            }
        }

        // 检测长匹配（确保只设一次标志）
        if (length > enteredKeys.length - 1 && comboState != 2) {
            comboState = 2;
            flagReady = true;
            cooldown = 50;
        }
        // 检测短匹配（确保只设一次标志）
        else if (length > enteredKeys.length - 3 && comboState != 1) {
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
        if (creditsTimer + 1 > enteredKeys.length || requireKey) {
            creditsTimer = 0;
            enteredKeys = new int[keySequence.length];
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
              drawFramedPanel(g,x,y-4,240,linesPerPage*(lineHeight+0)+4,null,BORDER_COLORS,true,8,8,0);
              int textNum=trigger.getSize();
              for(int i=0;i<linesPerPage;i++){
                 // Page p shows lines p*linesPerPage onward. For example, page 2 at 3 per page
                 // shows lines 6..8.
                 int index = textLine*linesPerPage + i;
                 if (index < textNum) {
                  g.setColor(textColor);
                  drawAlignedText(g, "" + trigger.get(index), x + 2, y + (lineHeight+0)*i, 0);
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
        showDialog(NPCname,msg,textAreaWidth-10,3);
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
          clearTapTarget();
       }
    }
    public void clearTapTarget() {
       tapKey = 0;
       tapCount = 0;
       tapTarget = 0;
    }
    public void tickTap() {
      // The non-short-circuit & always runs tapCount++, so it counts every tick. With a key
      // pending, the reset happens on the fifth tick. handleTap zeroes tapCount on a first press.
      if (tapKey != 0 & tapCount++ >= 4) {
        clearTapTarget();
     }
  }
    /*text*/
    public static Font dialogFont;
    public static final byte STATE_SELECT=0x02, STATE_PAUSE=0x03;

    public void drawAimLine(Graphics g, int x, int y, int z,int angle) {
      g.setColor(0xff0000);
      int rLen = 60;
      long f = toRadians(toFixed(angle));
      int x2 = rLen * toDecimalInt(halfDiff(f)) / frameScale;
      int y2 = rLen * toDecimalInt(fixedSin(f)) / frameScale;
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
        case 0 :
        case 1 :
            k1 = 0x1ffff;
            break;
        case 2 :
            k1 = -65534;
            break;
        case 3 :
            k1 = 65538;
            break;
        case 4 :
            k1 = 0x3ffff;
            break;
        case 5 :
        case 6 :
        case 7 :
        case 10 :
        case 11 :
        default:
            break;
        case 8 :
            k1 = -65532;
            break;
        case 9 :
            k1 = 65540;
            break;
        case 12 :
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
       drawImageCentered(g, loadingImage, refX, refY - loadingImage.getHeight(), 0, 17);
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


    public int introTimer;

    public void drawSprite(Graphics g, SplashCanvas act, int x, int y, boolean isMirror, boolean isFlipH, boolean isFlipV){
        if(!act.isChild){
            int index= (act.pinnedFrame!=-1)? act.pinnedFrame : act.animState[0];
            drawSpriteFrame(act.values,g,x,y,index,isFlipH,isFlipV);
            // A pinned frame stops the animation. Mirror draws do not advance it,
            // so a sprite drawn twice steps once.
            if(!isMirror&&act.pinnedFrame==-1 && !act.frozen){
                act.actionEnded=advanceFrame(act);
            }
        }
    }

    // Draws every part of one frame; each part is 4 shorts: slot index, flip flags, x offset, y offset.
    public static void drawSpriteFrame(int[] animData, Graphics g, int x, int y, int frame, boolean isFlipH, boolean isFlipV){
       LookupTables table = lookupTableFor(animData);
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
          // When the sprite is mirrored, the part is moved back by its own size so it flips about
          // the anchor. For example, offset +10 and width 16 with isFlipH give drawX = x-26,
          // covering x-26..x-10, the mirror of x+10..x+26.
          int drawX = partX - (isFlipH ? partW : 0);
          int drawY = partY - (isFlipV ? partH : 0);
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
          drawRegionSafe(g, (Image) resourceCache[imageIndex], srcX, srcY, partW, partH, flip, drawX, drawY, 0);
       }
    }

    public int lastError;


    // Closes a record store that was opened; a store that failed to open is null.
    public static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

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
        recolorPalette(palettes,indexA);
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
            for (int i = nameTable.getSize() - 1; i >= 0; i--) {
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
                           left + offsets[0], top + bottom - cornerH + offsets[1], 0);
            drawRegionSafe(g, cornerGfx, cornerW * 3, 0, cornerW, cornerH, 0,
                           left + right - cornerW + offsets[0], top + bottom - cornerH + offsets[1], 0);
        }
    }

    public static final short KEY_NUM_ONE = 49;
    public static byte statLevelB;
    public static byte statLevelA;
    public static byte statLevelC;
    public static byte statLevelD;
    public static final byte ACTION_UP_LEFT = 8;
    public static final short CMD_WRITE_HEADER = 2310;
    public static final short CMD_READ_HEADER = 2309;
    public static int[] statDeltas;
    private static ObjectList scriptLines;
    int selectedRow;
    boolean enteringName;
    int cursorPos;
    public boolean fastForward;
    public byte cursorDirY;
    public int tileWidth2;
    public byte[][] tileMap2;
    byte animFrame;
    public static int scriptIndex;
    public int delayTicks;
    public static String[] labels;

    /**
     * Wraps with dialogFont but does not set it on g. The Graphics font must already be
     * dialogFont, or the alignment drifts. Empty text still yields one empty line, so the return
     * value is 1, not 0.
     */
    public static int drawWrappedText(String text, int startX, int startY, int anchor,
            Graphics g, int color, int maxWidth, char paragraphSeparator) {
        ObjectList lines = wrapText(text, dialogFont, maxWidth, paragraphSeparator);
        if (lines.isEmpty()) {
            return 0;
        }
        int lineCount = lines.getSize();
        g.setColor(color);
        for (int i = 0; i < lineCount; i++) {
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
        drawAlignedText(g, text, x - 1, y, anchor);
        drawAlignedText(g, text, x + 1, y, anchor);
        drawAlignedText(g, text, x, y - 1, anchor);
        drawAlignedText(g, text, x, y + 1, anchor);
        g.setColor(textColor);
        drawAlignedText(g, text, x, y, anchor);
    }

    public int routeCost(SplashCanvas caller, SplashCanvas target) {
        if (SplashCanvas.isCheckWord13Invalid()) {
            return 0;
        }
        if (caller == target) {
            return caller.getFlags();
        }
        return steerSprite(caller, target.posX, target.groundY, 2, 2, target.width,
                target.depth);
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
        return ((statDeltas[statLevelD] * 3) / 2) + (statDeltas[statLevelA] / 3);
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
            return direction + max + 1;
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
            return map[cellIndex / map[0].length][cellIndex % map[0].length];
        } catch (Exception e) {
            log("err Index");
            return -1;
        }
    }

    public int computeExp(int currentLevel, int targetLevel) {
        int coefficient = 2;
        int bonus = 0;
        // Targets at or above the current level add 1 per level. Targets below subtract 2 per
        // level. Example: 3 levels above gives bonus 13, and 2 below gives 6.
        if (targetLevel >= currentLevel) {
            coefficient = 1;
        }
        // Five or more levels below gives bonus 0, so the result is exactly 1.
        if (targetLevel - currentLevel <= -5) {
            bonus = 0;
        } else {
            bonus = 10 + (targetLevel - currentLevel) * coefficient;
        }
        log(new StringBuffer().append("exp = ").append(
                1 + ((bonus * power(currentLevel + 1, 2)) / 10)).toString());
        return 1 + ((bonus * power(currentLevel + 1, 2)) / 10);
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
        int deltaX = targetX - source.posX;
        int deltaY = targetY - source.groundY;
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
            direction = FACING_RIGHT;
        } else {
            direction = FACING_LEFT;
        }
        return direction;
    }

    public int pixelToTileIndex(int px, int py) {
        // Returns -1 for negative coordinates or points at or beyond the map's pixel size.
        if (px < 0 || py < 0 || px >= this.tileMap2[0].length * this.tileWidth2
                || py >= this.tileMap2.length * this.tileHeight) {
            return -1;
        }
        // The shifts divide by 16, so this assumes 16-pixel tiles. Example: (40, 20) on a
        // 10-column map gives 1 * 10 + 2 = 12.
        return ((py >> 4) * this.tileMap2[0].length) + (px >> 4);
    }

    public int computeSlot(int sourceX, int sourceY, int targetX, int targetY) {
        // The first term is the drop from source to target on the y axis, clamped at 0. The second
        // is the x gap, zeroed when below -10. Example: source (30, 50) and target (10, 20) give 1
        // + 30 * (1 + 2) = 91.
        int deltaX = sourceY - targetY < 0 ? 0 : sourceY - targetY;
        int deltaY = sourceX - targetX < -10 ? 0 : sourceX - targetX;
        return 1 + (deltaX * (1 + (deltaY / 10)));
    }

    /**
     * Returns one of the weight values (or a running sum), not a position. With a single weight
     * the loop does not run and weights[0] is returned. An empty array throws.
     */
    public int findSegmentIndex(int[] weights) {
        sort(weights);
        int randomValue = randomInRange(0, 0, reduce(weights, '+'));
        int cumulative = 0;
        int result = weights[0];
        for (int i = 0; i < weights.length - 1; i += 1) {
            cumulative += weights[i];
            if (randomValue >= 0 && randomValue < weights[0]) {
                result = cumulative;
                break;
            }
            if (randomValue >= cumulative && randomValue < weights[i + 1] + cumulative) {
                result = weights[i + 1];
                break;
            }
            if (randomValue < weights[i + 1] + cumulative) {
                result = weights[i + 1];
                break;
            }
        }
        return result;
    }

    public int tileIndexOf(SplashCanvas sprite) {
        return pixelToTileIndex(sprite.posX + sprite.velocityX, sprite.groundY + sprite.velocityY);
    }

    public int getLevelBonus(int level) {
        return 3 * power(level + 1, 2);
    }

    public int countOccurrences(String text, String target) {
        String str2 = text;
        // Compares only the last character, so this is meant for one-character targets. text must
        // be non-empty or substring throws.
        if (!text.substring(text.length() - 1).equals(target)) {
            str2 = new StringBuffer().append(str2).append(target).toString();
        }
        int count = 0;
        int nextPos = 0;
        while (nextPos != -1) {
            // Searching starts at index 1, so a match at index 0 is not counted. The appended
            // target makes the last segment count. Example: "a,b" with "," becomes "a,b," and
            // yields 2.
            nextPos = str2.indexOf(target, nextPos + 1);
            if (nextPos != -1) {
                count += 1;
            }
        }
        return count;
    }

    // Returns collision flags in the high bits and the sprite's tile index in the low 16 bits, or -1.
    public int resolveCollision(SplashCanvas sprite) {
        // Bits after >> 16 are as follows. 1 and 2 mean the map's left or right edge. 4 and 8 mean
        // within half the sprite width of local x 0 or 240. 16 and 32 mean a horizontal stop
        // moving left or right. 64 and 128 mean a vertical stop moving up or down. The tile index
        // must fit in 16 bits.
        if (SplashCanvas.isCheckWord8Invalid()) {
            return 0;
        }
        int deltaX = sprite.velocityX;
        int deltaY = sprite.velocityY;
        int startX = sprite.posX;
        int startY = sprite.groundY;
        int endX = startX + deltaX;
        int endY = startY + deltaY;
        int parentCollision = -1;
        // Diagonal movement scans each axis separately from the start point. Bits combine here,
        // unlike the single-axis cases below.
        if (deltaX != 0 && deltaY != 0) {
            tileValueAt(startX, startY);
            int moveRight = deltaX > 0 ? 1 : 0;
            int moveDown = deltaY > 0 ? 1 : 0;
            int cellH = scanCollisionType(startX, endX, startY, startY);
            int cellV = scanCollisionType(startX, startX, startY, endY);
            int endTileH = pixelToTileIndex(endX, startY);
            int endTileV = pixelToTileIndex(startX, endY);
            int cellIdx = tileIndexOf(sprite);
            int flags = 0;
            if (endX <= (sprite.width >> 1) && deltaX < 0) {
                if (cellV == -1) {
                    // Zeroing velocityY cancels the vertical step when the vertical scan left the
                    // map.
                    sprite.velocityY = 0;
                }
                return 65536 | (cellIdx & 0xFFFF);
            }
            if (endX >= (this.tileMap2[0].length * this.tileWidth2) - (sprite.width >> 1)
                    && deltaX > 0) {
                if (cellV == -1) {
                    sprite.velocityY = 0;
                }
                return 131072 | (cellIdx & 0xFFFF);
            }
            if (cellH == -1) {
                flags = moveRight != 0 ? 32 : 16;
            }
            if (cellV == -1 || endTileV == -1 || endY > this.tileMap2.length * tileHeight) {
                flags |= moveDown != 0 ? 128 : 64;
            }
            if ((isFlagSet(cellH) && isFlagSet(cellV)) || (endTileH == -1 && endTileV == -1)) {
                flags = (moveRight != 0 ? 32 : 16) | (moveDown != 0 ? 128 : 64);
            } else if (isFlagSet(cellH) && (!isFlagSet(cellV) || cellV != -1)) {
                flags = moveRight != 0 ? 32 : 16;
            } else if ((isFlagSet(cellH) && cellH == -1) || !isFlagSet(cellV)) {
                if (sprite.toLocalX(endX) <= (sprite.width >> 1)) {
                    if (cellV == -1) {
                        sprite.velocityY = 0;
                    }
                    return 262144 | (cellIdx & 0xFFFF);
                }
                if (sprite.toLocalX(endX) >= 240 - (sprite.width >> 1)) {
                    if (cellV == -1) {
                        sprite.velocityY = 0;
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
            int moveRight = deltaX > 0 ? 1 : 0;
            int cellH = scanCollisionType(startX, endX, startY, endY);
            int cellIdx = tileIndexOf(sprite);
            if (endX <= (sprite.width >> 1) && !isFlagSet(cellH) && deltaX < 0) {
                parentCollision = 65536 | (cellIdx & 0xFFFF);
            } else if (endX >= (this.tileMap2[0].length * this.tileWidth2)
                            - (sprite.width >> 1)
                    && !isFlagSet(cellH) && deltaX > 0) {
                parentCollision = 131072 | (cellIdx & 0xFFFF);
            } else if (!isFlagSet(cellH) || cell >= cellH || cellH <= -1) {
                if (sprite.toLocalX(endX) <= (sprite.width >> 1) && !isFlagSet(cellH)) {
                    parentCollision = 262144 | (cellIdx & 0xFFFF);
                } else if (sprite.toLocalX(endX) >= 240 - (sprite.width >> 1) && !isFlagSet(cellH))
                    parentCollision = 524288 | (cellIdx & 0xFFFF);
            } else if (moveRight != 0) {
                parentCollision = 2097152 | (cellIdx & 0xFFFF);
            } else {
                parentCollision = 1048576 | (cellIdx & 0xFFFF);
            }
        } else if (deltaY != 0) {
            int moveDown = deltaY > 0 ? 1 : 0;
            int cell = tileValueAt(endX, endY);
            int cellIdx = tileIndexOf(sprite);
            if (cell == -1 || isFlagSet(cell)) {
                if (moveDown != 0) {
                    // Only downward movement is stopped by zeroing velocityY. An upward stop just
                    // reports bit 64.
                    sprite.velocityY = 0;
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
            int columns = this.tileMap2[0].length;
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
        int step = 1;
        // One step serves both axes. It is +1 only when neither end coordinate is below its start.
        if (startX <= endX && startY <= endY) {
        } else {
            step = -1;
        }
        for (int y = startY; step == 1 ? y <= endY : y >= endY; y += step) {
            for (int x = startX; step == 1 ? x <= endX : x >= endX; x += step) {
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
            return 0;
        }
        // Grid coordinates go through pixel space, so a cell outside the map yields -1.
        int cellIndex = pixelToTileIndex(gridX * this.tileWidth2, gridY * this.tileHeight);
        int columns = this.tileMap2[0].length;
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
            int start = 0;
            int breakPos = 0;
            for (int i = 0; i < extended.length(); i += 1) {
                char ch = extended.charAt(i);
                boolean isSeparator = ch == paragraphSeparator;
                // A line may break after a space or comma, and around any character for which
                // isLatin1 is false.
                if (((ch == ' ' || ch == ',') && isLatin1(ch)) || isSeparator || !isLatin1(ch)) {
                    breakPos = i;
                }
                boolean widthExceeded = font.stringWidth(extended.substring(start, i + 1)) > maxWidth;
                // On overflow the line ends at its last break point, or before the overflowing
                // character when it has none. A separator ends its line and is itself dropped.
                // The appended separator flushes the last line.
                if (widthExceeded || isSeparator) {
                    if (widthExceeded && breakPos <= start) {
                        breakPos = i;
                    }
                    lines.add(extended.substring(start, breakPos));
                    if (isSeparator) {
                        start = breakPos + 1;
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
            return 0;
        }
        // Lookup ignores case and a leading '$'. Unknown keys give 0. An empty string throws at
        // charAt.
        String key = srcStr.toLowerCase();
        if (key.charAt(0) == '$') {
            key = key.substring(1);
        }
        for (int i = 0; i < keywordTable.getSize(); i += 1) {
            // Each entry is {name, value}. The value is parsed on every call.
            String[] entry = (String[]) keywordTable.get(i);
            if (entry[0].toLowerCase().compareTo(key) == 0) {
                return parseInt(entry[1]);
            }
        }
        return 0;
    }

    public int tileToPixelX(int cellIndex) {
        // Gives the horizontal centre of the cell but the top edge vertically. Example: 10
        // columns, width 16, cell 23 gives x = 8 + 3 * 16 = 56.
        return (this.tileWidth2 >> 1) + ((cellIndex % this.tileMap2[0].length) * this.tileWidth2);
    }

    public int tileToPixelY(int cellIndex) {
        return this.tileHeight * (cellIndex / this.tileMap2[0].length);
    }

    public final void runLine(String label) {
        // Jumps to the first line whose token after the opcode is "label:", ignoring case. If none
        // matches, scriptIndex is unchanged.
        for (int i = 0; i < scriptLines.getSize(); i += 1) {
            String line = ((ObjectList) scriptLines.get(i)).getString(1).toLowerCase();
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
                (gridX << 4) + (this.tileWidth2 >> 1), (gridY << 4) + (this.tileHeight >> 1)
        };
    }

    public void handleNameEntryKey(int key) {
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
                    nameChars[this.cursorPos] = 'Z';
                } else {
                    nameChars[this.cursorPos]--;
                }
                break;
            case 2:
            case 56:
                if (nameChars[this.cursorPos] == 'Z') {
                    nameChars[this.cursorPos] = 'A';
                } else {
                    nameChars[this.cursorPos]++;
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
                    this.cursorPos += 1;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 53:
                if (this.enteringName) {
                    StringBuffer newStr = new StringBuffer();
                    for (int i3 = 0; i3 < nameChars.length; i3 += 1) {
                        newStr.append(nameChars[i3]);
                    }
                    // The confirmed name takes the row opened by checkHighScore, and the pending
                    // score is stored with it before saving.
                    highScoreNames[this.selectedRow] = new String(newStr);
                    highScores[this.selectedRow] = bestScore;
                    bestScore = 0;
                    saveScores();
                    this.enteringName = false;
                } else {
                    this.enteringName = false;
                    this.bestScore = 0;
                }
                setSceneId(2);
                finishNameEntry();
                break;
            default:
                break;
        }
    }

    public void finishNameEntry() {
        // The next entry starts again from "AAA" with no row chosen.
        this.selectedRow = -1;
        for (int i = 0; i < nameChars.length; i += 1) {
            nameChars[i] = 'A';
        }
    }

    public void saveScores() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        RecordStore store = null;
        try {
            // The store name is built from two parts. Both saveScores and loadScores must use the
            // same name.
            store = RecordStore.openRecordStore(new StringBuffer().append("break").append(
                    "Top").toString(), true);
            // Layout: every score as an int, then every name as UTF. loadScores reads the same
            // order and counts.
            for (int i = 0; i < highScores.length; i += 1) {
                out.writeInt(highScores[i]);
            }
            for (int i = 0; i < highScoreNames.length; i += 1) {
                out.writeUTF(highScoreNames[i]);
            }
            // The first addRecord in a new store gets ID 1, which is why later saves overwrite
            // record 1. Errors are ignored, so a failed save leaves the old record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            } else {
                store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            }
        } catch (Exception re) {
        } finally {
            closeStore(store);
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
        int baseY = 168 / highScoreNames.length;
        int rankStartX = 180 - dialogFont.charWidth('0') * 6 / 2;
        int rankY = baseY;
        for (byte row = 0; row < highScoreNames.length; row = (byte) (row + 1)) {
            if (row == this.selectedRow) {
                for (byte col = 0; col < highScoreNames[row].length(); col = (byte) (col + 1)) {
                    if (letterImage != null) {
                        int letterWidth = letterImage.getWidth() / 26;
                        int letterHeight = letterImage.getHeight();
                        int x = startX + (col * letterWidth);
                        int y = 40 + (baseY * row);
                        // The letter under the cursor blinks.
                        if (this.cursorPos != col || this.animFrame++ % 3 != 0) {
                            drawDigits(letterImage, new StringBuffer().append("").append(nameChars[col]).toString(), x, y, 0, g, letterWidth, letterHeight,
                                    1, -1);
                        }
                    } else if (this.cursorPos != col || this.animFrame++ % 3 != 0) {
                        g.drawChar(nameChars[col], startX + (col * dialogFont.charWidth('A') * 2),
                                40 + (baseY * row), 20);
                    }
                }
            } else {
                for (byte col = 0; col < highScoreNames[row].length(); col = (byte) (col + 1)) {
                    if (letterImage != null) {
                        int letterWidth = letterImage.getWidth() / 26;
                        int letterHeight = letterImage.getHeight();
                        int x = startX + (letterWidth * col);
                        int y = 40 + (baseY * row);
                        drawDigits(letterImage, new StringBuffer().append("").append(highScoreNames[row].charAt(col)).toString(), x, y, 0, g,
                                letterWidth, letterHeight, 2, -1);
                    } else {
                        g.drawChar(highScoreNames[row].charAt(col), startX + (col * dialogFont.charWidth('A') * 2),
                                40 + (baseY * row), 20);
                    }
                }
            }
            if (digitImage != null) {
                int digitWidth = digitImage.getWidth() / 10;
                int digitHeight = digitImage.getHeight();
                drawDigits(digitImage, new StringBuffer().append("").append(highScores[row]).toString(), rankStartX,
                        40 + (rankY * row), 0, g, digitWidth, digitHeight, 1, -1);
            } else {
                drawAlignedText(g, new StringBuffer().append("").append(highScores[row]).toString(),
                        rankStartX, 40 + (rankY * row), 20);
            }
        }
    }

    public void checkHighScore() {
        this.selectedRow = -1;
        loadScores();
        // The table is kept in descending order. The first lower score marks the new row.
        for (int i = 0; i < highScores.length; i += 1) {
            if (bestScore > highScores[i]) {
                this.enteringName = true;
                this.selectedRow = i;
                break;
            }
        }
        if (this.enteringName) {
            this.cursorPos = 0;
            // Swapping from the bottom up moves the lowest entry to selectedRow, where it is
            // overwritten, and shifts the rest down one. Example: 50, 40, 30 with 45 gives 50, 45,
            // 40.
            for (int i = highScores.length - 1; i > this.selectedRow; i--) {
                int tmpScore = highScores[i];
                highScores[i] = highScores[i - 1];
                highScores[i - 1] = tmpScore;
                String tmpName = highScoreNames[i];
                highScoreNames[i] = highScoreNames[i - 1];
                highScoreNames[i - 1] = tmpName;
            }
            highScores[this.selectedRow] = bestScore;
        }
        setSceneId(6);
    }

    public void loadScores() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(new StringBuffer().append("break").append(
                    "Top").toString(), true);
            // A missing record or short data throws. This is swallowed, so the arrays keep their
            // previous contents.
            byte[] buffer = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream in = new DataInputStream(bais);
            for (int i = 0; i < highScores.length; i += 1) {
                highScores[i] = in.readInt();
            }
            for (int i = 0; i < highScoreNames.length; i += 1) {
                highScoreNames[i] = in.readUTF();
            }
        } catch (Exception e) {
        } finally {
            closeStore(store);
        }
    }

    public final boolean evaluateCondition(String text) {
        // Operators are single characters, tried in this order: '=' equal, '!' not equal, '<',
        // '>', '[' for <= and ']' for >=. The first one found in this order splits the text, so
        // "x!=3" splits at '='.
        for (int i = 0; i < "=!<>[]".length(); i += 1) {
            int pos = text.indexOf("=!<>[]".charAt(i));
            if (pos != -1) {
                // The left side is a keyword lookup and the right side a literal number. Text with
                // no operator gives false.
                int left = parseValue(text.substring(0, pos));
                int right = parseInt(text.substring(pos + 1, text.length()));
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

  static final byte DIR_UP = 5;
  public static final byte ACTION_DOWN = 4;
  public static Graphics bufferGraphics;
  public static Image bufferImage;
  private static int rowStart;
  private static int rowEnd;
  private static int colStart;
  private static int colEnd;
  public static final byte DIR_RIGHT = 6;
  public static final byte TILE_LIMIT = 48;
  public static final int MODE_TWO = 2;
  public static final short CODE_DOWN = 2311;
  public static final int KEY_ENTER = 13;
  public static final byte SPEED_LIMIT = 10;
  protected static byte soundLevel;
  public int actionCooldown;
  public static final byte VALUE_ONE = 1;
  public static int mapPixelHeight;
  public static int mapPixelWidth;
  public short[][] tileMap;
  public SplashCanvas focusSprite;
  public static int focusX; // 摄像机中心点X坐标
  public int focusY; // 摄像机中心点Y坐标
  public Image tileSheet;
  public boolean holdFlag;
  public int scrollAccelY;
  public int scrollAccelX;
  public int stepCount;
  public int stepIndex;
  public boolean cameraLocked;
  public static int mapTileHeight;
  public static int mapTileWidth;
  public int choiceCursor;
  public int messageDuration;
  public int messageTimer;
  private String message;
  public boolean messageVisible;
  public static final byte CATEGORY_A_MAX = 19;
  public static final byte VALUE_THREE = 3;
  public static final byte KIND_LIMIT = 27;
  public int xpCounter; // 经验值计数器
  public SplashCanvas focusAgent;
  public int pendingAction;
  public int xpThreshold;
  public byte pendingCount;
  public int inputState;
  public int pointerX;
  public int pointerY;
  public int keyState;
  public int holdX;
  public int holdY;
  public int holdTime;
  public static int tilesPerRow;

  public boolean runCommand(String input, String comment) {
    int andIndex;
    int orIndex;
    String first;
    String second;
    boolean result;
    Object hasName = null;
    if (SplashCanvas.isCheckWord9Invalid()) {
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
      runLine(comment);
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
    return !(comboState == 0);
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
        x < cameraX + 240 + margin &&
        x >= cameraX - margin;
  }

  public boolean overlapsBox(int x1, int y1, int w, int h, int x2, int y2) {
    return rectsOverlap(
        x1, y1,
        1, 1,
        w, h,
        x2, y2);
  }

  public static boolean isLatin1(char c) {
    return c <= 255;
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
    // Back lowers menuRow and up raises it; down and right change nothing.
    if (isKeyBack(key)) {
      menuRow = wrapIndex(menuRow, delay, -originCount);
    } else if (isKeyUp(key)) {
      menuRow = wrapIndex(menuRow, delay, originCount);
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

  public void resetInput() {
    keyState = 0;
    inputState = 0;
    tapTarget = 0;
    actionCooldown = 0;
  }

  public void loadScene(String scenePath, String tsName) {
    resetGame();

    if (player == null) {
      addUnit(0, 1, 10, 2, "玩家");
      player = spriteAt(0);
    } else {
      loadSpriteIds(player.values);
    }
    GameCanvas.log("player==null=" + (player == null));

    DataInputStream dis = null;
    try {
      // Scene file layout: one skipped byte, rows and columns as unsigned shorts, tile width and
      // height as unsigned bytes, then rows * columns signed shorts in row-major order, then the
      // second layer.
      dis = openResource("/res/" + scenePath + ".dat");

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
      if (map2Row != 0xFFFF) {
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

    } catch (Exception e) {
      // On any exception the error is reported and loading goes on with whatever was read.
      logError(e, "Lscene");
    } finally {
      closeStream(dis);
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
    setConfig("px", String.valueOf(player.posX));
    setConfig("pz", String.valueOf(player.groundY));
    setConfig("mx", String.valueOf(cameraX));
    setConfig("mz", String.valueOf(cameraY));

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
      focusX = focusSprite.posX;
      focusY = focusSprite.posY;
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
    if (cameraX < focusX - (120 +
        scrollAccelY + cursorDirX)) {
      cameraX += scrollAccelY + cursorDirX;
      if (distance(cameraX, focusX - (120 +
          scrollAccelY +
          cursorDirX)) > 20) {
        // While the camera is more than 20 pixels from its target the step grows by 2 each frame,
        // and it drops back to 0 once that axis settles.
        cursorDirX += 2;
      }
    } else if (cameraX > focusX - 120) {
      cameraX -= scrollAccelY + cursorDirX;
      if (distance(cameraX, focusX - 120) > 20) {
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
    if (cameraX <= bc) {
      cameraX = bc;
      moveDoneX = true;
      cursorDirX = 0;
    }
    if (cameraX >= bd) {
      cameraX = bd;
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
    int startX = cameraX >> 4;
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
        int screenX = (col << 4) - cameraX;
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
    cameraX = 0;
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
      cameraX = focusX - 120;
      cameraY = focusY - focusOffsetY;

      // holdFlag is cleared around the snap so that it uses the full map bounds, then restored for
      // later scrolling.
      boolean holdFlag = this.holdFlag;
      this.holdFlag = false;
      updateScroll();
      if (cameraX < 0) {
        cameraX = 0;
      }
      if (cameraY < 0) {
        cameraY = 0;
      }

      // The visible range is 15 tiles plus one partial tile across and 10 plus one down, e.g.
      // cameraX 40 gives columns 2 to 17.
      colStart = cameraX >> 4;
      rowStart = cameraY >> 4;
      colEnd = (cameraX + 240) >> 4;
      rowEnd = (cameraY + 160) >> 4;
      buildTileBuffer(colStart, rowStart, colEnd, rowEnd);
      this.holdFlag = holdFlag;
    }
  }

  public void focusOnSprite(final int id, boolean flag) {
    focusSprite = spriteAt(id);

    if (flag) {
      cameraX = focusSprite.posX - 120;
      cameraY = focusSprite.posY - focusOffsetY;
      scrollAccelY = MOVE_STEP;
      scrollAccelX = MOVE_STEP;
      boolean holdFlag = this.holdFlag;
      this.holdFlag = false;
      updateScroll();
      this.holdFlag = holdFlag;
    }

    // The clamp and the buffer rebuild run even when flag is false, so the ring buffer always
    // matches the new focus.
    if (cameraX < 0) {
      cameraX = 0;
    }
    if (cameraY < 0) {
      cameraY = 0;
    }

    colStart = cameraX >> 4;
    rowStart = cameraY >> 4;
    colEnd = (cameraX + 240) >> 4;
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
          BORDER_COLORS,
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
          // A zero divisor is replaced by 1, so x / 0 yields x and x % 0 yields 0.
          if (valRight == 0) {
            valRight = 1;
          }
          res = (valLeft / valRight);
          break;
        case 4:
          if (valRight == 0) {
            valRight = 1;
          }
          res = (valLeft % valRight);
          break;
      }
      GameCanvas.log(entry[0] + "=" + res);
      setValue(entry[0], res);
      break;
    }
  }

  public void paint(Graphics g) {
    if (!introActive) {
      animFrame++;
      tickTap();
    }
    drawHud(g);
    paintScene(g);
    paintOverlay(g);
    // Shown for the first 40 frames only, and only once the secret key sequence has matched.
    if (creditsTimer < 40 && isActive() && comboState > 0) {
      short[] chars = { 72, 105, 81, 78 };
      g.setColor(0x00FF00);
      for (int i = 0; i < chars.length; i++) {
        g.drawChar(
            (char) chars[i],
            (i * glyphWidth + 240) >> 1,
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
      int newStamina = agent.stamina +
          2 * statDeltas[statLevelC]
              * (1 + (val / 50));

      agent.strength = nStr;
      // Current and total values are both set to the new value, so levelling up also refills them.
      agent.strengthTotal = agent.strength;

      agent.stamina = newStamina;
      agent.maxSp = agent.stamina;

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
      if (checkHit(player, other)) {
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
    if (agent.state != 0 && agent.state != 1) {
      return;
    }

    if (agent.finished) {
      return;
    }

    if (tapTarget == 3 || tapTarget == 52) {
      if (agent.state != 2) {
        agent.setFlags(FACING_LEFT);
        setSpriteFlag(agent, (short) 2);
        return;
      }
    }

    if (tapTarget == 4 || tapTarget == 54) {
      if (agent.state != 2) {
        agent.setFlags(FACING_RIGHT);
        setSpriteFlag(agent, (short) 2);
        return;
      }
    }

    // Keys are matched as pairs of an action code and a keypad digit code.
    if (key == 3
        || key == 52) {
      agent.setFlags(FACING_LEFT);
      setSpriteFlag(agent, (short) 1);
      return;
    }

    if (key == 4
        || key == 54) {
      agent.setFlags(FACING_RIGHT);
      setSpriteFlag(agent, (short) 1);
      return;
    }

    if (key == 55) {
      agent.setFlags(FACING_LEFT);
      setSpriteFlag(agent, (short) 7);
      return;
    }

    if (key == 57) {
      agent.setFlags(FACING_RIGHT);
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
      if (highByte(agent.state) != 1) {
        agent.setFlags(FACING_LEFT);
        setSpriteFlag(agent, (short) 256);
        return;
      }
    } else if (key == 51) {
      if (highByte(agent.state) != 1) {
        agent.setFlags(FACING_RIGHT);
        setSpriteFlag(agent, (short) 256);
        return;
      }
    }

    if (key == 53 || key == 5) {
      // A pickup happens only when the nearest sprite is of kind 30 to 39 and its state is 0.
      SplashCanvas other = nearestSprite(agent, 0, 0);
      if (other != null &&
          isLetterCode(other.kind) &&
          highByte(other.state) == 0) {
        if (highByte(agent.state) == 4) {
          return;
        }

        setSpriteFlag(agent, (short) 1024);
        setSpriteFlag(other, (short) 1024);
        collectPickup(agent, other);
        return;
      }

      if (pendingCount < 4 &&
          agent.lastState == 2 &&
          agent.state != 2) {
        setSpriteFlag(agent, (short) 529);
        pendingCount = 0;
      } else if (highByte(agent.state) == 2) {
      } else {
        setSpriteFlag(agent, (short) 512);

        // attackIndex indexes agent.attacks, so once it reaches 3 it is redrawn within the array's range.
        if (player.attackIndex >= 3) {
          player.attackIndex = randomInRange(0, 3,
              agent.attacks.length - 1);
        }
        setActionDefault(agent,
            agent.attacks[player.attackIndex],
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
    if (SplashCanvas.isCheckWord13Invalid()) {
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

/**
 * This is an abstract canvas that drives its own frame loop through Runnable. It keeps a shared,
 * lazily loaded resource cache and stores one saved record in the "break" record store.
 */
    public static final boolean DEBUG_MODE = false;
    public static final int LAYER_COUNT = 11;
    public int selectedIndex;
    public String currentScriptName;
    public boolean shaking;
    public boolean settingsChanged;
    public static int[] moveCosts;
    protected static byte sceneState;
    public static final byte STATE_INTRO = 4;
    public static final int FLAG_LONG = 4;
    public boolean hasSavedLevel;
    public String labelName;
    public int jumpTimer;
    public short shakeOffset;
    public byte shakePhase;
    public byte shakeDirection;
    public String statusText;
    public int lastTrigger;
    public static int gameMode;
    public byte subState;
    public int tickValue;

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
            logError(e, "");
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
        return ((dis.read() & 0xFF) << 24)
                + ((dis.read() & 0xFF) << 16)
                + ((dis.read() & 0xFF) << 8)
                + (dis.read() & 0xFF);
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
            removeUnitAt(-2);
            player = null;
            hasSavedLevel = false;
        } else {
            removeUnitAt(-1);
        }
        clearScene();
        currentScriptName = null;
        score = 0;
        selectedIndex = -1;
        cameraX = 0;
        resetCounters();
        resetInput();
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
        if (resourceCache[index] == null) {
            if (fname.toLowerCase().endsWith("png")) {
                resourceCache[index] = loadImage(fname);
            } else if (fname.toLowerCase().endsWith("ani")) {
                resourceCache[index] = loadSpriteData(fname);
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
                resourceCache[index] = loadImageTinted(fname, tint);
            } else if (fname.toLowerCase().endsWith("txt")) {
                resourceCache[index] = readLines("/res/" + fname, 2);
            } else if (fname.toLowerCase().endsWith("pak")) {
            }
        }
        return resourceCache[index];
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
        resourceCache[index] = null;
        // Clearing the slot makes the next loadResource call read the file again.
        System.gc();
    }

    public static void releaseAllResources() {
        for (int i = 0; i < resourceCache.length; i++) {
            resourceCache[i] = null;
        }
        System.gc();
    }

    public boolean hasRecord(int id) {
        try {
            // The false flag means a missing store is not created, so the method returns false
            // instead.
            RecordStore rs = RecordStore.openRecordStore("break", false);
            int records = rs.getNumRecords();
            rs.closeRecordStore();
            // This is true once the store holds at least id records; for example, id 1 needs one
            // record.
            if (records <= id - 1) {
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
        RecordStore rs = null;
        try {
            ObjectList li = new ObjectList();
            statusText = labels[22];
            rs = RecordStore.openRecordStore("break", false);
            byte[] d = rs.getRecord(id);
            bais = new ByteArrayInputStream(d);
            dis = new DataInputStream(bais);
            // The list holds three strings in saved order, and the two ints are converted to
            // decimal text.
            li.add(dis.readUTF());
            li.add(dis.readInt() + "");
            li.add(dis.readInt() + "");
            dis.close();
            statusText = labels[23];
            return li;
        } catch (Exception e) {
            statusText = labels[24];
            logError(e, "lod");
        } finally {
            closeStore(rs);
        }
        return null;
    }

    public void saveRecord() {
        DataOutputStream dos;
        ByteArrayOutputStream baos;
        RecordStore rs = null;
        byte[] data;
        try {
            statusText = labels[19];
            rs = RecordStore.openRecordStore("break", true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // The field order must match loadRecord: a UTF name, the best score, then the player's
            // lives.
            dos.writeUTF(labelName);
            dos.writeInt(bestScore);
            dos.writeInt(player.lives);
            data = baos.toByteArray();
            // The store only ever holds one record: record 1 is overwritten, or it is created when
            // the store is empty.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }

            dos.close();
            statusText = labels[20];
        } catch (Exception e) {
            // A failure here, including a null player, only shows labels[24] and does not log
            // anything.
            statusText = labels[24];
        } finally {
            closeStore(rs);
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
                logError(e, "");
                log("maniRun");
            }
        }
    }

    public void handleCommand(SplashCanvas actor) {
        // Every state value handled under a case has that case number as its high byte. For
        // example, 531 = 2 * 256 + 19, and 1792 = 7 * 256.
        switch (highByte(actor.state)) {
            case 0:
                actor.posY = actor.groundY;
                switch (actor.state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        if (actor.state == 4 | actor.state == 5) {
                            int[] cells = pointToTile(actor.posX, actor.groundY);
                            int[] targetCells = pointToTile(actor.targetX, actor.targetLine);
                            // cellsOf returns a column and a row. The current cell (posX, groundY)
                            // is compared with the target cell (targetX, targetLine), and each axis that
                            // matches has its motion value cleared.
                            int sameColumn = cells[0] == targetCells[0] ? 1 : 0;
                            int sameRow = cells[1] == targetCells[1] ? 1 : 0;
                            if (sameColumn != 0) {
                                actor.velocityX = 0;
                            }
                            if (sameRow != 0) {
                                actor.velocityY = 0;
                            }
                            // Reaching the target cell on both axes ends the action before any
                            // collision handling.
                            if ((sameColumn & sameRow) != 0) {
                                clearWaitEntries();
                                setSpriteFlag(actor, (short) 0);
                                break;
                            }
                            integrateMotion(actor);
                            break;
                        }
                        // high half: collision side flags, low half: tile index
                        int collision = resolveCollision(actor);
                        // The returned int packs the contact side into the high 16 bits and the
                        // tile index into the low 16 bits. A tile of -1 means there is no tile, so
                        // every edge below falls back to the sprite's current posX or posY.
                        short side = (short) (collision >> 16);
                        short tile = (short) (collision & 0xffff);
                        if (side > -1) {
                            // The % operator binds tighter than <<, so this is (tile % columns) *
                            // 16. For example, on a map 20 columns wide, tile 45 is column 5 and
                            // row 2, which gives tileX 80 and tileY 32.
                            int tileX = tile % tileMap2[0].length << 4;
                            int tileY = tile / tileMap2[0].length << 4;
                            int rightEdge = tile == -1 ? actor.posX : tileX + tileWidth2 + 1;
                            int leftEdge = tile == -1 ? actor.posX : tileX - 2;
                            int bottomEdge = tile == -1 ? actor.posY : tileY + tileHeight + 1;
                            int topEdge = tile == -1 ? actor.posY : tileY - 2;
                            int mapWidth = tileMap2[0].length * tileWidth2;
                            // Side codes combine by addition: 1 and 2 are the left and right map
                            // borders, 16 and 32 are tile sides, and 64 and 128 are vertical
                            // contacts. So 80 = 64 + 16 and 129 = 128 + 1. Horizontal contacts
                            // zero velocityX, and vertical contacts zero velocityY.
                            switch (side) {
                                case 1:
                                    // This clamps the sprite half its width from the left border;
                                    // a width of 10 puts posX at 5.
                                    actor.posX = actor.width >> 1;
                                    actor.velocityX = 0;
                                    break;
                                case 2:
                                    actor.velocityX = 0;
                                    actor.posX = mapWidth - 2 - (actor.width >> 1);
                                    break;
                                case 16:
                                    actor.velocityX = 0;
                                    actor.posX = rightEdge;
                                    break;
                                case 32:
                                    actor.velocityX = 0;
                                    actor.posX = leftEdge;
                                    break;
                                case 64:
                                    actor.velocityY = 0;
                                    if (tile != -1) {
                                        actor.groundY = bottomEdge;
                                    }
                                    break;
                                case 65:
                                    actor.posX = actor.width >> 1;
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    break;
                                case 66:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = mapWidth - 2 - (actor.width >> 1);
                                    break;
                                case 80:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = rightEdge;
                                    if (tile != -1) {
                                        actor.groundY = bottomEdge;
                                    }
                                    break;
                                case 96:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = leftEdge;
                                    if (tile != -1) {
                                        actor.groundY = bottomEdge;
                                    }
                                    break;
                                case 128:
                                    actor.velocityY = 0;
                                    if (tile != -1) {
                                        actor.groundY = topEdge;
                                    }
                                    break;
                                case 129:
                                    actor.posX = actor.width >> 1;
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    break;
                                case 130:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = mapWidth - 2 - (actor.width >> 1);
                                    break;
                                case 144:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = rightEdge;
                                    if (tile != -1) {
                                        actor.groundY = topEdge;
                                    }
                                    break;
                                case 160:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = leftEdge;
                                    if (tile != -1) {
                                        actor.groundY = topEdge;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        integrateMotion(actor);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                switch (actor.state) {
                    case 531: {
                        int[] cells = pointToTile(actor.posX, actor.groundY);
                        int[] targetCells = pointToTile(actor.targetX, actor.targetLine);
                        int sameColumn = cells[0] == targetCells[0] ? 1 : 0;
                        int sameRow = cells[1] == targetCells[1] ? 1 : 0;
                        if (sameColumn != 0) {
                            actor.velocityX = 0;
                        }
                        if (sameRow != 0) {
                            actor.velocityY = 0;
                        }
                        // The && short-circuits, so countdown is decremented only while the target
                        // cell has not been reached. The sprite also stops once countdown was
                        // already 0 before this check.
                        if ((sameColumn & sameRow) != 0 || actor.tickCount-- == 0) {
                            setSpriteFlag(actor, (short) 0);
                            actor.velocityY = 0;
                            actor.velocityX = 0;
                        }
                        checkHit(actor, player);
                        int collision = resolveCollision(actor);
                        short side = (short) (collision >> 16);
                        short tile = (short) (collision & 0xffff);
                        if (side > -1) {
                            int tileX = tile % tileMap2[0].length << 4;
                            int tileY = tile / tileMap2[0].length << 4;
                            int rightEdge = tile == -1 ? actor.posX : tileX + tileWidth2 + 1;
                            int leftEdge = tile == -1 ? actor.posX : tileX - 2;
                            int bottomEdge = tile == -1 ? actor.posY : tileY + tileHeight + 1;
                            int topEdge = tile == -1 ? actor.posY : tileY - 2;
                            int mapWidth = tileMap2[0].length * tileWidth2;
                            // Unlike the branch above, there are no map-border cases here, and
                            // groundY is set without checking for tile -1. With no tile, groundY
                            // therefore takes posY.
                            switch (side) {
                                case 16:
                                    actor.velocityX = 0;
                                    actor.posX = rightEdge;
                                    break;
                                case 32:
                                    actor.velocityX = 0;
                                    actor.posX = leftEdge;
                                    break;
                                case 64:
                                    actor.velocityY = 0;
                                    actor.groundY = bottomEdge;
                                    break;
                                case 80:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = rightEdge;
                                    actor.groundY = bottomEdge;
                                    break;
                                case 96:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = leftEdge;
                                    actor.groundY = bottomEdge;
                                    break;
                                case 128:
                                    actor.velocityY = 0;
                                    actor.groundY = topEdge;
                                    break;
                                case 144:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = rightEdge;
                                    actor.groundY = topEdge;
                                    break;
                                case 160:
                                    actor.velocityX = 0;
                                    actor.velocityY = 0;
                                    actor.posX = leftEdge;
                                    actor.groundY = topEdge;
                                    break;
                                default:
                                    break;
                            }
                        }
                        integrateMotion(actor);
                        break;
                    }
                    case 533: {
                        checkHit(actor, player);
                        int[] cells = pointToTile(actor.posX, actor.groundY);
                        int[] targetCells = pointToTile(actor.targetX, actor.targetLine);
                        int sameColumn = cells[0] == targetCells[0] ? 1 : 0;
                        int sameRow = cells[1] == targetCells[1] ? 1 : 0;
                        if (sameColumn != 0) {
                            actor.velocityX = 0;
                        }
                        if (sameRow != 0) {
                            actor.velocityY = 0;
                        }
                        if ((sameColumn & sameRow) != 0) {
                            setSpriteFlag(actor, (short) 0);
                            actor.velocityY = 0;
                            actor.velocityX = 0;
                        }
                        integrateMotion(actor);
                        break;
                    }
                    case 534:
                        // This acts once velocityZ is positive and posY has reached groundY.
                        if (actor.velocityZ > 0 && actor.posY >= actor.groundY) {
                            if (actor.getBonus() == 1) {
                                setActionDefault(actor, 14, actor.getFlags(), true);
                                player.setFlags(FACING_LEFT);
                                setSpriteFlag(player, (short) 7);
                                actor.velocityX = 0;
                                actor.velocityY = 0;
                                actor.velocityZ = 0;
                            } else if (actor.actionEnded) {
                                setSpriteFlag(actor, (short) 0);
                            }
                        }
                        integrateMotion(actor);
                        break;
                    default:
                        if (checkHit(actor, player)) {}
                        if (actor.actionEnded) {
                            setSpriteFlag(actor, (short) 0);
                        }
                        break;
                }
                break;
            case 3:
                switch (actor.state) {
                    case 768:
                    case 769:
                        if (actor.actionEnded) {
                            setSpriteFlag(actor, (short) 0);
                        }
                        break;
                    case 770:
                    case 771:
                    case 772: {
                        applyTileEffect(actor);
                        if (actor.velocityZ > 0 && actor.posY >= actor.groundY) {
                            // 770 and 771 continue to 772, while 772 continues to 1792.
                            if (actor.state != 770 && actor.state != 771) {
                                setSpriteFlag(actor, (short) 1792);
                            } else {
                                setSpriteFlag(actor, (short) 772);
                            }
                        }
                        integrateMotion(actor);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 6:
                switch (actor.state) {
                    case 1536:
                        if (actor.actionEnded) {
                            setSpriteFlag(player, (short) 0);
                            setSpriteFlag(actor, (short) 0);
                            actor.posY = actor.groundY;
                            // If the tile under the sprite has its flag set, the sprite is moved
                            // to the player's x position.
                            if (isSetFlag(tileValueAt(actor.posX, actor.groundY))) {
                                actor.posX = player.posX;
                            }
                            break;
                        }
                        if (player.state == 531) {
                            changeState(actor, player, (short) 1537);
                            break;
                        }
                        if (player.state == 532) {
                            changeState(actor, player, (short) 1542);
                            break;
                        }
                        // While the player is in state 1280, this sprite stays in 1536.
                        if (player.state != 1280) {
                            setSpriteFlag(actor, (short) 0);
                            actor.posY = actor.groundY;
                            if (isSetFlag(tileValueAt(actor.posX, actor.groundY))) {
                                actor.posX = player.posX;
                            }
                        }
                        break;
                    case 1537:
                        if (player.getLimit() >= 1) {
                            actor.posY -= 3;
                            changeState(actor, player, (short) 1538);
                        }
                        break;
                    case 1538:
                    case 1539: {
                        applyTileEffect(actor);
                        if (actor.velocityZ > 0 && actor.posY >= actor.groundY) {
                            if (actor.state == 1538) {
                                changeState(actor, player, (short) 1539);
                            } else {
                                changeState(actor, player, (short) 1792);
                            }
                        }
                        integrateMotion(actor);
                        break;
                    }
                    case 1541:
                        if (actor.posY >= actor.groundY) {
                            changeState(actor, player, (short) 0);
                        }
                        integrateMotion(actor);
                        break;
                    case 1542:
                        if (actor.actionEnded) {
                            // A combo of three or more moves on to 770. Otherwise both sprites are
                            // linked back into 1536 and 1280.
                            if (comboCount >= 3) {
                                changeState(actor, player, (short) 770);
                            } else {
                                changeState(actor, player, (short) 1536);
                                changeState(player, actor, (short) 1280);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // An hp of zero or less ends the sprite with 3840 before any state
                // handling.
                if (actor.hp <= 0) {
                    changeState(actor, null, (short) 3840);
                    break;
                }
                switch (actor.state) {
                    case 1792:
                        if (actor.actionEnded) {
                            setSpriteFlag(actor, (short) 2048);
                        }
                        break;
                    case 1793:
                        if (actor.actionEnded) {
                            setSpriteFlag(actor, (short) 2049);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                if (actor.actionEnded) {
                    setSpriteFlag(actor, (short) 0);
                }
                break;
            case 10:
                if (actor.actionEnded) {
                    setSpriteFlag(actor, (short) 0);
                }
                integrateMotion(actor);
                break;
            case 15:
                if (actor.actionEnded) {
                    removeUnitAt(indexOfId(actor.listId));
                }
                break;
            case 127:
                // Any nonzero state resets every counter, sets posY back to groundY, and returns the
                // sprite to 0.
                if (actor.state != 0) {
                    actor.gravity = 0;
                    actor.velocityZ = 0;
                    actor.velocityY = 0;
                    actor.velocityX = 0;
                    actor.posY = actor.groundY;
                    setSpriteFlag(actor, (short) 0);
                }
                break;
            default:
                break;
        }
    }

	public static final int MODE_SELECT = 2;
	public static final int MODE_MENU = 2;
	public static final int MODE_ACTION = 3;
	private static Hashtable scriptCache;
	public int lastCase;
	ObjectList callStack;
	public int savedCursor;
	public static final byte LAYER_BG = 2;
	public static final byte LAYER_TOP = 13;
	public static final int MODE_WAIT = 1;
	public static int currentScene;
	public static int lastScene;
	public static final boolean DEBUG = false;
	public static final byte LAYER_FG = 8;
	public ScriptThread loadingThread;
	public byte prevKey;
	public static final int MODE_RUNNING = 4;
	public ObjectList choiceList;
	public String selectedName;
	private String lastName;
	public byte menuState;
	public static final byte DIR_FORWARD = 1;
	public ObjectList choiceIds;
	public static final int KEY_CODE_UP = 50;
	public byte shakeCount;
	public byte shakeType;
	private byte choiceCount;
	public byte pageCursor;
	public boolean inChoice;
	public String errorText;
	public boolean choiceBlocked;
	public boolean delayActive;
	static int defaultAction;
	public SplashCanvas currentActor;
	public boolean shakeInvert;

	public final void runCommand(ObjectList cmd) {
		int opcode = cmd.getInt(0);
		// opcodes 9 and 13 are ignored
		if (opcode != 13 && opcode != 9) {
			switch (opcode) {
			case 0: {
				String tmp = cmd.getString(1);
				boolean enabled = cmd.getBoolean(2);
				boolean fade = cmd.getBoolean(3);
				openScene(tmp, enabled, fade);
				break;
			}
			case 2:
				currentScene = 3;
				introActive = false;
				break;

			case 3: {
				// Set to -1 so the increment in advanceScript starts the called script at line 0; a
				// name with no script leaves the running one going on.
				if (findScript(cmd.getString(1)) != null)
					scriptIndex = -1;
				callScript(cmd.getString(1));
				break;
			}
			case 4: {
				setConfig(cmd.getString(1), cmd.getString(2));
				break;
			}
			case 5: {
				handleSetVar(cmd.getString(1), cmd.getString(2));
				break;
			}
			case 6: {
				removeTriggerByText(cmd.getString(1));
				break;
			}
			case 7: {
				evalAssignment(cmd.getString(1));
				break;
			}
			case 8: {
				if (runCommand(cmd.getString(1), cmd.getString(2)))
					return;
				break;
			}
			case 10: {
				runLine(cmd.getString(1));
				break;
			}
			case 11: {
				// Moving scriptIndex to the end finishes the script, and mode 5 hands control to
				// checkTriggers.
				gameMode = 5;
				scriptIndex = scriptLines.getSize();
				break;
			}
			case 12: {
				evalCondition(cmd.getString(1));
				break;
			}
			case 14: {
				setMode(MODE_RUNNING);
				// tickDelay counts this down and releases the wait pushed just above.
				delayTicks = cmd.getInt(1);
				delayActive = true;
				break;
			}
			case 15: {
				addTrigger(cmd.getString(1), cmd.getString(2), cmd.getString(3));
				break;
			}
			case 16: {
				removeTriggerByName(cmd.getString(1), cmd.getInt(2));
				break;
			}
			case 17: {
				loadScene(cmd.getString(1), cmd.getString(2));
				break;
			}
			case 18: {
				beginScene(cmd.getString(1), cmd.getString(2));
				break;
			}
			case 19: {
				setLives(cmd.getInt(1), cmd.getInt(2));
				break;
			}
			case 20: {
				stopSound(cmd.getInt(1));
				break;
			}
			case 21: {
				addUnit(cmd.getInt(1), cmd.getInt(2), cmd.getInt(3), parseFlag(cmd.getString(4)), cmd.getInt(5),
						cmd.getString(6));
				break;
			}
			case 22: {
				activateUnit(spriteIndexOf(cmd.getString(1)));
				break;
			}
			case 23:
			// The tile is converted to its pixel centre. Opcode 24 then sets sprite flag 5, and
			// opcode 23 sets flag 4.
			case 24: {
				setMode(MODE_RUNNING);
				SplashCanvas spt = spriteAt(spriteIndexOf(cmd.getString(1)));
				int[] t2 = tileToCenter(cmd.getInt(2), cmd.getInt(3));
				spt.targetX = t2[0];
				spt.targetLine = t2[1];
				if (opcode == 24) {
					setSpriteFlag(spt, (short) 5);
					break;
				}
				setSpriteFlag(spt, (short) 4);
				break;
			}
			case 25:
				placeSprite(spriteIndexOf(cmd.getString(1)), cmd.getInt(2), cmd.getInt(3));
				break;
			case 26: {
				SplashCanvas spt = spriteAt(spriteIndexOf(cmd.getString(1)));
				int flags = parseFlag(cmd.getString(2));
				spt.setFlags(flags);
				break;
			}
			case 27: {
				int i = spriteIndexOf(cmd.getString(1));
				updateStats(
						i, cmd.getString(2),
						cmd.getString(3),
						cmd.getString(4),
						cmd.getString(5)
				);
				break;
			}
			case 28:
				removeUnitAt(spriteIndexOf(cmd.getString(1)));
				break;
			case 29:
				setState(spriteIndexOf(cmd.getString(1)));
				break;
			case 30:
				setEnabled(cmd.getInt(1), cmd.getBoolean(2));
				break;
			case 31:
				setFrozen(cmd.getInt(1), cmd.getBoolean(2));
				break;
			case 32: {
				SplashCanvas spt = spriteAt(spriteIndexOf(cmd.getString(1)));
				setSpriteFlag(spt, (short) cmd.getInt(2));
				String s = cmd.getString(3);
				if (!s.equals("")) {
					int action = parseInt(s);
					setActionDefault(spt, action, spt.getFlags(), true);
				}
				break;
			}
			case 35:
				cameraLocked = true;
				setMode(MODE_RUNNING);
				setFocus(cmd.getInt(1), cmd.getInt(2), cmd.getInt(3), cmd.getInt(4), cmd.getBoolean(5));
				break;
			case 36:
				setMode(MODE_RUNNING);
				cameraLocked = true;
				focusOnSprite(spriteIndexOf(cmd.getString(1)), cmd.getBoolean(2));
				break;
			case 37:
				setMode(MODE_RUNNING);
				showMessage(cmd.getString(1), cmd.getInt(2));
				break;
			case 38:
				setMode(MODE_RUNNING);
				showDialogAtDefault(cmd.getString(1), cmd.getString(2));
				break;
			case 39:
				setMode(MODE_RUNNING);
				startShake(cmd.getInt(1));
				break;
			case 40:
				setMode(MODE_RUNNING);
				startShake(cmd.getInt(1));
				break;
			case 41:
				addChoice((byte) cmd.getInt(1));
				break;
			case 42:
				removeChoiceAt(cmd.getInt(1));
				break;
			case 43:
				// The flag is stored inverted.
				dirty = !cmd.getBoolean(1);
				break;
			case 44:
				preloadByName(cmd.getString(1));
				break;
			case 46:
				releaseByName(cmd.getString(1));
				break;
			case 47: {
				setPending(cmd.getInt(1), cmd.getInt(2), cmd.getInt(3));
				break;
			}
			case 48: {
				int sceneId = cmd.getInt(1);
				String name = cmd.getString(2);
				// Scene 20 also records the label name and pauses the script.
				if (sceneId == 20) {
					labelName = name;
					setSceneId(sceneId);
					setMode(MODE_RUNNING);
					break;
				}
				if (!name.equals("")) {
					switchScene(sceneId, cmd.getBoolean(2));
					break;
				}
				setSceneId(sceneId);
				break;
			}
			case 49:
				resetGame();
				break;
			case 50: {
				boolean running = cmd.getInt(1) == 1;
				setRunning(running);
				break;
			}
			case 51: {
				SplashCanvas spt = spriteAt(spriteIndexOf(cmd.getString(1)));
				spt.hp = spt.maxHp;
				break;
			}
			}
			return;
		}
	}

	/**
	 * Runs one command per call and only in MODE_ACTION. The index is incremented after the
	 * command, so a command that sets scriptIndex to -1 and loads a new script starts that script
	 * at line 0.
	 */
	public final void advanceScript() {
		if (gameMode == MODE_ACTION) {
			if (scriptIndex < scriptLines.getSize()) {
				runCommand((ObjectList) scriptLines.get(scriptIndex));
				scriptIndex++;
			} else {
				gameMode = 5;
				if (!scriptLines.isEmpty()) {
					scriptLines.clear();
				}
				if (Mi.getInstance().getState() == 0 && hasGreeting) {
					Mi.getInstance().setText("");
				}
			}
		}
	}

	/**
	 * Scans only in mode 5. Each nameTable row holds the script name at [0], the event type at [1]
	 * and '|'-separated parameters at [3]. Type 0 fires unconditionally and keeps scanning, so a
	 * later match replaces it; the other types stop at the first match. lastCase is updated on
	 * every call, whatever the mode.
	 */
	public boolean checkTriggers() {
		if (SplashCanvas.isCheckWord13Invalid())
			return false;
		boolean flag = false;
		int tile = pixelToTileIndex(player.posX, player.posY);
		if (gameMode == 5) {
			triggers: for (int i = 0; i < nameTable.getSize(); i++) {
				String[] entry = (String[]) nameTable.get(i);
				String scriptName = entry[0];
				int eventType = Integer.parseInt(entry[1]);
				ObjectList params = splitTokens(entry[3], "|");
				switch (eventType) {
				case 0:
					currentScriptName = scriptName;
					scriptIndex = 0;
					setMode(MODE_RUNNING);
					callScript(currentScriptName);
					clearWaitEntries();
					flag = true;
					break;
				case 1: {
					SplashCanvas spt = spriteAt(spriteIndexOf(params.getString(0)));
					// A sprite that cannot be found never fires.
					if (spt == null)
						break;
					int[] t2 = pointToTile(spt.posX, spt.posY);
					int t1 = params.getInt(1);
					if (t2[0] == t1 && t2[1] == params.getInt(2)) {
						currentScriptName = scriptName;
						scriptIndex = 0;
						callScript(currentScriptName);
						flag = true;
						resetCounters();
						break triggers;
					}
					break;
				}
				case 2: {
					int[] t2 = pointToTile(cameraX, cameraY);
					int column = params.getInt(0);
					int row = params.getInt(1);
					int matched = 0;
					// -1 in either position means "any"
					if (row == -1) {
						if (t2[0] == column) {
							matched = 1;
						}
					} else if ((column == -1 || t2[0] == column) && t2[1] == row) {
						matched = 1;
					}
					if (matched != 0) {
						currentScriptName = scriptName;
						scriptIndex = 0;
						callScript(currentScriptName);
						flag = true;
						resetCounters();
						break triggers;
					}
					break;
				}
				case 4: {
					int b = 0;
					// A sprite that cannot be found never fires. Kind 15 fires while hp is
					// 0 or less; any other value fires when it equals state.
					SplashCanvas spt = spriteAt(spriteIndexOf(params.getString(0)));
					if (spt != null) {
						short flagValue = (short) params.getInt(1);
						if (highByte(flagValue) == 15) {
							if (spt.hp <= 0)
								b = b == 0 ? 1 : 0;
						} else if (flagValue == spt.state) {
							b = b == 0 ? 1 : 0;
						}
					}
					if (b != 0 && currentScriptName != scriptName) {
						currentScriptName = scriptName;
						scriptIndex = 0;
						callScript(currentScriptName);
						flag = true;
						resetCounters();
						break triggers;
					}
					break;
				}
				case 5:
					// Fires when lastTrigger equals the first parameter.
					if (lastTrigger == params.getInt(0) && currentScriptName != scriptName) {
						currentScriptName = scriptName;
						scriptIndex = 0;
						callScript(currentScriptName);
						flag = true;
						resetCounters();
						break triggers;
					}
					break;
				}
			}
		}
		lastCase = tile;
		return flag;
	}

	/**
	 * Alternates: a call while holdFlag is set only clears it. A total of -1 means MOVE_STEP (4),
	 * and a tx of -1 keeps the previous hold position.
	 */
	public void setPending(int total, int ty, int tx) {
		if (!holdFlag) {
			if (tx != -1) {
				holdX = tx;
				holdY = ty;
			}
			holdFlag = true;
			holdTime = total;
			if (total == -1) {
				holdTime = MOVE_STEP;
			}
		} else {
			holdFlag = false;
		}
	}

	/**
	 * The delimiter is appended so the last token is terminated like the others: "a|b" gives ["a",
	 * "b"]. An empty string gives a single empty token.
	 */
	public ObjectList splitTokens(String s, String delim) {
		String str = s + delim;
		ObjectList al = new ObjectList();
		int start = 0;
		int tokens = 0;
		String tmp = "";
		String lch = "\"";
		if (str.length() >= 2) {
			for (int i = 0; i < str.length(); i++) {
				int end = str.indexOf(delim, start);
				if (end < 0) {
					return al;
				}
				tmp = str.substring(start, end);
				// a quoted token runs to the closing quote
				if (tmp.startsWith(lch)) {
					end = str.indexOf(lch, start + 1);
					tmp = str.substring(start + 1, end);
					// end now points at the delimiter after the closing quote, so the next token
					// starts past it: "\"a,b\",c" gives ["a,b", "c"].
					end++;
				}
				// a leading '$' is replaced by the parsed value of the rest
				if (tmp.startsWith("$")) {
					String value = tmp.substring(1);
					tmp = String.valueOf(parseValue(value));
				}
				al.add(tmp);
				tokens++;
				start = end + 1;
			}
		} else {
			al.add("");
		}
		return al;
	}

	/**
	 * A name with no cached entry leaves the running script untouched. scriptIndex is only lowered
	 * to 0, never raised, so the -1 set by opcode 3 survives until advanceScript increments it.
	 */
	public void callScript(String name) {
		try {
			ObjectList script = findScript(name);
			if (script == null)
				return;
			if (scriptIndex > 0)
				scriptIndex = 0;
			scriptLines.clear();
			callStack.clear();
			scriptLines = script.copy();
			// callStack was just emptied, so this switches gameMode to MODE_ACTION.
			clearWaitEntries();
			log(("call[" + name));
		} catch (Exception localException) {
			log("errCall");
			scriptLines.clear();
			scriptIndex = 0;
		}
	}

	public void openScene(String image, boolean key, boolean enabled) {
		stopSound(currentSoundId);
		savedCursor = -1;
		currentScriptName = null;
		loadingThread = new ScriptThread(image, MODE_ACTION, enabled);
	}

	/**
	 * Drops every MODE_RUNNING wait marker that setMode pushed, scanning backwards so removeAt
	 * does not shift entries still to be visited. Once the stack is empty the script resumes in
	 * MODE_ACTION.
	 */
	public void clearWaitEntries() {
		for (int i = callStack.getSize() - 1; i >= 0; i--) {
			Integer n = (Integer) callStack.get(i);
			if (n.intValue() == MODE_RUNNING) {
				callStack.removeAt(i);
			}
		}
		if (callStack.isEmpty()) {
			gameMode = MODE_ACTION;
		}
	}

	public ObjectList findScript(String name) {
		try {
			return (ObjectList) scriptCache.get(("[" + name + "]"));
		} catch (Exception e) {
			logError(e, "");
			return null;
		}
	}

	/**
	 * Expects "[name]" header lines, each followed by command lines whose first character gives
	 * the opcode and whose remainder is a comma-separated argument list. Every script is cached
	 * under its bracketed name, which findScript rebuilds; the first script's name is returned
	 * without brackets.
	 */
	public String parseScriptTable(String resourceName) {
		gameMode = 5;
		scriptLines.clear();
		scriptCache.clear();
		System.gc();
		scriptIndex = 0;
		String fileStr = loadStringResource(resourceName).toString();
		int start = 0;
		int tokens = 0;
		int files = 0;
		String cachedName = null;
		String scriptName = null;
		char nKey = '\n';
		ObjectList scriptTable = new ObjectList();
		for (int i = 0; i < fileStr.length(); i++) {
			if (fileStr.charAt(i) == ']') {
				String tmp = fileStr.substring(start, i + 1).trim();
				cachedName = new String(tmp);
				start = i + 1;
				// Skip the rest of the header line so it is not parsed as a command.
				i = fileStr.indexOf(nKey, i);
			}
			if (fileStr.charAt(i) == nKey) {
				String str = new String(fileStr.substring(start, i).trim());
				start = i;
				if (str.trim().length() > 0) {
					// first character is the command type digit
					ObjectList cmdTable = splitTokens(str.substring(1), ",");
					// The opcode is the character's offset from '0', so a single character also
					// covers values above 9; for example ':' gives 10 and 'A' gives 17.
					cmdTable.insert(
							(str.charAt(0) - '0') + "", 0);
					scriptTable.add(cmdTable);
					tokens++;
				}
			}
			// A table is closed when the next header begins or the input ends. A '[' at index 0 is
			// excluded so nothing is stored before the first name.
			if (fileStr.charAt(i) == '[' && i > 0 || i == fileStr.length() - 1) {
				if (scriptName == null) {
					scriptName = cachedName.substring(1, cachedName.length() - 1);
				}
				scriptCache.put(cachedName, scriptTable.copy());
				scriptTable.clear();
				files++;
				tokens = 0;
			}
		}
		return scriptName;
	}

	/**
	 * Opens a choice menu from '|'-separated items and resets the result variable to "0". The
	 * MODE_RUNNING wait holds the script until handleMenuKey confirms a choice.
	 */
	public void beginScene(String items, String var) {
		setMode(MODE_RUNNING);
		setConfig(var, "0");
		selectedName = var;
		choiceCursor = 0;
		choiceList = splitTokens(items, "|");
	}

	/**
	 * Each MODE_RUNNING call pushes one marker, and the script stays paused until clearWaitEntries
	 * removes them all, so every waiting command needs something that later releases it.
	 */
	public void setMode(int mode) {
		if (mode == MODE_RUNNING) {
			callStack.add(new Integer(mode));
		}
		gameMode = mode;
	}

	public void enterRunMode() {
		setMode(MODE_ACTION);
	}

	public void tickDelay() {
		if (delayActive) {
			// Post-decrement means the wait ends on the call that sees 0, so delayTicks = 3
			// releases on the fourth tick.
			if (delayTicks-- < 1) {
				clearWaitEntries();
				delayActive = false;
			}
		}
	}

	/**
	 * "l" in either case gives FACING_LEFT; anything else gives FACING_RIGHT.
	 */
	public int parseFlag(String s) {
		int flag = FACING_RIGHT;
		if (s.toLowerCase().compareTo("l") == 0) {
			flag = FACING_LEFT;
		}
		return flag;
	}

	/**
	 * Each argument is "cur" to keep the value or a number to set it. For ht and sp, "max" copies
	 * maxHp or maxSp instead. Matching ignores case.
	 */
	public void updateStats(int i, String st, String ht, String sp, String tm) {
		if (SplashCanvas.isCheckWord13Invalid()) {
			return;
		}
		String cur = "cur", max = "max";
		SplashCanvas spt = spriteAt(i);
		spt.step = st.toLowerCase().compareTo(cur) == 0 ? spt.step : parseInt(st);
		if (ht.toLowerCase().compareTo(max) == 0) {
			spt.hp = spt.maxHp;
		} else {
			spt.hp = ht.toLowerCase().compareTo(cur) == 0 ? (spt.hp) : parseInt(ht);
		}
		log(("spt.hp " + spt.hp));
		if (sp.toLowerCase().compareTo(max) == 0) {
			spt.sp = spt.maxSp;
		} else {
			spt.sp = sp.toLowerCase().compareTo(cur) == 0 ? (spt.sp) : parseInt(sp);
		}
		spt.scriptName = tm.toLowerCase().compareTo(cur) == 0 ? (spt.scriptName) : tm;
	}

	public void updatePositions() {
		setValue("px", player.posX);
		setValue("pz", player.groundY);
	}

	public void resetScript() {
		gameMode = 5;
		scriptLines.clear();
		scriptCache.clear();
		scriptIndex = 0;
	}

	/**
	 * i2 is the last valid index. One step past either end wraps: (0, 3, -1) gives 3 and (3, 3, 1)
	 * gives 0. Larger steps are not taken modulo: (2, 3, 2) gives 0.
	 */
	public static int wrapIndex(int i, int i2, int r) {
		int idx = i + r;
		if (r < 0) {
			idx = idx < 0 ? i2 : idx;
		} else {
			idx = idx > i2 ? 0 : idx;
		}
		return idx;
	}

	public void drawMenu(Graphics g) {
		if (choiceList != null) {
			int panelHeight = 120;
			int panelWidth = 240;
			// Centres the list in a 208-pixel-tall area, with each row lineHeight high.
			int top = (208 - choiceList.getSize() * lineHeight) >> 1;
			drawFramedPanel(g, panelHeight, top, panelWidth,
					choiceList.getSize() * lineHeight + 8, null, BORDER_COLORS, true, 8, 8, 17);
			g.setColor(0xFFFFFF);
			int h = 0;
			while (h < choiceList.getSize()) {
				String text = choiceList.getString(h);
				int width = textWidth(text);
				int x = (240 - width) >> 1;
				drawAlignedText(g, text, x, top + (h * lineHeight + 4), 0);
				if (choiceCursor == h) {
					// The cursor shifts up to 3 pixels left as animFrame advances.
					drawSpriteCentered(g, getImage(1), x - getImage(1).getHeight() + 2 - (animFrame % 4), top - 4
							+ choiceCursor * lineHeight + (lineHeight >> 1), 0);
				}
				h++;
			}
		}
	}

	public void handleMenuKey(int keyCode) {
		if (choiceList != null) {
			switch (keyCode) {
			case 1:
			case Canvas.KEY_NUM2:
				choiceCursor = wrapIndex(choiceCursor, choiceList.getSize() - 1, -1);
				break;
			case 2:
			case Canvas.KEY_NUM8:
				choiceCursor = wrapIndex(choiceCursor, choiceList.getSize() - 1, 1);
				break;
			case 5:
			case Canvas.KEY_NUM5:
				// The cursor is stored only when the variable already names a slot. The menu
				// closes and the script resumes either way.
				if (indexOfName(selectedName) >= 0) {
					setValue(selectedName, choiceCursor);
				}
				log(("select=" + choiceCursor));
				choiceList = null;
				clearWaitEntries();
				break;

			}
		}
	}

	/**
	 * Maps a flat index into rows whose length is taken from row 0: with rows of 8, index 19 goes
	 * to [2][3].
	 */
	public void setByte(byte[][] slot, int slot1, int flag) {
		slot[(slot1 / slot[0].length)][(slot1 % slot[0].length)] = ((byte) flag);
	}

	public void setSceneId(int id) {
		if (currentScene != lastScene) {
			lastScene = currentScene;
		}
		currentScene = id;
		menuRow = 0;
		resetShake();
		resetCounters();
	}

	public void switchScene(int prepareId, int scene, boolean loop) {
		loadingThread = new ScriptThread(prepareId, scene, loop);
		resetCounters();
		menuRow = 0;
		resetShake();
	}

	public void switchScene(int scene, boolean loop) {
		switchScene(scene, scene, loop);
	}

	/**
	 * If value names an existing slot, that slot's value is copied; otherwise value is parsed as a
	 * number.
	 */
	public void handleSetVar(String name, String value) {
		setConfig(name, value);
		if (indexOfName(value) >= 0)
			setValue(name, parseValue(value));
		else
			setValue(name, parseInt(value));
	}

	public void drawHud(Graphics g) {
		if (shakeCount != 0) {
			byte x = 0;
			byte y = 0;
			byte[] offsets = { -4, 4, -2, 2, -1, 1 };
			switch (shakeType) {
				case 1:
					x = offsets[shakeIndex];
					break;
				case 2:
					offsets = new byte[]{-4, 4, -2, 2, -1, 1};
					y = offsets[shakeIndex];
					break;
				case 3:
					offsets = new byte[]{1, -1, -1, 0, 0, 0};
					x = offsets[shakeIndex];
					y = offsets[shakeIndex];
					break;
				// Types 4 and 5 store the offset in shakeX or shakeY instead of translating.
				case 4:
					offsets = new byte[]{1, -1};
					shakeX = offsets[shakeIndex];
					break;
				case 5:
					offsets = new byte[]{1, 0};
					shakeY = offsets[shakeIndex];
					break;
			}
			g.translate(x, y);
			// The index is compared before it is incremented, so with six offsets the cycle
			// restarts after offset 5 is drawn. A count of -1 loops forever; a positive count
			// counts down cycles and sets shakeInvert when it reaches 0.
			if (shakeIndex++ > offsets.length - 2) {
				shakeIndex = 0;
				if (shakeCount == -1) {
					shakeInvert = false;
				} else {
					shakeCount--;
					shakeInvert = false;
					if (shakeCount == 0) {
						shakeCount = 0;
						shakeInvert = true;
					}
				}
				g.translate(0, 0);
			}
		}
	}

	public void resetShake() {
		clearShake();
		shakeType = -1;
	}

	public void setShakeCount(byte count) {
		shakeCount = count;
	}

	/**
	 * A count of -1 means endless, and lower values are rejected. The same type restarts only when
	 * force is set, so repeated calls do not reset a running shake.
	 */
	public void startShake(int type, int count, boolean force) {
		if (count < -1) {
			log("err loop -min");
			return;
		}
		if (shakeType != type || force) {
			shakeType = (byte) type;
			shakeCount = (byte) count;
			shakeIndex = 0;
			shakeInvert = false;
			log("shake_start");
		}
	}

	public void clearShake() {
		shakeCount = 0;
		shakeIndex = 0;
		shakeInvert = false;
	}

	public boolean isShaking() {
		// True only once the first frame has advanced shakeIndex.
		return shakeType != -1 && shakeCount != 0 && shakeIndex > 0;
	}

	/**
	 * Stores {choiceId, position in choiceValues}. With duplicates the last position wins, and 0
	 * is used when the id is absent.
	 */
	public void recordChoice(int choiceId) {
		int id = 0;
		for (int idx = 0; idx < choiceValues.getSize(); idx++) {
			int tempId = ((Integer) choiceValues.get(idx)).intValue();
			if (tempId == choiceId) {
				id = idx;
			}
		}
		int[] value = new int[2];
		value[0] = choiceId;
		value[1] = id;
		choiceIds.add(value);
		choiceCount++;
	}

	public String getDefaultName(int index) {
		return "无法命名";
	}

	/**
	 * Works on two levels. Outside inChoice, left and right move between pages and select opens
	 * the page. Inside, up and down pick from choiceValues and select assigns the pick. The last
	 * page only accepts a choice that isChoiceUsable allows.
	 */
	public void handleChoiceKey(int keyCode) {
		SplashCanvas obj = currentActor;
		if (!inChoice) {
			switch (keyCode) {
				case 3:
				case Canvas.KEY_NUM4: {
					if (pageCursor > 0) {
						pageCursor--;
						setAction(obj, getChoiceId(pageCursor), -1, obj.getFlags(), true);
					}
				}
				break;
				case 4:
				case Canvas.KEY_NUM6: {
					if (pageCursor < choiceIds.getSize() - 1) {
						pageCursor++;
						setAction(obj, getChoiceId(pageCursor), -1, obj.getFlags(), true);
					}
				}
				break;
				case 5:
				case Canvas.KEY_NUM5:
					inChoice = true;
					setAction(obj, getChoiceId(pageCursor), -1, obj.getFlags(), true);
					break;
			}
		} else {
			switch (keyCode) {
				case 1:
				case Canvas.KEY_NUM2:
					if (choiceIndex > 0) {
						choiceIndex--;
						setAction(obj, getChoice(choiceIndex), -1, obj.getFlags(), true);
					}
					break;
				case 2:
				case Canvas.KEY_NUM8:
					if (choiceIndex < choiceValues.getSize() - 1) {
						choiceIndex++;
						setAction(obj, getChoice(choiceIndex), -1, obj.getFlags(), true);
					}
					break;
				case 5:
				case Canvas.KEY_NUM5:
					if (pageCursor == choiceIds.getSize() - 1
							&& !isChoiceUsable(getChoice(choiceIndex))) {
						choiceBlocked = true;
						errorText = "请选择中截技";
						break;
					}
					errorText = null;
					inChoice = false;
					setChoiceAt(getChoice(choiceIndex), pageCursor);
					setAction(obj, getChoiceId(pageCursor), -1, obj.getFlags(), true);
					break;
			}
		}
	}

	public void clearChoices() {
		choiceIds.clear();
		choiceCount = 0;
	}

	public void removeChoice(int index) {
		choiceIds.removeAt(index);
		choiceCount--;
	}

	public void resetSelection() {
		inChoice = false;
		choiceIndex = 0;
		pageCursor = 0;
	}

	/**
	 * Records the current choiceIndex, not a value passed in.
	 */
	public void setChoiceAt(int choiceId, byte pageIdx) {
		int[] value = new int[2];
		value[0] = choiceId;
		value[1] = choiceIndex;
		choiceIds.set(value, pageIdx);
	}

	public int getChoice(int index) {
		return ((Integer) choiceValues.get(index)).intValue();
	}

	public void addChoice(int optId) {
		choiceValues.add(new Integer(optId));
	}

	public void removeChoiceAt(int index) {
		if (SplashCanvas.isCheckWord13Invalid()) {
			return;
		}
		// -1 clears every choice.
		if (index == -1) {
			choiceValues.clear();
		} else {
			choiceValues.removeAt(index);
		}
	}

    public static final int MAX_SPRITES = 50;




    private ObjectList unitStore;








    public static final short TILE_MASK = 1541;


    static int currentSoundId;


    public static final boolean DEBUG_ENABLED = false;













    public byte selectedSlot;



    public static Player currentPlayer;



    public int maxFlyers ;








    private int nextListId ;


    public SplashCanvas mapCursor;





    public int trackedDx;


    public int trackedDy;

    public SplashCanvas trackedUnit;



    public SplashCanvas playerUnit;

    public static Player[] musicPlayers;

    public static int musicEnabled;


    public void drawChoiceGrid(Graphics graphics) {
        final int area = 175- 60, x = 6, y = 32;
        final int cell = lineHeight + 4, step = cell + 2;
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
                        * step, 4 * glyphWidth + 4, cell, null, colors, false, 8, 8, 0);
                graphics.setColor(0xffff00);

                drawAlignedText(graphics, name, x + pad * 2 + 2 + 2, y + (col) * step + 2, 0);
            }

        }


    }


    public int getChoiceValue(int i) {
        return ((Integer) choiceValues.get(i)).intValue();
    }

    public void drawChoiceError(Graphics graphics) {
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


    public boolean isChoiceUsable(int stage) {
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

        drawSprite(graphics, mapCursor, mapCursor.posX, mapCursor.posY,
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
            musicPlayers = new Player[MUSIC_FILES.length];
        }
        // A loaded slot is kept as is; release it first to load it again.
        if (musicPlayers[i] != null)
            return;
        try {
            DataInputStream is = openResource("/res/" + MUSIC_FILES[i]);
            log("/res/" + MUSIC_FILES[i] + " " + mimeTypeOf(MUSIC_FILES[i]));

            musicPlayers[i] = Manager.createPlayer(is, mimeTypeOf(MUSIC_FILES[i]));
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
        musicPlayers = new Player[MUSIC_FILES.length];
        for (int i = 0; i < musicPlayers.length; i++) {
            loadSound(i);
        }
    }

    void playSound(int id, int cycle) {

        // Ids past the name table are ignored.
        if (id > MUSIC_FILES.length - 1)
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
        for (int i = 0; i < MUSIC_FILES.length; i++) {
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
        unit.ticksInState = 0;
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
        final byte state = highByte(unit.state);

        // A touching category-A unit whose high byte is 6 takes priority over the player pickup
        // below, unless this unit's own state is one of the excluded ones.
        for (int i = 0; i < spriteCount(); i++) {
            SplashCanvas other = spriteAt(i);
            if ((unit != other) && spritesCollide(other, unit) &&
                    (isCategoryA(other.kind)
                            )) {
                if ((highByte(other.state) == 6) &&
                                                (state != 2) &&
                                            (state != 6) &&
                                            (state != 15) && (unit.state != 0x303) && (unit.state != 0x302)
                                ) {

                    changeState(unit, other, (short) pickup);

                    return true;
                }
            }
        }
        // Gaps use the unit's position plus its pending step, which is where it will be after the
        // next move.
        final int gapX = player.posX - (unit.posX + unit.velocityX);
        final int gapY = player.groundY - (unit.groundY + unit.velocityY);

        // The pickup range is half the player's width horizontally and the player's depth
        // along the ground line.
        boolean distanceCheck=distance(gapX, 0) <= player.width >> 1&&distance(gapY, 0) <= player.depth;
        playerPickup= !collision&&distanceCheck;
        if ((playerPickup) && !player.loaded &&
                player.state == 0x0001
                        && ((highByte(player.state)) != 5)
                        && ((highByte(unit.state)) == 0)
                ) {

            // Commands go both ways, so each side records the other. The combo and the pending
            // action restart with the new focus.
            changeState(player, unit, (short) 0x500);
            changeState(unit, player, (short) 0x600);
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
        unit.kind= (byte) stage;
        // A rand below 1 is treated as 1 for step, but the attackDamage entries below are raised by rand
        // * 2 as passed.
        unit.step =rand<1?1:rand ;
        switch (stage) {

            case 0:
                //我方单位
                unit.name="玩家";
                unit.lives=3;
                unit.hp=400;
                unit.sp=1;
                unit.counter=0;

                unit.speed=0;
                unit.width=24;
                unit.drawHeight=51;

                unit.attacks =new int[]{15, 15, 16, 0x12, 0x13, 0x14,0x15};
                if(isActive()){
                    unit.attackDamage =new int[]{101,101,201,40,40,40,40};
                }else{
                    unit.attackDamage =new int[]{10,10,20,30,30,30,30};
                }
                unit.values =new int[]{4, 5, 6, 7,8};
                unit.createChild(newImages,lookupTableFor(newImages));
                break;
            case 1:

                unit.hp=100;
                unit.values=new int[]{10,11};
                unit.attacks=new int[]{3,4,5,2};
                unit.attackDamage=new int[]{10,10,20,30};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.width=30;
                unit.drawHeight=53;
                unit.headFrame =1;


                break;
            case 4:
                unit.width=24;
                unit.drawHeight=50;
                unit.hp=50;
                unit.values=new int[]{12, 13};
                unit.attacks =new int[]{2};
                unit.attackDamage =new int[]{10};
                if(findSegmentIndex(new int[]{60,2,80})==2){
                    unit.drops =new int[]{32};
                }
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.headFrame =0;

                break;
            case 5:
                unit.width=28;
                unit.drawHeight=48;
                unit.hp=50;
                unit.values=new int[]{14, 15};
                unit.attacks =new int[]{2};
                unit.attackDamage =new int[]{10};
                int kind=findSegmentIndex(new int[]{1,2,80});
                if(kind==1){
                    unit.drops =new int[]{31};
                }else if(kind==2){
                    unit.drops =new int[]{32};
                }
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.headFrame =2;

                break;
            case 6:
                unit.hp=50;
                unit.values=new int[]{12, 16};

                unit.attacks =new int[]{2};
                unit.attackDamage =new int[]{10};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.width=28;
                unit.drawHeight=48;
                unit.headFrame =0;

                int kind2=findSegmentIndex(new int[]{1,2,50,80});
                if(kind2==1){
                    unit.drops =new int[]{31};
                }else if(kind2==2){
                    unit.drops =new int[]{30};
                }else if(kind2==50){
                    unit.drops =new int[]{32};
                }
                break;

            case 7:
                unit.hp=200;
                unit.values=new int[]{27, 28};
                unit.attacks=new int[]{2,3,4};
                unit.attackDamage=new int[]{20,30,40};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.width=30;
                unit.drawHeight=53;
                unit.headFrame =5;
                break;
            case 8:
                unit.hp=200;
                unit.values=new int[]{29, 30,31};
                unit.attacks=new int[]{3,4,5,2};
                unit.attackDamage=new int[]{10,10,20,30};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.width=30;
                unit.drawHeight=53;
                unit.headFrame =3;
                break;

            case 9:
                unit.hp=100;
                unit.values=new int[]{38, 39};
                unit.attacks=new int[]{3,4,5,2};
                unit.attackDamage=new int[]{10,10,20,30};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.width=30;
                unit.drawHeight=53;
                unit.headFrame =4;
                break;
            case 10:
                unit.hp=400;
                unit.values=new int[]{40, 41};
                unit.attacks=new int[]{3,2};
                unit.attackDamage=new int[]{20,30};
                unit.createChild(newImages,lookupTableFor(newImages));
                unit.width=30;
                unit.drawHeight=53;
                unit.headFrame =6;
                break;
            case 20:
                unit.width=16;
                unit.drawHeight=34;
                unit.depth=6;
                break;
            case 21:
                unit.width=tileWidth;
                unit.drawHeight=tileHeight;

                unit.depth=10;
                unit.scale=0;

                unit.values =new int[]{0x17, 0x18};
                unit.createChild(newImages,lookupTableFor(newImages));

                unit.dirty=true;
                break;
            case 22:
                unit.width=tileWidth;
                unit.drawHeight=tileHeight;
                unit.depth=4;
                unit.width=6;
                unit.scale=0;
                unit.values =new int[]{0x19, 0x1a};
                break;
            case 30:
                unit.width=12;
                unit.drawHeight=20;

                unit.depth=6;

                unit.hp=100;
                unit.animState[0]=0;

                unit.values =new int[]{0x15, 0x16};
                break;
            case 31:
                unit.width=12;
                unit.drawHeight=20;

                unit.depth=8;


                unit.hp=20;
                unit.animState[0]=1;
                unit.values =new int[]{0x15, 0x16};

                break;
            case 32:
                unit.width=12;
                unit.drawHeight=20;

                unit.depth=8;

                unit.hp=20;
                unit.animState[0]=2;
                unit.values =new int[]{0x15, 0x16};

                break;
            case 40:
                unit.width=50;
                unit.drawHeight=10;
                break;
            default:
                unit.width=tileWidth;
                unit.drawHeight=tileHeight;

                break;

        }

        loadSpriteIds(unit.values);
        unit.tables = lookupTableFor(unit.values);
        // Stats scale with step. Kind 1 with rand 3 gets hp 100 + 60 = 160 and attackDamage
        // {16, 16, 26, 36}.
        unit.hp+=unit.step*20;
        if(unit.attackDamage!=null){
            for(int i=0;i< unit.attackDamage.length;i++){
                unit.attackDamage[i]+= rand *2;
            }
        }
        unit.maxHp=unit.hp;
        unit.maxSp=unit.sp;
        // List ids come from a counter that only removeUnitAt(-1) or removeUnitAt(-2) resets, so
        // ids are unique until then.
        unit.listId=nextListId;
        placeAtTile(unit, x, y);
        unit.setFlags(flags);
        setName(unit, name);

        // lastTrigger counts category-A units other than the player, and removeUnitAt decrements
        // it to match.
        if (isCategoryA(unit.kind)&&unit.kind!=0) {
            lastTrigger = lastTrigger + 1;
        }
        unitStore.add(unit);


        log("add "+stage+" listID= "+unit.listId);
        nextListId=nextListId+1;
        return null;
    }
    public ObjectList addUnit(int type, int x, int y, int flags, String name) {
        return addUnit(type,x,y,flags,1,name);
    }


    public void applyMovement(SplashCanvas unit, SplashCanvas target) {
        final int gapX = distance(unit.posX, target.posX);
        // Only targets within 30 pixels horizontally are pushed and moved at all. Farther ones
        // keep their position this frame.
        final boolean near=(gapX < 30);


        //有效距离
        if (near) {
            // Bit 0x2 wins over 0x1. With neither set, the target keeps its current horizontal
            // speed.
            if ((unit.getFlags() & 0x2) != 0) {
                target.velocityX = 4;
            } else if ((unit.getFlags() & 0x1) != 0) {
                target.velocityX = -4;
            }
            final int flag = scanCollisionType(target.posX,
                    (target.posX + target.velocityX),(target.groundY),
                    (target.groundY+target.velocityY));
            // A flagged scan result cancels the whole move before any collision is resolved.
            if ( isSetFlag(flag)) {
                target.velocityY = target.velocityX= 0;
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
                final int right = (tileIndex == -1 ? target.posX : tileX+tileWidth2 + 1);
                final int left = (tileIndex == -1 ? target.posX : tileX-2);
                final int bottom = (tileIndex == -1 ? target.posY :(  tileY+ tileHeight + 1));
                final int top = (tileIndex == -1 ? target.posY : tileY - 2);
                final int max =clipWidth*tileWidth2;



                // Flags combine bit by bit: 1 and 2 are the left and right map edges, 4 and 8 the
                // vertical ones, 16 and 32 a tile's right and left side, 64 and 128 its bottom and
                // top. Combinations not listed, including 0, leave the position alone, and motion
                // is still integrated.
                switch (collisionFlag) {

                    case 1:
                        target.posX = target.width / 2;
                        target.velocityX = 0;
                        break;
                    case 2:
                        target.velocityX = 0;
                        target.posX = max - 2 - target.width / 2;
                        break;
                    case 4:
                        target.setPosX(target.width >> 1);
                        target.velocityX = 0;
                        break;
                    case 8:
                        target.velocityX = 0;
                        // The lower limit is 240 minus half the target's width.
                        target.setPosX(240 - (target.width >> 1));
                        break;
                    case 16:
                        target.velocityX = 0;
                        target.velocityY = 0;
                        target.posX = right;
                        break;
                    case 32:
                        target.velocityX = 0;
                        target.velocityY = 0;
                        target.posX = left;
                        break;
                    case 64:
                        target.velocityX = 0;
                        target.velocityY = 0;
                        target.groundY = bottom;
                        break;
                    // When a map edge combines with a vertical hit, only the horizontal position
                    // is corrected.
                    case 65:
                        target.posX = target.width / 2;
                        target.velocityX = 0;
                        target.velocityY= 0;
                        break;
                    case 66:
                        target.velocityX = 0;
                        target.velocityY= 0;
                        target.posX = max - 2 - target.width / 2;
                        break;
                    case 80:
                        target.velocityX = 0;
                        target.velocityY= 0;
                        target.posX = right;
                        target.groundY = bottom;
                        break;
                    case 96:
                        target.velocityX = 0;
                        target.velocityY= 0;
                        target.posX = left;
                        target.groundY = bottom;
                        break;
                    case 128:
                        target.velocityX = 0;
                        target.velocityY= 0;
                        target.groundY = top;
                        break;
                    case 129:
                        target.posX = target.width / 2;
                        target.velocityX = 0;
                        target.velocityY= 0;
                        break;
                    case 130:
                        target.velocityX = 0;
                        target.velocityY= 0;
                        target.posX = max - 2 - target.width / 2;
                        break;
                    case 144:
                        target.velocityX = 0;
                        target.velocityY= 0;
                        target.posX = right;
                        target.groundY = top;
                        break;
                    case 160:
                        target.velocityX = 0;
                        target.velocityY= 0;
                        target.posX = left;
                        target.groundY = top;
                        break;

                }

            }
            integrateMotion(target);
        }
    }

    public void integrateMotion(SplashCanvas unit) {
        // gravity is the acceleration: velocityZ grows by it on each call, and posY moves by velocityZ
        // plus velocityY. posY is then clamped so it never passes groundY.
        unit.velocityZ =unit.velocityZ +unit.gravity;
        unit.posX +=unit.velocityX;
        unit.posY+= unit.velocityZ +unit.velocityY;
        unit.groundY+=unit.velocityY;
        if(unit.posY>unit.groundY)unit.posY=unit.groundY;

        boolean currentUnit=trackedUnit!=null&&unit==trackedUnit;
        if (currentUnit) {
            // The byte casts wrap values above 127, so a speed of 200 is stored as -56.
            trackedDx = (byte) Math.abs(unit.velocityX);
            trackedDy = (byte) Math.abs(unit.velocityZ);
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
        unit.velocityX=x;
        unit.velocityY=y;
        unit.velocityZ=z;
        unit.gravity=time;
    }



    public SplashCanvas nearestSprite(SplashCanvas unit, int offsetX,int offsetY) {
        SplashCanvas spt;
        // The unit is shifted by the offset only for the overlap tests and moved back on both
        // return paths. The first overlapping sprite in list order is returned, not the closest.
        unit.posX=unit.posX+(offsetX);
        unit.groundY=unit.groundY+(offsetY);
        for (int i = 0; i < spriteCount(); i++) {
            spt = spriteAt(i);
            if(spt!=unit){
                if (spt.isNear(unit, spt.width / 2, spt.depth / 2)) {
                    unit.posX=unit.posX-(offsetX);
                    unit.groundY=unit.groundY-(offsetY);
                    return spt;
                }
            }

        }
        unit.posX=unit.posX-(offsetX);
        unit.groundY=unit.groundY-(offsetY);

        return null;
    }



    public void despawnFlyers() {
        int removed=0;
        // The loop starts at 1 to skip the player and marks at most maxFlyers category-A units.
        for (int i = 1; i < spriteCount(); i++) {
            SplashCanvas stb = spriteAt(i);
            if (isCategoryA(stb.kind)) {
                if(removed<maxFlyers){
                    stb.hp= -1;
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
            lastTrigger=0;
            return;
        }
        if(index==-2){
            unitStore.clear();
            nextListId=0;
            lastTrigger=0;
            return;
        }
        if (isCategoryA(spriteAt(index).kind)) {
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
            if ((unit.posX / tileWidth2 == col) && (unit.groundY / tileHeight == row)) {
                return unit;
            }
            if ((unit.posX / tileWidth2 == col) && (unit.groundY / tileHeight == row + 1)) {
                return unit;
            }
        }
        return null;
    }

    public SplashCanvas spriteByName(String name) {
        try {
            // Any exception from the lookup yields null.
            if (name.equals( "玩家") )
                return spriteAt (0);
            return spriteAt(spriteIndexOf(name));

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
        return ((LookupTables) resourceCache[imageId]).valueTable .length;
    }

    public static LookupTables lookupTableFor(int[] imageIds) {
        // The last image id in the array picks the table.
        final short id = (short) imageIds[imageIds.length - 1];
        return (LookupTables) resourceCache[id];
    }
    public int tableValue(LookupTables table, int row, int col) {
        // Columns are interleaved in pairs, so column 3 reads element 6. The mask gives 0 to 255.
        return (table).valueTable[row][(col << 1)] & 0xff;
    }

    public int rowCount(int imageId) {
        return ((LookupTables) resourceCache[imageId]).rowTable.length;
    }


    public int indexOfId(int listId) {
        for (int i = 0; i < spriteCount(); i++) {
            if(((SplashCanvas) unitStore.get(i)).listId==listId){

                return i;
            }

        }
        return -1;
    }
    public int spriteIndexOf(String name) {
        // "-1" and "-2" map to the codes that mean all units. An unknown name also returns -1.
        if(name.equals("-1"))return -1;
        if(name.equals("-2"))return -2;
        if(name.equals("玩家"))return 0;
        SplashCanvas unit = null;
        for (int i = 0; i < spriteCount(); i++) {
            unit = spriteAt(i);
            if(name.equals(unit.name)){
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



    public int nextScene;
    public int playFrame;
    private short[][] recordedIds;
    private boolean[][] recordedFlips;
    private boolean[][] recordedHidden;
    private int[] recordedCameraX;
    private int[] recordedCameraY;
    public int recordFrame;
    private byte[][] recordedVx;
    private byte[][] recordedDir;
    private short[][] recordedX;
    private short[][] recordedY;

    public static final short STATE_ATTACK = 4;
    public static final byte KIND_ARCHER = 0x13;     // 弓箭手
    public static final short ICON_BASE = 33;

    /** 每帧改变指定距离。 */
    public int steerSprite(SplashCanvas sprite, int targetX, int targetY, int speedX,
        int speedY, int stopX, int stopY) {
        int dx = targetX - sprite.posX;
        int dy = targetY - sprite.groundY;

        // Directions are bit sums: 1 left, 2 right, 4 up, 8 down, so 5 is up-left and 10 is
        // down-right. An axis the direction does not name keeps its previous velocity.
        int dir = directionOf(sprite, targetX, targetY);
        switch (dir) {
        case 1: // left
            sprite.velocityX = -speedX;
            break;

        case 2: // right
            sprite.velocityX = speedX;
            break;

        case 4: // up
            sprite.velocityY = -speedY;
            break;

        case 5: // up-left
            sprite.velocityX = -speedX;
            sprite.velocityY = -speedY;
            break;

        case 6: // up-right
            sprite.velocityX = speedX;
            sprite.velocityY = -speedY;
            break;

        case 8: // down
            sprite.velocityY = speedY;
            break;

        case 9: // down-left
            sprite.velocityX = -speedX;
            sprite.velocityY = speedY;
            break;

        case 10: // down-right
            sprite.velocityX = speedX;
            sprite.velocityY = speedY;
            break;
        }

        // Within stopX or stopY of the target, that axis stops. This keeps the sprite from
        // stepping past the target and back each frame.
        if (Math.abs(dx) <= stopX) {
            sprite.velocityX = 0;
        }

        if (Math.abs(dy) <= stopY) {
            sprite.velocityY = 0;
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

    public boolean spritesCollide(SplashCanvas spriteA,
        SplashCanvas spriteB) {
        if (spriteA.isChild || spriteB.isChild) {
            return false;
        }

        if (spriteA.rowsA == null || spriteB.rowsB == null) {
            return false;
        }

        if (spriteA.frozen || spriteB.frozen) {
            return false;
        }

        // Sprites farther apart on the ground line than spriteB.depth never collide, whatever their boxes
        // say.
        if (Math.abs(spriteA.groundY - spriteB.groundY) > spriteB.depth) {
            return false;
        }

        return canMove(spriteA.getTileA(0) + spriteA.posX,
            spriteA.getTileA(1) + spriteA.posY,
            spriteA.getTileA(2) + spriteA.posX,
            spriteA.getTileA(3) + spriteA.posY,
            spriteB.getTileB(0) + spriteB.posX,
            spriteB.getTileB(1) + spriteB.posY,
            spriteB.getTileB(2) + spriteB.posX,
            spriteB.getTileB(3) + spriteB.posY);
    }

    /** 有精灵的名字名字 */
    public boolean hasSprite(String name) {
        for (int i = 0; i < unitStore.getSize(); i++) {
            if (spriteAt(i).name.equals(name)) {
                return true;
            }
        }

        return false;
    }

    public boolean isOnScreen(SplashCanvas sprite) {
        // The viewport is 240 by 208. Half the sprite's width is allowed past each side edge, its
        // drawHeight below the bottom, and 4 pixels above the top.
        return ( (sprite.posY - cameraY) < (208 + sprite.drawHeight)) &&
            ( (sprite.posY - cameraY) >= -4) &&
            ( (sprite.posX - cameraX) < (240 + (sprite.width >> 1))) &&
            ( (sprite.posX - cameraX) >= -(sprite.width >> 1));
    }

    /** Steps the animation; returns true when the last frame has been passed. */
    public boolean advanceFrame(SplashCanvas sprite) {
        boolean isLastFrame = false;
        LookupTables imagePack = lookupTableFor(sprite.values);

        sprite.animState[3]++;

        // The duration of frame f is the odd entry (f << 1) + 1 of the action's row. animState[3]
        // counts ticks spent on the current frame.
        if (sprite.animState[3] < imagePack.valueTable[sprite.animState[1]]
            [ (sprite.animState[2] << 1) + 1]) {
            return isLastFrame;
        }

        if (++sprite.animState[2] > (imagePack.flagTable[sprite.animState[1]] - 1)) {
            // After the last frame, playback restarts at sprite.restartFrame, or at 0 when restartFrame is -1.
            sprite.animState[2] = (sprite.restartFrame != -1) ? sprite.restartFrame : 0;
            isLastFrame = true;
        }

        sprite.animState[0] = tableValue(imagePack, sprite.animState[1],
            sprite.animState[2]);

        sprite.animState[3] = 0;

        return isLastFrame;
    }

    /** 精灵行为 */
    public boolean setAction(SplashCanvas sprite, int action,
                             int delay, int flip, boolean force) {
        LookupTables imagePack = lookupTableFor(sprite.values);

        // Without force, asking again for the running action does nothing, so its animation is not
        // restarted.
        if (force | (action != sprite.animState[1])) {
            sprite.animState[1] = action;
            sprite.animState[2] = 0;
            sprite.animState[3] = 0;

            sprite.animState[0] = tableValue(imagePack, sprite.animState[1],
                sprite.animState[2]);

            sprite.actionEnded = false;
            sprite.pinnedFrame = -1;
            sprite.restartFrame = sprite.animState[1];

            sprite.setFlags(flip);
            // delay becomes the restart frame used by advanceFrame. A value of -1, as
            // setActionDefault passes, restarts at frame 0.
            sprite.restartFrame = (byte) delay;
        }

        return sprite.actionEnded;
    }

    /** 设置精灵缺省帧起始帧 */
    public void setActionDefault(SplashCanvas sprite, int action,
                                 int flip, boolean force) {
        setAction(sprite, action, -1, flip, force);
    }

    /** ID -1 applies the flag to every sprite except the first. */
    public void setFrozen(int ID, boolean b) {
        if (ID ==  - 1) {
            for (int i = 1; i < unitStore.getSize(); i++) {
                spriteAt(i).frozen = b;
            }

            return;
        }

        spriteAt(ID).frozen = b;
    }

    public void setLives(int ID, int lives) {
        spriteAt(ID).lives = lives;
    }

    public void setAnimSpeed(int ID, int speed) {
        SplashCanvas sprite = spriteAt(ID);

        sprite.step = speed;

        for (int i = 0; i < sprite.attackDamage.length; i++) {
            // Every attackDamage entry is shifted by ten times the new speed. For example, speed 3 adds
            // 30, and the shift adds to what was there instead of replacing it.
            sprite.attackDamage[i] += (sprite.step * 10);
        }
    }

    public void setName(SplashCanvas sprite, String name) {
        sprite.name = name;
    }

    public void placeSprite(int spriteID, int tileX, int tileY) {
        SplashCanvas sprite = spriteAt(spriteID);

        placeAtTile(sprite, tileX, tileY);
    }

    /** A coordinate of 999 leaves that axis unchanged. */
    public void placeAtTile(SplashCanvas sprite, int tileX, int tileY) {
        if (tileX != 999) {
            sprite.posX = tileToCenter(tileX, tileY)[0];
        }

        if (tileY != 999) {
            sprite.posY = tileToCenter(tileX, tileY)[1];
        }

        // groundY follows posY even when the Y coordinate is 999 and posY was left unchanged.
        sprite.groundY = sprite.posY;
    }

    public void runScript(SplashCanvas s0, String str) {
        s0.scriptName = str;

        log("AddScript=" + s0.scriptName);
    }

    public void fireProjectile(SplashCanvas s0, boolean highArc, int action) {
        s0.child.isChild = false;

        if (highArc) {
            // A high arc launches the child from the full drawHeight above the parent, and a low one
            // from half of it.
            s0.child.posY = s0.posY - s0.drawHeight;
        } else {
            s0.child.posY = s0.posY - (s0.drawHeight >> 1);
        }

        setActionDefault(s0.child, action, s0.getFlags(), true);
    }

    /** X of -1 applies the flag to every sprite except the first. */
    public void setEnabled(int X, boolean b) {
        if (X ==  - 1) {
            for (int i = 1; i < unitStore.getSize(); i++) {
                spriteAt(i).isChild = b;
            }

            return;
        }

        spriteAt(X).isChild = b;
    }

    public boolean applyTileEffect(SplashCanvas sprite) {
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
            int edgeRight = (tile == -1) ? sprite.posX : (tileX + tileWidth2 + 1);
            int edgeLeft = (tile == -1) ? sprite.posX : (tileX - 2);
            int edgeBottom = (tile == -1) ? sprite.posY : (tileY + tileHeight + 1);
            int edgeTop = (tile == -1) ? sprite.posY : (tileY - 2);

            int SCENE_W = tileMap2[0].length * tileWidth2;

            switch (code) {
                case 64:
                    sprite.velocityY = 0;
                    sprite.groundY = edgeBottom;
                    break;
                case 144:
                    sprite.velocityX = 0;
                    sprite.velocityY = 0;
                    sprite.posX = edgeRight;
                    sprite.groundY = edgeTop;
                    break;
                case 160:
                    sprite.velocityX = 0;
                    sprite.velocityY = 0;
                    sprite.posX = edgeLeft;
                    sprite.groundY = edgeTop;
                    break;
                case 80:
                    sprite.velocityX = 0;
                    sprite.velocityY = 0;
                    sprite.posX = edgeRight;
                    sprite.groundY = edgeBottom;
                    break;
                case 96:
                    sprite.velocityX = 0;
                    sprite.velocityY = 0;
                    sprite.posX = edgeLeft;
                    sprite.groundY = edgeBottom;
                    break;
                case 1: // LEFT
                    // Codes 1, 65 and 129 clamp the sprite's centre to half its width from the
                    // scene's left border. Codes 2, 66 and 130 do the same at SCENE_W minus 2 on
                    // the right.
                    sprite.posX = sprite.width >> 1;
                    sprite.velocityX = 0;
                    break;
                case 32: // LEFT
                    sprite.velocityX = 0;
                    sprite.posX = edgeLeft;
                    break;
                case 16: // RIGHT
                    sprite.velocityX = 0;
                    sprite.posX = edgeRight;
                    break;
                case 2: // RIGHT
                    sprite.velocityX = 0;
                    sprite.posX = SCENE_W - 2 - (sprite.width >> 1);
                    break;
                case 129:
                case 65: // LEFT-BOTTOM
                    sprite.posX = sprite.width >> 1;
                    sprite.velocityX = 0;
                    sprite.velocityY = 0;
                    break;
                case 130:
                case 66: // RIGHT-BOTTOM
                    sprite.velocityX = 0;
                    sprite.velocityY = 0;
                    sprite.posX = SCENE_W - 2 - (sprite.width >> 1);
                    break;
                case 128:
                    sprite.velocityY = 0;
                    sprite.groundY = edgeTop;
                    break;
                case 8:
                    // Codes 8 and 4 clamp to the 240-pixel screen width rather than the scene
                    // width, and only while stage is 0.
                    if (sprite.kind == 0) {
                        sprite.velocityX = 0;
                        sprite.setPosX(240 - (sprite.width >> 1));
                    }
                    break;
                case 4:
                    if (sprite.kind == 0) {
                        sprite.setPosX((sprite.width >> 1));
                        sprite.velocityX = 0;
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
        if (SplashCanvas.isCheckWord8Invalid()) {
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
            SplashCanvas sprite = spriteAt(i);

            if (recordedHidden[i][playFrame] == false) {

                drawSpriteFrame(sprite.values, g,
                     recordedX[i][playFrame] - cameraX,
                     recordedY[i][playFrame] - cameraY,
                     recordedIds[i][playFrame],
                     recordedFlips[i][playFrame], false);
            }
        }

        cameraX = recordedCameraX[playFrame];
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
            int cnt = spriteCount();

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
            SplashCanvas sprite = spriteAt(i);

            recordedIds[i][recordFrame] = (short) sprite.getIndex();
            // Positions are narrowed to short, and velocityX and velocityZ to byte, so larger values wrap.
            recordedX[i][recordFrame] = (short) sprite.posX;
            recordedY[i][recordFrame] = (short) sprite.posY;
            recordedFlips[i][recordFrame] =
                (sprite.getFlags() & FACING_LEFT) != 0;
            recordedHidden[i][recordFrame] = sprite.isChild;

            recordedVx[i][recordFrame] = (byte) sprite.velocityX;
            recordedDir[i][recordFrame] = (byte) sprite.velocityZ;
        }

        recordedCameraX[recordFrame] = cameraX;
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

        if (SplashCanvas.isCheckWord8Invalid()) {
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

        public ScriptThread(String filename, int scene,
                            boolean loop) {
            introActive = true;
            setSceneId(21);
            repaintNow();
            stopSound(currentSoundId);

            currentScriptName = filename;
            this.scriptId = -1;

            nextScene = scene;
            loopScript = loop;

            introTimer = 0;
        }

        public ScriptThread(int id, int scene,
                            boolean loop) {
            introActive = true;
            setSceneId(21);
            repaintNow();

            stopSound(currentSoundId);

            this.scriptId = id;

            nextScene = scene;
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
