package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Left soft pauses the countdown or the race, resume goes on with the clock where it
 * stopped, the music item goes to the music prompt and back, the last item returns to level
 * select; hiding the canvas pauses too.
 */
public class PauseTest {

    @Test
    public void pauseResumeMusicAndLeave() {
        RaceScene.timeLimit = 3;
        Game game = Game.menu().level(0).waitFor(9);
        game.press(Game.SOFT_LEFT).expect(12).press(Game.FIRE).expect(9).waitFor(10);
        Game.sleep(1000);
        int before = Game.timer(game.screen());
        game.press(Game.SOFT_LEFT).expect(12);
        Game.sleep(2000);
        game.press(Game.FIRE).expect(10);
        Game.sleep(300);
        int after = Game.timer(game.screen());
        assertTrue(before + " then " + after, after >= before && after - before < 10);

        game.canvas.hideNotify();
        game.expect(12).press(Game.DOWN, Game.FIRE).expect(2).press(Game.SOFT_RIGHT).expect(12);
        assertFalse(game.canvas.musicOn);
        game.press(Game.DOWN, Game.FIRE).expect(2).press(Game.SOFT_LEFT).expect(12);
        assertTrue(game.canvas.musicOn);
        game.press(Game.FIRE).expect(10);
        Game.until(() -> game.canvas.player.cache.containsKey("/game.mid"), "game.mid");
        game.press(Game.SOFT_LEFT, Game.UP, Game.FIRE).expect(16);
    }
}
