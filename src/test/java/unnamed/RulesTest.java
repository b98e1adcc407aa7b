/*
 * Rule checks made mostly on single objects, with one MIDlet run started before all tests for the
 * host, the images and the canvas the payment screen needs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Rules the game rests on: keys, sprite sheets, the cursor's slot, the rider's speed, a refused payment. */
public class RulesTest {
    private static Game game;

    @BeforeClass
    public static void host() {
        game = Game.start();
    }

    @Test
    public void keypadDigitsActAsDirectionsAndUnknownKeysBecomeMinusOne() {
        // Pairs of raw key and expected result: keypad 4, 8, 5 and 6 map to left, down, fire and
        // right, direction codes and soft keys pass through, star, pound, 0 and 9 pass unchanged,
        // and keypad 2 and unknown negatives give -1.
        int[][] keys = {{52, -3}, {56, -2}, {53, -5}, {54, -4}, {-3, -3}, {-2, -2}, {-5, -5}, {-4, -4},
                {-6, -6}, {-7, -7}, {42, 42}, {35, 35}, {48, 48}, {57, 57}, {50, -1}, {-1, -1}, {-8, -1}};
        for (int[] key : keys) {
            assertEquals("key " + key[0], key[1], GameUtils.normalizeKey(key[0]));
        }
    }

    private static void fails(Class<? extends RuntimeException> expected, Runnable action) {
        try {
            action.run();
            fail("no " + expected.getSimpleName());
        } catch (RuntimeException e) {
            // The exact class must match, so a subclass thrown instead fails the test.
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void sheetFramesRunRowByRowAndSequencesAreChecked() {
        // A 30x30 sheet of 10x10 frames holds 9, numbered row by row, so frame 4 sits at (10, 10);
        // the default order runs 3 to 6.
        MovingSprite sprite = new MovingSprite(Image.createImage(30, 30), 10, 10);
        assertEquals(9, sprite.frameCount);
        assertEquals(10, sprite.frameX[4]);
        assertEquals(10, sprite.frameY[4]);
        assertArrayEquals(new int[] {3, 4, 5, 6}, sprite.frameOrder);

        int[] sequence = {8, 2};
        sprite.setSequence(sequence);
        // Changing the caller's array afterwards leaves the sequence as set, and two steps over
        // two entries wrap back to index 0.
        sequence[0] = 0;
        sprite.nextFrame();
        sprite.nextFrame();
        assertEquals(0, sprite.frameIndex);
        assertEquals(8, sprite.frameOrder[sprite.frameIndex]);
        sprite.setSequence(null);
        assertEquals(9, sprite.getSequenceLength());

        fails(IllegalArgumentException.class, () -> sprite.setSequence(new int[0]));
        fails(ArrayIndexOutOfBoundsException.class, () -> sprite.setSequence(new int[] {9}));
        fails(IndexOutOfBoundsException.class, () -> sprite.setFrame(9));
        fails(IllegalArgumentException.class, () -> new MovingSprite(Image.createImage(25, 30), 10, 10));
        fails(ArrayIndexOutOfBoundsException.class, () -> new MovingSprite(Image.createImage(30, 20), 10, 10));
    }

    @Test
    public void cursorSlotsSpanTenEachSideAndTheCursorHidesPastTheBar() {
        SelectCursor cursor = new SelectCursor();
        int[] centres = {105, 122, 138, 154, 105};
        for (int index = 0; index < centres.length; index++) {
            cursor.setIndex(index);
            int centre = centres[index];
            // Each case is {x, at slot, past slot}: with centre 105 the slot spans 95 to 115 and
            // the cursor counts as past from 115 on; index 4 uses the same centre as index 0.
            int[][] cases = {{centre - 11, 0, 0}, {centre - 10, 1, 0}, {centre + 9, 1, 0}, {centre + 10, 1, 1}, {centre + 11, 0, 1}};
            for (int[] at : cases) {
                cursor.posX = at[0];
                assertEquals("index " + index + " at " + at[0], at[1] == 1, cursor.isAtSlot());
                assertEquals("index " + index + " past " + at[0], at[2] == 1, cursor.isPastSlot());
            }
        }
        // One update from 181 moves the cursor to 187 and keeps it shown; two more hide it.
        cursor.posX = 181;
        cursor.update();
        assertTrue(cursor.visible);
        assertEquals(187, cursor.posX);
        cursor.update();
        cursor.update();
        assertFalse(cursor.visible);
    }

    @Test
    public void riderSpeedStaysWithinTwoAndTwelveAndTheFinishFiresOnce() {
        // speed is static and clamps at 12 going up and at 2 going down.
        for (int i = 0; i < 20; i++) {
            Rider.speedUp();
        }
        assertEquals(12, Rider.speed);
        for (int i = 0; i < 20; i++) {
            Rider.slowDown();
        }
        assertEquals(2, Rider.speed);

        Rider rider = new Rider(GameUtils.loadImage("person1"), 49, 58);
        rider.posX = 126;
        // At 126 nothing happens; from 127 finishing sets state 3, moves the rider to 132 and
        // marks a win that a later call with true leaves in place.
        rider.finish(1, false);
        assertEquals(0, rider.state);
        rider.posX = 127;
        rider.finish(1, false);
        assertEquals(3, rider.state);
        assertEquals(132, rider.posX);
        assertTrue(rider.won);
        rider.finish(1, true);
        assertTrue(rider.won);

        rider.reset();
        rider.posX = 127;
        // After reset, the same crossing with true gives no win and the single frame 9.
        rider.finish(1, true);
        assertFalse(rider.won);
        assertArrayEquals(new int[] {9}, rider.frameOrder);
    }

    @Test
    public void aRefusedChargeMessageEndsOnTheFailureScreen() {
        Connection.answer = Connection.REFUSES;
        SmsSendScreen pay = new SmsSendScreen(game.canvas);
        pay.keyPressed(Game.SOFT_LEFT);
        Game.until(() -> {
            Screen screen = new Screen();
            pay.paint(screen);
            return screen.shows("FailReason");
        }, "failure screen");
        // status is raised only after a send, so a refused open leaves it at 100.
        assertEquals(100, LicenseCheck.getStatus());
    }
}
