package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts, the logo shows for about four seconds, then the music prompt. */
public class StartTest {

    @Test
    public void logoThenMusicPrompt() {
        Game game = Game.start().expect(1);
        assertTrue(game.screen().shows("logo0"));
        long shown = System.currentTimeMillis();
        game.waitFor(2);
        long took = System.currentTimeMillis() - shown;
        assertTrue("logo for " + took + " ms", took > 3000 && took < 6000);
        assertTrue(game.screen().shows("point1"));
    }
}
