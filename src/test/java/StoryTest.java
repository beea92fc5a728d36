import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The first stage's script: message, dialog, choice, fight, items, triggers and the next file. */
public class StoryTest {
    static final String[] SOLDIERS = {"红", "蓝", "刀"};

    /** A new game up to the end of the stage's opening: the dialog read and the choice answered. */
    static void intoStage() throws Exception {
        PlayTest.newGame();
        Phone.waitFlag("dialogVisible", true, 5000);
        Phone.press(Phone.FIRE);
        waitChoice();
        Phone.press(Phone.FIRE);
        Phone.waitUnit("刀", 3000);
    }

    static void waitChoice() throws Exception {
        Phone.waitFor("the choice", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.get("choiceList") != null;
            }
        }, 3000);
    }

    /**
     * Ends the first fight: the soldiers are taken off as the script's remove command does,
     * standing for the fight that fightHurtsASoldier plays. The door and the items follow.
     */
    static void clearFirstFight() throws Exception {
        intoStage();
        for (int i = 0; i < SOLDIERS.length; i++) {
            remove(SOLDIERS[i]);
        }
        Phone.waitUnit("门", 3000);
    }

    /** Takes a unit off the stage by name, as the script's remove command (opcode 28) does. */
    static void remove(String name) throws Exception {
        Object game = Phone.current();
        Method indexOf = game.getClass().getMethod("spriteIndexOf", String.class);
        game.getClass().getMethod("removeUnitAt", int.class).invoke(game, indexOf.invoke(game, name));
    }

    /** Into the stage with one soldier left, the other two taken off as above. */
    static Object loneSoldier(String name) throws Exception {
        intoStage();
        for (int i = 0; i < SOLDIERS.length; i++) {
            if (!SOLDIERS[i].equals(name)) {
                remove(SOLDIERS[i]);
            }
        }
        return Phone.unit(name);
    }

    static void breakDoor() throws Exception {
        Phone.waitFor("the door broken", new Phone.Check() {
            public boolean ok() throws Exception {
                Phone.hold(Phone.RIGHT, 200);
                Phone.press(Phone.FIRE);
                return Phone.unit("门") == null;
            }
        }, 20000);
    }

    /** Breaks the door and walks on along its row until the next file loads. */
    static void leaveFirstStage() throws Exception {
        breakDoor();
        Phone.waitFor("the next file", new Phone.Check() {
            public boolean ok() throws Exception {
                Phone.hold(Phone.RIGHT, 300);
                return Phone.scene() != 3;
            }
        }, 15000);
    }

    /** Walks along the player's ground line to the item and picks it up. */
    static void pickUp(final String name) throws Exception {
        final Object player = Phone.get("player");
        final Object item = Phone.unit(name);
        Phone.waitFor("the item " + name, new Phone.Check() {
            public boolean ok() throws Exception {
                int dx = Phone.x(item) - Phone.x(player);
                if (Math.abs(dx) <= 4) {
                    Phone.press(Phone.FIRE);
                    return Phone.unit(name) == null;
                }
                Phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, 40);
                Thread.sleep(150);
                return false;
            }
        }, 20000);
    }

    @Test
    public void stageOpensWithAMessageThenTheOfficersDialog() throws Exception {
        PlayTest.newGame();
        Phone.waitFlag("dialogVisible", true, 5000);
        assertEquals("警", Phone.get("speakerName"));
        assertTrue("the message came first and closed", !Phone.flag("messageVisible"));
        // The text wraps into full lines: the next line's first character would not fit.
        Object[] lines = Phone.list("trigger");
        Font font = (Font) Phone.get("dialogFont");
        assertTrue(lines.length > 1);
        for (int i = 0; i + 1 < lines.length; i++) {
            String next = lines[i] + lines[i + 1].toString().substring(0, 1);
            assertTrue(next, font.stringWidth(next) > Phone.num("textAreaWidth") - 10);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFlag("dialogVisible", false, 2000);
    }

    /** "Wait" shows the officer's hurry-up dialog; "go" jumps past it to the soldiers. */
    @Test
    public void choiceStoresTheAnswerAndEachLeadsItsOwnWay() throws Exception {
        for (int answer = 1; answer >= 0; answer--) {
            PlayTest.newGame();
            Phone.waitFlag("dialogVisible", true, 5000);
            Phone.press(Phone.FIRE);
            waitChoice();
            assertEquals("0", Phone.keyword("go"));
            if (answer == 1) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            assertNull(Phone.get("choiceList"));
            assertEquals(String.valueOf(answer), Phone.keyword("go"));
            if (answer == 1) {
                Phone.waitFlag("dialogVisible", true, 3000);
                Phone.press(Phone.FIRE);
            }
            Phone.waitUnit("红", 3000);
        }
    }

    /** Ground lines weigh more: a soldier on a line the player may not reach is taken last. */
    static int distance(Object soldier, Object player) throws Exception {
        int dz = Math.abs(Phone.num(soldier, "groundY") - Phone.num(player, "groundY"));
        return Math.abs(Phone.x(soldier) - Phone.x(player)) + 8 * dz;
    }

    static Object nearestSoldier(Object player) throws Exception {
        Object near = null;
        for (int i = 0; i < SOLDIERS.length; i++) {
            Object soldier = Phone.unit(SOLDIERS[i]);
            if (soldier != null && (near == null || distance(soldier, player) < distance(near, player))) {
                near = soldier;
            }
        }
        return near;
    }

    /**
     * One step toward the nearest soldier: onto its ground line, then within reach and facing it,
     * then a strike when asked for. False once a soldier has lost HP or is gone.
     */
    static boolean closeIn(boolean strike) throws Exception {
        Object player = Phone.get("player");
        for (int i = 0; i < SOLDIERS.length; i++) {
            Object soldier = Phone.unit(SOLDIERS[i]);
            if (soldier == null || Phone.num(soldier, "hp") < Phone.num(soldier, "maxHp")) {
                return false;
            }
        }
        Object near = nearestSoldier(player);
        int dx = Phone.x(near) - Phone.x(player);
        int dz = Phone.num(near, "groundY") - Phone.num(player, "groundY");
        boolean facing = (Phone.num(player, "flags") & 2) != 0 == dx > 0;
        if (dz != 0 && Math.abs(dx) < 60) {
            Phone.hold(dz < 0 ? Phone.UP : Phone.DOWN, 40);
        } else if (Math.abs(dx) > 30 || !facing) {
            Phone.hold(dx < 0 ? Phone.LEFT : Phone.RIGHT, 40);
        } else if (strike) {
            Phone.press(Phone.FIRE);
        }
        Thread.sleep(60);
        return true;
    }

    @Test
    public void fightHurtsASoldier() throws Exception {
        intoStage();
        Phone.waitFor("a hit on a soldier", new Phone.Check() {
            public boolean ok() throws Exception {
                return !closeIn(true);
            }
        }, 40000);
    }

    /** Waits until the unit is in the state, or has just left it. */
    static void waitState(final Object unit, final int state) throws Exception {
        Phone.waitFor("state " + state, new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.num(unit, "state") == state || Phone.num(unit, "lastState") == state;
            }
        }, 1000);
    }

    /** A soldier that starts off the player's ground line comes onto it to fight. */
    @Test
    public void soldierOffThePlayersLineComesOntoIt() throws Exception {
        final Object soldier = loneSoldier("蓝");
        final Object player = Phone.get("player");
        assertTrue(Phone.num(soldier, "groundY") != Phone.num(player, "groundY"));
        Phone.waitFor("the soldier on the player's line", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.num(soldier, "groundY") == Phone.num(player, "groundY");
            }
        }, 5000);
    }

    /** Fire in the air is the air attack (530): the grab and the throw read the same key. */
    @Test
    public void fireInAJumpIsTheAirAttack() throws Exception {
        intoStage();
        final Object player = Phone.get("player");
        Phone.hold('3', 60);
        Thread.sleep(150);
        Phone.hold(Phone.FIRE, 60);
        waitState(player, 530);
    }

    /**
     * Walking into a soldier on the same ground line grabs it (1280); fire then knees (532).
     * One soldier is left, so that the other two do not keep knocking the player about.
     */
    @Test
    public void grabThenFireKnees() throws Exception {
        final Object soldier = loneSoldier("红");
        final Object player = Phone.get("player");
        Phone.waitFor("a grab", new Phone.Check() {
            public boolean ok() throws Exception {
                if (Phone.num(player, "state") == 1280) {
                    return true;
                }
                int dx = Phone.x(soldier) - Phone.x(player);
                int dz = Phone.num(soldier, "groundY") - Phone.num(player, "groundY");
                if (dz % 2 != 0) {
                    // The player steps 2 px a line: a soldier an odd line away, after a dash of
                    // 3 px steps, is left until it dashes in again.
                    Phone.hold(dx < 0 ? Phone.RIGHT : Phone.LEFT, 400);
                } else if (dz != 0) {
                    Phone.hold(dz < 0 ? Phone.UP : Phone.DOWN, 30);
                } else {
                    Phone.hold(dx < 0 ? Phone.LEFT : Phone.RIGHT, 150);
                }
                Thread.sleep(30);
                return false;
            }
        }, 60000);
        Phone.hold(Phone.FIRE, 40);
        waitState(player, 532);
    }

    @Test
    public void foodIsPickedUp() throws Exception {
        intoStage();
        pickUp("饭");
    }

    @Test
    public void triggersLeadThroughTheStageToTheNextFile() throws Exception {
        clearFirstFight();
        leaveFirstStage();
        Phone.waitScene(20, 15000);
        Phone.waitUnit("金", 15000);
    }
}
