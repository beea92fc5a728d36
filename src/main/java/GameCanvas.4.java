import javax.microedition.lcdui.Canvas;

/**
 * Actor behaviour: updateActor picks the next state code on each call, and applyState and
 * applyStateExtended set motion, facing and action for a given code.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
    static final int BUFFER_SIZE = 128;
    static final int FIRST_INDEX = 0;
    public static final byte ACTION_JUMP = 27;
    public static final short MOVE_STEP = 4;
    public static final int MODE_TWO2 = 2;
    public static final short ACTION_FLAG_DASH = 33;
    public static int defaultIconY;

    public byte comboCount;
    public SplashCanvas player;

    /**
     * gapX holds the current state. 0 decides what to do next, 1 and 2 move until the timer runs
     * out or the player is reached, and 6 routes toward the player.
     */
    public void updateActor(SplashCanvas la) {
        // mode is counted even while the actor is blocked or finished.
        la.mode++;
        if (!isBlocked(la) && !la.finished) {
            switch (la.gapX) {
                case 0:
                    // mode grows by one per call. The decision is taken only once it passes a
                    // threshold drawn afresh on each call.
                    if (la.mode > randomInRange(0, 2, 9)) {
                        if (la.isNear(player, 60, 20)) {
                            if (la.isNear(player, 30, 4)) {
                                la.tickCount = randomInRange(0, 4, 16);
                                la.setFlags(directionOf(la, player.lineX, player.snapX));
                                // A draw below 8 + step picks the attack, so a larger step widens
                                // the range of draws that attack.
                                if (la.tickCount < 8 + la.step) {
                                    la.lowest = 0;
                                    setActionDefault(la, la.table[la.lowest], la.getFlags(), true);
                                    setSpriteFlag(la, (short) 512);
                                } else {
                                    setSpriteFlag(la, (short) 1);
                                    la.bonus *= -1;
                                    la.chance = 2;
                                    if (randomInRange(0, 0, 9) < 5) {
                                        la.chance *= -1;
                                    }
                                }
                            } else if (la.isNear(player, 120, defaultIconY * 3)) {
                                int dx = distance(player.lineX, la.lineX);
                                int dy = distance(player.snapX, la.snapX);
                                if (la.lineX < player.lineX) {
                                    la.bonus = 8;
                                    la.setFlags(2);
                                    // Travel time is horizontal distance over speed, minus
                                    // vertical distance over 4, plus 2. For example dx 40 and dy 8
                                    // give 40/8 - 8/4 + 2 = 5.
                                    la.tickCount = dx / la.bonus;
                                } else {
                                    la.bonus = -8;
                                    la.tickCount = dx / Math.abs(la.bonus);
                                    la.setFlags(1);
                                }
                                if (la.snapX < player.snapX) {
                                    la.chance = 4;
                                    la.setFlags(la.getFlags() | 8);
                                    la.tickCount -= dy / la.chance;
                                } else {
                                    la.chance = -4;
                                    la.tickCount -= dy / Math.abs(la.chance);
                                    la.setFlags(la.getFlags() | 4);
                                }
                                // Stores the player's current position as the target that codes 4
                                // and 5 in applyState steer toward.
                                la.score = player.lineX;
                                la.phase = player.snapX;
                                la.tickCount += 2;
                                setSpriteFlag(la, (short) 531);
                            } else {
                                la.tickCount = randomInRange(0, 2, 15);
                                la.setFlags(directionOf(la, player.lineX, player.snapX));
                                if (la.tickCount < 3) {
                                    la.setFlags(directionOf(la, player.lineX, player.snapX));
                                    setSpriteFlag(la, (short) 1);
                                    la.bonus *= -1;
                                    // The arithmetic shift rounds toward negative infinity. A
                                    // bonus of 8 becomes -8 then -4, and -3 becomes 3 then 1.
                                    la.bonus >>= 1;
                                    if (randomInRange(0, 0, 9) < 3) {
                                        la.chance = 0;
                                    }
                                } else if (la.tickCount < 8) {
                                    la.setFlags(directionOf(la, player.lineX, player.snapX));
                                    setSpriteFlag(la, (short) 1);
                                } else {
                                    la.setFlags(directionOf(la, player.lineX, player.snapX));
                                    setSpriteFlag(la, (short) 1);
                                    la.chance = 0;
                                }
                            }
                        } else if (la.isNear(player, 120, defaultIconY * 3)) {
                            la.tickCount = randomInRange(0, 4, 10);
                            la.setFlags(directionOf(la, player.lineX, player.snapX));
                            setSpriteFlag(la, (short) 2);
                        } else {
                            // Out of both ranges the actor switches to state 6, which routes
                            // toward the player until it is within 60/20.
                            setSpriteFlag(la, (short) 6);
                        }
                    }
                    break;
                case 1:
                case 2:
                    // True while the actor moves against the direction it faces.
                    boolean avoid = (la.getFlags() & 1) != 0 && la.bonus > 0 || (la.getFlags() & 2) != 0 && la.bonus < 0;
                    // Contact ends the movement unless the actor is backing off, as given by
                    // avoid.
                    if (la.isNear(player, 30, 4) && !avoid) {
                        la.tickCount = 0;
                        setSpriteFlag(la, (short) 0);
                    } else if (la.tickCount-- <= 0) {
                        la.tickCount = 0;
                        setSpriteFlag(la, (short) 0);
                    }
                    break;
                case 6:
                    if (la.isNear(player, 60, 20)) {
                        setSpriteFlag(la, (short) 0);
                    } else {
                        // The routeCost result is used directly as the facing flags.
                        la.setFlags(routeCost(la, player));
                    }
                    break;
            }
        }
        // Runs on every call, including when the state switch was skipped.
        handleCommand(la);
    }

    public void applyState(SplashCanvas la, SplashCanvas la1, int code) {
        switch (code) {
            case 0:
                la.bonus = 0;
                la.timer = 0;
                la.count = 0;
                la.chance = 0;
                // Keeps only the horizontal facing. Bits 4 and 8 are dropped, and any flags
                // without bit 2 become 1.
                if ((la.getFlags() & 2) != 0) {
                    la.setFlags(2);
                } else {
                    la.setFlags(1);
                }
                setActionDefault(la, 0, la.getFlags(), true);
                break;
            case 512:
                // Nothing to do: updateActor calls setActionDefault with la.table[la.lowest]
                // before it sets 512.
                break;
            case 1:
            case 2:
                // Bit 1 gives -4 on the first motion component and bit 2 gives +4. Bit 8 gives +2
                // on the second, and combined values such as 9 = 8|1 add both. Values not listed,
                // such as 0, 3 or 12, leave motion unchanged.
                switch (la.getFlags()) {
                    case 1:
                        setMotion(la, -4, 0, 0, 0);
                        break;
                    case 2:
                        setMotion(la, 4, 0, 0, 0);
                        break;
                    case 4:
                        setMotion(la, 0, 2, 0, 0);
                        break;
                    case 5:
                        setMotion(la, -4, -2, 0, 0);
                        break;
                    case 6:
                        setMotion(la, 4, -2, 0, 0);
                        break;
                    case 8:
                        setMotion(la, 0, 2, 0, 0);
                        break;
                    case 9:
                        setMotion(la, -4, 2, 0, 0);
                        break;
                    case 10:
                        setMotion(la, 4, 2, 0, 0);
                        break;
                }
                setActionDefault(la, 1, la.getFlags(), false);
                break;
            case 6:
                setActionDefault(la, 1, la.getFlags(), true);
                break;
            case 4:
            case 5:
                // Half the 531 approach speed, 4 against 8. When gapX is 5 the horizontal speed
                // doubles back, from 4 to 8 or from -4 to -8.
                if (la.score > la.lineX) {
                    la.setFlags(2);
                    la.bonus = 4;
                } else {
                    la.setFlags(1);
                    la.bonus = -4;
                }
                if (la.phase > la.snapX) {
                    la.setFlags(la.getFlags() | 8);
                    la.chance = 2;
                } else {
                    la.setFlags(la.getFlags() | 4);
                    la.chance = -2;
                }
                if (la.gapX == 5) {
                    la.bonus <<= 1;
                    setActionDefault(la, 1, la.getFlags(), true);
                } else {
                    setActionDefault(la, 1, la.getFlags(), true);
                }
                break;
            case 531:
                setActionDefault(la, 2, la.getFlags(), true);
                break;
            case 533: {
                // The target is the centre of tile (38, 8), and the actor heads toward it with
                // bonus -8.
                int[] pos = tileToCenter(38, 8);
                la.score = pos[0];
                la.phase = pos[1];
                la.bonus = -8;
                la.setFlags(1);
                setActionDefault(la, 2, la.getFlags(), true);
                break;
            }
            case 768:
                if (la1.stage == 0 && (la1.getFlags() & 2) != 0) {
                    la.setFlags(1);
                } else {
                    la.setFlags(2);
                }
                // Hit registration, sound, action and projectile follow only when collides returns
                // false. The facing chosen above stays either way.
                if (!collides(la, la1)) {
                    registerHit(la1, la);
                    playEffect(1, 1);
                    setActionDefault(la, 5, la.getFlags(), true);
                    fireProjectile(la, false, 0);
                }
                break;
            case 769:
                if (la1.stage == 0 && (la1.getFlags() & 2) != 0) {
                    la.setFlags(1);
                } else {
                    la.setFlags(2);
                }
                if (!collides(la, la1)) {
                    registerHit(la1, la);
                    applyHeavyHit(la);
                    playEffect(1, 1);
                    setActionDefault(la, 4, la.getFlags(), true);
                    fireProjectile(la, true, 0);
                }
                break;
            case 770:
            case 771:
                // The actor takes la1's facing and the branch below turns it round. It ends facing
                // la1 and is pushed 8 the way la1 faces. If la1's flags have neither bit 1 nor bit
                // 2, bonus keeps its old value.
                la.setFlags(la1.getFlags());
                la.chance = 0;
                la.timer = 3;
                la.count = -13;
                if ((la.getFlags() & 2) != 0) {
                    la.setFlags(1);
                    la.bonus = 8;
                } else if ((la.getFlags() & 1) != 0) {
                    la.setFlags(2);
                    la.bonus = -8;
                }
                // Only the effect, the action and the projectile depend on this result. Facing,
                // timer, count and push above are already applied even when collides returns true.
                if (!collides(la, la1)) {
                    // The push is cancelled when the path from the current position to the next
                    // hits a flagged tile.
                    if (isSetFlag(scanCollisionType(la.lineX, la.lineX + la.bonus, la.snapX, la.snapX + la.chance))) {
                        la.bonus = 0;
                    }
                    playEffect(1, 1);
                    if (code == 771) {
                        setActionDefault(la, 7, la.getFlags(), true);
                    } else {
                        setActionDefault(la, 6, la.getFlags(), true);
                    }
                    fireProjectile(la, false, 0);
                }
                break;
            case 772:
                la.timer = 3;
                la.count = -6;
                // Keeps the sign of the current push with magnitude 4. A bonus of 0 counts as
                // negative and gives -4.
                if (la.bonus > 0) {
                    la.bonus = 4;
                } else {
                    la.bonus = -4;
                }
                if (isSetFlag(scanCollisionType(la.lineX, la.lineX + la.bonus, la.snapX, la.snapX + la.chance))) {
                    la.bonus = 0;
                }
                setActionDefault(la, 12, la.getFlags(), true);
                break;
            case 1536:
                la.bonus = 0;
                la.chance = 0;
                // Places the actor with snapY 6 less than the player's, half its depth to the side
                // the player faces, turned back toward the player. A depth of 20 gives an offset
                // of 10.
                la.snapY = player.snapY - 6;
                la.snapX = player.snapX;
                if ((player.getFlags() & 2) != 0) {
                    la.setFlags(1);
                    la.lineX = player.lineX + (la.depth >> 1);
                } else {
                    la.setFlags(2);
                    la.lineX = player.lineX - (la.depth >> 1);
                }
                setActionDefault(la, 8, la.getFlags(), true);
                break;
            case 1537:
                if ((player.getFlags() & 2) != 0) {
                    la.setFlags(2);
                    la.bonus = 4;
                } else {
                    la.setFlags(1);
                    la.bonus = -4;
                }
                // Snaps to the player's lineX and lowers snapY by 12. The push follows the
                // player's facing.
                la.lineX = player.lineX;
                la.snapY -= 12;
                if (isSetFlag(scanCollisionType(la.lineX, la.lineX + la.bonus, la.snapX, la.snapX + la.chance))) {
                    la.bonus = 0;
                }
                setActionDefault(la, 10, la.getFlags(), true);
                break;
            case 1538:
                la.timer = 6;
                la.count = -10;
                if ((player.getFlags() & 2) != 0) {
                    // A push of 14 along the player's facing. Timer, count and push are set even
                    // when collides returns true, but then the action is not started.
                    la.bonus = 14;
                } else {
                    la.bonus = -14;
                }
                if (!collides(la, la1)) {
                    setActionDefault(la, 11, la.getFlags(), true);
                }
                break;
            case 1539:
                // Same push as 772 but taken from the actor's facing rather than the sign of
                // bonus, with a shake and a second effect.
                startShake(5, 1, true);
                la.timer = 3;
                la.count = -6;
                if ((la.getFlags() & 2) != 0) {
                    la.bonus = 4;
                } else {
                    la.bonus = -4;
                }
                if (isSetFlag(scanCollisionType(la.lineX, la.lineX + la.bonus, la.snapX, la.snapX + la.chance))) {
                    la.bonus = 0;
                }
                setActionDefault(la, 12, la.getFlags(), true);
                playEffect(2, 1);
                break;
            case 1542:
                setActionDefault(la, 9, la.getFlags(), true);
                playEffect(1, 1);
                fireProjectile(la, false, 0);
                // The collides result is ignored, and the call is made only while comboCount is
                // below 3.
                if (comboCount < 3) {
                    collides(la, la1);
                }
                break;
            case 1792:
                setActionDefault(la, 12, la.getFlags(), true);
                break;
            case 2048:
                setActionDefault(la, 13, la.getFlags(), true);
                break;
            case 3840:
                // A null scores array spawns nothing; the action is set either way.
                if (la.scores != null) {
                    for (int k = 0; k < la.scores.length; k++) {
                        spawnSprite(la, la.scores[k]);
                    }
                }
                setActionDefault(la, 14, la.getFlags(), true);
                break;
            default:
                // Unknown codes fall back to action 0 without resetting motion.
                setActionDefault(la, 0, la.getFlags(), true);
                break;
        }
    }

    /**
     * Follows applyState with different action indices. It also has a faster 533 with a shake,
     * code 534, and a 770/771 that accepts a null la1.
     */
    public void applyStateExtended(SplashCanvas la, SplashCanvas la1, int code) {
        switch (code) {
            case 0:
                la.bonus = 0;
                la.timer = 0;
                la.count = 0;
                la.chance = 0;
                if ((la.getFlags() & 2) != 0) {
                    la.setFlags(2);
                } else {
                    la.setFlags(1);
                }
                setActionDefault(la, 0, la.getFlags(), true);
                break;
            case 512:
                break;
            case 1:
            case 2:
                switch (la.getFlags()) {
                    case 1:
                        setMotion(la, -4, 0, 0, 0);
                        break;
                    case 2:
                        setMotion(la, 4, 0, 0, 0);
                        break;
                    case 4:
                        setMotion(la, 0, 2, 0, 0);
                        break;
                    case 5:
                        setMotion(la, -4, -2, 0, 0);
                        break;
                    case 6:
                        setMotion(la, 4, -2, 0, 0);
                        break;
                    case 8:
                        setMotion(la, 0, 2, 0, 0);
                        break;
                    case 9:
                        setMotion(la, -4, 2, 0, 0);
                        break;
                    case 10:
                        setMotion(la, 4, 2, 0, 0);
                        break;
                }
                setActionDefault(la, 1, la.getFlags(), false);
                break;
            case 6:
                setActionDefault(la, 1, la.getFlags(), true);
                break;
            case 4:
            case 5:
                if (la.score > la.lineX) {
                    la.setFlags(2);
                    la.bonus = 4;
                } else {
                    la.setFlags(1);
                    la.bonus = -4;
                }
                if (la.phase > la.snapX) {
                    la.setFlags(la.getFlags() | 8);
                    la.chance = 2;
                } else {
                    la.setFlags(la.getFlags() | 4);
                    la.chance = -2;
                }
                if (la.gapX == 5) {
                    la.bonus <<= 1;
                    setActionDefault(la, 1, la.getFlags(), true);
                } else {
                    setActionDefault(la, 1, la.getFlags(), true);
                }
                break;
            case 531:
                setActionDefault(la, 2, la.getFlags(), true);
                break;
            case 533: {
                int[] pos = tileToCenter(38, 8);
                la.score = pos[0];
                la.phase = pos[1];
                la.bonus = -12;
                la.setFlags(1);
                setActionDefault(la, 2, la.getFlags(), true);
                startShake(2, 1, true);
                break;
            }
            case 534: {
                la.setFlags(1);
                la.chance = 0;
                la.timer = 3;
                // Only the second coordinate of the tile centre is used.
                la.snapX = tileToCenter(la.lineX, 15)[1];
                la.count = -13;
                la.bonus = -9;
                setActionDefault(la, 1, 1, true);
                break;
            }
            case 768:
                if (la1.stage == 0 && (la1.getFlags() & 2) != 0) {
                    la.setFlags(1);
                } else {
                    la.setFlags(2);
                }
                if (!collides(la, la1)) {
                    registerHit(la1, la);
                    playEffect(1, 1);
                    setActionDefault(la, 7, la.getFlags(), true);
                    fireProjectile(la, false, 0);
                }
                break;
            case 769:
                if (la1.stage == 0 && (la1.getFlags() & 2) != 0) {
                    la.setFlags(1);
                } else {
                    la.setFlags(2);
                }
                if (!collides(la, la1)) {
                    registerHit(la1, la);
                    applyHeavyHit(la);
                    playEffect(1, 1);
                    setActionDefault(la, 6, la.getFlags(), true);
                    fireProjectile(la, true, 0);
                }
                break;
            case 770:
            case 771:
                if (la1 != null) {
                    la.setFlags(la1.getFlags());
                    // Unlike applyState, a true result leaves before timer, count and push change,
                    // though the facing was already copied from la1.
                    if (!collides(la, la1)) {
                        fireProjectile(la, false, 0);
                        playEffect(1, 1);
                    } else {
                        break;
                    }
                } else {
                    // With no la1 the facing is inverted so that the flip below restores it. Flags
                    // 1 become ~1, which has bit 2 set, so they end as 1 with bonus 8, a push
                    // against the facing.
                    la.setFlags(~la.getFlags());
                }
                la.chance = 0;
                la.timer = 3;
                la.count = -13;
                if ((la.getFlags() & 2) != 0) {
                    la.setFlags(1);
                    la.bonus = 8;
                } else if ((la.getFlags() & 1) != 0) {
                    la.setFlags(2);
                    la.bonus = -8;
                }
                // This also cancels the push when the tile at the current position is flagged.
                if (isSetFlag(scanCollisionType(la.lineX, la.lineX + la.bonus, la.snapX, la.snapX + la.chance)) || isSetFlag(tileValueAt(la.lineX, la.snapX))) {
                    la.bonus = 0;
                }
                if (code == 771) {
                    setActionDefault(la, 9, la.getFlags(), true);
                } else {
                    setActionDefault(la, 8, la.getFlags(), true);
                }
                break;
            case 772:
                la.timer = 3;
                la.count = -6;
                if (la.bonus > 0) {
                    la.bonus = 4;
                } else {
                    la.bonus = -4;
                }
                if (isSetFlag(scanCollisionType(la.lineX, la.lineX + la.bonus, la.snapX, la.snapX + la.chance))) {
                    la.bonus = 0;
                }
                setActionDefault(la, 15, la.getFlags(), true);
                break;
            case 1536:
                la.bonus = 0;
                la.chance = 0;
                la.snapY = player.snapY - 6;
                la.snapX = player.snapX;
                if ((player.getFlags() & 2) != 0) {
                    la.setFlags(1);
                    la.lineX = player.lineX + (la.depth >> 1);
                } else {
                    la.setFlags(2);
                    la.lineX = player.lineX - (la.depth >> 1);
                }
                setActionDefault(la, 10, la.getFlags(), true);
                break;
            case 1537:
                if ((player.getFlags() & 2) != 0) {
                    la.setFlags(2);
                    la.bonus = 4;
                } else {
                    la.setFlags(1);
                    la.bonus = -4;
                }
                la.lineX = player.lineX;
                la.snapY -= 12;
                if (isSetFlag(scanCollisionType(la.lineX, la.lineX + la.bonus, la.snapX, la.snapX + la.chance))) {
                    la.bonus = 0;
                }
                setActionDefault(la, 12, la.getFlags(), true);
                break;
            case 1538:
                la.timer = 6;
                la.count = -10;
                if ((player.getFlags() & 2) != 0) {
                    la.bonus = 14;
                } else {
                    la.bonus = -14;
                }
                if (!collides(la, la1)) {
                    setActionDefault(la, 13, la.getFlags(), true);
                }
                break;
            case 1539:
                startShake(5, 1, true);
                la.timer = 3;
                la.count = -6;
                if ((la.getFlags() & 2) != 0) {
                    la.bonus = 4;
                } else {
                    la.bonus = -4;
                }
                if (isSetFlag(scanCollisionType(la.lineX, la.lineX + la.bonus, la.snapX, la.snapX + la.chance))) {
                    la.bonus = 0;
                }
                setActionDefault(la, 15, la.getFlags(), true);
                playEffect(2, 1);
                break;
            case 1542:
                setActionDefault(la, 11, la.getFlags(), true);
                playEffect(1, 1);
                fireProjectile(la, false, 0);
                if (comboCount < 3) {
                    collides(la, la1);
                }
                break;
            case 1792:
                setActionDefault(la, 15, la.getFlags(), true);
                break;
            case 2048:
                setActionDefault(la, 16, la.getFlags(), true);
                break;
            case 3840:
                if (la.scores != null) {
                    for (int k = 0; k < la.scores.length; k++) {
                        spawnSprite(la, la.scores[k]);
                    }
                }
                setActionDefault(la, 17, la.getFlags(), true);
                break;
            default:
                setActionDefault(la, 0, la.getFlags(), true);
                break;
        }
    }
}
