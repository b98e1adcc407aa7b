/*
 * Shows one frame of a tile sheet at a time and is driven by a state number. States 0 and 3 hold
 * still, state 1 plays the frame sequence once and stops on its last entry, and state 2 steps
 * frames while moving right by jitter on each update. reset returns the sprite to state 0 with the
 * default sequence and a new jitter. slideOut snaps the sprite to a fixed spot once it reaches a
 * boundary and switches it to state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovingSprite extends TileSheet {
    /**
     * Default frame order applied by reset. setSequence rejects entries at or beyond frameCount,
     * so the sheet must hold at least 7 frames or construction throws.
     */
    public int[] frameSequence;
    public int[] altSequence;
    /**
     * Pixels moved per update in state 2. reset replaces the initial 6 with a random value from 7
     * to 11.
     */
    public int jitter;

    public MovingSprite(Image img, int frameW, int frameH) {
        super(img, frameW, frameH);
        
        this.frameSequence = new int[]{3, 4, 5, 6};
        
        this.altSequence = new int[]{0, 1, 2};
        
        this.jitter = 6;
        this.reset();
    }

    public final void paint(Graphics g, int camX, int offsetY, int screenW, int screenH) {
        
        if (!this.visible) return;
        
        // Drawing is skipped when the sprite lies outside the camera window, and posX - camX turns
        // the world x into a screen x.
        if (this.overlaps(camX, screenW)) {
            GameUtils.drawRegion(g, 
                                    this.sheet, 
                                    this.frameX[this.frameOrder[this.frameIndex]], 
                                    this.frameY[this.frameOrder[this.frameIndex]],
                                    this.frameWidth,
                                    this.frameHeight,
                                    this.posX - camX, 
                                    this.posY);
        }
    }

    private boolean overlaps(int camX, int screenW) {
        // The sprite counts as visible when its span overlaps camX..camX+screenW, with the right
        // edge taken as posX + velocityX + 43.
        return (this.posX + this.velocityX + 43) > camX && this.posX < (camX + screenW);
    }

    public final void reset() {
        
        this.won = false;
        this.tick = 0;
        this.state = 0;
        this.visible = true;
        this.setSequence(this.frameSequence);
        this.setFrame(0);
        this.jitter = GameUtils.randomRange(7, 11);
        
    }

    public final void update() {
        
        switch (this.state) {
            case 0: {
                return;
            }
            case 1: {
                this.animate();
                return;
            }
            case 2: {
                this.nextFrame();
                this.translate(this.jitter, 0);
                return;
            }
            case 3: {
                return;
            }
            default: {
                return;
            }
        }
    }

    private void animate() {
        
        // Returning on the last entry makes the animation play once and hold. The tick % 3 test
        // advances the frame on every third update.
        if (this.frameIndex == this.getSequenceLength() - 1) return;
        
        ++this.tick;
        
        if (this.tick % 3 == 0) {
            this.nextFrame();
        }
    }

    public final void slideOut(int x) {
        
        // State 3 makes later calls do nothing until reset clears the state.
        if (this.state == 3) return;
        
        // Example: with x = 2 the boundary is 2*176-45 = 307. Once posX reaches it, the sprite is
        // placed at 307 + jitter, and setSequence(null) swaps in the full frame order.
        if (this.posX >= x * 176 - 45) {
            this.tick = 0;
            this.setPosition(x * 176 - 45 + this.jitter, this.posY);
            this.state = 3;
            this.setSequence(null);
        }
    }
}
