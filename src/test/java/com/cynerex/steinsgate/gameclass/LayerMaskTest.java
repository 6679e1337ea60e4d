/*
 * Draws BGLayer and CHALayer, each with a solid red 800×450 image and the rule image from
 * KDViewMaskTest as mask, into an off-screen bitmap, then reads the alpha of single pixels to see
 * which side of the rule is shown at mask value 100. setUp loads the native library named by
 * StringTable 1667 before building the fixture, and initGameData fills the variables the layers
 * read. For the background, variable 2411 sets type 15 or 16, and the two types swap which side is
 * shown; the character layer is checked for the order of type 15 only.
 */
package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cynerex.steinsgate.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.kd.layers.KDViewMaskTest;
import org.kd.nodes.CachedImage;
import org.robolectric.RobolectricTestRunner;

import unnamed.StringTable;

/**
 * The layers' mask transitions through their natives: BGLayer (types 15 and 16) and CHALayer,
 * with the fade settings in the engine's script variables.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerMaskTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private GameFixture game;
    private GameEngine engine;

    @Before
    public void setUp() {
        // The mask drawing runs in native code, so the library must be loaded before any layer
        // draws.
        System.loadLibrary(StringTable.lookup(1667));
        game = new GameFixture(dir.getRoot());
        engine = game.engine;
        // A new game: the script variables the layers read their fade settings from.
        engine.m_database.initGameData();
    }

    @After
    public void tearDown() {
        game.close();
    }


    private static CachedImage redImage() {
        // A fully opaque image, so any alpha below 255 comes from the mask alone.
        Bitmap image = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        return CachedImage.fromBitmap(image);
    }

    /** What the layer draws at (x, y). */
    private static int alphaAt(org.kd.layers.KDView layer, int x, int y) {
        // A new transparent bitmap for each draw, so a pixel the layer leaves undrawn reads alpha
        // 0.
        Bitmap out = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(out));
        return Color.alpha(out.getPixel(x, y));
    }

    @Test
    public void aBackgroundMaskShowsLightLevelsFirstForType15AndDarkLevelsFirstForType16() {
        BGLayer bg = new BGLayer();
        bg.initWithEngine(engine, 0);
        bg.setImage(redImage());
        bg.setMaskImage(KDViewMaskTest.ruleImage());

        // 2400 + 11 = variable 2411. With type 15 the pixel at x 100 is hidden and the one at x
        // 700 shown; type 16 gives the reverse.
        engine.setOnlyVarValue(2400 + 11, 15);
        bg.setMaskValue(100);
        assertEquals(0, alphaAt(bg, 100, 100));
        assertEquals(255, alphaAt(bg, 700, 100));

        engine.setOnlyVarValue(2400 + 11, 16);
        bg.setMaskValue(100);
        assertEquals(255, alphaAt(bg, 100, 100));
        assertEquals(0, alphaAt(bg, 700, 100));
    }

    @Test
    public void aCharacterMaskShowsLightLevelsFirst() {
        CHALayer cha = new CHALayer();
        cha.initWithEngine(engine, 0);
        // Gives the character layer the full 800×450 frame so both sample points fall inside it.
        cha.setFrame(0, 0, 800, 450);
        cha.setImage(redImage());
        cha.setMaskImage(KDViewMaskTest.ruleImage());

        cha.setMaskValue(100);
        assertEquals(0, alphaAt(cha, 100, 100));
        assertEquals(255, alphaAt(cha, 700, 100));
    }
}
