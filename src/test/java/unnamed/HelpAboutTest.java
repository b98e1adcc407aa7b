/*
 * Checks help (state 4) and about (state 5) by the image names Screen records, and that fire
 * leaves each screen in place.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help pages through two pages with left/right; help and about return on right soft. */
public class HelpAboutTest {

    @Test
    public void helpPagesAndAbout() {
        Game game = Game.menu().press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE).expect(4);
        assertTrue(game.screen().shows("help0"));
        // Two presses each way show that paging stops at the last and first page instead of
        // wrapping.
        assertTrue(game.press(Game.RIGHT, Game.RIGHT).screen().shows("help1"));
        assertTrue(game.press(Game.LEFT, Game.LEFT).screen().shows("help0"));
        game.press(Game.FIRE).expect(4).press(Game.SOFT_RIGHT).expect(3);

        game.press(Game.DOWN, Game.FIRE).expect(5);
        assertTrue(game.screen().shows("about"));
        game.press(Game.FIRE).expect(5).press(Game.SOFT_RIGHT).expect(3);
    }
}
