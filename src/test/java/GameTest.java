/*
 * Starts the game MIDlet in a headless MicroEmulator and checks it through the canvas's static
 * fields. The tests cover three things: that play runs with music and moving sprites, how a sprite
 * picks and bounds its frame for a given width, and how pausing leads to the menu and Exit. Class
 * setup waits for the first game tick, and waitFor polls each condition. All tests share the one
 * running app, which the last test closes.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

// runs by name: the pause menu's Exit ends the game last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
        // stateTicks only rises inside the playing loop, so this waits until loading is done and
        // play has begun.
        waitFor(() -> GameCanvas.stateTicks > 0);
    }

    @Test
    public void test1StartAndPlay() throws Exception
    {
        assertEquals(5, GameCanvas.state);
        assertEquals(Player.STARTED, MidiPlayer.players[0].getState());
        String depths = read(true);
        String levels = read(false);
        // Depth changes every tick but level only when the width crosses a threshold, so this can
        // take several frames.
        waitFor(() -> !read(true).equals(depths) && !read(false).equals(levels));
        // there is no /1.mid, so this player is null
        new MidiPlayer(1).updatePlayback();
    }

    @Test
    public void test2SpriteRules()
    {
        int[] colors = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00};
        // Widths above maxWidthLimit and below minWidthLimit must pick levels 0 and 3, while 2500
        // and 1800 must pick 1 and 2.
        int[] widths = {Sprite.maxWidthLimit + 1000, 2500, 1800, Sprite.minWidthLimit / 2};
        Image strip = Image.createImage(80, 32);
        Graphics g = strip.getGraphics();
        // Fills four frames side by side, widths 32, 24, 16 and 8 at x 0, 32, 56 and 72, covering
        // the 80-pixel strip.
        for(int level = 0, left = 0; level < 4; left += 32 - 8 * level++)
        {
            g.setColor(colors[level]);
            g.fillRect(left, 0, 32 - 8 * level, 32);
        }
        Sprite sprite = new Sprite(strip, 0, 0, 32, 32);
        for(int level = 0; level < 4; level++)
        {
            sprite.setLevel(widths[level]);
            sprite.setPosition(50, 20);
            int[] row = drawRow(sprite);
            int right = sprite.x + 32 - 8 * level;
            assertEquals(level, sprite.level);
            // The frame's colour must span exactly its width from sprite.x, with the image's white
            // background on either side, so only the chosen frame is drawn.
            assertEquals(colors[level], row[sprite.x] & 0xffffff);
            assertEquals(colors[level], row[right - 1] & 0xffffff);
            assertEquals(0xffffff, row[sprite.x - 1] & 0xffffff);
            assertEquals(0xffffff, row[right] & 0xffffff);
        }
        // The row reaches 64 pixels past the screen, yet a sprite placed 40 past it must leave all
        // pixels white, so drawing stays within the screen width.
        sprite.setPosition(GameCanvas.screenWidth + 40, 20);
        for(int pixel : drawRow(sprite))
        {
            assertEquals(0xffffff, pixel & 0xffffff);
        }
    }

    @Test
    public void test3PauseMenuAndExit() throws Exception
    {
        MIDletAccess host = MIDletBridge.getMIDletAccess(GameMidlet.instance);
        // Pausing and then resuming must land on the menu with the music stopped.
        host.pauseApp();
        host.startApp();
        assertEquals(6, GameCanvas.state);
        assertNotEquals(Player.STARTED, MidiPlayer.players[0].getState());
        assertEquals(0, GameCanvas.menuIndex);
        press(Canvas.UP);
        assertEquals(1, GameCanvas.menuIndex);
        press(Canvas.DOWN);
        assertEquals(0, GameCanvas.menuIndex);
        press(Canvas.FIRE);
        assertEquals(5, GameCanvas.state);
        assertEquals(Player.STARTED, MidiPlayer.players[0].getState());
        // A second pause must reset the selection to Continue before DOWN picks Exit.
        host.pauseApp();
        assertEquals(0, GameCanvas.menuIndex);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        // Exit destroys the app, after which the bridge no longer reports this MIDlet as current.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
    }

    private static int[] drawRow(Sprite sprite)
    {
        // Row and image are 64 pixels wider than the screen so any drawing past its right edge
        // would show; row 20 is where the tests place the sprite.
        int[] row = new int[GameCanvas.screenWidth + 64];
        Image screen = Image.createImage(row.length, 40);
        sprite.draw(screen.getGraphics());
        screen.getRGB(row, 0, row.length, 0, 20, row.length, 1);
        return row;
    }

    private static void press(int action)
    {
        // Turns the game action into this device's key code so that keyPressed maps it back
        // through getGameAction.
        GameMidlet.instance.canvas.keyPressed(GameMidlet.instance.canvas.getKeyCode(action));
    }

    private static String read(boolean depth)
    {
        String values = "";
        for(Sprite sprite : GameCanvas.sprites)
        {
            values += (depth ? sprite.depth : sprite.level) + " ";
        }
        return values;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls up to 100 times at 50 ms, about five seconds, then fails if the condition still
        // does not hold.
        for(int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
