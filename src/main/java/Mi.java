import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the splash once, then hands the screen to the game canvas and its loop.
 */
public class Mi extends MIDlet {
    public static Mi instance;
    private SplashCanvas splash;
    private GameMenuCanvas game;
    private int state;
    private String text;

    public static Mi getInstance() {
        return instance;
    }

    protected void startApp() {
        if (splash == null && game == null) {
            instance = this;
            splash = new SplashCanvas(this, 240, 320);
            splash.startThread();
        } else if (game != null) {
            Display.getDisplay(this).setCurrent(game);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Called by the splash when its frames are done; the splash is not shown again.
     */
    public void onSplashDone() {
        splash = null;
    }

    public void startMain() {
        game = new GameMenuCanvas();
        Display.getDisplay(this).setCurrent(game);
        new Thread(game).start();
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public int getState() {
        return state;
    }

    public void setText(String text) {
        this.text = text;
    }
}
