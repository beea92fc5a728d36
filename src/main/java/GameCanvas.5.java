import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable {
    public static final byte COMBO_TIMEOUT = 10;
    /**
     * '0' in Canvas key codes. The checks for 53, 52 and 54 are the keys '5', '4' and '6'.
     */
    public static final short KEY_CODE_0 = 48;
    public static final byte KEY_FIRE = 5;
    public static final byte STATE_IDLE = 0;
    public static final int DIR_RIGHT = 2;
    public static final int GROUP_ATTACK = 2;
    public static final short STATE_WALK_TO = 4;
    public static final short STATE_HIT_HEAVY = 771;
    public static final short STATE_SPECIAL_END = 2309;
    public static final short STATE_ATTACK_SWING = 257;
    public static final short STATE_RESPAWN = 2816;
    public static final int KIND_THROWN = 7;
    static final int FIRST_INDEX = 0;
    public static final short DASH_FLAG = 33;
    public boolean paused;
    public static int[] frameRects;
    public int tileHeight;
    public int tileWidth;
    public byte[][] tileMap;
    public static final int MOVE_SPEED = 4;
    public Actor player;
    public byte pendingFlag;
    public static final byte JUMP_SPEED = 12;
    public static final byte ANIM_FIRE = 19;
    public static final byte GRAVITY = 3;
    public static final byte ANIM_SPECIAL = 27;
    public Actor lockedEnemy;
    public byte stateTicks;
    public byte struggleCount;
    public int comboTimer;
    public boolean respawning;
    public int invincibleTicks;
    public int pressedKey;
    public byte selection;
    public static DataTable settings;
    public static final short MAX_SCENE_ID = 660;
    private byte[][] tileMapBackup;
    private byte[][] tileMapCopy;

    public void updateActor(Actor actor) {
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
        switch (stateGroup(actor.state)) {
            case 0:
                // While on the ground jumpY follows y. The jump and hit states later treat jumpY
                // as the landing line.
                if (!actor.grabbed) {
                    actor.jumpY = actor.y;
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
                                int[] startTile = toTile(actor.x, actor.y);
                                int[] goalTile = toTile(actor.targetX, actor.targetY);
                                boolean sameColumn = startTile[0] == goalTile[0];
                                boolean sameRow = startTile[1] == goalTile[1];
                                if (sameColumn) {
                                    actor.vx = 0;
                                }
                                if (sameRow) {
                                    actor.vy = 0;
                                }
                                if (sameColumn & sameRow) {
                                    onTargetReached();
                                    setState(actor, (short) 0);
                                    break;
                                }
                                moveActor(actor);
                                break;
                            }
                            // high 16 bits: collision flags, low 16 bits: index of the tile hit
                            int packed = checkTileCollision(actor);
                            short hitFlags = (short) (packed >> 16);
                            short tileIndex = (short) (packed & 0xffff);
                            if (hitFlags > -1) {
                                // Converts the tile index to pixels using the map's column count
                                // and a fixed 16-pixel step. With 20 columns, index 45 gives
                                // column 5, row 2, so tileX = 80 and tileY = 32.
                                int tileX = tileIndex % tileMap[0].length << 4;
                                int tileY = tileIndex / tileMap[0].length << 4;
                                // A tileIndex of -1 means no tile was involved, so the current
                                // position (x, or jumpY for vertical) is kept.
                                int rightOfTile = tileIndex == -1 ? actor.x : tileX + tileWidth + 1;
                                int leftOfTile = tileIndex == -1 ? actor.x : tileX - 2;
                                int belowTile = tileIndex == -1 ? actor.jumpY : tileY + tileHeight + 1;
                                int aboveTile = tileIndex == -1 ? actor.jumpY : tileY - 2;
                                int mapWidth = tileMap[0].length * tileWidth;
                                switch (hitFlags) {
                                    case 1:
                                        actor.x = actor.width >> 1;
                                        actor.vx = 0;
                                        break;
                                    case 2:
                                        actor.vx = 0;
                                        actor.x = mapWidth - 2 - (actor.width >> 1);
                                        break;
                                    case 4:
                                        actor.placeY(actor.width >> 1);
                                        actor.vx = 0;
                                        break;
                                    case 8:
                                        actor.vx = 0;
                                        actor.placeY(240 - (actor.width >> 1));
                                        break;
                                    case 16:
                                        actor.vx = 0;
                                        actor.x = rightOfTile;
                                        break;
                                    case 32:
                                        actor.vx = 0;
                                        actor.x = leftOfTile;
                                        break;
                                    case 64:
                                        actor.vy = 0;
                                        actor.y = belowTile;
                                        break;
                                    case 65:
                                        actor.x = actor.width >> 1;
                                        actor.vx = 0;
                                        actor.vy = 0;
                                        break;
                                    case 66:
                                        actor.vx = 0;
                                        actor.vy = 0;
                                        actor.x = mapWidth - 2 - (actor.width >> 1);
                                        break;
                                    case 80:
                                        actor.vx = 0;
                                        actor.vy = 0;
                                        actor.x = rightOfTile;
                                        actor.y = belowTile;
                                        break;
                                    case 96:
                                        actor.vx = 0;
                                        actor.vy = 0;
                                        actor.x = leftOfTile;
                                        actor.y = belowTile;
                                        break;
                                    case 128:
                                        actor.vy = 0;
                                        actor.y = aboveTile;
                                        break;
                                    case 129:
                                        actor.x = actor.width >> 1;
                                        actor.vx = 0;
                                        actor.vy = 0;
                                        break;
                                    case 130:
                                        actor.vx = 0;
                                        actor.vy = 0;
                                        actor.x = mapWidth - 2 - (actor.width >> 1);
                                        break;
                                    case 144:
                                        actor.vx = 0;
                                        actor.vy = 0;
                                        actor.x = rightOfTile;
                                        actor.y = aboveTile;
                                        break;
                                    case 160:
                                        actor.vx = 0;
                                        actor.vy = 0;
                                        actor.x = leftOfTile;
                                        actor.y = aboveTile;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Solid actors in the way stop movement on both axes. The mover is
                            // placed one pixel beyond the blocker's half extent, and horizontal
                            // movement takes priority over vertical. Grabbed actors are not
                            // stopped.
                            Actor blocker = actorInPath(actor, actor.vx, actor.vy);
                            if (blocker != null && isSolidKind(blocker.kind) && !actor.grabbed) {
                                if (actor.vx > 0) {
                                    actor.x = blocker.x - (blocker.width >> 1) - 1;
                                } else if (actor.vx < 0) {
                                    actor.x = blocker.x + (blocker.width >> 1) + 1;
                                } else if (actor.vy > 0) {
                                    actor.y = blocker.y - (blocker.height >> 1) - 1;
                                } else if (actor.vy < 0) {
                                    actor.y = blocker.y + (blocker.height >> 1) + 1;
                                }
                                actor.vy = 0;
                                actor.vx = 0;
                            }
                            if (actor.state == 7 && actor.animDone) {
                                setState(actor, (short) 0);
                                break;
                            }
                            moveActor(actor);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 1:
                switch (actor.state) {
                    case 256:
                        if (actor.animDone) {
                            setState(actor, (short) 257);
                        }
                        break;
                    case 257:
                    case 258:
                        // Key code 53 ('5') or 5 (KEY_FIRE) starts the air attack 530. This only
                        // happens while jumpSpeed is nonzero, not straight after respawn 2816, and
                        // not while an air attack is already running or was the previous state.
                        if ((pressedKey == 53 || pressedKey == 5)
                                && (actor.jumpSpeed != 0 && actor.lastState != 2816 && actor.lastState != 529 && actor.lastState != 530 && actor.state != 530)) {
                            setState(actor, (short) 530);
                        }
                        // Once the rise stops (jumpSpeed >= 0) the jump animation advances 7 -> 8
                        // -> 9, one step per finished animation.
                        if (actor.jumpSpeed >= 0 && actor.animDone) {
                            if (actor.getAnimation() == 7) {
                                setAnimation(actor, 8, actor.getDirection(), false);
                            } else if (actor.getAnimation() == 8) {
                                setAnimation(actor, 9, actor.getDirection(), false);
                            }
                        }
                        if (applyGravity(actor)) {}
                        // Landing is detected only while jumpSpeed is positive and jumpY >= y.
                        if (actor.jumpSpeed > 0 && actor.jumpY >= actor.y) {
                            setState(actor, (short) 259);
                            log("gg");
                        }
                        moveActor(actor);
                        break;
                    case 259:
                        if (actor.animDone) {
                            setState(actor, (short) 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                updateCombat();
                if (actor.state != 530 && actor.state != 529) {
                    if (actor.animDone) {
                        if (lockedEnemy != null) {
                            // A finished ground attack with a locked enemy advances comboStep
                            // through 1, 2, 3 and back to 0.
                            player.comboStep++;
                            if (player.comboStep > 3) {
                                player.comboStep = 0;
                            }
                            comboTimer = 0;
                        }
                        setState(actor, (short) 0);
                    }
                    break;
                }
                if (actor.animDone) {
                    // Air attack 530 ends in the falling state 258 if still airborne. 529 hands
                    // over only once jumpSpeed >= 0, forcing animation 9.
                    if (actor.state == 530 && actor.jumpSpeed != 0) {
                        setState(actor, (short) 258);
                    } else if (actor.state == 529 && actor.jumpSpeed >= 0) {
                        setState(actor, (short) 258);
                        setAnimation(actor, 9, actor.getDirection(), true);
                    }
                }
                if (applyGravity(actor)) {}
                if (actor.jumpSpeed > 0 && actor.jumpY >= actor.y) {
                    actor.vy = 0;
                    actor.vx = 0;
                    setState(actor, (short) 0);
                }
                moveActor(actor);
                break;
            case 3:
                switch (actor.state) {
                    case 768:
                    case 769:
                        if (actor.animDone) {
                            setState(actor, (short) 0);
                        }
                        break;
                    case 770:
                    case 771:
                    case 772:
                        if (applyGravity(actor)) {}
                        if (actor.jumpSpeed > 0 && actor.jumpY >= actor.y) {
                            // When a knocked-back actor lands, animation 24 leads to the bounce
                            // state 772. Animation 25 switches to 26 in place, and anything else
                            // goes to 1792.
                            if (actor.getAnimation() == 24) {
                                setState(actor, (short) 772);
                            } else if (actor.getAnimation() == 25) {
                                setAnimation(actor, 26, actor.getDirection(), true);
                            } else {
                                setState(actor, (short) 1792);
                            }
                            log("gg");
                        }
                        moveActor(actor);
                        break;
                    case 773:
                        if (actor.jumpSpeed > 0 && actor.jumpY >= actor.y) {
                            if (actor.getAnimation() == 24) {
                                setAnimation(actor, 26, actor.getDirection(), true);
                            } else {
                                setState(actor, (short) 1792);
                            }
                        }
                        moveActor(actor);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                if (actor.animDone) {
                    setState(actor, (short) 0);
                }
                break;
            case 5:
                switch (actor.state) {
                    case 531:
                        if (actor.animDone) {
                            struggleCount = 0;
                            player.comboStep = 0;
                            comboTimer = 0;
                            setState(actor, (short) 0);
                        }
                        break;
                    case 532:
                        if (actor.animDone) {
                            // struggleCount is incremented each time 532 is entered from 1280. The
                            // first two presses return to 1280, and the third finished 532
                            // releases the actor to idle.
                            if (struggleCount > 2) {
                                struggleCount = 0;
                                player.comboStep = 0;
                                comboTimer = 0;
                                setState(actor, (short) 0);
                            } else {
                                setState(actor, (short) 1280);
                            }
                        }
                        break;
                    case 1280:
                        // Struggle input: key 3 or '4' (52) faces direction 1 and 4 or '6' (54)
                        // faces direction 2, both leading to 531. Key 5 or '5' (53) leads to 532.
                        // Any other key keeps waiting.
                        if (pressedKey != 3 && pressedKey != 52) {
                            if (pressedKey != 4 && pressedKey != 54) {
                                if (pressedKey != 5 && pressedKey != 53) {
                                    break;
                                }
                                setState(actor, (short) 532);
                                struggleCount++;
                                break;
                            }
                            actor.setDirection(2);
                            setState(actor, (short) 531);
                            break;
                        }
                        actor.setDirection(1);
                        setState(actor, (short) 531);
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
                        if (actor.lastState == 773 || !actor.animDone) {
                            break;
                        }
                        setState(actor, (short) 2048);
                        break;
                    case 1793:
                        if (actor.animDone) {
                            setState(actor, (short) 2049);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                if (actor.animDone) {
                    setState(actor, (short) 0);
                }
                break;
            case 15:
                if (actor.animDone) {
                    // With lives left the actor respawns through 2816. Otherwise setGameState(18,
                    // false) is called.
                    if (actor.lives > 0) {
                        setState(actor, (short) 2816);
                        break;
                    }
                    setGameState(18, false);
                }
                break;
            case 127:
                // Any state in this group is forced back to idle with all motion and gravity
                // cleared.
                if (actor.state != 0) {
                    actor.gravity = 0;
                    actor.jumpSpeed = 0;
                    actor.vy = 0;
                    actor.vx = 0;
                    actor.jumpY = actor.y;
                    setState(actor, (short) 0);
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
    public void enterState(Actor actor, Actor source, short state) {
        stateTicks = 0;
        switch (state) {
            case 0:
                actor.vx = 0;
                actor.gravity = 0;
                actor.jumpSpeed = 0;
                actor.vy = 0;
                setAnimation(actor, 0, actor.getDirection(), true);
                break;
            case 1:
                // Only an exact direction of 2 or 1 sets horizontal speed 4. Otherwise bit 4 or
                // bit 8 sets vertical speed 2, half the horizontal rate.
                if (actor.getDirection() == 2) {
                    actor.vx = 4;
                    actor.vy = 0;
                } else if (actor.getDirection() == 1) {
                    actor.vx = -4;
                    actor.vy = 0;
                } else if ((actor.getDirection() & 4) != 0) {
                    actor.vx = 0;
                    actor.vy = -2;
                } else if ((actor.getDirection() & 8) != 0) {
                    actor.vx = 0;
                    actor.vy = 2;
                }
                setAnimation(actor, 2, actor.getDirection(), false);
                break;
            case 2:
                if (actor.getDirection() == 2) {
                    actor.vx = 8;
                    actor.vy = 0;
                } else if (actor.getDirection() == 1) {
                    actor.vx = -8;
                    actor.vy = 0;
                }
                setAnimation(actor, 3, actor.getDirection(), false);
                break;
            case 4:
            case 5:
                // The facing is rebuilt from the target. Equal coordinates count as left and up.
                // For state 5 the speed is doubled to 8.
                if (actor.targetX > actor.x) {
                    actor.setDirection(2);
                    actor.vx = 4;
                } else {
                    actor.setDirection(1);
                    actor.vx = -4;
                }
                if (actor.targetY > actor.y) {
                    actor.setDirection(actor.getDirection() | 8);
                    actor.vy = 2;
                } else {
                    actor.setDirection(actor.getDirection() | 4);
                    actor.vy = -2;
                }
                if (actor.state == 5) {
                    actor.vx <<= 1;
                    setAnimation(actor, 3, actor.getDirection(), true);
                    break;
                }
                setAnimation(actor, 2, actor.getDirection(), true);
                break;
            case 7:
                if (actor.getDirection() == 2) {
                    actor.vx = 14;
                } else if (actor.getDirection() == 1) {
                    actor.vx = -14;
                }
                setAnimation(actor, 5, actor.getDirection(), false);
                break;
            case 256:
                setAnimation(actor, 6, actor.getDirection(), true);
                break;
            case 257:
                switch (actor.getDirection()) {
                    case 1:
                        spawnEffect(actor, -6, 0, -15, 3);
                        break;
                    case 2:
                        spawnEffect(actor, 6, 0, -15, 3);
                        break;
                    default:
                        break;
                }
                setAnimation(actor, 7, actor.getDirection(), true);
                break;
            case 258:
                actor.gravity = 3;
                setAnimation(actor, 8, actor.getDirection(), true);
                break;
            case 259:
                actor.vx = 0;
                actor.gravity = 0;
                actor.jumpSpeed = 0;
                actor.vy = 0;
                // Landing while grabbed releases the hold. The holder is searched from index 1 up,
                // so actor 0 is never considered.
                if (actor.grabbed) {
                    Actor holder = null;
                    for (int i = 1; i < actorCount(); i++) {
                        Actor candidate = actorAt(i);
                        if (candidate.holding == player) {
                            holder = candidate;
                            break;
                        }
                    }
                    holder.holding = null;
                    actor.grabbed = false;
                    actor.locked = false;
                }
                setAnimation(actor, 10, actor.getDirection(), true);
                break;
            case 512:
                setAnimation(actor, 15, actor.getDirection(), true);
                break;
            case 529:
                player.comboStep = 0;
                comboTimer = 0;
                actor.jumpSpeed = -12;
                actor.gravity = 4;
                // The jump attack leaps upward with speed 12 and gravity 4. Its horizontal 10 is
                // dropped if the tile along the path is solid.
                actor.vx = (actor.getDirection() & 2) != 0 ? 10 : -10;
                if (isSolidTile(tileAlong(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy))) {
                    actor.vx = 0;
                }
                setAnimation(actor, 4, actor.getDirection(), true);
                break;
            case 530:
                player.comboStep = 0;
                comboTimer = 0;
                setAnimation(actor, 11, actor.getDirection(), true);
                break;
            case 531:
                setAnimation(actor, 13, actor.getDirection(), true);
                break;
            case 532:
                setAnimation(actor, 14, actor.getDirection(), true);
                break;
            case 768:
            case 769:
                // The hit actor turns to face the attacker. If tryBlock succeeds, no damage,
                // effect or sound follows.
                if ((source.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                } else {
                    actor.setDirection(2);
                }
                if (tryBlock(actor, source)) {
                    break;
                }
                applyHit(source, actor);
                if (source.kind == 6) {
                    showHitEffect(actor, true, 1);
                } else {
                    showHitEffect(actor, true, 0);
                }
                setAnimation(actor, 22, actor.getDirection(), true);
                playSound(3, 1);
                break;
            case 770:
            case 771:
                actor.setDirection(source.getDirection());
                actor.vy = 0;
                actor.gravity = 3;
                actor.jumpSpeed = -13;
                // The victim faces opposite to the source and is pushed 8 pixels per tick in the
                // source's facing. The push is cancelled if a solid tile lies on the path or under
                // the actor.
                if ((actor.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                    actor.vx = 8;
                } else if ((actor.getDirection() & 1) != 0) {
                    actor.setDirection(2);
                    actor.vx = -8;
                }
                if (tryBlock(actor, source)) {
                    break;
                }
                playSound(1, 1);
                if (isSolidTile(tileAlong(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy)) || isSolidTile(tileAt(actor.x, actor.y))) {
                    actor.vx = 0;
                }
                setAnimation(actor, 24, actor.getDirection(), true);
                if (source.kind == 6) {
                    showHitEffect(actor, true, 1);
                    break;
                }
                showHitEffect(actor, true, 0);
                break;
            case 772:
                actor.gravity = 3;
                actor.jumpSpeed = -6;
                // The bounce keeps only the sign of vx, at speed 4. A zero vx counts as leftward.
                if (actor.vx > 0) {
                    actor.vx = 4;
                } else {
                    actor.vx = -4;
                }
                if (isSolidTile(tileAlong(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy)) || isSolidTile(tileAt(actor.x, actor.y))) {
                    actor.vx = 0;
                }
                setAnimation(actor, 25, actor.getDirection(), true);
                break;
            case 773:
                actor.setDirection(source.getDirection());
                actor.vy = 0;
                actor.gravity = 4;
                // Unlike 770/771 there is no tryBlock here. y first snaps to findGround at offset
                // 15.
                actor.y = findGround(actor.x, 15)[1];
                actor.jumpSpeed = -15;
                if ((actor.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                    actor.vx = 8;
                } else if ((actor.getDirection() & 1) != 0) {
                    actor.setDirection(2);
                    actor.vx = -8;
                }
                playSound(1, 1);
                setAnimation(actor, 24, actor.getDirection(), true);
                if (source.kind == 6) {
                    showHitEffect(actor, true, 1);
                    break;
                }
                showHitEffect(actor, true, 0);
                break;
            case 1024:
                setAnimation(actor, 28, actor.getDirection(), true);
                break;
            case 1280:
                setAnimation(actor, 12, actor.getDirection(), true);
                break;
            case 2048:
                setAnimation(actor, 27, actor.getDirection(), true);
                break;
            case 2816:
                // Respawn costs a life and restores full hp with 50 ticks of invincibility. vx is
                // cleared after setState so the falling state 258 starts without horizontal drift.
                invincibleTicks = 50;
                respawning = true;
                actor.lives--;
                actor.hp = actor.maxHp;
                actor.setBlink(0);
                setState(actor, (short) 258);
                actor.vx = 0;
                break;
            case 3840:
                setAnimation(actor, 29, actor.getDirection(), true);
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
            for (; png[offset + 4] != 80 || png[offset + 5] != 76 || png[offset + 6] != 84 || png[offset + 7] != 69; offset += 8 + chunkLength(png, offset) + 4) {}
            int length = chunkLength(png, offset);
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

    public boolean checkHit(Actor attacker, Actor target) {
        if (attacker == target) {
            return false;
        }
        // Returns true for any overlap with a target outside group 3 and not in state 7, even when
        // no state change follows.
        if (overlaps(attacker, target) && stateGroup(target.state) != 3 && target.state != 7) {
            hit: switch (target.kind) {
                case 0:
                    // The player ignores hits while invincible, except from an attacker in state
                    // 533.
                    if (invincibleTicks != 0 && attacker.state != 533) {
                        return false;
                    }
                    target.comboStep = 0;
                    // An airborne player always gets the heavy knockback 770.
                    if (target.jumpSpeed != 0) {
                        changeState(target, attacker, (short) 770);
                        break;
                    }
                    if (attacker.kind == 7) {
                        if (attacker.getAnimation() == 2) {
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
                        switch (attacker.getAnimation()) {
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
        ((Object[]) settings.lookup(keyIndex(key)))[1] = String.valueOf(value);
    }

    /**
     * A null value is stored as the string "null".
     */
    public void setText(String key, String value) {
        ((Object[]) settings.lookup(keyIndex(key)))[1] = String.valueOf(value);
    }
}
