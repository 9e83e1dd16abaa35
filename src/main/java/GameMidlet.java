import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The constructor starts the game thread before startApp, and stores this MIDlet in the static
 * field that exit() relies on.
 */
public class GameMidlet extends MIDlet {
    private static GameMidlet instance;
    private static Display display;
    private GameCanvas game;
    private Thread gameThread;

    public GameMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        this.game = new GameCanvas();
        this.gameThread = new Thread(this.game);
        this.gameThread.start();
    }

    public void startApp() {
        // MicroEmulator answers setCurrent of the canvas that is already current with a late
        // hideNotify, which would pause the game again right after it resumes.
        if (display.getCurrent() != this.game) {
            display.setCurrent(this.game);
        }
        this.game.resumeGame();
    }

    public void pauseApp() {
        this.game.pauseGame();
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Works only after the constructor has run and set the static instance.
     */
    public static void exit() {
        instance.destroyApp(false);
        instance.notifyDestroyed();
    }
}
