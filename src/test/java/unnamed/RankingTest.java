package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Each level's best time in seconds and tenths, or no result. */
public class RankingTest {

    @Test
    public void showsBestTimesAndReturns() {
        Game game = Game.menu();
        game.canvas.bestTimes[1] = 123; // the race timer showed 00:12.3
        game.press(Game.RIGHT, Game.RIGHT, Game.FIRE).expect(15);
        assertEquals(Arrays.asList("无成绩", "12秒3", "无成绩", "无成绩"), game.screen().texts);
        game.press(Game.FIRE).expect(3).press(Game.SOFT_LEFT).expect(15).press(Game.SOFT_RIGHT).expect(3);
    }
}
