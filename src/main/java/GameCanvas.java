/*
 * Runs a canvas game loop on its own thread. Once running is set, the loop loads a sprite strip
 * and music, then every 50 ms moves three sprites one step nearer in a 64-step depth cycle and
 * repaints. paint draws the sprites back to front while state is 5, and a Continue/Exit menu while
 * state is 6. keyPressed acts only in state 6, either resuming play or stopping the loop and
 * destroying the app. All state lives in static fields shared by the loop thread, the paint and
 * key callbacks, and the static pause and menu helpers.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas

    extends Canvas
    implements Runnable
{
    public GameCanvas()
    {
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public void run()
    {
        try
        {
            // Idles until another thread sets running.
            while(!running)
            {
                Thread.sleep(FRAME);
            }
            music = MidiPlayer.initPlayers();
            // The four frames sum to 5w/2, so w is 2/5 of the strip width; for example, an
            // 80-pixel strip gives 32-pixel frames.
            Image image = Image.createImage("/sprite.png");
            for(int i = 0; i < sprites.length; i++)
            {
                // the strip holds frames of widths w, 3w/4, w/2 and w/4
                sprites[i] = new Sprite(image, 0, 0, image.getWidth() * 2 / 5, image.getHeight());
                // Spreads the starting depths evenly: with 3 sprites and FAR 64 they start at 0,
                // 21 and 42.
                sprites[i].setDepth(i * FAR / sprites.length);
            }
            state = 5;
            if(music)
            {
                MidiPlayer.players[0].updatePlayback();
            }
            while(running)
            {
                stateTicks++;
                if(state == 5)
                {
                    for(int i = 0; i < sprites.length; i++)
                    {
                        // Adding FAR - 1 before the modulus steps depth down by one and wraps 0 to
                        // 63, so each sprite loops back to the far end.
                        int depth = (sprites[i].depth + FAR - 1) % FAR;
                        int near = FAR - depth;
                        sprites[i].setDepth(depth);
                        // The width passed falls linearly from maxWidthLimit at depth 0 toward
                        // minWidthLimit as depth nears 64; multiplying before dividing keeps
                        // integer precision.
                        sprites[i].setLevel(Sprite.maxWidthLimit - (Sprite.maxWidthLimit - Sprite.minWidthLimit) * depth / FAR);
                        // Sprite 0 goes left, 1 stays centred and 2 goes right. At depth 0 (near
                        // 64) the offset is a third of the screen width and y sits at 5/6 of the
                        // height; both shrink toward the centre and the top third as depth rises.
                        sprites[i].setPosition(screenWidth / 2 + (i - 1) * screenWidth / 3 * near / FAR, screenHeight / 3 + screenHeight / 2 * near / FAR);
                    }
                }
                repaint();
                Thread.sleep(FRAME);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(state == 5)
        {
            // farthest first
            for(int d = FAR - 1; d >= 0; d--)
            {
                // Scans every sprite for each depth, so sprites sharing a depth draw in index
                // order and nearer ones cover farther ones.
                for(int i = 0; i < sprites.length; i++)
                {
                    if(sprites[i].depth == d)
                    {
                        sprites[i].draw(g);
                    }
                }
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        else if(state == 6)
        {
            int h = g.getFont().getHeight();
            g.setColor(0xffffff);
            for(int i = 0; i < MENU.length; i++)
            {
                // The selected entry gets a "> " prefix and the others two spaces; lines step down
                // by the font height from a third of the screen.
                g.drawString((i == menuIndex ? "> " : "  ") + MENU[i], screenWidth / 2, screenHeight / 3 + i * h, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawString(GameMidlet.appVersion, screenWidth / 2, screenHeight - h, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode)
    {
        if(state != 6)
        {
            return;
        }
        switch(getGameAction(keyCode))
        {
        case UP:
            // Adding length minus one before the modulus makes UP from 0 wrap to the last entry,
            // which is 1 with two entries.
            menuIndex = (menuIndex + MENU.length - 1) % MENU.length;
            break;

        case DOWN:
            menuIndex = (menuIndex + 1) % MENU.length;
            break;

        case FIRE:
            if(menuIndex == 0)
            {
                state = 5;
                stateTicks = 0;
                if(music)
                {
                    MidiPlayer.players[0].updatePlayback();
                }
            }
            else
            {
                // Clearing running ends the loop in run after its current sleep.
                running = false;
                GameMidlet.instance.destroyApp(true);
            }
            break;

        default:
            break;
        }
    }

    public static void initMenu(int index)
    {
        menuIndex = index;
    }

    public static void pauseGame()
    {
        if(music)
        {
            MidiPlayer.players[0].stop();
        }
    }

    /**
     * Volatile because it is written on other threads and polled by the loop thread.
     */
    public static volatile boolean running;
    public static int state;
    public static int stateTicks;
    public static int menuIndex;
    public static int screenWidth;
    public static int screenHeight;
    private static boolean music;
    public static final Sprite[] sprites = new Sprite[3];
    private static final String[] MENU = {"Continue", "Exit"};
    /**
     * Number of depth steps in one cycle; each sprite moves one step per frame.
     */
    private static final int FAR = 64;
    /**
     * Milliseconds slept per loop pass, while waiting and while playing.
     */
    private static final int FRAME = 50;
}
