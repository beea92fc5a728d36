/*
 * Starts a new game as a player does and checks the first stage, scene 3. The newGame and fromMenu
 * helpers are shared by the story, rules and menu tests to reach the stage.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    static void newGame() throws Exception {
        Phone.toMenu();
        fromMenu();
    }

    /** Main menu, row 0: the news intro, three pages, then the first stage. */
    static void fromMenu() throws Exception {
        Phone.choose(0);
        Phone.waitScene(11, 5000);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.FIRE);
            // The short pause between presses lets each page of the news take its own FIRE.
            Thread.sleep(200);
        }
        Phone.waitScene(3, 10000);
    }

    @Test
    public void newGameShowsTheNewsThenThePlayerInTheStage() throws Exception {
        newGame();
        assertNotNull(Phone.get("player"));
    }

    @Test
    public void playerWalksRight() throws Exception {
        newGame();
        Object player = Phone.get("player");
        int x = Phone.x(player);
        Phone.hold(Phone.RIGHT, 600);
        assertTrue(Phone.x(player) > x);
    }

    @Test
    public void pauseAndResume() throws Exception {
        newGame();
        // RSK opens the pause scene, 9, and a second RSK returns to the stage.
        Phone.press(Phone.RSK);
        Phone.waitScene(9, 5000);
        Phone.press(Phone.RSK);
        Phone.waitScene(3, 5000);
    }
}
