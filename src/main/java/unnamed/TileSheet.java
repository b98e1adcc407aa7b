/*
 * Cuts an image into equal frames and keeps a playback order over them, for sprites drawn one
 * frame at a time. The constructor checks that the frame size divides the image, then records each
 * frame's top-left corner row by row. frameOrder holds the frame numbers to play, and frameIndex
 * is a position within that order, not a frame number. Subclasses draw frame
 * frameOrder[frameIndex], advance with nextFrame and replace the order with setSequence.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class TileSheet extends MovableSprite {

    public int frameHeight;
    public int frameCount;
    public int[] frameX;
    public int[] frameY;
    public int frameIndex;
    public int[] frameOrder;
    public int tick;
    public int state;
    public boolean won;
    public Image sheet;
    public int frameWidth;

    public TileSheet(Image img, int w, int h) {
        if (w < 0 || h < 0) {
            throw new IllegalArgumentException();
        }

        // Both dimensions must divide the image exactly. For example, a 96x32 image with 16x16
        // frames is accepted and gives 6 columns and 2 rows.
        if (w < 1 || h < 1 || img.getWidth() % w != 0 || img.getHeight() % h != 0) {
            throw new IllegalArgumentException();
        }

        setupFrames(img, w, h);
    }

    private void setupFrames(Image img, int w, int h) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        int cols = imgW / w;
        int rows = imgH / h;
        sheet = img;
        frameWidth = w;
        frameHeight = h;
        frameCount = cols * rows;
        frameX = new int[frameCount];
        frameY = new int[frameCount];
        frameIndex = 0;
        frameOrder = new int[frameCount];

        int x = 0;
        int y = 0;

        // Tiles are numbered left to right, then top to bottom; in the 96x32 example, tile 7 sits
        // at (16, 16).
        for (int tile = 0; y < imgH; y += h) {
            for (x = 0; x < imgW; x += w) {
                frameX[tile] = x;
                frameY[tile] = y;
                frameOrder[tile] = tile;
                tile++;
            }
        }
    }

    public final void nextFrame() {
        // Wraps to position 0 after the last entry of the current order.
        frameIndex = (frameIndex + 1) % frameOrder.length;
    }

    public final void setFrame(int i) {
        // Bounds are checked against the length of the current order, not against frameCount.
        if (i < 0 || i >= frameOrder.length) {
            throw new IndexOutOfBoundsException();
        }
        frameIndex = i;
    }

    public final int getSequenceLength() {
        return frameOrder.length;
    }

    /**
     * null restores the full order over all frames. A given sequence must be non-empty and hold
     * only valid frame numbers; otherwise it throws before anything changes. The array is copied,
     * so later edits to seq don't affect playback, which restarts at position 0.
     */
    public final void setSequence(int[] seq) {
        if (seq == null) {
            frameIndex = 0;
            frameOrder = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                frameOrder[i] = i;
            }
            return;
        }

        if (seq.length < 1) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < seq.length; i++) {
            if (seq[i] < 0 || seq[i] >= frameCount) {
                throw new ArrayIndexOutOfBoundsException();
            }
        }

        frameOrder = new int[seq.length];
        System.arraycopy(seq, 0, frameOrder, 0, seq.length);
        frameIndex = 0;
    }
}
