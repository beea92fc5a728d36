import javax.microedition.lcdui.Canvas;

/**
 * Sprite flag layout as the code below uses it: bit 1 and bit 2 pick the horizontal side and bit 4
 * and bit 8 the vertical side. Bit 2 goes with a positive bonus and bit 1 with a negative one; bit
 * 8 goes with a positive chance and bit 4 with a negative one.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    static final int FIRST_INDEX  = 0;
    static final int BUFFER_SIZE  = 0x80;
    /**
     * Used throughout as flag bit 2 as well as a numeric bound for randomInRange, so changing its
     * value changes both.
     */
    public static final int MODE_TWO2   = 2;
    public static final int   MAX_LIVES  = 7;

    public static final byte ACTION_UP_RIGHT = (byte)0x07;

    public static final byte ACTION_FIRE  = (byte)0x13;
    public static final byte ACTION_JUMP  = (byte)0x1B;

    public static final byte FACING_RIGHT    = (byte)0x01;

    public static final short ACTION_FLAG_DASH = (short)0x0021;

    public static final short MOVE_STEP     = (short)0x0004;

    public static final short EVENT_HIT = (short)0x0216;

    public static int scale;

    public SplashCanvas player;

    public static int[] cellColumns;

    public int bestScore;
    public byte choiceIndex;

    public byte comboCount;

    /**
     * Runs one AI tick for a sprite: picks the next state code, then always hands the sprite to
     * handleCommand, even when it is done or finished.
     */
    public void addSprite(SplashCanvas sprite) {

        // Counts up on every call in every state; case 0 waits until it passes a random threshold
        // before the sprite reacts.
        sprite.mode++;
        if (!isDone(sprite) && !sprite.finished) {
            switch (sprite.gapX) {
                case 0:
                    if (sprite.mode > randomInRange(FIRST_INDEX, MODE_TWO2, 8)) {
                        if (sprite.isNear(this.player, 0x50, 0x14)) {
                            if (sprite.isNear(this.player, 40, 6)) {
                                // Attack if the roll is below 8 + step, otherwise back off. A
                                // larger step widens both the roll range and the attack threshold.
                                sprite.tickCount = randomInRange(FIRST_INDEX, 4, 16 + sprite.step);
                                sprite.setFlags(directionOf(sprite, this.player.lineX, this.player.snapX));
                                if (sprite.tickCount < 8 + sprite.step) {
                                    sprite.tableIndex = randomInRange(FIRST_INDEX, FIRST_INDEX, sprite.table.length - 1);
                                    // State 512 is a no-op in applyState, so the table action
                                    // chosen here is not overwritten afterwards.
                                    setActionDefault(sprite, sprite.table[sprite.tableIndex], sprite.getFlags(), true);
                                    setSpriteFlag(sprite, (short) 512);
                                    break;
                                }
                                setSpriteFlag(sprite, (short) 1);
                                // Reverses the current horizontal speed, then drifts vertically by
                                // 2 or -2 with roughly even odds.
                                sprite.bonus *= -1;
                                sprite.chance = 2;
                                if (randomInRange(0, 0, 9) < 5) {
                                    sprite.chance *= -1;
                                }
                                break;
                            }
                            if (sprite.isNear(this.player, 120, scale * 3) && randomInRange(FIRST_INDEX, 4, 16) < 8 + sprite.step) {
                                // Plans a straight dash to the player's current position. Example:
                                // dx 60 and dy 15 give tickCount 60/6 - 15/3 + 2 = 7 ticks.
                                int dx = distance(this.player.lineX, sprite.lineX);
                                int dy = distance(this.player.snapX, sprite.snapX);
                                if (sprite.lineX < this.player.lineX) {
                                    sprite.bonus = 6;
                                    sprite.setFlags(MODE_TWO2);
                                    sprite.tickCount = dx / sprite.bonus;
                                } else {
                                    sprite.bonus = -6;
                                    sprite.tickCount = dx / Math.abs(sprite.bonus);
                                    sprite.setFlags(FACING_RIGHT);
                                }
                                if (sprite.snapX < this.player.snapX) {
                                    sprite.chance = 3;
                                    sprite.setFlags(sprite.getFlags() | 8);
                                    // Subtracts rather than adds, so a large vertical gap shortens
                                    // the dash. When dy is more than about twice dx, tickCount can
                                    // reach zero or below, and case 1/2 then ends the move on its
                                    // next tick.
                                    sprite.tickCount -= dy / sprite.chance;
                                } else {
                                    sprite.chance = -3;
                                    sprite.tickCount -= dy / Math.abs(sprite.chance);
                                    sprite.setFlags(sprite.getFlags() | 4);
                                }
                                // The target is stored in score and phase; applyState 4/5 later
                                // steers toward this point, not the player's live position.
                                sprite.score = this.player.lineX;
                                sprite.phase = this.player.snapX;
                                sprite.tickCount += 2;
                                if (sprite.stage == 1 || sprite.stage == 8) {
                                    // applyState has no 531 case and falls to its default action
                                    // 0; only applyStateExt handles 531.
                                    setSpriteFlag(sprite, (short) 531);
                                    break;
                                }
                                setSpriteFlag(sprite, (short) 1);
                                break;
                            }
                            sprite.tickCount = randomInRange(FIRST_INDEX, MODE_TWO2, 15);
                            sprite.setFlags(directionOf(sprite, this.player.lineX, this.player.snapX));
                            if (sprite.tickCount < 3) {
                                sprite.setFlags(directionOf(sprite, this.player.lineX, this.player.snapX));
                                sprite.bonus *= -1;
                                // Arithmetic shift rounds toward negative infinity. After the
                                // negation, 6 becomes -3, and -6 becomes 3.
                                sprite.bonus >>= 1;
                                if (randomInRange(0, 0, 9) < 3) {
                                    sprite.chance = 0;
                                }
                                setSpriteFlag(sprite, (short) 1);
                                break;
                            }
                            if (sprite.tickCount < 8) {
                                sprite.setFlags(directionOf(sprite, this.player.lineX, this.player.snapX));
                                setSpriteFlag(sprite, (short) 1);
                                break;
                            }
                            sprite.setFlags(directionOf(sprite, this.player.lineX, this.player.snapX));
                            setSpriteFlag(sprite, (short) 1);
                            sprite.chance = 0;
                            break;
                        }
                        // Out of the close box but still within the wider one: state 2, whose
                        // speed comes from the flags set just above.
                        if (sprite.isNear(this.player, 120, scale * 3)) {
                            sprite.tickCount = randomInRange(FIRST_INDEX, 4, 10);
                            sprite.setFlags(directionOf(sprite, this.player.lineX, this.player.snapX));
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
                    if ((sprite.getFlags() & 1) != 0 && sprite.bonus > 0) {
                        flag = true;
                    } else if ((sprite.getFlags() & MODE_TWO2) != 0 && sprite.bonus < 0) {
                        flag = true;
                    }
                    // Close to the player and not moving against its facing, so the move stops at
                    // once instead of waiting for tickCount.
                    if (sprite.isNear(this.player, 30, 4) && !flag) {
                        sprite.tickCount = FIRST_INDEX;
                        setSpriteFlag(sprite, (short) FIRST_INDEX);
                        break;
                    }
                    // Post-decrement compares the old value. A tickCount of 2 sees 2, 1 and 0, so
                    // the reset to state 0 happens on the third call.
                    if (sprite.tickCount-- <= 0) {
                        sprite.tickCount = FIRST_INDEX;
                        setSpriteFlag(sprite, (short) FIRST_INDEX);
                    }
                    break;
                case 6:
                    if (sprite.isNear(this.player, 0x3C, 0x14)) {
                        setSpriteFlag(sprite, (short) FIRST_INDEX);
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
     * different action indices in applyStateExt. The sprites argument must be non-null for 768 and
     * 769; 770 and 771 accept null.
     */
    public void applyState(SplashCanvas sprite, SplashCanvas sprites, int flags) {
        switch (flags) {
            case 0:
                sprite.bonus = 0;
                sprite.accel = 0;
                sprite.count = 0;
                sprite.chance = 0;
                // Keeps only the horizontal side, as exactly 1 or 2, and clears the vertical bits.
                if ((sprite.getFlags() & MODE_TWO2) != 0) {
                    sprite.setFlags(MODE_TWO2);
                } else {
                    sprite.setFlags(FACING_RIGHT);
                }
                setActionDefault(sprite, 0, sprite.getFlags(), true);
                break;
            case 1:
                // Matches whole flag values. Any value not listed, such as 0, 3 or one with extra
                // bits, nudges nothing.
                switch (sprite.getFlags()) {
                    case 1:
                        nudgeSprite(sprite, -4, 0, 0, 0);
                        break;
                    case 2:
                        nudgeSprite(sprite, 4, 0, 0, 0);
                        break;
                    case 4:
                        nudgeSprite(sprite, 0, 2, 0, 0);
                        break;
                    case 5:
                        nudgeSprite(sprite, -4, -2, 0, 0);
                        break;
                    case 6:
                        nudgeSprite(sprite, 4, -2, 0, 0);
                        break;
                    case 8:
                        nudgeSprite(sprite, 0, 2, 0, 0);
                        break;
                    case 9:
                        nudgeSprite(sprite, -4, 2, 0, 0);
                        break;
                    case 10:
                        nudgeSprite(sprite, 4, 2, 0, 0);
                        break;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), false);
                break;
            case 2:
                if ((sprite.getFlags() & MODE_TWO2) != 0) {
                    sprite.bonus = 6;
                } else if ((sprite.getFlags() & 1) != 0) {
                    sprite.bonus = -6;
                }
                if ((sprite.getFlags() & 4) != 0) {
                    sprite.chance = -3;
                } else if ((sprite.getFlags() & 8) != 0) {
                    sprite.chance = 3;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), false);
                break;
            case 4:
            case 5:
                if (sprite.score > sprite.lineX) {
                    sprite.setFlags(MODE_TWO2);
                    sprite.bonus = 4;
                } else {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.bonus = -4;
                }
                if (sprite.phase > sprite.snapX) {
                    sprite.setFlags(sprite.getFlags() | 8);
                    sprite.chance = 2;
                } else {
                    sprite.setFlags(sprite.getFlags() | 4);
                    sprite.chance = -2;
                }
                // The same action is set either way; gapX 5 only doubles the speed, from 4 to 8 or
                // from -4 to -8.
                if (sprite.gapX == 5) {
                    sprite.bonus <<= 1;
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
                sprite.score = pos[0];
                sprite.phase = pos[1];
                sprite.bonus = -8;
                sprite.setFlags(FACING_RIGHT);
                setActionDefault(sprite, 2, sprite.getFlags(), true);
                break;
            case 768:
                // The sprite faces bit 2 unless the other sprite has stage 0 and itself has bit 2
                // set.
                if (sprites.stage != 0 || (sprites.getFlags() & MODE_TWO2) == 0) {
                    sprite.setFlags(MODE_TWO2);
                } else {
                    sprite.setFlags(FACING_RIGHT);
                }
                // Hit, sound, action and projectile all happen only when collides returns false;
                // otherwise nothing past the facing change is applied.
                if (!collides(sprite, sprites)) {
                    applyHit(sprites, sprite);
                    playSound(1, 1);
                    setActionDefault(sprite, 4, sprite.getFlags(), true);
                    fireProjectile(sprite, false, 0);
                    break;
                } else {
                    break;
                }
            case 769:
                if (sprites.stage != 0 || (sprites.getFlags() & MODE_TWO2) == 0) {
                    sprite.setFlags(MODE_TWO2);
                } else {
                    sprite.setFlags(FACING_RIGHT);
                }
                if (!collides(sprite, sprites)) {
                    applyHit(sprites, sprite);
                    clearTouch(sprite);
                    playSound(1, 1);
                    setActionDefault(sprite, 3, sprite.getFlags(), true);
                    fireProjectile(sprite, true, 0);
                    break;
                } else {
                    break;
                }
            case 770:
            case 771:
                if (sprites != null) {
                    sprite.setFlags(sprites.getFlags());
                    if (!collides(sprite, sprites)) {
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
                sprite.chance = 0;
                sprite.accel = 3;
                // count starts negative; the landing checks in updateAirborne and updateCategory
                // need count >= 0.
                sprite.count = -13;
                // Flips the horizontal bit and pushes the other way. Flags 2 become 1 with bonus
                // +8, and flags 1 become 2 with bonus -8, so a knocked sprite moves in the
                // source's direction while facing against it. If neither bit is set, flags and
                // bonus are left as they were.
                if ((sprite.getFlags() & MODE_TWO2) == 0) {
                    if ((sprite.getFlags() & 1) != 0) {
                        sprite.setFlags(MODE_TWO2);
                        sprite.bonus = -8;
                    }
                } else {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.bonus = 8;
                }
                // If the path or the current tile is blocked, horizontal speed is dropped so the
                // knockback happens in place.
                if (isSetFlag(scanCollisionType(sprite.lineX, sprite.lineX + sprite.bonus, sprite.snapX, sprite.snapX + sprite.chance)) || isSetFlag(tileValueAt(sprite.lineX, sprite.snapX))) {
                    sprite.bonus = 0;
                }
                if (flags != 771) {
                    setActionDefault(sprite, 5, sprite.getFlags(), true);
                    break;
                } else {
                    setActionDefault(sprite, 6, sprite.getFlags(), true);
                    break;
                }
            case 772:
                sprite.accel = 3;
                sprite.count = -6;
                // Keeps the direction but fixes the magnitude at 4. A bonus of 0 counts as
                // non-positive and becomes -4.
                if (sprite.bonus > 0) {
                    sprite.bonus = 4;
                } else {
                    sprite.bonus = -4;
                }
                if (isSetFlag(scanCollisionType(sprite.lineX, sprite.lineX + sprite.bonus, sprite.snapX, sprite.snapX + sprite.chance))) {
                    sprite.bonus = 0;
                }
                setActionDefault(sprite, 11, sprite.getFlags(), true);
                break;
            case 1536:
                sprite.bonus = 0;
                sprite.chance = 0;
                sprite.snapY = this.player.snapY - 6;
                sprite.snapX = this.player.snapX;
                if ((this.player.getFlags() & MODE_TWO2) == 0) {
                    sprite.setFlags(MODE_TWO2);
                    // Places the sprite half its depth to one side of the player and facing it. A
                    // depth of 20 puts it 10 units away.
                    sprite.lineX = this.player.lineX - (sprite.depth >> 1);
                } else {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.lineX = this.player.lineX + (sprite.depth >> 1);
                }
                setActionDefault(sprite, 7, sprite.getFlags(), true);
                break;
            case 1537:
                if ((this.player.getFlags() & MODE_TWO2) == 0) {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.bonus = -4;
                } else {
                    sprite.setFlags(MODE_TWO2);
                    sprite.bonus = 4;
                }
                sprite.lineX = this.player.lineX;
                sprite.snapY -= 12;
                if (isSetFlag(scanCollisionType(sprite.lineX, sprite.lineX + sprite.bonus, sprite.snapX, sprite.snapX + sprite.chance))) {
                    sprite.bonus = 0;
                }
                setActionDefault(sprite, 9, sprite.getFlags(), true);
                break;
            case 1538:
                sprite.accel = 6;
                sprite.count = -10;
                // The direction comes from the player's facing, not the sprite's own flags.
                if ((this.player.getFlags() & MODE_TWO2) == 0) {
                    sprite.bonus = -14;
                } else {
                    sprite.bonus = 14;
                }
                if (!collides(sprite, sprites)) {
                    setActionDefault(sprite, 10, sprite.getFlags(), true);
                    break;
                } else {
                    break;
                }
            case 1539:
                startShake(5, 1, true);
                sprite.accel = 3;
                sprite.count = -6;
                if ((sprite.getFlags() & MODE_TWO2) == 0) {
                    sprite.bonus = -4;
                } else {
                    sprite.bonus = 4;
                }
                if (isSetFlag(scanCollisionType(sprite.lineX, sprite.lineX + sprite.bonus, sprite.snapX, sprite.snapX + sprite.chance))) {
                    sprite.bonus = 0;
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
                    collides(sprite, sprites);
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
                // Spawns one fragment per entry of scores, each in the state that entry holds. A
                // null array spawns nothing, but the action is still set.
                if (sprite.scores != null) {
                    for (int i = FIRST_INDEX; i < sprite.scores.length; i++) {
                        spawnSprite(sprite, sprite.scores[i]);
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
     * gapX 0 starts the fall (256). In 258, the sprite lands to 259 once count is non-negative and
     * snapY has reached snapX.
     */
    public void updateAirborne(SplashCanvas sprite) {
        switch (sprite.gapX) {
            case 0:
                setSpriteFlag(sprite, (short) 256);
                return;
            case 258:
                if (sprite.count >= 0 && sprite.snapY >= sprite.snapX) {
                    setSpriteFlag(sprite, (short) 259);
                }
                clearTouch(sprite);
                return;
            default:
                return;
        }
    }

    public void handleEvent(SplashCanvas sprite, SplashCanvas enemy, int script) {
        switch (script) {
            case 256:
                // Raises the landing threshold snapX by 34 to 40 units. Example: 100 becomes
                // somewhere from 134 to 140.
                nudgeSprite(sprite, -8, 0, -randomInRange(0, 5, 8), 3);
                sprite.snapX += 32 + randomInRange(0, MODE_TWO2, 8);
                setSpriteFlag(sprite, (short) 258);
                return;
            case 259:
                sprite.bonus = FIRST_INDEX;
                sprite.accel = FIRST_INDEX;
                sprite.count = FIRST_INDEX;
                sprite.chance = FIRST_INDEX;
                setActionDefault(sprite, 1, sprite.getFlags(), true);
                return;
            default:
                return;
        }
    }

    /**
     * Dispatches on the group recordChoice returns for the sprite's state, not on the raw state
     * code.
     */
    public void updateCategory(SplashCanvas sprite) {
        switch (recordChoice(sprite.gapX)) {
            case 0:
                // Group 0 keeps snapY pinned to snapX.
                sprite.snapY = sprite.snapX;
                return;
            case 1:
                switch (sprite.gapX) {
                    case 256:
                    case 257:
                    case 258:
                        if (sprite.count >= 0 && sprite.snapY >= sprite.snapX) {
                            setSpriteFlag(sprite, (short) 259);
                        }
                        break;
                    case 259:
                        if (sprite.paused) {
                            setSpriteFlag(sprite, (short) FIRST_INDEX);
                        }
                        break;
                    default:
                        break;
                }
                clearTouch(sprite);
                return;
            case 4:
                // Leaves group 4 for state 3840, which spawns the fragments, as soon as the
                // player's state is outside group 4.
                if (recordChoice(this.player.gapX) != 4) {
                    setSpriteFlag(sprite, (short) 3840);
                    return;
                }
                return;
            case 15:
                setFrame(frameOf(sprite.target));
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
        spawnFrom(state, 0, 0, MODE_TWO2, null);
        SplashCanvas fragment = spriteAt(spriteCount() - 1);
        fragment.copyPosition(sprite);
        // Clamps the fragment when its toLocalX position is at or past either edge of a 240-unit
        // span, pulling it in by its depth.
        if (fragment.toLocalX(fragment.lineX) <= fragment.depth) {
            fragment.setLineX(fragment.depth);
        } else if (fragment.toLocalX(fragment.lineX) >= 240) {
            fragment.setLineX(240 - fragment.depth);
        }
        setSpriteFlag(fragment, (short) 257);
    }

    public void collectPickup(SplashCanvas player, SplashCanvas pickup) {
        switch (pickup.stage) {
            case 30:
            case 31:
                // Stages 30 and 31 add to boardWidth, capped at combo; any other pickup stage adds
                // 1000 to bestScore.
                player.boardWidth += pickup.boardWidth;
                if (player.boardWidth > player.combo) {
                    player.boardWidth = player.combo;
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
                sprite.count = -16;
                sprite.accel = 3;
                // The action index comes from vars[0], so vars needs at least one element for
                // every handled substate.
                setActionDefault(sprite, sprite.vars[FIRST_INDEX], sprite.getFlags(), true);
                return;
            case 258:
                sprite.accel = 3;
                setActionDefault(sprite, sprite.vars[FIRST_INDEX], sprite.getFlags(), true);
                return;
            case 259:
                sprite.bonus = FIRST_INDEX;
                sprite.accel = FIRST_INDEX;
                sprite.count = FIRST_INDEX;
                sprite.chance = FIRST_INDEX;
                setActionDefault(sprite, sprite.vars[FIRST_INDEX], sprite.getFlags(), true);
                return;
            case 1024:
                setActionDefault(sprite, sprite.vars[FIRST_INDEX], sprite.getFlags(), true);
                return;
            default:
                return;
        }
    }

    /**
     * Same state codes as applyState with its own action indices. It adds 531, 1794 and 2560, and
     * for 772 and 1537 it also checks the tile at the current position.
     */
    public void applyStateExt(SplashCanvas sprite, SplashCanvas sprites, int flags) {
        switch (flags) {
            case 0:
                sprite.bonus = 0;
                sprite.accel = 0;
                sprite.count = 0;
                sprite.chance = 0;
                if ((sprite.getFlags() & MODE_TWO2) != 0) {
                    sprite.setFlags(MODE_TWO2);
                } else {
                    sprite.setFlags(FACING_RIGHT);
                }
                setActionDefault(sprite, 0, sprite.getFlags(), true);
                break;
            case 1:
                switch (sprite.getFlags()) {
                    case 1:
                        nudgeSprite(sprite, -4, 0, 0, 0);
                        break;
                    case 2:
                        nudgeSprite(sprite, 4, 0, 0, 0);
                        break;
                    case 4:
                        nudgeSprite(sprite, 0, 2, 0, 0);
                        break;
                    case 5:
                        nudgeSprite(sprite, -4, -2, 0, 0);
                        break;
                    case 6:
                        nudgeSprite(sprite, 4, -2, 0, 0);
                        break;
                    case 8:
                        nudgeSprite(sprite, 0, 2, 0, 0);
                        break;
                    case 9:
                        nudgeSprite(sprite, -4, 2, 0, 0);
                        break;
                    case 10:
                        nudgeSprite(sprite, 4, 2, 0, 0);
                        break;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), false);
                break;
            case 2:
                if ((sprite.getFlags() & MODE_TWO2) != 0) {
                    sprite.bonus = 6;
                } else if ((sprite.getFlags() & 1) != 0) {
                    sprite.bonus = -6;
                }
                if ((sprite.getFlags() & 4) != 0) {
                    sprite.chance = -3;
                } else if ((sprite.getFlags() & 8) != 0) {
                    sprite.chance = 3;
                }
                setActionDefault(sprite, 1, sprite.getFlags(), false);
                break;
            case 4:
            case 5:
                if (sprite.score > sprite.lineX) {
                    sprite.setFlags(MODE_TWO2);
                    sprite.bonus = 4;
                } else {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.bonus = -4;
                }
                if (sprite.phase > sprite.snapX) {
                    sprite.setFlags(sprite.getFlags() | 8);
                    sprite.chance = 2;
                } else {
                    sprite.setFlags(sprite.getFlags() | 4);
                    sprite.chance = -2;
                }
                if (sprite.gapX == 5) {
                    sprite.bonus <<= 1;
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
                if (sprites.stage != 0 || (sprites.getFlags() & MODE_TWO2) == 0) {
                    sprite.setFlags(MODE_TWO2);
                } else {
                    sprite.setFlags(FACING_RIGHT);
                }
                if (!collides(sprite, sprites)) {
                    applyHit(sprites, sprite);
                    playSound(1, 1);
                    setActionDefault(sprite, 6, sprite.getFlags(), true);
                    fireProjectile(sprite, false, 0);
                    break;
                } else {
                    break;
                }
            case 769:
                if (sprites.stage != 0 || (sprites.getFlags() & MODE_TWO2) == 0) {
                    sprite.setFlags(MODE_TWO2);
                } else {
                    sprite.setFlags(FACING_RIGHT);
                }
                if (!collides(sprite, sprites)) {
                    applyHit(sprites, sprite);
                    clearTouch(sprite);
                    playSound(1, 1);
                    setActionDefault(sprite, 5, sprite.getFlags(), true);
                    fireProjectile(sprite, true, 0);
                    break;
                } else {
                    break;
                }
            case 770:
            case 771:
                if (sprites != null) {
                    sprite.setFlags(sprites.getFlags());
                    if (!collides(sprite, sprites)) {
                        fireProjectile(sprite, false, 0);
                        playSound(1, 1);
                    } else {
                        break;
                    }
                } else {
                    sprite.setFlags(sprite.getFlags() ^ -1);
                }
                sprite.chance = 0;
                sprite.accel = 3;
                sprite.count = -13;
                if ((sprite.getFlags() & MODE_TWO2) == 0) {
                    if ((sprite.getFlags() & 1) != 0) {
                        sprite.setFlags(MODE_TWO2);
                        sprite.bonus = -8;
                    }
                } else {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.bonus = 8;
                }
                if (isSetFlag(scanCollisionType(sprite.lineX, sprite.lineX + sprite.bonus, sprite.snapX, sprite.snapX + sprite.chance)) || isSetFlag(tileValueAt(sprite.lineX, sprite.snapX))) {
                    sprite.bonus = 0;
                }
                if (flags != 771) {
                    setActionDefault(sprite, 7, sprite.getFlags(), true);
                    break;
                } else {
                    setActionDefault(sprite, 8, sprite.getFlags(), true);
                    break;
                }
            case 772:
                sprite.accel = 3;
                sprite.count = -6;
                if (sprite.bonus > 0) {
                    sprite.bonus = 4;
                } else {
                    sprite.bonus = -4;
                }
                // Unlike applyState, speed is also dropped when the current tile itself is
                // flagged.
                if (isSetFlag(scanCollisionType(sprite.lineX, sprite.lineX + sprite.bonus, sprite.snapX, sprite.snapX + sprite.chance)) || isSetFlag(tileValueAt(sprite.lineX, sprite.snapX))) {
                    sprite.bonus = 0;
                }
                setActionDefault(sprite, 13, sprite.getFlags(), true);
                break;
            case 1536:
                sprite.bonus = 0;
                sprite.chance = 0;
                sprite.snapY = this.player.snapY - 6;
                sprite.snapX = this.player.snapX;
                if ((this.player.getFlags() & MODE_TWO2) == 0) {
                    sprite.setFlags(MODE_TWO2);
                    sprite.lineX = this.player.lineX - (sprite.depth >> 1);
                } else {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.lineX = this.player.lineX + (sprite.depth >> 1);
                }
                setActionDefault(sprite, 9, sprite.getFlags(), true);
                break;
            case 1537:
                if ((this.player.getFlags() & MODE_TWO2) == 0) {
                    sprite.setFlags(FACING_RIGHT);
                    sprite.bonus = -4;
                } else {
                    sprite.setFlags(MODE_TWO2);
                    sprite.bonus = 4;
                }
                sprite.lineX = this.player.lineX;
                sprite.snapY -= 12;
                if (isSetFlag(scanCollisionType(sprite.lineX, sprite.lineX + sprite.bonus, sprite.snapX, sprite.snapX + sprite.chance)) || isSetFlag(tileValueAt(sprite.lineX, sprite.snapX))) {
                    sprite.bonus = 0;
                }
                setActionDefault(sprite, 11, sprite.getFlags(), true);
                break;
            case 1538:
                sprite.accel = 6;
                sprite.count = -10;
                if ((this.player.getFlags() & MODE_TWO2) == 0) {
                    sprite.bonus = -14;
                } else {
                    sprite.bonus = 14;
                }
                if (!collides(sprite, sprites)) {
                    setActionDefault(sprite, 12, sprite.getFlags(), true);
                    break;
                } else {
                    break;
                }
            case 1539:
                startShake(5, 1, true);
                sprite.accel = 3;
                sprite.count = -6;
                if ((sprite.getFlags() & MODE_TWO2) == 0) {
                    sprite.bonus = -4;
                } else {
                    sprite.bonus = 4;
                }
                if (isSetFlag(scanCollisionType(sprite.lineX, sprite.lineX + sprite.bonus, sprite.snapX, sprite.snapX + sprite.chance))) {
                    sprite.bonus = 0;
                }
                setActionDefault(sprite, 13, sprite.getFlags(), true);
                playSound(2, 1);
                break;
            case 1542:
                setActionDefault(sprite, 10, sprite.getFlags(), true);
                playSound(1, 1);
                fireProjectile(sprite, false, 0);
                if (comboCount < 3) {
                    collides(sprite, sprites);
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
                sprite.bonus = 4;
                sprite.chance = 4;
                setActionDefault(sprite, 16, sprite.getFlags(), true);
                break;
            case 3840:
                if (sprite.scores != null) {
                    for (int i = FIRST_INDEX; i < sprite.scores.length; i++) {
                        spawnSprite(sprite, sprite.scores[i]);
                    }
                }
                setActionDefault(sprite, 15, sprite.getFlags(), true);
                break;
            default:
                setActionDefault(sprite, 0, sprite.getFlags(), true);
                break;
        }
    }

}
