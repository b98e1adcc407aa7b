package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Intro, countdown, race and result; a win keeps the time, unlocks the next level, saves. */
public class RaceTest {

    @Test
    public void aWonRaceUnlocksTheNextLevel() throws Exception {
        RaceScene.stageCount = 0; // the hero starts past the finish, so he wins as the race begins
        RaceScene.timeLimit = 1;
        Game game = Game.menu().level(0).expect(17);
        assertTrue(game.waitFor(13).screen().shows("car"));
        game.waitFor(9).waitFor(11);
        assertTrue(game.screen().shows("win1"));
        assertEquals(1, game.canvas.unlockedLevels);
        int best = game.canvas.bestTimes[0];
        assertTrue(best > 0);
        assertArrayEquals(new int[] {1, best, 0, 0, 0, 1}, Game.records());
        game.waitFor(16);
    }
}
