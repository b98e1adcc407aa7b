package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Unlocked levels, best times and the free-race counter are there again after a restart. */
public class RecordsTest {

    @Test
    public void recordsSurviveARestart() {
        RaceScene.stageCount = 0;
        RaceScene.timeLimit = 1;
        Game game = Game.menu().level(0).waitFor(11).waitFor(16);
        int best = game.canvas.bestTimes[0];
        game.press(Game.SOFT_RIGHT).expect(3).press(Game.UP, Game.FIRE);
        Game.sleep(500); // the game's thread ends after its last frame

        Game again = Game.start();
        assertEquals(1, again.canvas.unlockedLevels);
        assertArrayEquals(new int[] {best, 0, 0, 0}, again.canvas.bestTimes);
        again.waitFor(2).press(Game.SOFT_RIGHT, Game.FIRE, Game.FIRE).expect(18);
    }
}
