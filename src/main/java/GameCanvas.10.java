import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas implements Runnable {
	static final byte DIR_UP = 5;
	public static final int cellSize;
	public static final byte ACTION_UP_RIGHT = 7;
	public static final byte ACTION_SELECT_ALT = 5;
	public static final byte FACING_RIGHT = 1;
	public static final byte DIR_NONE = 0;
	public static final byte ACTION_DOWN = 4;
	static final int BUFFER_SIZE = 128;
	public static final short CMD_SELECT = 14;
	public static final int MODE_SELECT = 2;
	public static final int MODE_MENU = 2;
	public static final int MODE_ACTION = 3;
	public static final short MOVE_STEP = 4;
	public static final short ARROW_RIGHT = 5;
	public static final short CODE_DOWN = 2311;
	public static final short CMD_READ_HEADER = 2309;
	public static final short ACTION_FLAG_JUMP = 257;
	public static final int MAX_LIVES = 7;
	static final int FIRST_INDEX = 0;
	public static final short ACTION_FLAG_DASH = 33;
	private static Hashtable scriptCache;
	public int shakeX;
	public int shakeY;
	public int lastCase;
	private static ObjectList scriptLines;
	ObjectList callStack;
	public String currentScriptName;
	public int savedCursor;
	public int dialogIndex;
	public boolean dirty;
	public static final byte LAYER_BG = 2;
	public static final byte LAYER_TOP = 13;
	public static final int MODE_WAIT = 1;
	public static int currentScene;
	public static int lastScene;
	private boolean hasGreeting;
	public static final boolean DEBUG = false;
	public boolean introActive;
	public boolean fastForward;
	public static final byte LAYER_FG = 8;
	public SplashCanvas currentSprite;
	public static int cameraX2;
	public static int cameraY;
	public boolean holdFlag;
	public byte lastKey;
	public byte prevKey;
	public boolean cameraLocked;
	public static final int MODE_RUNNING = 4;
	public ObjectList choiceList;
	public int choiceCursor;
	public String selectedName;
	byte animFrame;
	private String lastName;
	public String labelName;
	public SplashCanvas player;
	public byte menuState;
	public static final byte DIR_FORWARD = 1;
	private ObjectList choiceValues;
	public ObjectList choiceIds;
	public static final int KEY_CODE_UP = 50;
	public int frameCounter;
	public static final int[] FRAME_TABLE;
	public int holdX;
	public int holdY;
	public int lastTrigger;
	public int holdTime;
	public static int gameMode;
	public static int scriptIndex;
	public byte shakeIndex;
	public byte shakeCount;
	public byte shakeType;
	private byte choiceCount;
	public byte choiceIndex;
	public byte pageCursor;
	public boolean inChoice;
	public String errorText;
	public boolean choiceBlocked;
	public boolean delayActive;
	public int delayTicks;
	static int defaultAction;
	public SplashCanvas currentActor;
	public ObjectList nameTable;
	public static final short MAX_SCENE_ID = 660;
	public boolean shakeInvert;

	public final void runCommand(ObjectList cmd) {
		int opcode = cmd.getInt(FIRST_INDEX);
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
				// Set to -1 so the increment in advanceScript starts the called script at line 0.
				scriptIndex = -1;
				callScript(cmd.getString(1));
				break;
			}
			case 4: {
				setStringVar(cmd.getString(1), cmd.getString(2));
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
				if (runNamedCommand(cmd.getString(1), cmd.getString(2)))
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
				setVars(cmd.getString(1), cmd.getString(2), cmd.getString(3));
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
				setCounter(cmd.getInt(1), cmd.getInt(2));
				break;
			}
			case 20: {
				setDefaultAction(cmd.getInt(1));
				break;
			}
			case 21: {
				spawnSprite(cmd.getInt(1), cmd.getInt(2), cmd.getInt(3), parseFlag(cmd.getString(4)), cmd.getInt(5),
						cmd.getString(6));
				break;
			}
			case 22: {
				setFacing(spriteIndexOf(cmd.getString(1)));
				break;
			}
			case 23:
			// The tile is converted to its pixel centre. Opcode 24 then sets sprite flag 5, and
			// opcode 23 sets flag 4.
			case 24: {
				setMode(MODE_RUNNING);
				SplashCanvas spt = spriteAt(spriteIndexOf(cmd.getString(1)));
				int[] t2 = tileToCenter(cmd.getInt(2), cmd.getInt(3));
				spt.score = t2[FIRST_INDEX];
				spt.phase = t2[FIRST_INDEX + 1];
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
				clearSprite(spriteIndexOf(cmd.getString(1)));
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
				if (s != "") {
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
				focusSprite(spriteIndexOf(cmd.getString(1)), cmd.getBoolean(2));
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
				startEffect(cmd.getInt(1));
				break;
			case 40:
				setMode(MODE_RUNNING);
				startEffect(cmd.getInt(1));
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
				if (name != "") {
					spawnActorSimple(sceneId, cmd.getBoolean(2));
					break;
				}
				setSceneId(sceneId);
				break;
			}
			case 49:
				resetAll();
				break;
			case 50: {
				boolean running = cmd.getInt(1) == 1;
				setRunning(running);
				break;
			}
			case 51: {
				SplashCanvas spt = spriteAt(spriteIndexOf(cmd.getString(1)));
				spt.boardWidth = spt.combo;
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
				if (Mi.getInstance().getState() == FIRST_INDEX && hasGreeting) {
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
		int tile = pixelToTileIndex(player.lineX, player.snapY);
		if (gameMode == 5) {
			triggers: for (int i = 0; i < nameTable.getSize(); i++) {
				String[] obt = (String[]) nameTable.get(i);
				String str1 = obt[FIRST_INDEX];
				int eventType = Integer.parseInt(obt[1]);
				ObjectList params = splitTokens(obt[3], "|");
				switch (eventType) {
				case 0:
					currentScriptName = str1;
					scriptIndex = FIRST_INDEX;
					setMode(MODE_RUNNING);
					callScript(currentScriptName);
					clearWaitEntries();
					flag = true;
					break;
				case 1: {
					SplashCanvas spt = spriteAt(spriteIndexOf(params.getString(FIRST_INDEX)));
					int[] t2 = toTileCoords(spt.lineX, spt.snapY);
					int t1 = params.getInt(1);
					params.getInt(2);
					if (t2[FIRST_INDEX] == t1) {
						currentScriptName = str1;
						scriptIndex = FIRST_INDEX;
						callScript(currentScriptName);
						flag = true;
						resetCounters();
						break triggers;
					}
					break;
				}
				case 2: {
					int[] t2 = toTileCoords(cameraX2, cameraY);
					int column = params.getInt(FIRST_INDEX);
					int row = params.getInt(1);
					int p_ = FIRST_INDEX;
					// -1 in either position means "any"
					if (row == -1) {
						if (t2[FIRST_INDEX] == column) {
							p_ = 1;
						}
					} else if (column == -1 && t2[FIRST_INDEX + 1] == row) {
						p_ = 1;
					}
					if (p_ != 0) {
						currentScriptName = str1;
						scriptIndex = FIRST_INDEX;
						callScript(currentScriptName);
						flag = true;
						resetCounters();
						break triggers;
					}
					break;
				}
				case 4: {
					int b = FIRST_INDEX;
					// A sprite that cannot be found never fires. Kind 15 fires while boardWidth is
					// 0 or less; any other value fires when it equals gapX.
					SplashCanvas spt = spriteAt(spriteIndexOf(params.getString(FIRST_INDEX)));
					if (spt != null) {
						short flagValue = (short) params.getInt(1);
						if (flagKind(flagValue) == 15) {
							if (spt.boardWidth <= FIRST_INDEX)
								b = b == 0 ? 1 : FIRST_INDEX;
						} else if (flagValue == spt.gapX) {
							b = b == 0 ? 1 : FIRST_INDEX;
						}
					}
					if (b != 0 && currentScriptName != str1) {
						currentScriptName = str1;
						scriptIndex = FIRST_INDEX;
						callScript(currentScriptName);
						flag = true;
						resetCounters();
						break triggers;
					}
					break;
				}
				case 5:
					// Fires when lastTrigger equals the first parameter.
					if (lastTrigger == params.getInt(FIRST_INDEX) && currentScriptName != str1) {
						currentScriptName = str1;
						scriptIndex = FIRST_INDEX;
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
				if (end < FIRST_INDEX) {
					return al;
				}
				tmp = str.substring(start, end);
				// a quoted token runs to the closing quote
				if (tmp.charAt(FIRST_INDEX) == lch.charAt(FIRST_INDEX)) {
					end = str.indexOf(lch, start + 1);
					tmp = str.substring(start + 1, end);
					// end now points at the delimiter after the closing quote, so the next token
					// starts past it: "\"a,b\",c" gives ["a,b", "c"].
					end++;
				}
				// a leading '$' is replaced by the parsed value of the rest
				if (tmp.charAt(FIRST_INDEX) == '$') {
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
			ObjectList obt = findScript(name);
			if (obt == null)
				return;
			if (scriptIndex > FIRST_INDEX)
				scriptIndex = FIRST_INDEX;
			scriptLines.clear();
			callStack.clear();
			scriptLines = obt.copy();
			// callStack was just emptied, so this switches gameMode to MODE_ACTION.
			clearWaitEntries();
			log(("call[" + name));
		} catch (Exception localException) {
			log("errCall");
			scriptLines.clear();
			scriptIndex = FIRST_INDEX;
		}
	}

	public void openScene(String image, boolean key, boolean enabled) {
		setDefaultAction(defaultAction);
		savedCursor = -1;
		currentScriptName = null;
		currentSprite = new SplashCanvas(image, MODE_ACTION, enabled);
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
		scriptIndex = FIRST_INDEX;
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
							(str.charAt(FIRST_INDEX) - '0') + "", FIRST_INDEX);
					scriptTable.add(cmdTable);
					tokens++;
				}
			}
			// A table is closed when the next header begins or the input ends. A '[' at index 0 is
			// excluded so nothing is stored before the first name.
			if (fileStr.charAt(i) == '[' && i > FIRST_INDEX || i == fileStr.length() - 1) {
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
		setStringVar(var, "0");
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
	 * "l" in either case gives 1; anything else gives MODE_SELECT (2).
	 */
	public int parseFlag(String s) {
		int flag = MODE_SELECT;
		if (s.toLowerCase().compareTo("l") == 0) {
			flag = 1;
		}
		return flag;
	}

	/**
	 * Each argument is "cur" to keep the value or a number to set it. For ht and sp, "max" copies
	 * combo or total instead. Matching ignores case.
	 */
	public void updateStats(int i, String st, String ht, String sp, String tm) {
		if (SplashCanvas.isCheckWord13Invalid()) {
			return;
		}
		String cur = "cur", max = "max";
		SplashCanvas spt = spriteAt(i);
		spt.step = st.toLowerCase().compareTo(cur) == 0 ? spt.step : parseInt(st);
		if (ht.toLowerCase().compareTo(max) == 0) {
			spt.boardWidth = spt.combo;
		} else {
			spt.boardWidth = ht.toLowerCase().compareTo(cur) == 0 ? (spt.boardWidth) : parseInt(ht);
		}
		log(("spt.hp " + spt.boardWidth));
		if (sp.toLowerCase().compareTo(max) == 0) {
			spt.highest = spt.total;
		} else {
			spt.highest = sp.toLowerCase().compareTo(cur) == 0 ? (spt.highest) : parseInt(sp);
		}
		spt.label = tm.toLowerCase().compareTo(cur) == 0 ? (spt.label) : tm;
	}

	public void updatePositions() {
		setSlotValue("px", player.lineX);
		setSlotValue("pz", player.snapX);
	}

	public void resetInput() {
		gameMode = 5;
		scriptLines.clear();
		scriptCache.clear();
		scriptIndex = FIRST_INDEX;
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
			idx = idx > i2 ? FIRST_INDEX : idx;
		}
		return idx;
	}

	public void drawMenu(Graphics g) {
		if (choiceList != null) {
			int panelHeight = 120;
			int panelWidth = 240;
			// Centres the list in a 208-pixel-tall area, with each row cellSize high.
			int top = (208 - choiceList.getSize() * cellSize) >> 1;
			drawFramedPanel(g, panelHeight, top, panelWidth,
					choiceList.getSize() * cellSize + 8, null, FRAME_TABLE, true, 8, 8, 17);
			g.setColor(0xFFFFFF);
			int h = FIRST_INDEX;
			while (h < choiceList.getSize()) {
				String text = choiceList.getString(h);
				int width = textWidth(text);
				int x = (240 - width) >> 1;
				drawAlignedText(g, text, x, top + (h * cellSize + 4), FIRST_INDEX);
				if (choiceCursor == h) {
					// The cursor shifts up to 3 pixels left as animFrame advances.
					drawSpriteCentered(g, getImage(1), x - getImage(1).getHeight() + 2 - (animFrame % 4), top - 4
							+ choiceCursor * cellSize + (cellSize >> 1), FIRST_INDEX);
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
					setSlotValue(selectedName, choiceCursor);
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
		slot[(slot1 / slot[FIRST_INDEX].length)][(slot1 % slot[FIRST_INDEX].length)] = ((byte) flag);
	}

	public void setSceneId(int id) {
		if (currentScene != lastScene) {
			lastScene = currentScene;
		}
		currentScene = id;
		frameCounter = 0;
		resetShake();
		resetCounters();
	}

	public void spawnActor(int level, int id, boolean flag) {
		currentSprite = new SplashCanvas(level, id, flag);
		resetCounters();
		frameCounter = 0;
		resetShake();
	}

	public void spawnActorSimple(int level, boolean flag) {
		spawnActor(level, level, flag);
	}

	/**
	 * If value names an existing slot, that slot's value is copied; otherwise value is parsed as a
	 * number.
	 */
	public void handleSetVar(String name, String value) {
		setStringVar(name, value);
		if (indexOfName(value) >= FIRST_INDEX)
			setSlotValue(name, parseValue(value));
		else
			setSlotValue(name, parseInt(value));
	}

	public void drawHud(Graphics g) {
		if (shakeCount != FIRST_INDEX) {
			byte x = 0;
			byte y = 0;
			byte[] offsets = { -4, 4, -2, 2, -1, 1 };
			switch (shakeType) {
				case 1:
					x = (byte) offsets[shakeIndex];
					break;
				case 2:
					offsets = new byte[]{-4, 4, -2, 2, -1, 1};
					y = (byte) offsets[shakeIndex];
					break;
				case 3:
					offsets = new byte[]{1, -1, -1, 0, 0, 0};
					x = (byte) offsets[shakeIndex];
					y = (byte) offsets[shakeIndex];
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
				shakeIndex = FIRST_INDEX;
				if (shakeCount == -1) {
					shakeInvert = false;
				} else {
					shakeCount--;
					shakeInvert = false;
					if (shakeCount == 0) {
						shakeCount = FIRST_INDEX;
						shakeInvert = true;
					}
				}
				g.translate(FIRST_INDEX, FIRST_INDEX);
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
			shakeIndex = FIRST_INDEX;
			shakeInvert = false;
			log("shake_start");
		}
	}

	public void clearShake() {
		shakeCount = FIRST_INDEX;
		shakeIndex = FIRST_INDEX;
		shakeInvert = false;
	}

	public boolean isShaking() {
		// True only once the first frame has advanced shakeIndex.
		return shakeType != -1 && shakeCount != FIRST_INDEX && shakeIndex > FIRST_INDEX;
	}

	/**
	 * Stores {choiceId, position in choiceValues}. With duplicates the last position wins, and 0
	 * is used when the id is absent.
	 */
	public void recordChoice(int choiceId) {
		int id = FIRST_INDEX;
		for (int idx = FIRST_INDEX; idx < choiceValues.getSize(); idx++) {
			int tempId = ((Integer) choiceValues.get(idx)).intValue();
			if (tempId == choiceId) {
				id = idx;
			}
		}
		int[] value = new int[2];
		value[FIRST_INDEX] = choiceId;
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
					if (pageCursor > FIRST_INDEX) {
						pageCursor--;
						setAction(obj, pageItemAt(pageCursor), -1, obj.getFlags(), true);
					}
				}
				break;
				case 4:
				case Canvas.KEY_NUM6: {
					if (pageCursor < choiceIds.getSize() - 1) {
						pageCursor++;
						setAction(obj, pageItemAt(pageCursor), -1, obj.getFlags(), true);
					}
				}
				break;
				case 5:
				case Canvas.KEY_NUM5:
					inChoice = true;
					setAction(obj, pageItemAt(pageCursor), -1, obj.getFlags(), true);
					break;
			}
		} else {
			switch (keyCode) {
				case 1:
				case Canvas.KEY_NUM2:
					if (choiceIndex > FIRST_INDEX) {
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
							&& !isChoiceUsable(choiceIdAt(choiceIndex))) {
						choiceBlocked = true;
						errorText = "请选择中截技";
						break;
					}
					errorText = null;
					inChoice = false;
					setChoiceAt(choiceIdAt(choiceIndex), (byte) pageCursor);
					setAction(obj, pageItemAt(pageCursor), -1, obj.getFlags(), true);
					break;
			}
		}
	}

	public void clearChoices() {
		choiceIds.clear();
		choiceCount = FIRST_INDEX;
	}

	public void removeChoice(int index) {
		choiceIds.removeAt(index);
		choiceCount--;
	}

	public void resetSelection() {
		inChoice = false;
		choiceIndex = FIRST_INDEX;
		pageCursor = FIRST_INDEX;
	}

	/**
	 * Records the current choiceIndex, not a value passed in.
	 */
	public void setChoiceAt(int choiceId, byte pageIdx) {
		int[] value = new int[2];
		value[FIRST_INDEX] = choiceId;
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
}
