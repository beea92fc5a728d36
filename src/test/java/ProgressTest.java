import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu, the checkpoint save and continue, game over, the ending and the high scores. */
public class ProgressTest {

    /** From a new game to the second file, past its checkpoint save and its dialog. */
    static void toCheckpoint() throws Exception {
        StoryTest.clearFirstFight();
        StoryTest.leaveFirstStage();
        Phone.waitScene(20, 15000);
        Phone.waitUnit("金", 15000);
        Phone.waitFlag("dialogVisible", true, 5000);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void inGameMenuResumesTogglesSoundAndGoesToTheMainMenu() throws Exception {
        StoryTest.intoStage();
        Phone.press(Phone.LSK);
        Phone.waitScene(10, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitScene(3, 3000);
        Phone.press(Phone.LSK);
        Phone.waitScene(10, 3000);
        int sound = Phone.num("musicEnabled");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1 - sound, Phone.num("musicEnabled"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScene(2, 5000);
    }

    @Test
    public void exitAsksFirstThenQuits() throws Exception {
        StoryTest.intoStage();
        final Object game = Phone.current();
        Phone.press(Phone.LSK);
        Phone.waitScene(10, 3000);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag("confirmOpen"));
        Phone.press(Phone.RSK);
        assertTrue("any other key cancels", !Phone.flag("confirmOpen"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LSK);
        Phone.waitEnd(game);
    }

    @Test
    public void hidingTheGamePausesIt() throws Exception {
        PlayTest.newGame();
        java.lang.reflect.Field scene = Phone.field("currentScene");
        javax.microedition.lcdui.Display display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
        display.setCurrent(new javax.microedition.lcdui.Form(""));
        Phone.waitFor("the game hidden", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.current().getClass().getName().equals("javax.microedition.lcdui.Form");
            }
        }, 3000);
        Thread.sleep(300);
        assertEquals(9, scene.getInt(null));
    }

    @Test
    public void checkpointIsSavedAndContinuedAfterARestart() throws Exception {
        StoryTest.clearFirstFight();
        StoryTest.pickUp("宝");
        assertEquals(1000, Phone.num("bestScore"));
        StoryTest.leaveFirstStage();
        Phone.waitScene(20, 15000);
        Phone.waitUnit("金", 15000);

        Phone.toMenu();
        Phone.choose(1);
        Phone.waitScene(3, 15000);
        assertEquals(1000, Phone.num("bestScore"));
        Phone.waitUnit("金", 15000);
    }

    /** The player is set to the last hit point of the last life, and walks into the soldiers. */
    @Test
    public void gameOverReturnsToTheMainMenu() throws Exception {
        StoryTest.intoStage();
        Object player = Phone.get("player");
        player.getClass().getField("lives").setInt(player, 0);
        player.getClass().getField("hp").setInt(player, 1);
        Phone.waitFor("game over", new Phone.Check() {
            public boolean ok() throws Exception {
                if (Phone.scene() == 3) {
                    StoryTest.closeIn(false);
                }
                return Phone.scene() == 18;
            }
        }, 40000);
        Phone.press(Phone.FIRE);
        Phone.waitScene(2, 5000);
    }

    /**
     * The boss's hit points and the score of a whole game are set, standing for the fight; the
     * ending leads to the name entry, then the menu starts a new game, and the name is still in
     * the table after a restart.
     */
    @Test
    public void endingTakesANewHighScoreKeptAfterARestart() throws Exception {
        Phone.wipe();
        toCheckpoint();
        Phone.field("bestScore").setInt(Phone.canvas(), 6000);
        Object boss = Phone.unit("金");
        boss.getClass().getField("hp").setInt(boss, 0);
        Phone.waitScene(19, 10000);
        Phone.press(Phone.FIRE);
        Phone.waitScene(6, 10000);
        assertTrue(Phone.flag("enteringName"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitScene(2, 5000);
        Phone.waitIdle();
        Phone.choose(0);
        Phone.waitScene(11, 5000);

        Phone.toMenu();
        Phone.choose(2);
        Phone.waitScene(6, 10000);
        assertEquals("BZA", ((String[]) Phone.get("highScoreNames"))[0]);
        assertTrue(((int[]) Phone.get("highScores"))[0] >= 6000);
    }
}
