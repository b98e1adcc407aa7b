/*
 * Two checks of the music: the start-up prompt (state 2) caching bk.mid once left soft is chosen,
 * and ResourcePlayer.load caching a whole track when its stream reports nothing available and
 * returns at most five bytes per read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The music prompt reached from the start (the pause menu's way there is in PauseTest): left soft
 * plays bk.mid.
 */
public class MusicPromptTest {

    @Test
    public void leftSoftTurnsTheMusicOnAndOpensTheMainMenu() {
        Game game = Game.start().waitFor(2).press(Game.SOFT_LEFT).expect(3);
        assertTrue(game.canvas.musicOn);
        // The cache is checked only after a pause, so the test does not need the track loaded
        // within the key press itself.
        Game.sleep(500);
        assertTrue(game.canvas.player.cache.containsKey("/bk.mid"));
    }

    /** A phone's jar stream may say nothing is available and hand the bytes on a few at a time. */
    @Test
    public void theWholeTrackIsCachedFromAStreamThatHandsItOnInPieces() throws Exception {
        ClassLoader test = getClass().getClassLoader();
        // ResourcePlayer is defined by this loader rather than its parent, so resource lookups
        // made through that class reach the wrapped stream below; every other class still comes
        // from the test loader.
        ClassLoader phone = new ClassLoader(test) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("unnamed.ResourcePlayer")) {
                    return super.loadClass(name, resolve);
                }
                // A second defineClass for the same name would fail, so a class already defined
                // here is returned instead.
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                byte[] code = bytes(test, "unnamed/ResourcePlayer.class");
                return defineClass(name, code, 0, code.length);
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(test.getResourceAsStream(name)) {
                    @Override
                    public int available() {
                        return 0;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 5));
                    }
                };
            }
        };
        Class<?> type = phone.loadClass("unnamed.ResourcePlayer");
        Object player = type.newInstance();
        type.getMethod("load", String.class).invoke(player, "/bk.mid");
        // The field is read by reflection because this ResourcePlayer is a different class from
        // the one the test code sees.
        Hashtable<?, ?> cache = (Hashtable<?, ?>) type.getField("cache").get(player);
        assertArrayEquals(bytes(test, "bk.mid"), (byte[]) cache.get("/bk.mid"));
    }

    private static byte[] bytes(ClassLoader loader, String name) {
        try {
            return Files.readAllBytes(Paths.get(loader.getResource(name).toURI()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
