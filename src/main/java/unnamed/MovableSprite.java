/*
 * Holds an integer position, velocity and visibility flag; setPosition replaces the position and
 * translate adds an offset.
 */
package unnamed;

public class MovableSprite {

    public int posX;
    public int posY;
    public int velocityX;
    public int velocityY;
    public boolean visible;

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void translate(int tx, int ty) {
        posX += tx;
        posY += ty;
    }
}
