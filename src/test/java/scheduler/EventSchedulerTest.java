/*
 * Checks the name-based scheduler that AppHolder.drawFrame drives. A view's public method named in
 * schedule is called with the elapsed interval, scheduling the same name again does not restart
 * its wait, a view taken off the tree is skipped, and a call can unschedule itself. Each frame
 * advances the clock and draws on a small canvas.
 */
package scheduler;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.AppHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.layers.KDView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Timed calls by method name, fired by the render loop's AppHolder.drawFrame. */
@RunWith(RobolectricTestRunner.class)
public class EventSchedulerTest {
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

    /** A view with a public method taking the elapsed time, as the scheduled views have. */
    public static class Ticker extends KDView {
        /**
         * Each dt the scheduler passes, in call order.
         */
        public final List<Float> ticks = new ArrayList<Float>();
        public boolean stopOnTick;

        public void tick(float dt) {
            ticks.add(dt);
            if (stopOnTick) {
                unschedule("tick");
            }
        }
    }

    /**
     * Moves the clock by ms and draws one frame, so the scheduler sees exactly that much elapsed
     * time.
     */
    private void frame(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        AppHolder.getInstance().drawFrame(canvas);
    }

    @Test
    public void aMethodScheduledByNameIsCalledEveryIntervalEvenWhenScheduledAgainEachFrame() {
        // DateView schedules its key again on every draw.
        Ticker view = new Ticker();
        AppHolder.getInstance().onSurfaceInit();
        for (int i = 0; i < 4; i++) {
            view.schedule("tick", 0.5f);
            frame(250);
        }
        // Four 250 ms frames against a 0.5 s interval give two calls, at 500 ms and 1000 ms, each
        // with dt 0.5, even though schedule ran before every frame.
        assertEquals(2, view.ticks.size());
        assertEquals(0.5f, view.ticks.get(0), 0.001f);
        assertEquals(0.5f, view.ticks.get(1), 0.001f);
    }

    @Test
    public void aViewOffTheTreeIsNotCalledAndACallCanUnscheduleItself() {
        KDView parent = new KDView();
        Ticker view = new Ticker();
        parent.addSubview(view);
        view.schedule("tick");
        parent.removeChild(view, false);
        AppHolder.getInstance().onSurfaceInit();
        frame(20);
        // The view was removed before the first frame, so that 20 ms frame calls nothing.
        assertEquals(0, view.ticks.size());

        parent.addSubview(view);
        view.stopOnTick = true;
        frame(20);
        frame(20);
        // Scheduled with no interval, tick runs on the first 20 ms frame and unschedules itself
        // there, so the second frame adds nothing.
        assertEquals(1, view.ticks.size());
    }
}
