/*
 * Draws a rectangular window of an image centred on a point. setLevel turns a width value into a
 * level, a narrower window and a horizontal image offset. draw then skips sprites that are off
 * screen and clips the image to the current width and height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    public Sprite(Image image, int offset_x, int offset_y, int w, int h)
    {
        this.image = image;
        this.offsetX = (short)offset_x;
        this.offsetY = (short)offset_y;
        width = (short)w;
        baseWidth = (short)w;
        height = (short)h;
        anchorOffset = 0;
    }

    public void setPosition(int x0, int y0)
    {
        // x and y are the top-left corner, placed so the sprite is centred on (x0, y0) using half
        // the current width and height.
        x = (short)(x0 - (width >> 1));
        y = (short)(y0 - (height >> 1));
    }

    public void draw(Graphics g)
    {
        try
        {
            if(x >= GameCanvas.screenWidth + (width >> 1) - 1 || x <= 1 - (width >> 1) || y >= GameCanvas.screenHeight || y <= 1 - (height >> 1))
            {
                return;
            }
            g.setClip(x, y, width, height);
            
            g.drawImage(image, x - offsetX - anchorOffset, y - offsetY, Graphics.TOP | Graphics.LEFT);
            
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setLevel(int currentWidth)
    {
        if(currentWidth > maxWidthLimit)
        {
            currentWidth = maxWidthLimit;
        }
        
        if(currentWidth < minWidthLimit)
        {
            currentWidth = minWidthLimit;
        }
        
        // With maxLevel 2 and the limits 1536 to 4096, an input of 4096 gives 2*4096/4096-2 = 0
        // and 2048 gives 2. An input of 1536 gives 8192/1536 = 5, so the level is 3.
        byte currentLevel = (byte)(maxLevel * maxWidthLimit / currentWidth - maxLevel);
        if(level != currentLevel)
        {
            level = currentLevel;
            // Each level removes a quarter of baseWidth, so base 32 at level 2 gives 16; width is
            // held at least 1.
            width = (short)(baseWidth - level * (baseWidth >> 2));
            if(width <= 0)
            {
                width = 1;
            }
            // The offset equals the summed widths of levels 0 to level-1. For base 32 at level 2,
            // (2*(64-8))>>1 = 56 = 32+24, so the clip shows the level-th strip of the image.
            anchorOffset = level <= 0 ? 0 : (short)((level * (2 * baseWidth - (level - 1) * (baseWidth >> 2))) >> 1);
        }
    }

    public void setDepth(int d)
    {
        depth = (short)d;
    }

    public Image image;
    public short offsetX;
    public short offsetY;
    public short baseWidth;
    public short width;
    public short height;
    private short anchorOffset;
    public byte level = 0;
    public short x = 0;
    public short y = 0;
    public short depth = 0;
    public static byte maxLevel = 2;
    public static short minWidthLimit = 0x600;
    public static short maxWidthLimit = 4096;
    public int offset = 0;
    
    public static int defaultLimit = maxWidthLimit;
}
