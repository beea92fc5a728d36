import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {
    @Test
    public void splashHandsOverToTheSoundPromptThenTheMenu() throws Exception {
        Phone.start();
        Phone.waitScene(1, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitScene(2, 5000);
        assertEquals(1, ((Integer) Phone.get("musicEnabled")).intValue());
    }
}
