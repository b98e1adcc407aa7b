/*
 * Checks that option changes show at once but reach SelectCursor.spacing and musicOn only when the
 * screen is left with fire or right soft.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Left/right change the cursor speed or the music; fire or a soft key applies them. */
public class OptionsTest {

    /**
     * Returns the source row of the menu1 part drawn at screen row atY, which tells which caption
     * is shown there, or -1 when nothing of menu1 is drawn on that row.
     */
    private static int captionRow(Game game, int atY) {
        for (int[] region : game.screen().regions("menu1")) {
            if (region[5] == atY) {
                return region[1];
            }
        }
        return -1;
    }

    @Test
    public void changesApplyOnConfirm() {
        Game game = Game.menu().press(Game.DOWN, Game.FIRE).expect(7);
        game.press(Game.RIGHT, Game.DOWN, Game.LEFT);
        assertEquals(105, captionRow(game, 72));
        assertEquals(183, captionRow(game, 151));
        // Still 6: the right press is only shown until fire applies it.
        assertEquals(6, SelectCursor.spacing);
        game.press(Game.FIRE).expect(3);
        assertEquals(10, SelectCursor.spacing);
        assertTrue(game.canvas.musicOn);

        game.press(Game.FIRE).expect(7).press(Game.LEFT, Game.UP, Game.RIGHT, Game.SOFT_RIGHT).expect(3);
        assertEquals(6, SelectCursor.spacing);
        assertFalse(game.canvas.musicOn);
    }
}
