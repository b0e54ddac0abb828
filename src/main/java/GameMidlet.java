/*
 * Boots the game: the constructor records the singleton and version, shows a GameCanvas and runs
 * it on its own thread, while the lifecycle callbacks only set GameCanvas's running flag or, on
 * pause, move it to its menu state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet

    extends MIDlet
{
    public GameMidlet()
    {
        instance = this;
        appVersion = getAppProperty("MIDlet-Version");
        // getAppProperty returns null when the descriptor lacks the key, so a default version
        // string is used instead.
        if(appVersion == null)
        {
            appVersion = "1.0.0";
        }

        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    public void startApp()
    {
        GameCanvas.running = true;
    }

    public void pauseApp()
    {
        switch(GameCanvas.state)
        {
        // Only state 5 reacts to a system pause; it becomes state 6 with a fresh tick count and a
        // menu rebuilt at the current menuIndex.
        case 5:
            GameCanvas.pauseGame();
            GameCanvas.state = 6;
            GameCanvas.stateTicks = 0;
            GameCanvas.initMenu(GameCanvas.menuIndex);
            break;

        default:
            break;
        }
    }

    public void destroyApp(boolean unconditional)
    {

        notifyDestroyed();
    }

    public GameCanvas canvas;
    public static GameMidlet instance;
    public static String appVersion;
}
