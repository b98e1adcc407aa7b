package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Rider extends TileSheet {

    /**
     * Shared by every Rider because it is static. reset() sets it to 5, and slowDown()/speedUp()
     * keep it within 2..12.
     */
    public static int speed = 3;
    // 不同动作的帧序列
    public int[] cycleFrames;
    public int[] downFrames;
    public int[] jumpFrames;
    public int[] upFrames;
    public boolean active;

    public Rider(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
        upFrames = new int[]{3, 4, 5, 6};
        jumpFrames = new int[]{7, 8};
        downFrames = new int[]{9};
        cycleFrames = new int[]{0, 1, 2};
        active = true;
        reset();
    }

    /**
     * scrollX is the horizontal scroll offset, so the sprite is drawn at posX - scrollX on screen.
     */
    public final void draw(Graphics g, int scrollX) {
        if (!visible) {
            return;
        }
        GameUtils.drawRegion(g, sheet, frameX[frameOrder[frameIndex]],
                frameY[frameOrder[frameIndex]], frameWidth, frameHeight, posX - scrollX, posY);
    }

    public final void reset() {
        speed = 5;
        tick = 0;
        state = 0;
        won = false;
        visible = true;
        setSequence(upFrames);
        setFrame(0);
        // -49 equals the stage-0 threshold in finish (0 * 176 - 49).
        setPosition(-49, 115);
    }

    public final void update() {
        if (!active) {
            return;
        }
        // States 0 and 3 hold still. State 1 plays the sequence once. State 2 moves speed pixels
        // per tick while cycling frames.
        switch (state) {
            default:
                break;

            case 0:
            case 3:
                break;

            case 1:
                advance();
                break;

            case 2:
                nextFrame();
                translate(speed, 0);
                break;
        }
    }

    private void advance() {
        // The sequence stops on its last frame instead of wrapping.
        if (frameIndex == getSequenceLength() - 1) {
            return;
        }
        tick++;
        if (tick % 3 == 0) {
            nextFrame();
        }
    }

    /**
     * This fires once per ride: state 3 blocks it, and it does nothing until posX reaches the stage
     * start. For stage 1 that start is 127, and the rider snaps to 127 + speed.
     */
    public final void finish(int stage, boolean lost) {
        if (state == 3) {
            return;
        }
        if (posX < stage * 176 - 49) {
            return;
        }
        tick = 0;
        setPosition(stage * 176 - 49 + speed, posY);
        state = 3;
        if (lost) {
            won = false;
            setSequence(downFrames);
        } else {
            won = true;
            setSequence(jumpFrames);
        }
    }

    public static void slowDown() {
        speed--;
        if (speed < 2) {
            speed = 2;
        }
    }

    public static void speedUp() {
        speed++;
        if (speed > 12) {
            speed = 12;
        }
    }
}
