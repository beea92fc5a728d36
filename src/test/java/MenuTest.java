/*
 * Tests the start of the game and its main menu through Phone, with every run starting the MIDlet
 * afresh in the emulator and reading the canvas's fields by reflection. The sound prompt is scene
 * 1: FIRE answers sound on, while RSK or a touch at the bottom-left answers off. Either answer
 * leads to the main menu in scene 2, whose rows 0 to 6 lead to their own scenes. Between presses
 * the tests wait for the menu to go idle, because keys sent while it animates are not taken.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void splashThenSoundOnThenTheMenu() throws Exception {
        Phone.toMenu();
        assertEquals(1, Phone.num("musicEnabled"));
        assertEquals(0, Phone.num("menuRow"));
    }

    @Test
    public void soundOffAtThePrompt() throws Exception {
        Phone.start();
        Phone.waitScene(1, 5000);
        Phone.press(Phone.RSK);
        Phone.waitScene(2, 5000);
        assertEquals(0, Phone.num("musicEnabled"));
    }

    @Test
    public void menuCursorMovesAndWraps() throws Exception {
        Phone.toMenu();
        Phone.press(Phone.DOWN);
        Phone.waitIdle();
        assertEquals(1, Phone.num("menuRow"));
        Phone.press(Phone.UP);
        Phone.waitIdle();
        Phone.press(Phone.UP);
        Phone.waitIdle();
        // From row 1, the first UP goes to row 0 and the second wraps to row 6, the last row,
        // which quits.
        assertEquals(6, Phone.num("menuRow"));
    }

    @Test
    public void highScoreTableShowsFiveRowsThenANewGameStarts() throws Exception {
        // With the saved stores deleted the table holds its starting scores, so the top entry is
        // the known 5000.
        Phone.wipe();
        Phone.toMenu();
        Phone.choose(2);
        Phone.waitScene(6, 5000);
        int[] scores = (int[]) Phone.get("highScores");
        assertEquals(5, scores.length);
        assertEquals(5000, scores[0]);
        Phone.press(Phone.RSK);
        Phone.waitScene(2, 5000);
        // choose(0) presses FIRE at once, so the slide back from the table must end first or the
        // press is lost.
        Phone.waitIdle();
        Phone.choose(0);
        Phone.waitScene(11, 5000);
        Phone.press(Phone.FIRE);
        // FIRE on the news scene turns a page, seen as dialogIndex rising above 0.
        Phone.waitFor("the news's next page", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.num("dialogIndex") > 0;
            }
        }, 5000);
    }

    @Test
    public void soundOptionTogglesAndGoesBack() throws Exception {
        Phone.toMenu();
        Phone.choose(3);
        Phone.waitScene(5, 5000);
        Phone.press(Phone.FIRE);
        Thread.sleep(300);
        // toMenu answered sound on, so one FIRE on the sound option turns musicEnabled from 1 to
        // 0.
        assertEquals(0, Phone.num("musicEnabled"));
        Phone.press(Phone.RSK);
        Phone.waitScene(2, 5000);
    }

    @Test
    public void helpAndAboutShowTheirTextAndGoBack() throws Exception {
        Phone.toMenu();
        Phone.choose(4);
        Phone.waitScene(7, 5000);
        assertTrue(((String[]) Phone.get("menuItems")).length > 1);
        Phone.press(Phone.RSK);
        Phone.waitScene(2, 5000);
        Phone.waitIdle();
        Phone.choose(5);
        Phone.waitScene(8, 5000);
        Phone.press(Phone.RSK);
        Phone.waitScene(2, 5000);
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Phone.toMenu();
        // Kept before quitting, because waitEnd checks by identity that this canvas is no longer
        // shown.
        final Object game = Phone.current();
        Phone.choose(6);
        Phone.waitEnd(game);
    }

    @Test
    public void touchingTheBottomLeftCornerTurnsSoundOff() throws Exception {
        Phone.start();
        Phone.waitScene(1, 5000);
        // The point (10, 310) is the bottom-left corner of the 240 by 320 screen, and touching it
        // answers the prompt as RSK does.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(10, 310);
        Phone.waitScene(2, 5000);
        assertEquals(0, Phone.num("musicEnabled"));
    }

    /** The sequence arms the boost: the player then hits harder and keeps blinking in the stage. */
    @Test
    public void secretSequenceOnTheSoundPromptBoostsThePlayer() throws Exception {
        Phone.start();
        Phone.waitScene(1, 5000);
        // The last two entries are the character codes of the digit keys, not the negative codes
        // of the arrows.
        int[] keys = {Phone.UP, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT, '7', '9'};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        // The flag is set by the sequence alone, before the prompt is answered.
        assertTrue(Phone.flag("flagReady"));
        Phone.press(Phone.FIRE);
        Phone.waitScene(2, 5000);
        Phone.waitIdle();
        PlayTest.fromMenu();
        Object player = Phone.get("player");
        assertTrue(((int[]) Phone.read(player, "attackDamage"))[0] > 100);
        Thread.sleep(1000);
        // After a second in the stage the flag is still set.
        assertTrue(Phone.flag("flagReady"));
    }
}
