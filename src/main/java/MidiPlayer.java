/*
 * Wraps MIDP media players for MIDI resources named by index. initPlayers fills the shared players
 * array, and updatePlayback is then polled on one instance. If any loaded player is already
 * started, the poll counts consecutive polls of that same track and stops it after too many.
 * Otherwise it prefetches and starts its own player. activeIndex and lastIndex hold the outcome of
 * the last poll.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MidiPlayer
{
    public MidiPlayer(int index)
    {
        this.index = (byte)index;
        // The resource path is the index plus .mid, so index 0 loads /0.mid; if createPlayer fails
        // the error is printed and player stays null.
        InputStream is = getClass().getResourceAsStream("/" + index + ".mid");

        try {
            player = Manager.createPlayer(is, "audio/midi");
            player.setLoopCount(1);
            player.realize();
            player.prefetch();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public int getState()
    {
        return player.getState();
    }
    
    public static boolean initPlayers()
    {
        players = new MidiPlayer[6];
        
        try {
            // only the first track is loaded, and it loops forever
            for(int i = 0; i < TRACKS; i++)
            {
                players[i] = new MidiPlayer(i);
                players[i].player.setLoopCount(-1);
            }
    
            return true;
        }
        catch(Exception e)
        {
            // On failure the five slots after the first are cleared; the array has six slots
            // though only TRACKS are loaded.
            for(int i = 0; i < 5; i++)
            {
                players[i + 1] = null;
            }
            
            return false;
        }
    }
    
    public void updatePlayback()
    {
        activeIndex = -1;
        if(player != null)
        {
            for(int i = 0; i < players.length; i++)
            {
                if(players[i] == null)
                {
                    continue;
                }
                
                if(players[i].getState() == Player.STARTED)
                {
                    activeIndex = i;
                    // The same track was started on the previous poll as well. Because the test is
                    // a post-increment, the stop fires when repeatCount was already 6, on the
                    // seventh repeat, and the count restarts. The count is not reset when the
                    // track changes.
                    if(lastIndex == activeIndex)
                    {
                        if(repeatCount++ > 5)
                        {
                            players[i].stop();
                            repeatCount = 0;
                        }
                    }
                    lastIndex = activeIndex;
                    return;
                }
            }
        }
        else
        {
            return;
        }
        
        // Reached only when no loaded player is in STARTED state, so this instance starts playing.
        try
        {
            player.prefetch();
            player.start();
            activeIndex = 100;
        }
        catch(MediaException e)
        {
            e.printStackTrace();
        }
    }
    
    public void stop()
    {
        if(player != null)
        {
            try
            {
                player.stop();
            }
            catch(MediaException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public byte index = 0;
    public Player player = null;
    public static MidiPlayer[] players = null;
    public static int activeIndex = -1;
    public static int lastIndex = -1;
    public static int repeatCount = 0;
    private static final int TRACKS = 1;
}
