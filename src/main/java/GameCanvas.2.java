import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas
    implements Runnable
{

    public static final byte ACTION_UP_RIGHT = 7;

    public static final byte ACTION_BACK = 10;

    public static final short KEY_ZERO = 48;

    public static final byte ACTION_SELECT_ALT = 5;

    public static int frameScale;

    public static long piFixed;

    public static final byte ANIM_SPEED = 37;

    public static final short CMD_SELECT = 14;

    public static final int MODE_TWO2 = 2;

    public static final short EVENT_HIT = 534;

    public static final byte DIR_LEFT = 2;

    public static final short MASK_HIGH = 3840;

    public static final short MOVE_STEP = 4;

    public static final short ACTION_FLAG_JUMP = 257;

    public static final short CODE_MENU = 2816;

    public static final int MAX_LIVES = 7;

    static final int NONE = 0;

    public static final short ACTION_EXTRA = 33;

    // Fixed-point division; values carry fractionBits fractional bits.
    public static long fixedDiv(long dividend, long divisor)
    {
        boolean negative = false;
        int shift = fractionBits;
        // Relies on unitValue being 1.0 in this fixed-point format.
        if(divisor == unitValue)
            return dividend;
        // A divisor with no fraction bits is a whole number, so plain integer division keeps the
        // scale. A zero divisor ends here and throws ArithmeticException.
        if((divisor & fractionMask) == 0L)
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
        // The quotient carries shift fractional bits. Shifting by fractionBits - shift brings it
        // back to full scale, with the dropped bits filled by zeros.
        long result = (dividend << shift) / divisor << fractionBits - shift;
        return negative ? -result : result;
    }

    public static long toRadians(long degrees)
    {
        return fixedDiv(fixedMul(degrees, piFixed), toFixed(180L));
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
        int shift = fractionBits;
        long mask = fractionMask;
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
        // single product needs double width. The final shift restores the fractionBits scale that
        // the loop reduced.
        long result = ((a >> shift) * (b >> shift) << shift) + (((a & mask) * (b & mask) >> shift) + ((a & ~mask) * (b & mask) >> shift))
                + ((a & mask) * (b & ~mask) >> shift) << fractionBits - shift;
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
        long degrees = fixedMul(radians, fixedDiv(toFixed(180L), piFixed)) % toFixed(360L);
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
        return fixedDiv(fixedSin(radians), fixedCos(radians));
    }

    public static long parseFixed(String text)
    {
        int start = 0;
        // An empty string throws StringIndexOutOfBoundsException here.
        if(text.charAt(0) == '-')
            start = 1;
        // "-1" plus one gives a zero fraction when there is no decimal point
        String fraction = "-1";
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
        long frac = Long.parseLong(fraction) + 1L;
        // frameScale acts as the decimal scale of the fraction digits, the same scale
        // fixedToString multiplies by.
        long result = (whole << fractionBits) + (frac << fractionBits) / frameScale;
        // The sign is applied once, to the combined whole and fraction parts.
        if(start == 1)
            result = -result;
        return result;
    }

    public static long toFixed(long value)
    {
        return value << fractionBits;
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
            return -(int)(roundFixed(-value, 0) >> fractionBits);
        return (int)(roundFixed(value, 0) >> fractionBits);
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
        long whole = value >> fractionBits;
        String fraction;
        // The fraction digits are the fraction bits times frameScale, left-padded with zeros. With
        // frameScale 1000 and 3 digits, 0.05 prints as "050".
        for(fraction = Long.toString(frameScale * (value & fractionMask) >> fractionBits); fraction.length() < decimalDigits; fraction = "0" + fraction);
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
        trigger[2] = String.valueOf(countTokens(params, "|"));
        trigger[3] = params;
        trigger[4] = String.valueOf(triggerIndex);
        triggerIndex++;
        debugLog("add Trigger=" + trigger[0]);
        triggerTable.add(trigger);
    }

    public boolean defineVariable(String name, String value)
    {
        // An existing name keeps its value and false is returned. A null value is stored as the
        // text "null".
        if(findVariable(name) == -1)
        {
            String entry[] = new String[2];
            entry[0] = name;
            entry[1] = String.valueOf(value);
            debugLog(name + " = " + value);
            keywordTable.add(entry);
            return true;
        }
        return false;
    }

    /**
     * Stages without a case are left untouched for this tick.
     */
    public void updateByKind(SplashCanvas s)
    {
        switch(s.stage)
        {
        case 40: // '('
            updateTimed(s);
            break;

        case 21: // '\025'
            updateFinished(s);
            break;

        case 20: // '\024'
            updateBehavior(s);
            break;

        case 22: // '\026'
            updateAirborne(s);
            break;

        case 10: // '\n'
            updateActor(s);
            break;

        case 9: // '\t'
            updateActor(s);
            break;

        case 1: // '\001'
            updateActor(s);
            break;

        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
            updateCategory(s);
            break;

        case 4: // '\004'
            addSprite(s);
            break;

        case 5: // '\005'
            addSprite(s);
            break;

        case 6: // '\006'
            addSprite(s);
            break;

        case 7: // '\007'
            addSprite(s);
            break;

        case 8: // '\b'
            addSprite(s);
            break;

        case 0: // '\0'
            removeSprite(s);
            break;
        }
    }

    public void applyMotion(SplashCanvas s, SplashCanvas d, int command)
    {
        switch(command)
        {
        case 0: // '\0'
            s.bonus = 0;
            s.TILE_EXIT = 0;
            s.count = 0;
            s.chance = 0;
            // Keeps only the facing: 2 if that bit was set, otherwise 1.
            if((s.getFlags() & 2) != 0)
                s.setFlags(2);
            else
                s.setFlags(1);
            setActionDefault(s, 0, s.getFlags(), true);
            break;

        case 1: // '\001'
        case 2: // '\002'
            switch(s.getFlags())
            {
            case 1: // '\001'
                applyStage(s, -MOVE_STEP, 0, 0, 0);
                break;

            case 2: // '\002'
                applyStage(s, MOVE_STEP, 0, 0, 0);
                break;

            case 4: // '\004'
                applyStage(s, 0, 2, 0, 0);
                break;

            case 6: // '\006'
                applyStage(s, MOVE_STEP, -2, 0, 0);
                break;

            case 5: // '\005'
                applyStage(s, -MOVE_STEP, -2, 0, 0);
                break;

            case 8: // '\b'
                applyStage(s, 0, 2, 0, 0);
                break;

            case 10: // '\n'
                applyStage(s, MOVE_STEP, 2, 0, 0);
                break;

            case 9: // '\t'
                applyStage(s, -MOVE_STEP, 2, 0, 0);
                break;
            }
            // Flag values without a case, such as 0, take no step but still refresh the action.
            setActionDefault(s, 1, s.getFlags(), false);
            break;

        case 4: // '\004'
        case 5: // '\005'
            // Steers toward the point (score, phase). Bit 2 or 1 picks the horizontal direction
            // and bit 8 or 4 the vertical one, with matching signs on bonus and chance.
            if(s.score > s.lineX)
            {
                s.setFlags(2);
                s.bonus = MOVE_STEP;
            } else
            {
                s.setFlags(1);
                s.bonus = -MOVE_STEP;
            }
            if(s.phase > s.snapX)
            {
                s.setFlags(s.getFlags() | 8);
                s.chance = 2;
            } else
            {
                s.setFlags(s.getFlags() | 4);
                s.chance = -2;
            }
            // gapX holds the command here, so horizontal speed is doubled only for command 5.
            if(s.gapX == ACTION_SELECT_ALT)
            {
                s.bonus <<= 1;
                setActionDefault(s, 1, s.getFlags(), true);
            } else
            {
                setActionDefault(s, 1, s.getFlags(), true);
            }
            break;

        case 6: // '\006'
            setActionDefault(s, 1, s.getFlags(), true);
            break;

        case 512: // '\u0200'
            break;

        case 531: // '\u0213'
            setActionDefault(s, 2, s.getFlags(), true);
            break;

        case 1537: // '\u0601'
            if((player.getFlags() & 2) != 0)
            {
                s.setFlags(2);
                s.bonus = MOVE_STEP;
            } else
            {
                s.setFlags(1);
                s.bonus = -MOVE_STEP;
            }
            s.lineX = player.lineX;
            s.snapY -= 12;
            // Probes the tiles between the current and the next position. A set flag cancels the
            // horizontal move but keeps the action.
            if(isSetFlag(scanCollisionType(s.lineX, s.lineX + s.bonus, s.snapX, s.snapX + s.chance)))
                s.bonus = 0;
            setActionDefault(s, 12, s.getFlags(), true);
            break;

        case 1538: // '\u0602'
            s.TILE_EXIT = 6;
            s.count = -10;
            if((player.getFlags() & 2) != 0)
                s.bonus = 14;
            else
                s.bonus = -14;
            // True means s was knocked out and switched to state 770 inside collides. Breaking
            // keeps this case from overwriting that.
            if(collides(s, d))
                break;
            setActionDefault(s, 13, s.getFlags(), true);
            break;

        case 769: // '\u0301'
            if(d.stage == 0 && (d.getFlags() & 2) != 0)
                s.setFlags(1);
            else
                s.setFlags(2);
            if(collides(s, d))
                break;
            applyAttack(d, s);
            advanceMove(s);
            playSound(1, 1);
            setActionDefault(s, 6, s.getFlags(), true);
            fireProjectile(s, true, 0);
            break;

        case 768: // '\u0300'
            if(d.stage == 0 && (d.getFlags() & 2) != 0)
                s.setFlags(1);
            else
                s.setFlags(2);
            if(collides(s, d))
                break;
            applyAttack(d, s);
            playSound(1, 1);
            setActionDefault(s, 7, s.getFlags(), true);
            fireProjectile(s, false, 0);
            break;

        case 2048: // '\u0800'
            setActionDefault(s, 15, s.getFlags(), true);
            break;

        case 3840: // '\u0F00'
            if(s.scores != null)
            {
                for(int i = 0; i < s.scores.length; i++)
                    spawnSprite(s, s.scores[i]);

            }
            setActionDefault(s, 16, s.getFlags(), true);
            break;

        case 1792: // '\u0700'
            setActionDefault(s, 14, s.getFlags(), true);
            break;

        case 772: // '\u0304'
            s.TILE_EXIT = 3;
            s.count = -6;
            if(s.bonus > 0)
                s.bonus = MOVE_STEP;
            else
                s.bonus = -MOVE_STEP;
            if(isSetFlag(scanCollisionType(s.lineX, s.lineX + s.bonus, s.snapX, s.snapX + s.chance)))
                s.bonus = 0;
            setActionDefault(s, 14, s.getFlags(), true);
            break;

        case 1536: // '\u0600'
            s.bonus = 0;
            s.chance = 0;
            s.snapY = player.snapY - 6;
            s.snapX = player.snapX;
            if((player.getFlags() & 2) != 0)
            {
                s.setFlags(1);
                // Places s half its depth from the player on the side it faces, 6 units above the
                // player's snapY.
                s.lineX = player.lineX + (s.depth >> 1);
            } else
            {
                s.setFlags(2);
                s.lineX = player.lineX - (s.depth >> 1);
            }
            setActionDefault(s, 10, s.getFlags(), true);
            break;

        case 1542: // '\u0606'
            setActionDefault(s, 11, s.getFlags(), true);
            playSound(1, 1);
            fireProjectile(s, false, 0);
            // After the third combo step this hit applies no damage.
            if(comboCount < 3)
                collides(s, d);
            break;

        case 770: // '\u0302'
        case 771: // '\u0303'
            // Facing is copied from d and then reversed. If d has neither facing bit, the flags
            // stay as copied and bonus keeps its old value.
            s.setFlags(d.getFlags());
            s.chance = 0;
            s.TILE_EXIT = 3;
            s.count = -13;
            if((s.getFlags() & 2) != 0)
            {
                s.setFlags(1);
                s.bonus = 8;
            } else
            if((s.getFlags() & 1) != 0)
            {
                s.setFlags(2);
                s.bonus = -8;
            }
            // In state 770, collides can no longer switch state, since gapX already equals 770.
            // Only 771 can be turned into a knockout here.
            if(collides(s, d))
                break;
            if(isSetFlag(scanCollisionType(s.lineX, s.lineX + s.bonus, s.snapX, s.snapX + s.chance)))
                s.bonus = 0;
            playSound(1, 1);
            if(command == 771)
                setActionDefault(s, 9, s.getFlags(), true);
            else
                setActionDefault(s, 8, s.getFlags(), true);
            fireProjectile(s, false, 0);
            break;

        case 1539: // '\u0603'
            startShake(5, 1, true);
            s.TILE_EXIT = 3;
            s.count = -6;
            if((s.getFlags() & 2) != 0)
                s.bonus = MOVE_STEP;
            else
                s.bonus = -MOVE_STEP;
            if(isSetFlag(scanCollisionType(s.lineX, s.lineX + s.bonus, s.snapX, s.snapX + s.chance)))
                s.bonus = 0;
            setActionDefault(s, 14, s.getFlags(), true);
            playSound(2, 1);
            break;

        case 533: // '\u0215'
            int tile[] = tileToCenter(38, 8);
            s.score = tile[0];
            s.phase = tile[1];
            s.bonus = -12;
            s.setFlags(1);
            setActionDefault(s, 2, s.getFlags(), true);
            startShake(2, 1, true);
            break;

        case 534: // '\u0216'
            s.setFlags(1);
            s.chance = 0;
            s.TILE_EXIT = 3;
            s.snapX = tileToCenter(s.lineX, 15)[1];
            s.count = -13;
            s.bonus = -9;
            setActionDefault(s, 17, 1, true);
            break;

        default:
            setActionDefault(s, 0, s.getFlags(), true);
            break;
        }
    }

    public void updateTimed(SplashCanvas s)
    {
        switch(recordChoice(s.gapX))
        {
        case 0: // '\0'
            s.snapY = s.snapX;
            switch(s.gapX)
            {
            case 2: // '\002'
                // bonus rises by one each tick, so the sprite speeds up.
                s.bonus++;
                // Leaves the stage once the sprite is more than 240 past cameraX2 plus half its
                // depth, or at or behind cameraX2.
                if(s.lineX - cameraX2 - (s.depth >> 1) > 240 || s.lineX - cameraX2 <= 0)
                {
                    gotoStage(getNextStage(s.target));
                } else
                {
                    advanceMove(s);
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
        case 0: // '\0'
            s.bonus = 0;
            s.TILE_EXIT = 0;
            s.count = 0;
            s.chance = 0;
            if((s.getFlags() & 2) != 0)
                s.setFlags(2);
            else
                s.setFlags(1);
            setActionDefault(s, 0, s.getFlags(), true);
            break;

        case 2: // '\002'
            // Speed 8 to the left, turned right only when the flags are exactly 2.
            s.bonus = -MOVE_STEP * 2;
            if(s.getFlags() == 2)
                s.bonus = Math.abs(s.bonus);
            setActionDefault(s, 0, s.getFlags(), true);
            break;
        }
    }

    public void updateBehavior(SplashCanvas s)
    {
        switch(recordChoice(s.gapX))
        {
        case 0: // '\0'
            s.snapY = s.snapX;
            for(int j = 0; j < spriteCount(); j++)
            {
                SplashCanvas s2 = spriteAt(j);
                byte reac2 = recordChoice(s2.gapX);
                if(s == s2 || !spritesCollide(s2, s))
                    continue;
                if(reac2 == 6 || s2.gapX == 771 || s2.gapX == 770)
                {
                    setSpriteFlag(s, (short)768);
                    return;
                }
                if(reac2 == 2)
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
                    int h = distanceOf(sz.snapX, sz.snapY, sz.count);
                    if(sz.count > 0)
                    {
                        // The catch window runs from cursorY above snapY down to a third of
                        // cursorY above it. For example, snapY 100 and cursorY 30 give 70..90. A
                        // caught sprite is snapped to the top of the window.
                        if(sz.snapY >= s.snapY - s.cursorY && sz.snapY <= s.snapY - s.cursorY / 3)
                        {
                            s.linked = sz;
                            setSpriteFlag(sz, (short)0);
                            sz.snapY = s.snapY - s.cursorY;
                            sz.loaded = true;
                        }
                    } else
                    if(sz.count < 0)
                        if(h < s.cursorY && sz.count != 0)
                            sz.bonus = 0;
                } else
                if(sz.count != 0 || sz.TILE_EXIT != 0)
                {
                    sz.loaded = false;
                    s.linked = null;
                }
            }
            break;

        case 3: // '\003'
            if(s.linked != null && s.linked.loaded)
            {
                s.linked.bonus = 0;
                setSpriteFlag(s.linked, (short)258);
                s.linked.setFlags(s.linked.getFlags() | 8);
                // loaded was checked true above, so this clears it.
                s.linked.loaded = !s.linked.loaded;
                s.linked = null;
            }
            if(s.paused)
                setSpriteFlag(s, MASK_HIGH);
            break;

        case 15: // '\017'
            if(s.paused)
                gotoStage(getNextStage(s.target));
            break;
        }
    }

    public void applyMask(SplashCanvas s, int _handle)
    {
        switch(_handle)
        {
        case 768: // '\u0300'
            setActionDefault(s, 1, s.getFlags(), true);
            playSound(4, 1);
            break;

        case 3840: // '\u0F00'
            setActionDefault(s, 2, s.getFlags(), true);
            break;
        }
    }

    public void changeState(SplashCanvas s, SplashCanvas d, short a)
    {
        // Setting the current state again does nothing. Otherwise the old state goes to gapY and
        // mode restarts at 0. While the stage handler runs, s.gapX already equals the new command.
        if(s.gapX != a)
        {
            s.gapY = s.gapX;
            s.gapX = a;
            s.mode = 0;
            switch(s.stage)
            {
            case 4: // '\004'
                applyState(s, d, a);
                break;

            case 5: // '\005'
                applyState(s, d, a);
                break;

            case 6: // '\006'
                applyState(s, d, a);
                break;

            case 8: // '\b'
                applyMotion(s, d, a);
                break;

            case 40: // '('
                applyFlag(s, a);
                break;

            case 22: // '\026'
                handleEvent(s, d, a);
                break;

            case 30: // '\036'
            case 31: // '\037'
            case 32: // ' '
                handleSubstate(s, a);
                break;

            case 1: // '\001'
                applyStateExtended(s, d, a);
                break;

            case 9: // '\t'
                applyStateExtended(s, d, a);
                break;

            case 10: // '\n'
                setActorState(s, d, a);
                break;

            case 20: // '\024'
                applyMask(s, a);
                break;

            case 21: // '\025'
                applyPhase(s, d, a);
                break;

            case 0: // '\0'
                applyCommand(s, d, a);
                break;

            case 7: // '\007'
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
        // with boardWidth above 0.
        if(s.boardWidth > 0)
        {
            if(d.stage == 0)
            {
                // Against a stage-0 attacker the hit uses the attacker's state or bonus, falling
                // back to its buffer entry. Any other attacker always uses the buffer entry.
                int damage = 10;
                if(d.gapX == 531)
                    damage = 20;
                else
                if(d.gapX == 1542)
                    damage = 15;
                else
                if(d.getBonus() == MOVE_STEP)
                    damage = 20;
                else
                if(d.getBonus() == 11)
                    damage = 20;
                else
                    damage = d.buffer[d.lowest];
                s.boardWidth -= damage;
                bestScore += damage;
            } else
            {
                s.boardWidth -= d.buffer[d.lowest];
                bestScore += d.buffer[d.lowest];
            }
        }
        // Also reached with no damage when boardWidth was already zero or below. Health is clamped
        // to 0, and true tells the caller that its handler has been replaced.
        if(s.boardWidth <= 0 && s.gapX != 1538 && s.gapX != 770)
        {
            // changeState runs the stage handler for 770, which can call back into this method.
            // The gapX checks above stop a second switch.
            changeState(s, d, (short) 770);
            s.boardWidth = 0;
            return true;
        } else
        {
            return false;
        }
    }

    public void updateFinished(SplashCanvas s)
    {
        switch(s.gapX)
        {
        case 768: // '\u0300'
            if(s.paused)
                setSpriteFlag(s, (short)0);
            break;

        case 533: // '\u0215'
        case 3840: // '\u0F00'
            advanceMove(s);
            // Ends the stage only once the sprite has stopped rising and has reached or passed
            // snapX.
            if(s.count >= 0 && s.snapY >= s.snapX)
                gotoStage(getNextStage(s.target));
            break;
        }
    }

    public void applyPhase(SplashCanvas s, SplashCanvas d, short command)
    {
        switch(command)
        {
        case 533: // '\u0215'
            applyStage(s, -15, 0, -16, 3);
            setActionDefault(s, 4, s.getFlags(), true);
            playSound(2, 1);
            startShake(1, 1, true);
            break;

        case 3840: // '\u0F00'
            setActionDefault(s, 3, s.getFlags(), true);
            break;

        case 768: // '\u0300'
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
        if(s.stage == 0)
        {
            drawImageCentered(g, getImage(19), x, y, 0, 0);
            int txtPosX = 30;
            int txtPosY = 23;
            int numWidth = getImage(20).getWidth() / 4;
            int numHeight = getImage(20).getHeight();
            int numLimit = 2;
            String string = s.anchorX + "";
            drawDigits(getImage(20), string, x + txtPosX, y + txtPosY, 0, g, numWidth, numHeight, 0, numLimit);
            int BOARD_WIDTH = 124;
            int HEALTH_HEIGHT = 9;
            int offset_x = 50;
            int offset_y = 10;
            g.setColor(0xff0000);
            // combo must be nonzero. The bar is 124 pixels at full health; boardWidth 50 of combo
            // 100 draws 62.
            g.fillRect(x + offset_x, y + offset_y, (BOARD_WIDTH * s.boardWidth) / s.combo, HEALTH_HEIGHT);
            return;
        }
        if(isCategoryA(s.stage))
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
            int level = s.boardWidth / BOARD_WIDTH + 1;
            int r = 255 - level * 20;
            int g_ = level * 20;
            r %= 0xff;
            g_ %= 0xff;
            // Bar width kept with 10 fractional bits
            int width = (s.boardWidth << 10) * BOARD_WIDTH / s.combo;
            g.setColor(0x000000);
            g.fillRect(x, y, BOARD_WIDTH, HEALTH_HEIGHT);
            if(level > 1)
            {
                g.setColor(0, g_, r);
                // width >> 10 drops the fractional bits; boardWidth 22 of combo 44 draws 22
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
     * fixedDiv treats unitValue as 1.0, and fixedMul expects fractionMask to be exactly the low
     * fractionBits bits. Parsing and printing keep decimalDigits fraction digits.
     */
    private static int decimalDigits;
    public static int fractionBits;
    private static long tableShift;
    public static long fractionMask;
    private static long unitValue;
    public static int cellColumns[];
    public boolean dirty;
    public static int frameRects[];
    public static int cameraX2;
    public byte cursorDirX;
    public static int offsetY;
    public static final int TILE_SHIFT = 4;
    public static int offsetX;
    public SplashCanvas player;
    public static final byte ACTION_FIRE = 19;
    public static final byte ANIM_LOOP = 3;
    public static final byte FACING_RIGHT = 1;
    public static final byte ACTION_JUMP = 27;
    public byte comboCount;
    private ObjectList choiceValues;
    static Random random;
    public byte pendingFlag;
    public int bestScore;
    public static ObjectList keywordTable;
    public byte choiceIndex;
    public byte blinkCounter;
    public int triggerIndex;
    public ObjectList triggerTable;
}
