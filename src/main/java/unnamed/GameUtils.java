/*
 * Static helpers shared by the game's drawing and input code: a small monospace font, a cache of
 * PNG images keyed by name, a key-code mapper, a clipped sub-image blitter and a lazily seeded
 * random range. loadImage fills imageCache on the first request for a name and serves later calls
 * from it, and drawRegion is how the sprite and screen classes draw single cells out of those
 * cached sheets.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
    public static final Font font;
    public static final Hashtable imageCache;
    private static Random random;

    static {
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        imageCache = new Hashtable();
    }

    /**
     * Folds number keys onto the negative codes the same switch accepts: 4 becomes -3, 8 becomes
     * -2, 5 becomes -5 and 6 becomes -4. Star, pound, 1, 3, 7, 9, 0, -6 and -7 come back
     * unchanged; any other code, including 2, gives -1.
     */
    public static final int normalizeKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_POUND:
                return keyCode;
            case Canvas.KEY_NUM4:
            case -3:
                return -3;
            case Canvas.KEY_NUM8:
            case -2:
                return -2;
            case Canvas.KEY_NUM5:
            case -5:
                return -5;
            case Canvas.KEY_NUM6:
            case -4:
                return -4;
            case -6:
            case -7:
                return keyCode;
        }
        
        return -1;
    }

    public static final void drawRegion(Graphics g, Image src, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        
        // Clips to the destination rectangle and shifts the whole image so only the source region
        // shows. The caller's clip is restored afterwards.
        g.setClip(dstX, dstY, w, h);
        // Example: to show the 24x16 cell at (48, 0) at (53, 177), the image is drawn with its
        // corner at (5, 177), and the clip hides the rest.
        g.drawImage(src, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        
    }

    public static final Image loadImage(String filename) {
        Image img = null;
        
        // A miss loads "/<name>.png" from the resources. If loading throws IOException, the error
        // is swallowed, nothing is cached and null is returned, so the load is tried again on the
        // next call.
        if ((img = (Image) imageCache.get(filename)) == null) 
            try {
                System.gc();
                imageCache.put(filename, Image.createImage("/" + filename + ".png"));
                img = (Image) imageCache.get(filename);
            } catch (IOException e) {
        }
        
        return img;
    }

    public static final int randomRange(int min, int max) {
        
        int rand;
        
        // The generator is created on first use and seeded from the clock.
        if (GameUtils.random == null) 
            GameUtils.random = new Random(System.currentTimeMillis());
        
        rand = GameUtils.random.nextInt();
        
        // nextInt can return negative values, so negative draws are flipped before the modulo.
        if (rand < 0) rand = -rand;
        
        // Maps the draw onto min..max. For example, randomRange(7, 11) takes the draw modulo 5 and
        // adds 7, so 0..4 becomes 7..11.
        return rand % (max - min + 1) + min;
        
    }
}
