import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Base game canvas: constant tables, shared state and small fixed-point helpers.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
	public static final short CODE_21 = 21;
	public static final short CODE_31 = 31;
	public static final short KEY_NUM1 = 49;
	public static final short CODE_22 = 22;
	public static final short CODE_26 = 26;
	public static final short CODE_28 = 28;
	public static final short CODE_29 = 29;
	public static final short CODE_51 = 51;
	public static final short CODE_23 = 23;
	public static final short CODE_25 = 25;
	public static final short CODE_24 = 24;
	public static final short CODE_27 = 27;
	public static final short CODE_32 = 32;
	public static final short CODE_30 = 30;
	public static final short CODE_41 = 41;
	public static final short CODE_15 = 15;
	public static final short CODE_4 = 4;
	public static final byte CODE_3 = 3;
	public static final byte CODE_4B = 4;
	public static final byte CODE_5 = 5;
	public static final byte CODE_17 = 17;
	public static final byte CODE_2 = 2;
	public static final byte CODE_16 = 16;
	public static final byte CODE_14 = 14;
	public static final byte CODE_7 = 7;
	public static final byte CODE_8 = 8;
	public static final byte CODE_9 = 9;
	public static final byte CODE_6 = 6;
	public static final byte CODE_11 = 11;
	public static final byte CODE_10 = 10;
	public static final byte CODE_13 = 13;
	public static final byte CODE_12 = 12;
	public static final byte CODE_0 = 0;
	public static final byte CODE_15B = 15;
	public static final byte CODE_1 = 1;
	public static byte ROW_SHIFT_E;
	public static byte ROW_SHIFT_A;
	public static byte ROW_SHIFT_D;
	public static byte ROW_SHIFT_C;
	public static byte ROW_SHIFT_B;
	public static final int FLAG_PAIR_HIGH = 2;
	public static final int FLAG_PAIR_LOW = 1;
	public static final short CODE_3B = 3;
	public static final short CODE_34 = 34;
	public static final short CODE_42 = 42;
	public static final short CODE_16B = 16;
	public static final short CODE_6B = 6;
	public static long TIMER_BASE;
	public static final short CODE_39 = 39;
	public static final short CODE_9B = 9;
	static final byte MASK_A = 2;
	static final byte MASK_B = 4;
	static final byte MASK_C = 4;
	static final byte MASK_D = 5;
	static final byte MASK_E = 4;
	public static final short CODE_40 = 40;
	public static final short CODE_45 = 45;
	public static final int CODE_120 = 120;
	public static final int INNER_HEIGHT;
	public static final int TEXT_WIDTH_MAX;
	public static final int ARG_SHIFT_A;
	public static final byte CODE_8B = 8;
	public static final byte CODE_17B = 17;
	public static final byte CODE_19 = 19;
	public static final byte CODE_14B = 14;
	public static final byte CODE_7B = 7;
	public static final byte CODE_6C = 6;
	public static final byte CODE_4C = 4;
	public static final byte CODE_21B = 21;
	public static final byte CODE_0B = 0;
	public static final byte CODE_10B = 10;
	public static final byte CODE_1B = 1;
	public static final byte CODE_11B = 11;
	public static final byte CODE_18 = 18;
	public static final byte CODE_9C = 9;
	public static final byte CODE_3C = 3;
	public static final byte CODE_15C = 15;
	public static final byte CODE_20 = 20;
	public static final byte CODE_5B = 5;
	public static final short CODE_48 = 48;
	public static final byte CODE_2B = 2;
	public static final byte CODE_16C = 16;
	public static final short CODE_10F = 10;
	public static final byte CODE_10C = 10;
	public static final byte CODE_1C = 1;
	public static final byte CODE_0C = 0;
	public static final boolean FLAG_OFF_A = false;
	public static final byte CODE_8C = 8;
	public static final byte CODE_40B = 40;
	public static final byte CODE_9D = 9;
	public static final byte CODE_5C = 5;
	public static final byte CODE_4D = 4;
	public static final byte CODE_6D = 6;
	public static final int CODE_31B = 31;
	public static final int CODE_30B = 30;
	public static final int CODE_32B = 32;
	public static final byte CODE_2C = 2;
	public static final byte CODE_7C = 7;
	public static final byte CODE_10D = 10;
	public static final byte CODE_1D = 1;
	public static final byte CODE_40C = 40;
	public static final byte CODE_41B = 41;
	public static final int CODE_20B = 20;
	public static final int CODE_21C = 21;
	public static final int CODE_22B = 22;
	public static final byte CODE_0D = 0;
	public static final byte CODE_3D = 3;
	public static final short CODE_8D = 8;
	public static final boolean FLAG_OFF_B = false;
	public static final boolean FLAG_OFF_C = false;
	public static final byte CODE_2D = 2;
	public static final byte CODE_4E = 4;
	public static final byte CODE_3E = 3;
	public static final byte CODE_15D = 15;
	public static final byte CODE_13B = 13;
	public static final byte CODE_6E = 6;
	public static final byte CODE_7D = 7;
	public static final byte CODE_8E = 8;
	public static final byte CODE_5D = 5;
	public static final byte CODE_16D = 16;
	public static final byte CODE_10E = 10;
	public static final byte CODE_9E = 9;
	public static final byte CODE_12B = 12;
	public static final byte CODE_11C = 11;
	public static final byte CODE_0E = 0;
	public static final byte CODE_14C = 14;
	public static final byte CODE_1E = 1;
	public static final byte CODE_2E = 2;
	public static final byte CODE_5E = 5;
	public static final byte CODE_3F = 3;
	public static final byte CODE_4F = 4;
	public static final byte CODE_6F = 6;
	public static final byte CODE_7E = 7;
	public static final short CODE_43 = 43;
	public static final byte CODE_1F = 1;
	public static final int CODE_120B = 120;
	public static final short CODE_0F = 0;
	public static final short CODE_44 = 44;
	public static final short CODE_17C = 17;
	/**
	 * Static, so every canvas instance shares this one Graphics reference.
	 */
	public static Graphics g;
	public static final int CODE_160 = 160;
	public static Image img;
	public static final int CODE_240 = 240;
	public static final int CODE_16C2 = 16;
	public static final int CLIP_WIDTH;
	public static final int CODE_11D = 11;
	public static final int LINE_WIDTH_HALF;
	public static final int CODE_1G = 1;
	public static final int CODE_0G = 0;
	private static int cachedA;
	private static int cachedB;
	private static int cachedC;
	private static int cachedD;
	public static int cachedE;
	/**
	 * MIN_LONG is the exact negation of MAX_LONG. That makes absLong(MIN_LONG) equal MAX_LONG.
	 */
	public static final long MAX_LONG = 9223372036854775807L;
	public static final short CODE_18B = 18;
	public static final long MIN_LONG = -9223372036854775807L;
	public static final short CODE_13C = 13;
	public static final short CODE_7F = 7;
	public static final byte CODE_1H = 1;
	public static final byte CODE_3G = 3;
	public static final byte CODE_4G = 4;
	public static final byte CODE_2G = 2;
	public static final byte CODE_0H = 0;
	static final byte CODE_0I = 0;
	static final byte CODE_5F = 5;
	static final byte CODE_3H = 3;
	static final byte CODE_4H = 4;
	static final byte CODE_2H = 2;
	static final byte CODE_1I = 1;
	static final int SIZE_128 = 128;
	static final int SIZE_16 = 16;
	static final int SIZE_144 = 144;
	static final int SIZE_80 = 80;
	static final int SIZE_32 = 32;
	static final int SIZE_160 = 160;
	static final int SIZE_96 = 96;
	static final int SIZE_64 = 64;
	static final int SIZE_8 = 8;
	static final int SIZE_2 = 2;
	static final int SIZE_1 = 1;
	static final int SIZE_4 = 4;
	// pi in 8.24 fixed point
	public static long fixedPi;
	public static final byte CODE_6G = 6;
	public static final short CODE_46 = 46;
	public static final byte ENTRY_29 = 29;
	public static final byte ENTRY_30 = 30;
	public static final byte ENTRY_31 = 31;
	public static final byte ENTRY_39 = 39;
	public static final byte ENTRY_38 = 38;
	public static final byte ENTRY_34 = 34;
	public static final byte ENTRY_36 = 36;
	public static final byte ENTRY_35 = 35;
	public static final byte ENTRY_37 = 37;
	public static final byte ENTRY_24 = 24;
	public static final byte ENTRY_23 = 23;
	public static final byte ENTRY_15 = 15;
	public static final byte ENTRY_14 = 14;
	public static final byte ENTRY_48 = 48;
	public static final byte ENTRY_13 = 13;
	public static final byte ENTRY_12 = 12;
	public static final byte ENTRY_16 = 16;
	public static final byte ENTRY_26 = 26;
	public static final byte ENTRY_25 = 25;
	public static final byte ENTRY_42 = 42;
	public static final byte ENTRY_43 = 43;
	public static final byte ENTRY_22 = 22;
	public static final byte ENTRY_21 = 21;
	public static final byte ENTRY_33 = 33;
	public static final byte ENTRY_32 = 32;
	public static final byte ENTRY_28 = 28;
	public static final byte ENTRY_27 = 27;
	public static final byte ENTRY_41 = 41;
	public static final byte ENTRY_40 = 40;
	public static final byte ENTRY_11 = 11;
	public static final byte ENTRY_10 = 10;
	public static final byte ENTRY_18 = 18;
	public static final byte ENTRY_17 = 17;
	public static final int CODE_0J = 0;
	public static final byte ENTRY_9 = 9;
	public static final byte ENTRY_44 = 44;
	public static final byte ENTRY_45 = 45;
	public static final byte ENTRY_46 = 46;
	public static final int CODE_3I = 3;
	public static final byte ENTRY_20 = 20;
	public static final byte ENTRY_47 = 47;
	public static final byte ENTRY_8 = 8;
	public static final byte ENTRY_5 = 5;
	public static final byte ENTRY_7 = 7;
	public static final byte ENTRY_6 = 6;
	public static final byte ENTRY_4 = 4;
	public static final byte ENTRY_19 = 19;
	public static final int CODE_2F = 2;
	public static final int CODE_1J = 1;
	public static final byte ENTRY_49 = 49;
	public static final short CODE_11E = 11;
	public static final short CODE_38 = 38;
	public static final short CODE_47 = 47;
	public static final int CODE_104 = 104;
	public static final int CODE_120C = 120;
	public static final int CODE_208 = 208;
	public static final int CODE_240B = 240;
	private static final byte CODE_4I = 4;
	public static final short CODE_2K = 2;
	public static final byte CODE_5G = 5;
	private static final byte CODE_3J = 3;
	public static final short CODE_35 = 35;
	public static final short CODE_36 = 36;
	public static final short CODE_5H = 5;
	public static final short CODE_37 = 37;
	public static final byte CODE_15E = 15;
	public static final int CODE_6H = 6;
	public static final short CODE_14D = 14;
	public static final int CODE_8F = 8;
	public static final int CODE_1K = 1;
	public static final int CODE_2I = 2;
	public static final int CODE_4J = 4;
	public static final int CODE_0K = 0;
	public static final boolean FLAG_OFF_D = false;
	public static final String[] MUSIC_FILES;
	public static final int CODE_1L = 1;
	public static final int CODE_2J = 2;
	public static final int CODE_3K = 3;
	public static final int CODE_4K = 4;
	public static final short CODE_19B = 19;
	public static final short CODE_20C = 20;
	public static final byte CODE_127 = 127;
	public static final short CODE_32513 = 32513;
	public static final short CODE_32512 = 32512;
	public static final short CODE_531 = 531;
	public static final short CODE_532 = 532;
	public static final short CODE_512 = 512;
	public static final short CODE_531B = 531;
	public static final short CODE_533 = 533;
	public static final short CODE_530 = 530;
	public static final short CODE_534 = 534;
	public static final byte CODE_2L = 2;
	public static final short CODE_529 = 529;
	public static final short CODE_3840 = 3840;
	public static final byte CODE_15F = 15;
	public static final byte CODE_5I = 5;
	public static final short CODE_3L = 3;
	public static final short CODE_6I = 6;
	public static final short CODE_4L = 4;
	public static final byte CODE_0L = 0;
	public static final short CODE_7G = 7;
	public static final short CODE_2M = 2;
	public static final short CODE_5J = 5;
	public static final short CODE_1M = 1;
	public static final short CODE_0M = 0;
	public static final short CODE_768 = 768;
	public static final short CODE_770 = 770;
	public static final short CODE_773 = 773;
	public static final short CODE_772 = 772;
	public static final short CODE_771 = 771;
	public static final short CODE_769 = 769;
	public static final byte CODE_3M = 3;
	public static final short CODE_2305 = 2305;
	public static final short CODE_2312 = 2312;
	public static final short CODE_2308 = 2308;
	public static final short CODE_2307 = 2307;
	public static final short CODE_2306 = 2306;
	public static final byte CODE_9F = 9;
	public static final short CODE_2313 = 2313;
	public static final short CODE_2311 = 2311;
	public static final short CODE_2310 = 2310;
	public static final short CODE_2309 = 2309;
	public static final short CODE_2304 = 2304;
	public static final short CODE_258 = 258;
	public static final byte CODE_1N = 1;
	public static final short CODE_257 = 257;
	public static final short CODE_259 = 259;
	public static final short CODE_256 = 256;
	public static final short CODE_1793 = 1793;
	public static final byte CODE_7H = 7;
	public static final short CODE_1792 = 1792;
	public static final short CODE_1794 = 1794;
	public static final byte CODE_10G = 10;
	public static final short CODE_2560 = 2560;
	public static final byte CODE_4M = 4;
	public static final short CODE_1024 = 1024;
	public static final short CODE_1542 = 1542;
	public static final byte CODE_6J = 6;
	public static final short CODE_1539 = 1539;
	public static final short CODE_1538 = 1538;
	public static final short CODE_1537 = 1537;
	public static final short CODE_1541 = 1541;
	public static final short CODE_1280 = 1280;
	public static final short CODE_1536 = 1536;
	public static final short CODE_2816 = 2816;
	public static final byte CODE_11F = 11;
	public static final short CODE_2049 = 2049;
	public static final byte CODE_8G = 8;
	public static final short CODE_2048 = 2048;
	public static final int INDEX_0 = 0;
	public static final int INDEX_26 = 26;
	public static final int INDEX_9 = 9;
	public static final int INDEX_13 = 13;
	public static final int INDEX_24 = 24;
	public static final int INDEX_16 = 16;
	public static final int INDEX_25 = 25;
	public static final int INDEX_1 = 1;
	public static final int INDEX_6 = 6;
	public static final int INDEX_4 = 4;
	public static final int INDEX_11 = 11;
	public static final int INDEX_14 = 14;
	public static final int INDEX_18 = 18;
	public static final int INDEX_5 = 5;
	public static final int INDEX_8 = 8;
	public static final int INDEX_7 = 7;
	public static final int INDEX_15 = 15;
	public static final int INDEX_22 = 22;
	public static final int INDEX_23 = 23;
	public static final int INDEX_10 = 10;
	public static final int INDEX_21 = 21;
	public static final int INDEX_19 = 19;
	public static final int INDEX_20 = 20;
	public static final int INDEX_3 = 3;
	public static final int INDEX_2 = 2;
	public static final int INDEX_12 = 12;
	public static final int INDEX_17 = 17;
	public static final short CODE_50 = 50;
	static final int CODE_0N = 0;
	static final int CODE_2N = 2;
	static final int CODE_5K = 5;
	static final int CODE_4N = 4;
	static final int CODE_3N = 3;
	static final int CODE_2P = 2;
	static final int CODE_1P = 1;
	static final int CODE_4P = 4;
	static final int CODE_3P = 3;
	static final int CODE_0P = 0;
	static final int CODE_5L = 5;
	static final int CODE_1Q = 1;
	public static final long CODE_50B = 50L;
	public static final short CODE_1R = 1;
	final byte lineLimit;
	public static final short CODE_33 = 33;
	public static final short CODE_12C = 12;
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
	public static final char CHAR_COLON = ':';
	public int cursorX;
	public int cursorY;
	public static int[] keyTimes;
	public static byte keyMode;
	public static final int[] KEY_TABLE;
	public int menuIndex;
	public int menuCount;
	private static Element sharedElements;
	Element menuItems;
	public int selectedItem;
	public String messageText;
	public int messageOffset;
	public int messageIndex;
	public Element messageLines;
	public int textAreaWidth;
	public int textColor;
	public boolean textVisible;
	public boolean textScrolling;
	public int textLineHeight;
	public int textLineCount;
	public String titleText;
	public boolean paused;
	public boolean soundOn;
	public static final int PHASE_3 = 3;
	public static final int PHASE_1 = 1;
	public static final int PHASE_2 = 2;
	public static final int PHASE_0 = 0;
	public static final int PHASE_4 = 4;
	public int selectedOption;
	public byte optionState;
	// Powers of e (e^0 .. e^4) in 8.24 fixed point
	private static long[] expTable;
	public static final byte KIND_2 = 2;
	public static final byte KIND_13 = 13;
	public static final byte KIND_11 = 11;
	public static final byte KIND_4 = 4;
	public static final byte KIND_5 = 5;
	public static final byte KIND_6 = 6;
	public static final byte KIND_3 = 3;
	public static final byte KIND_8 = 8;
	public static final byte KIND_7 = 7;
	public static final byte KIND_10 = 10;
	public static final byte KIND_9 = 9;
	public static final byte KIND_0 = 0;
	public static final byte KIND_12 = 12;
	public static final byte KIND_1 = 1;
	static StringBuffer textBuffer;
	public static final int CODE_0Q = 0;
	public static final int CODE_1S = 1;
	public static Font font;
	public int[] scoreDigits;
	public int scoreValue;
	public static int startIndex;
	public static int currentIndex;
	public static final int CODE_1T = 1;
	public static final int CODE_0R = 0;
	public static final int CODE_2Q = 2;
	public static int[] highScores;
	int inputDelay;
	boolean inputLocked;
	public static String[] highScoreNames;
	int nameCursor;
	public static char[] nameLetters;
	public Image loadingImage;
	private boolean initialized;
	protected static byte gameState;
	public static final boolean FLAG_OFF_E = false;
	public boolean loadingDone;
	public static boolean specialMode;
	public static final boolean FLAG_OFF_F = false;
	public boolean running;
	public static final byte MODE_3 = 3;
	public static final byte MODE_2 = 2;
	public static final byte MODE_14 = 14;
	public static final byte MODE_12 = 12;
	public static final byte MODE_5 = 5;
	public static final byte MODE_6 = 6;
	public static final byte MODE_7 = 7;
	public static final byte MODE_4 = 4;
	public static final byte MODE_9 = 9;
	public static final byte MODE_8 = 8;
	public static final byte MODE_11 = 11;
	public static final byte MODE_10 = 10;
	public static final byte MODE_0 = 0;
	public static final byte MODE_13 = 13;
	public static final byte MODE_1 = 1;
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
	public static final byte TYPE_3 = 3;
	public static final byte TYPE_4 = 4;
	public static final byte TYPE_5 = 5;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_17 = 17;
	public static final byte TYPE_14 = 14;
	public static final byte TYPE_15 = 15;
	public static final byte TYPE_7 = 7;
	public static final byte TYPE_8 = 8;
	public static final byte TYPE_9 = 9;
	public static final byte TYPE_6 = 6;
	public static final byte TYPE_11 = 11;
	public static final byte TYPE_10 = 10;
	public static final byte TYPE_13 = 13;
	public static final byte TYPE_12 = 12;
	public static final byte TYPE_0 = 0;
	public static final byte TYPE_16 = 16;
	public static final byte TYPE_1 = 1;
	public static final int CODE_1U = 1;
	public static final int CODE_0S = 0;
	public boolean keyBindingActive;
	public int pressedKey;
	public Asset playerAsset;
	public int playerState;
	public static int cameraX;
	public static int cameraY;
	public static int targetX;
	public static int targetY;
	public short[][] mapData;
	public int mapWidth;
	public Asset mapAsset;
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
	public static final int CODE_4Q = 4;
	public static int tileWidth;
	public static final int CODE_4R = 4;
	public Element enemies;
	public int enemyCount;
	public String stageName;
	byte stageIndex;
	public int spawnDelay;
	public int spawnTimer;
	private String pendingMessage;
	public boolean stageCleared;
	public boolean stageFailed;
	public String hintText;
	public Asset effectAsset;
	public byte effectType;
	public byte effectFrame;
	public static final byte CODE_20D = 20;
	public static final byte STEP_29 = 29;
	public static final byte STEP_14 = 14;
	public static final byte STEP_13 = 13;
	public static final byte STEP_12 = 12;
	public static final byte STEP_15 = 15;
	public static final byte STEP_19 = 19;
	public static final byte STEP_16 = 16;
	public static final byte STEP_18 = 18;
	public static final byte STEP_20 = 20;
	public static final byte STEP_21 = 21;
	public static final byte STEP_25 = 25;
	public static final byte STEP_24 = 24;
	public static final byte STEP_23 = 23;
	public static final byte STEP_26 = 26;
	public static final byte STEP_22 = 22;
	public static final byte STEP_11 = 11;
	public static final byte STEP_9 = 9;
	public static final byte STEP_8 = 8;
	public static final byte STEP_7 = 7;
	public static final byte STEP_10 = 10;
	public static final byte STEP_6 = 6;
	public static final byte STEP_28 = 28;
	public static final byte STEP_5 = 5;
	public static final byte STEP_3 = 3;
	public static final byte STEP_4 = 4;
	public static final byte STEP_0 = 0;
	public static final byte STEP_1 = 1;
	public static final byte STEP_27 = 27;
	public static final byte STEP_2 = 2;
	public int score;
	public int lives;
	public Asset bossAsset;
	public int bossHealth;
	public static final int CODE_30C = 30;
	public int stageNumber;
	public byte bossState;
	public byte bossPhase;
	public int bossTimer;
	private Element bullets;
	public int bulletCount;
	public Element items;
	public boolean itemsVisible;
	public int itemTimer;
	public static final int CODE_50C = 50;
	public int shakeX;
	public int shakeY;
	public int shakeTime;
	public int shakePower;
	static Random random;
	public static final int[] BAR_COLORS;
	public int tick;
	public static Object[] resourceCache;
	public static String[] resourceNames;
	public short comboCount;
	public byte comboLevel;
	public byte comboTimer;
	public int bonusScore;
	public static final String BREAK_TAG = "break";
	public String inputText;
	public int menuScroll;
	public int fadeStep;
	public int fadeAlpha;
	public int fadeTarget;
	public int fadeSpeed;
	public int frameCounter;
	public int frameSkip;
	public int frameTime;
	public static int elapsedTime;
	public static Element sharedList;
	public static int sharedCount;
	public byte[] shakeOffsets;
	public byte shakeIndex;
	public byte hitFlash;
	public byte lastKey;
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
	public Asset uiAsset;
	private Element popups;
	public static String[] textLines;
	public static int loadedIndex;
	public static int loadProgress;
	public int loadStep;
	public Element loadQueue;
	public int loadCount;
	private short[][] pathCost;
	private boolean[][] pathOpen;
	private boolean[][] pathClosed;
	public static final short CODE_660 = 660;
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
		// Entries 55 and 57 equal the Canvas key codes KEY_NUM7 and KEY_NUM9. keyTimes on the next
		// line is sized from this table, so this table must be built first; both stay 10 long
		// together.
		KEY_TABLE = new int[]{1, 1, 2, 2, 3, 4, 3, 4, 55, 57};
		keyTimes = new int[KEY_TABLE.length];
		BAR_COLORS = new int[]{0, 3729472, 0, 1464650};
		// In MIDP terms these arguments are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. Static
		// initialisers run top to bottom, so the font must be set here, before TEXT_WIDTH_MAX
		// reads font.getHeight().
		font = Font.getFont(0, 0, 8);
		ARG_SHIFT_A = textWidth("\u4e2d");
		TEXT_WIDTH_MAX = font.getHeight();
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
		LINE_WIDTH_HALF = 16 * tileWidth;
		CLIP_WIDTH = 11 * tileHeight;
		halfScreenWidth = 120;
		INNER_HEIGHT = 160 - (tileHeight << 1);
		sharedElements = new Element();
		assetCache = new Hashtable();
		sharedList = new Element();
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
		nameLetters = new char[]{'A', 'A', 'A'};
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
		bullets = new Element();
		items = new Element();
		pressedKey = -1;
		loadingImage = loadImage("loading.png");
		inputText = "";
		// lineLimit is a blank final field, so every constructor must assign it exactly once.
		lineLimit = 4;
		textLineCount = 3;
		// 16777215 is 0xFFFFFF: all three 8-bit channels are full in 0xRRGGBB form.
		textColor = 16777215;
		// Matches the 240 used for the width constants and is twice halfScreenWidth.
		textAreaWidth = 240;
		popups = new Element();
		soundDelay = 0;
		// Pairs of opposite sign with magnitudes 4, 2 and 1. Stepping through them in order swings
		// back and forth by shrinking amounts, and each pair sums to zero.
		shakeOffsets = new byte[]{-4, 4, -2, 2, -1, 1};
		lastKey = -1;
		hitFlash = 0;
		comboCount = 0;
		comboLevel = 0;
		menuItems = new Element();
		selectedItem = -1;
		enemyCount = 0;
		loadQueue = new Element();
		inputLocked = false;
		frameTime = 0;
		// Constructor defaults are set after the static block has run, so the static tables and
		// font already exist here.
		spawnDelay = 40;
		pendingMessage = null;
		frameSkip = 4;
		fadeTarget = 0;
		fadeSpeed = 0;
		fadeAlpha = 0;
		fadeStep = 0;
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
}
