/*
 * Paints every call onto a real image so clip and colour behave as on a device, while logging each
 * drawImage under a name found by its top-left pixel and each drawString text in call order; tests
 * read the log through regions, shows and texts.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that paints into a real 176x208 image and notes what was drawn: for each image its
 * name and the part of it that showed, and each string.
 */
final class Screen extends Graphics {
    private static final Map<Integer, String> NAMES = new HashMap<>();
    private final Graphics real = Image.createImage(176, 208).getGraphics();
    private final List<Object[]> images = new ArrayList<>();
    final List<String> texts = new ArrayList<>();

    /** The parts of the named image that were drawn: {srcX, srcY, width, height, dstX, dstY}. */
    List<int[]> regions(String name) {
        List<int[]> found = new ArrayList<>();
        for (Object[] drawn : images) {
            if (name.equals(drawn[0])) {
                found.add((int[]) drawn[1]);
            }
        }
        return found;
    }

    boolean shows(String name) {
        return !regions(name).isEmpty();
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        real.drawImage(img, x, y, anchor);
        // The logged part is the image's box cut by the clip: a 50 wide image at x 150 under a
        // full-width clip gives left 150 and right 176, so width 26 from srcX 0.
        int left = Math.max(getClipX(), x);
        int top = Math.max(getClipY(), y);
        int right = Math.min(getClipX() + getClipWidth(), x + img.getWidth());
        int bottom = Math.min(getClipY() + getClipHeight(), y + img.getHeight());
        images.add(new Object[] {nameOf(img), new int[] {left - x, top - y, right - left, bottom - top, left, top}});
    }

    /**
     * The table is filled once, on first use, from every PNG in src/main/resources relative to the
     * working directory, keyed by top-left colour; an image of unknown colour gets a null name.
     */
    private static String nameOf(Image img) {
        if (NAMES.isEmpty()) {
            for (String file : new File("src/main/resources").list()) {
                if (file.endsWith(".png")) {
                    try {
                        NAMES.put(colourOf(Image.createImage("/" + file)), file.substring(0, file.length() - 4));
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return NAMES.get(colourOf(img));
    }

    /** The placeholder art gives every image a colour of its own. */
    private static int colourOf(Image img) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    public void drawString(String str, int x, int y, int anchor) {
        real.drawString(str, x, y, anchor);
        // Texts are kept in call order, which is what RankingTest compares against.
        texts.add(str);
    }

    /**
     * Fills are painted but not logged.
     */
    public void fillRect(int x, int y, int width, int height) {
        real.fillRect(x, y, width, height);
    }

    /**
     * The clip must reach the real Graphics, since drawImage reads it back to cut each logged
     * region.
     */
    public void setClip(int x, int y, int width, int height) {
        real.setClip(x, y, width, height);
    }

    public int getClipX() {
        return real.getClipX();
    }

    public int getClipY() {
        return real.getClipY();
    }

    public int getClipWidth() {
        return real.getClipWidth();
    }

    public int getClipHeight() {
        return real.getClipHeight();
    }

    public void setColor(int rgb) {
        real.setColor(rgb);
    }

    public void setColor(int red, int green, int blue) {
        real.setColor(red, green, blue);
    }

    public int getColor() {
        return real.getColor();
    }

    public void setFont(Font font) {
        real.setFont(font);
    }
}
