package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The cursor moves over unlocked levels only; fire starts the first race for free. */
public class LevelSelectTest {

    /** The level the corner marks frame, read from where they are drawn. */
    private static int selected(Game game) {
        int[] mark = game.screen().regions("gameselect").get(0);
        return (mark[5] + 7) / 75 * 2 + (mark[4] + 2) / 85;
    }

    @Test
    public void movesOverUnlockedLevelsAndStarts() {
        Game game = Game.menu();
        game.canvas.unlockedLevels = 2; // as after winning levels 0 and 1
        game.press(Game.FIRE).expect(16);
        assertEquals(1, game.screen().regions("gametype1").size());
        assertEquals(1, selected(game.press(Game.RIGHT)));
        assertEquals(2, selected(game.press(Game.RIGHT)));
        assertEquals(0, selected(game.press(Game.RIGHT)));
        assertEquals(2, selected(game.press(Game.LEFT)));
        game.press(Game.SOFT_RIGHT).expect(3).press(Game.FIRE).expect(16);

        game.press(Game.FIRE).expect(17).waitFor(13);
        assertEquals(1, game.canvas.attempts);
    }
}
