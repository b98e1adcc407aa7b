package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2 from the start (the pause menu's way there is in PauseTest): left soft plays bk.mid. */
public class MusicPromptTest {

    @Test
    public void leftSoftTurnsTheMusicOnAndOpensTheMainMenu() {
        Game game = Game.start().waitFor(2).press(Game.SOFT_LEFT).expect(3);
        assertTrue(game.canvas.musicOn);
        Game.sleep(500);
        assertTrue(game.canvas.player.cache.containsKey("/bk.mid"));
    }
}
