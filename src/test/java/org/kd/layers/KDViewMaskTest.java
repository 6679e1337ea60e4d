/*
 * Checks a view's mask transition. A red 800x450 view, masked by a two-level grey rule image, runs
 * MaskValueTo toward 100 over 0.2 seconds while frames are drawn through AppHolder, and the alpha
 * of the masked bitmap shows which half is hidden. The native library is loaded before each test
 * because the combining runs in native code.
 */
package org.kd.layers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.AppHolder;
import geometry.Color2;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.actions.interval.MaskValueTo;
import org.kd.nodes.CachedImage;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.StringTable;

/** A view's mask transition: MaskValueTo over frames, combined by the native KDView.combineMask. */
@RunWith(RobolectricTestRunner.class)
public class KDViewMaskTest {

    @Before
    public void loadNatives() {
        // What SteinsGateMain's static block asks for.
        System.loadLibrary(StringTable.lookup(1667));
    }

    /** An 800x450 grey rule image: level 50 on the left half, 200 on the right. */
    public static CachedImage ruleImage() {
        // Left half at 50 and right half at 200, so any mask value between the two hides only the
        // left half.
        Bitmap mask = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.rgb(50, 50, 50));
        for (int y = 0; y < 450; y++) {
            for (int x = 400; x < 800; x++) {
                mask.setPixel(x, y, Color.rgb(200, 200, 200));
            }
        }
        return CachedImage.fromBitmap(mask);
    }

    private static int alphaAt(KDView view, int x, int y) {
        return Color.alpha(view.maskedBitmap.getPixel(x, y));
    }

    @Test
    public void aMaskValueToHidesThePixelsWhoseRuleLevelItPasses() {
        KDView view = new KDView();
        view.setFrame(0, 0, 800, 450);
        view.setColor(new Color2(255, 0, 0));
        view.setMaskImage(ruleImage());
        view.runAction(MaskValueTo.create(0.2f, 100));

        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Initialised before drawing so that the 100 ms advanced next is the first frame's elapsed
        // time.
        AppHolder.getInstance().onSurfaceInit();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        AppHolder.getInstance().drawFrame(canvas);
        // Halfway: 100 ms of 200 ms toward 100 gives 50, which does not exceed the left level of
        // 50, so both halves stay opaque.
        assertEquals(50, view.getMaskValue(), 0);
        assertEquals(255, alphaAt(view, 100, 100));
        assertEquals(255, alphaAt(view, 700, 100));

        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        AppHolder.getInstance().drawFrame(canvas);
        // At 100 the left level of 50 is passed and goes fully transparent, while the right level
        // of 200 keeps the view's red.
        assertEquals(0, alphaAt(view, 100, 100));
        assertEquals(255, alphaAt(view, 700, 100));
        assertEquals(Color.RED, view.maskedBitmap.getPixel(700, 440));

        // The pixels are combined in place: going back shows the hidden ones again.
        view.setMaskValue(30);
        // 30 is below both levels, so this left-half pixel is opaque again.
        assertEquals(255, alphaAt(view, 100, 100));
    }
}
