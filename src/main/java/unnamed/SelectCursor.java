/*
 * A cursor that slides right across a 176-pixel row, drawn from a cell of the "select" image and
 * tested against a timing window around a target x chosen by its index. setIndex places it visibly
 * at (53, 177), and reset does the same but leaves it hidden. Each update moves it right by
 * spacing and hides it once it passes x = 188. Both calls clear the pressed, missed and answered
 * flags and set ready; press and release change pressed and ready.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectCursor extends MovableSprite {
    public boolean pressed;
    public boolean ready;
    public boolean missed;
    public boolean answered;
    /**
     * Half-width of the hit window in pixels, used by both isAtSlot and isPastSlot.
     */
    private int tolerance;
    public int index;
    public static int spacing;

    static {
        SelectCursor.spacing = 6;
    }

    public SelectCursor() {
        
        this.tolerance = 10;
    }

    public final void reset() {
        
        this.missed = false;
        this.answered = false;
        this.pressed = false;
        this.ready = true;
        
        // Here velocityX and velocityY serve as the cell width and height in the select image, not
        // as speeds.
        this.velocityX = 24;
        this.velocityY = 16;
        
        this.visible = false;
        
        this.setPosition(53, 177);
        
    }

    public final void setIndex(int idx) {
        
        this.index = idx;
        this.missed = false;
        this.answered = false;
        this.pressed = false;
        this.ready = true;
        
        this.velocityX = 24;
        this.velocityY = 16;
        
        this.visible = true;
        
        this.setPosition(53, 177);
        
    }

    public final void paint(Graphics g) {
        
        if (this.visible) {
            // Reads cell number index of the strip. For example, index 2 takes the 24x16 cell
            // starting at x 48.
            GameUtils.drawRegion(g, 
                                    GameUtils.loadImage("select"), 
                                    this.velocityX * this.index, 
                                    0, 
                                    this.velocityX, 
                                    this.velocityY, 
                                    this.posX, 
                                    this.posY);
        }
    }

    public final void update() {
        
        // The cursor is hidden at x >= 188 (176 + 2*6) but keeps moving, so a hidden cursor still
        // advances by spacing on each call.
        if (this.posX >= 176 + (2 * SelectCursor.spacing)) {
            this.visible = false;
        }
        
        this.translate(SelectCursor.spacing, 0);
    }

    public final boolean isAtSlot() {
        int target;
        
        // Targets are 122 for index 1, 138 for 2, 154 for 3 and 105 for anything else. With
        // tolerance 10, index 2 hits for posX from 128 to 148 inclusive.
        switch (this.index) {
            default: 
                target = 105;
                break;
            
            case 3: {
                target = 154;
                break;
            }
            case 2: {
                target = 138;
                break;
            }
            case 1: {
                target = 122;
                break;
            }
        }

        return this.posX >= target - this.tolerance && this.posX <= target + this.tolerance;
    }

    public final boolean isPastSlot() {
        int target;
        
        switch (this.index) {
            default: {
                target = 105;
                break;
            }
            case 3: {
                target = 154;
                break;
            }
            case 2: 
                target = 138;
                break;
             case 1: 
                target = 122;
                break;
        }

        // True once posX reaches the far edge of the window, for example 148 for index 2.
        return this.posX >= target + this.tolerance;
    }

    public final int getSlotX() {
        // Computed as 104 + 16 * index, so index 1 gives 120 and index 3 gives 152.
        return 104 + 16 * this.index;
    }

    public static int getScreenWidth() {
        return 176;
    }

    /**
     * Both press and release clear ready; only reset and setIndex set it back to true.
     */
    public final void press() {
        this.pressed = true;
        this.ready = false;
    }

    public final void release() {
        this.pressed = false;
        this.ready = false;
    }
}
