package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The race's rules on a short track: the key that matches the cursor's arrow in its slot speeds the
 * hero up, a wrong key or a missed slot slows him; slower than the runners he fails, the timer
 * shows the kept time, and the fail sprite stands beside him.
 */
public class RaceKeysTest {
    private static final int[] KEYS = {Game.LEFT, Game.RIGHT, Game.DOWN, Game.UP};
    private static final int[] SLOTS = {105, 122, 138, 154};

    /** The running cursor as painted, {index, x}, or null while it is hidden. */
    private static int[] cursor(Game game) {
        for (int[] region : game.screen().regions("select")) {
            if (region[5] == 177) {
                return new int[] {region[0] / 24, region[4]};
            }
        }
        return null;
    }

    /** Waits for the cursor to enter its slot and returns its index. */
    private static int inSlot(Game game) {
        int[][] seen = new int[1][];
        Game.until(() -> (seen[0] = cursor(game)) != null && seen[0][1] >= SLOTS[seen[0][0]] - 10
                && seen[0][1] <= SLOTS[seen[0][0]] + 4, "cursor in its slot");
        return seen[0][0];
    }

    private static void passEnds(Game game) {
        Game.until(() -> cursor(game) == null, "hidden cursor");
    }

    @Test
    public void keysChangeTheSpeedAndALostRaceShowsItsTime() {
        RaceScene.stageCount = 3;
        RaceScene.timeLimit = 1;
        Game game = Game.menu();
        game.canvas.unlockedLevels = 2; // as after winning levels 0 and 1
        game.level(2).waitFor(13);
        assertTrue(game.screen().shows("plane"));
        game.waitFor(10);

        game.press(KEYS[inSlot(game)]);
        assertEquals(6, Rider.speed);
        passEnds(game);
        game.press(KEYS[(inSlot(game) + 1) % 4]);
        assertEquals(5, Rider.speed);
        passEnds(game);
        Game.until(() -> Rider.speed == 4, "slower hero after a missed slot");

        Screen result = game.waitFor(11).screen();
        assertTrue(result.shows("fail"));
        int heroX = result.regions("person1").get(0)[4];
        int sprite = result.regions("yanlei").get(0)[4];
        assertTrue(heroX + " " + sprite, sprite >= heroX && sprite < heroX + 49);
        assertEquals(game.canvas.bestTimes[2], Game.timer(result));
        assertEquals(2, game.canvas.unlockedLevels);

        RaceScene other = new RaceScene(game.canvas);
        other.timeTenths = 7384;
        Screen screen = new Screen();
        other.paint(screen);
        assertEquals(7384, Game.timer(screen));
    }
}
