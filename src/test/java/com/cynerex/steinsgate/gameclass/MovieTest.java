/*
 * Plays a movie from a script command and checks how it closes: by the back key, by a tap only
 * when movie controls are on, when playback completes, and through endMovie while paused; a
 * looping movie instead restarts. setUp reuses ExtrasTest.writeData so the database has a movie
 * entry "op", then writes the movie file with its first 100 bytes XORed with 0x64. The first test
 * expects movies1/op.mp4 to hold the unmasked bytes. play waits until m_movPlayer exists and is
 * attached to a parent.
 */
package com.cynerex.steinsgate.gameclass;

import static com.cynerex.steinsgate.GameFixture.line;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cynerex.steinsgate.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import config.PathConfig;
import unnamed.StringTable;

/** A movie played from the script (PlayMovie → MessageHandler → RepeatableVideoView) and skipped. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    GameFixture game;
    GameEngine engine;
    /**
     * Bytes 0 to 299, so the check covers both the masked first 100 bytes and the plain rest.
     */
    final byte[] movie = new byte[300];

    @Before public void setUp() throws Exception {
        game = new GameFixture(dir.getRoot());
        game.newGame();
        engine = game.engine;
        ExtrasTest.writeData();
        engine.reloadDatabase();
        // The movie as shipped: its first 100 bytes masked with 0x64.
        for (int i = 0; i < movie.length; i++) {
            movie[i] = (byte) i;
        }
        byte[] masked = movie.clone();
        for (int i = 0; i < 100; i++) {
            // XOR with the same 0x64 again restores these bytes, which is how the unmasked copy
            // can match movie.
            masked[i] ^= 0x64;
        }
        File file = new File(PathConfig.basePath + StringTable.getString(1880) + "/op" + StringTable.getString(1769));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), masked);
    }

    @After public void tearDown() { game.close(); }

    private void play(String command) {
        game.script("m", line(command, "op"), "#end");
        game.play("m");
        // The player may exist before it is added to a view, so both conditions are checked.
        assertTrue(game.until(() -> engine.m_movPlayer != null && engine.m_movPlayer.getParent() != null, 60));
    }

    @Test public void movieFromTheScriptPlaysAndTheBackKeySkipsIt() throws Exception {
        play("#PlayMovie");
        assertArrayEquals(movie, Files.readAllBytes(new File(PathConfig.basePath + "movies1/op.mp4").toPath()));
        assertTrue(engine.m_movPlayer.videoPath.endsWith("movies1/op.mp4"));
        // While playing the phase is 16 and flag 1823 is set; closing clears both.
        assertEquals(16, engine.getGamePhase());
        assertTrue(engine.getFlag(1823));
        assertTrue(engine.m_database.getMovieFlag("op"));

        RepeatableVideoView player = engine.m_movPlayer;
        // The back key is consumed, returning true.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The player is only removed after a frame runs.
        game.frame();
        assertNull(engine.m_movPlayer);
        assertNull(player.getParent());
        assertFalse(engine.getFlag(1823));
        assertFalse(engine.getGamePhase() == 16);
    }

    @Test public void aTapSkipsOnlyWithTheMovieControls() {
        play("#PlayMovie");
        RepeatableVideoView player = engine.m_movPlayer;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0);
        // With m_bMovieControl false the taps are not handled and the player stays.
        assertFalse(player.onTouchEvent(down));
        assertFalse(player.onTouchEvent(up));
        game.frame();
        assertNotNull(engine.m_movPlayer);

        player.m_bMovieControl = true;
        player.onTouchEvent(down);
        player.onTouchEvent(up);
        game.frame();
        assertNull(engine.m_movPlayer);
    }

    @Test public void aMovieThatEndsClosesAsWhenSkipped() {
        play("#PlayMovie");
        // Robolectric's shadow fires the completion listener without real playback.
        shadowOf(engine.m_movPlayer).getOnCompletionListener().onCompletion(null);
        game.frame();
        assertNull(engine.m_movPlayer);
        assertFalse(engine.getFlag(1823));
    }

    @Test public void thePausedMovieIsClosedByEndMovie() {
        play("#PlayMovie");
        RepeatableVideoView player = engine.m_movPlayer;
        player.pause();
        engine.endMovie(null);
        game.frame();
        assertNull(engine.m_movPlayer);
        assertNull(player.getParent());
    }

    @Test public void aLoopingMovieStartsAgainWhenItEnds() {
        play("#PlayMovieLoopNoBGM");
        RepeatableVideoView looping = engine.m_movPlayer;
        // A looping movie keeps the same player and plays again on completion.
        shadowOf(looping).getOnCompletionListener().onCompletion(null);
        game.frame();
        assertEquals(looping, engine.m_movPlayer);
        assertTrue(looping.isPlaying());
    }
}
