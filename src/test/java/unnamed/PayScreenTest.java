package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * After the free first race, restarting or choosing a level opens the pay screen. Unpaid
 * (MicroEmulator sends no SMS) a charge message ends on the failure screen; paid, which only test
 * code can make it, the waiting screen goes on to the race.
 */
public class PayScreenTest {

    /** The part of SmsSend that the pay screen draws from source row srcY, or null. */
    private static int[] part(Game game, int srcY) {
        for (int[] region : game.screen().regions("SmsSend")) {
            if (region[1] == srcY) {
                return region;
            }
        }
        return null;
    }

    private static boolean shows(Game game, int srcY) {
        return part(game, srcY) != null;
    }

    /** The messages left, as the choice screen draws the digit. */
    private static int messagesLeft(Game game) {
        int[] digit = part(game, 93);
        return digit == null ? -1 : (digit[0] - 97) / 6;
    }

    @Test
    public void laterRacesGoThroughThePayScreen() {
        RaceScene.timeLimit = 1;
        Game game = Game.menu().level(0).expect(17).waitFor(10);
        game.press(Game.SOFT_LEFT, Game.DOWN, Game.FIRE).expect(2).press(Game.SOFT_RIGHT).expect(12);
        game.press(Game.DOWN, Game.DOWN, Game.FIRE).expect(18);
        assertEquals(13, CycleGameCanvas.nextState);
        assertEquals(3, messagesLeft(game));
        game.press(Game.SOFT_LEFT);
        Game.until(() -> game.screen().shows("FailReason"), "failure screen");
        game.press(Game.SOFT_LEFT);
        assertTrue(shows(game, 102));
        game.press(Game.SOFT_RIGHT);
        assertEquals(3, messagesLeft(game));
        game.press(Game.SOFT_RIGHT).expect(16);

        game.press(Game.FIRE).expect(18);
        assertEquals(17, CycleGameCanvas.nextState);
        Connection.answer = Connection.SENDS;
        for (int left = 2; left > 0; left--) {
            game.press(Game.SOFT_LEFT);
            Game.until(() -> shows(game, 51), "notice");
            game.press(Game.SOFT_RIGHT);
            assertEquals(left, messagesLeft(game));
        }
        game.press(Game.SOFT_LEFT);
        Game.until(() -> shows(game, 64), "waiting screen");
        assertEquals(3, Connection.sent.size());
        for (String message : Connection.sent) {
            assertTrue(message, message.matches("sms://\\d+ 12"));
        }
        game.press(Game.SOFT_RIGHT).expect(17).waitFor(9);
        // The music detour in the first race is forgotten: resuming a paused countdown goes on counting.
        game.press(Game.SOFT_LEFT).expect(12).press(Game.FIRE).expect(9);
    }
}
