package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.dravizo.cycler.Cycler;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Six items with wrap, each opened by fire or left soft; exit saves the records and ends. */
public class MainMenuTest {

    @Test
    public void itemsOpenTheirScreensAndExitSavesTheRecords() throws Exception {
        Game game = Game.menu();
        game.press(Game.FIRE).expect(16).press(Game.SOFT_RIGHT).expect(3);
        game.press(Game.DOWN, Game.FIRE).expect(7).press(Game.FIRE).expect(3);
        game.press(Game.RIGHT, Game.SOFT_LEFT).expect(15).press(Game.SOFT_RIGHT).expect(3);
        game.press(Game.DOWN, Game.FIRE).expect(4).press(Game.SOFT_RIGHT).expect(3);
        game.press(Game.RIGHT, Game.FIRE).expect(5).press(Game.SOFT_RIGHT).expect(3);
        // From about (4) left goes back to start (0); up wraps to exit (5) and down wraps back to start.
        game.press(Game.LEFT, Game.LEFT, Game.LEFT, Game.LEFT, Game.UP, Game.DOWN, Game.FIRE).expect(16);
        game.press(Game.SOFT_RIGHT, Game.UP);

        RecordStore store = RecordStore.openRecordStore("cycle", false);
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
        game.press(Game.FIRE);
        assertEquals(6, Game.records().length);
        assertNotSame(Cycler.instance, MIDletBridge.getCurrentMIDlet());
    }
}
