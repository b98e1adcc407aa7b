package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravizo.cycler.Cycler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless host (memory RMS) and plays it through the
 * canvas's keys, as the emulator's window hands them on.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final CycleGameCanvas canvas;

    private Game(CycleGameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Starts the MIDlet: the host on first use, a new run of the MIDlet after one has exited. */
    static Game start() {
        Cycler previous = Cycler.instance;
        if (previous == null) {
            Headless.main(new String[] {"--appclassloader", "system", "com.dravizo.cycler.Cycler"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        if (Cycler.instance == previous || Cycler.instance.canvas == null) {
            fail("the MIDlet did not start");
        }
        return new Game(Cycler.instance.canvas);
    }

    /** Starts the MIDlet and turns the music off at the prompt: the main menu. */
    static Game menu() {
        return start().waitFor(2).press(SOFT_RIGHT).expect(3);
    }

    /** From the main menu, opens level select and starts the level that many steps right. */
    Game level(int steps) {
        press(FIRE).expect(16);
        for (int i = 0; i < steps; i++) {
            press(RIGHT);
        }
        return press(FIRE);
    }

    Game press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
        }
        return this;
    }

    Game expect(int state) {
        assertEquals(state, canvas.state);
        return this;
    }

    Game waitFor(int state) {
        until(() -> canvas.state == state, "state " + state);
        return this;
    }

    static void until(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " in 30 s");
            }
            sleep(5);
        }
    }

    Screen screen() {
        Screen screen = new Screen();
        canvas.paint(screen);
        return screen;
    }

    /** The race timer as painted, mm:ss.t, in tenths of a second. */
    static int timer(Screen screen) {
        int[] columns = {90, 98, 113, 121, 138};
        int[] digits = new int[5];
        for (int[] region : screen.regions("num")) {
            for (int i = 0; i < columns.length; i++) {
                if (region[4] == columns[i] && region[5] == 198) {
                    digits[i] = region[0] / 8;
                }
            }
        }
        return ((digits[0] * 10 + digits[1]) * 60 + digits[2] * 10 + digits[3]) * 10 + digits[4];
    }

    /** Record 1 of the "cycle" store as the ints it holds: unlocked levels, four best times, attempts. */
    static int[] records() throws Exception {
        RecordStore store = RecordStore.openRecordStore("cycle", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        int[] values = new int[6];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
