package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A win raises the unlocked levels and never lowers them. */
public class UnlockTest {

    @Test
    public void winningAnEarlierLevelAgainKeepsLaterLevelsOpen() throws Exception {
        RaceScene.stageCount = 0;
        RaceScene.timeLimit = 1;
        Game game = Game.menu();
        game.canvas.unlockedLevels = 2; // as after winning levels 0 and 1
        game.level(0).waitFor(11).waitFor(16);
        assertEquals(2, game.canvas.unlockedLevels);
        assertEquals(2, Game.records()[0]);
    }
}
