/*
 * Checks rules of play against the running first stage, often shortening a fight by setting fields
 * or removing units through the game's own methods by reflection. Unit and script state is read
 * with Phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The rules the play rests on: the locked screen, lives, the HP cap, the count and tile triggers,
 * the script's arguments and arithmetic, continue.
 */
public class RulesTest {
    @Test
    public void lockedScreenStopsThePlayerAtItsEdge() throws Exception {
        StoryTest.intoStage();
        final Object player = Phone.get("player");
        // This is the furthest posX allowed on the 240 px screen: a width of 32 gives 240 - 16 =
        // 224.
        final int edge = 240 - (Phone.num(player, "width") >> 1);
        Phone.waitFor("the screen's edge", new Phone.Check() {
            public boolean ok() throws Exception {
                // The player walks in 300 ms bursts until within 8 px of the edge, then pushes on
                // against it for another 500 ms.
                Phone.hold(Phone.RIGHT, 300);
                return Phone.x(player) >= edge - 8;
            }
        }, 15000);
        Phone.hold(Phone.RIGHT, 500);
        assertTrue(Phone.x(player) <= edge);
        // A camera still at 0 shows that the screen did not scroll to follow the player.
        assertEquals(0, Phone.num("cameraX"));
    }

    @Test
    public void losingTheLastHitPointCostsALifeThenBlinksAWhile() throws Exception {
        StoryTest.intoStage();
        final Object player = Phone.get("player");
        // With one hit point left, the next hit ends the life.
        player.getClass().getField("hp").setInt(player, 1);
        Phone.waitFor("a life lost", new Phone.Check() {
            public boolean ok() throws Exception {
                // Closing in without striking lets the soldiers hit the player.
                StoryTest.closeIn(false);
                return Phone.num(player, "lives") == 2;
            }
        }, 40000);
        // After the life is lost, HP is back at its maximum and the game stays in the stage rather
        // than reaching game over.
        assertEquals(Phone.num(player, "maxHp"), Phone.num(player, "hp"));
        assertEquals(3, Phone.scene());
        // The respawn's invincibility is the blink, and it runs out.
        assertTrue(Phone.flag("flagReady"));
        Phone.waitFlag("flagReady", false, 10000);
        assertEquals(0, Phone.num("blinkCounter"));
    }

    @Test
    public void foodRestoresHpUpToTheMaximum() throws Exception {
        StoryTest.clearFirstFight();
        Object player = Phone.get("player");
        int max = Phone.num(player, "maxHp");
        // Food would restore at least 20, so HP landing exactly on the maximum shows the cap.
        player.getClass().getField("hp").setInt(player, max - 20);
        StoryTest.pickUp("饭");
        assertEquals(max, Phone.num(player, "hp"));
    }

    @Test
    public void doorComesOnlyOnceTheLastSoldierIsGone() throws Exception {
        StoryTest.intoStage();
        StoryTest.remove("红");
        StoryTest.remove("蓝");
        // The second's wait gives the door time to appear if the count were wrong.
        Thread.sleep(1000);
        assertNull(Phone.unit("门"));
        StoryTest.remove("刀");
        Phone.waitUnit("门", 3000);
    }

    /** The way on is one tile: the row above it walks past its column, its own row takes it. */
    @Test
    public void wayOnTakesItsRowAsWellAsItsColumn() throws Exception {
        StoryTest.clearFirstFight();
        StoryTest.breakDoor();
        final Object player = Phone.get("player");
        final int row = Phone.num(player, "groundY");
        Phone.waitFor("the row above", new Phone.Check() {
            public boolean ok() throws Exception {
                Phone.hold(Phone.UP, 60);
                // The player climbs at least one 16 px row above the way on's row.
                return Phone.num(player, "groundY") <= row - 16;
            }
        }, 5000);
        Phone.waitFor("past the way on's column", new Phone.Check() {
            public boolean ok() throws Exception {
                Phone.hold(Phone.RIGHT, 100);
                // Passing the way on's column on the wrong row must not leave the stage.
                assertEquals(3, Phone.scene());
                // Column 22 of 16 px tiles starts at 352 px.
                return Phone.x(player) > 22 * 16;
            }
        }, 10000);
        Phone.waitFor("the way on's row", new Phone.Check() {
            public boolean ok() throws Exception {
                Phone.hold(Phone.DOWN, 60);
                return Phone.num(player, "groundY") >= row;
            }
        }, 5000);
        Phone.waitFor("the next file", new Phone.Check() {
            public boolean ok() throws Exception {
                // Back on its own row, walking left into the way on's column loads the next file.
                Phone.hold(Phone.LEFT, 100);
                return Phone.scene() != 3;
            }
        }, 10000);
    }

    /** A script line may leave an argument empty, and a zero divisor counts as 1 for / and %. */
    @Test
    public void scriptTakesEmptyArgumentsAndZeroDivisors() throws Exception {
        StoryTest.intoStage();
        Object game = Phone.current();
        // The middle token of "刀,,1" is empty and still takes index 1. The result is read through
        // its own getString method, since its class belongs to the emulator's loader.
        Object args = game.getClass().getMethod("splitTokens", String.class, String.class).invoke(game, "刀,,1", ",");
        assertEquals("", args.getClass().getMethod("getString", int.class).invoke(args, 1));
        Method eval = game.getClass().getMethod("evalAssignment", String.class);
        // A divisor of 0 is taken as 1, so 7/0 gives 7 and 7%0 gives 0.
        eval.invoke(game, "go=7/0");
        assertEquals("7", Phone.keyword("go"));
        eval.invoke(game, "go=7%0");
        assertEquals("0", Phone.keyword("go"));
    }

    @Test
    public void continueWithoutASaveStartsTheFirstStage() throws Exception {
        // With no saved checkpoint, Continue opens with the same speaker that a new game shows
        // first.
        Phone.wipe();
        Phone.toMenu();
        Phone.choose(1);
        Phone.waitScene(3, 15000);
        Phone.waitFlag("dialogVisible", true, 5000);
        assertEquals("警", Phone.get("speakerName"));
    }
}
