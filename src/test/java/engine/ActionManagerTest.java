/*
 * Checks the action system of KDView as the render loop drives it: runAction queues actions, and
 * each AppHolder.drawFrame moves them on by the time the clock advanced. startFrames calls
 * onSurfaceInit once before the first frame. frame advances the shadowed system clock by a set
 * number of milliseconds and draws one frame, so the tests can check opacity, position, rotation
 * and callbacks at known times.
 */
package engine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.AppHolder;
import callbacks.CallFunc;
import callbacks.CallFuncVoid;
import callbacks.CallFuncWithObject;
import geometry.Point;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.actions.base.Action;
import org.kd.actions.base.RepeatForever;
import org.kd.actions.interval.BlinkAction;
import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.MoveAction;
import org.kd.actions.interval.Repeat;
import org.kd.actions.interval.RotateBy;
import org.kd.actions.interval.Sequence;
import org.kd.actions.interval.SpawnAction;
import org.kd.layers.KDView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Actions on views, stepped by the render loop's AppHolder.drawFrame with the frame's time. */
@RunWith(RobolectricTestRunner.class)
public class ActionManagerTest {
    /**
     * drawFrame needs a canvas; no test reads pixels, so an 8 by 8 bitmap does.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

    /** What the callbacks of a sequence are pointed at by name. */
    public static class Receiver {
        /**
         * faded records the sender, moved its data argument and done the word done, so calls shows
         * both order and payloads.
         */
        public final List<Object> calls = new ArrayList<Object>();

        public void faded(Object sender) {
            calls.add(sender);
        }

        public void moved(Object sender, Object data) {
            calls.add(data);
        }

        public void done() {
            calls.add("done");
        }
    }

    private void startFrames() {
        AppHolder.getInstance().onSurfaceInit();
    }

    private void frame(long ms) {
        // The clock moves first, so the frame steps running actions by ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        AppHolder.getInstance().drawFrame(canvas);
    }

    @Test
    public void aSequenceFadesMovesAndCallsItsCallbacksByNameAsFramesPass() {
        KDView view = new KDView();
        Receiver r = new Receiver();
        // A fade to opacity 0 over 0.5 s, then faded, a 0.5 s move to (100,50), then moved with
        // its data and done, each callback found by method name.
        view.runAction(Sequence.create(FadeAction.create(0.5f, 0), CallFunc.create(r, "faded"),
                MoveAction.create(0.5f, Point.of(100, 50)), CallFuncWithObject.create(r, "moved", "data"),
                CallFuncVoid.create(r, "done")));

        startFrames();
        frame(250);
        // At 250 ms the fade is half done: half of 255, cut to 127.
        assertEquals(127, view.getOpacity());
        assertEquals(0, r.calls.size());
        frame(250);
        assertEquals(0, view.getOpacity());
        // At 500 ms the fade ends and faded runs with the view as sender.
        assertEquals(1, r.calls.size());
        assertEquals(view, r.calls.get(0));
        frame(250);
        // Halfway through the move the view sits at (50,25).
        assertEquals(50, view.getPosition().x, 0.01);
        assertEquals(25, view.getPosition().y, 0.01);
        frame(250);
        assertEquals(100, view.getPosition().x, 0);
        assertEquals(50, view.getPosition().y, 0);
        // The move ends, both later callbacks run in that same frame, and nothing is left running.
        assertEquals(3, r.calls.size());
        assertEquals("data", r.calls.get(1));
        assertEquals("done", r.calls.get(2));
        assertEquals(0, view.numberOfRunningActions());
    }

    @Test
    public void aSpawnBuiltAtOneSecondAndRetimedRunsItsChildrenOverTheNewTime() {
        // As the layers build their fades: children of 1 s, then setDuration(fade time).
        KDView view = new KDView();
        Receiver r = new Receiver();
        Action spawn = SpawnAction.create(FadeAction.create(1, 0), MoveAction.create(1, Point.of(40, 0)));
        // The two 1 s children follow the new 0.4 s, so 200 ms is halfway: opacity 127 and x 20,
        // then the callback at 400 ms.
        spawn.setDuration(0.4f);
        view.runAction(Sequence.create(spawn, CallFuncWithObject.create(r, "moved", "end")));

        startFrames();
        frame(200);
        assertEquals(127, view.getOpacity());
        assertEquals(20, view.getPosition().x, 0.01);
        frame(200);
        assertEquals(0, view.getOpacity());
        assertEquals(40, view.getPosition().x, 0);
        assertEquals(1, r.calls.size());
    }

    @Test
    public void aRepeatedBlinkCallsBackOnlyAfterItsLastRound() {
        // The title screen's blinking: Repeat(Sequence(blink, blink.reverse()), n), then a callback.
        KDView view = new KDView();
        Receiver r = new Receiver();
        BlinkAction blink = BlinkAction.create();
        view.runAction(Sequence.create(Repeat.create(Sequence.create(blink, blink.reverse()), 2),
                CallFuncVoid.create(r, "done")));

        startFrames();
        // With 1000 ms frames opacity alternates 0, 255, 0, 255, one half of a round per frame,
        // and done runs only when the fourth frame ends the second round.
        frame(1000);
        assertEquals(0, view.getOpacity());
        frame(1000);
        assertEquals(255, view.getOpacity());
        assertEquals(0, r.calls.size());
        frame(1000);
        assertEquals(0, view.getOpacity());
        frame(1000);
        assertEquals(255, view.getOpacity());
        assertEquals(1, r.calls.size());
    }

    @Test
    public void oneActionTwiceInASequenceRunsTwice() {
        // GameView.shakeAll puts the same instance in a sequence twice.
        KDView view = new KDView();
        Receiver r = new Receiver();
        Action turn = RotateBy.create(0.2f, 90);
        view.runAction(Sequence.create(turn, turn, CallFuncVoid.create(r, "done")));

        startFrames();
        // The same RotateBy runs twice: 90 degrees after the first 200 ms, 180 after the second.
        frame(200);
        assertEquals(90, view.getRotation(), 0);
        frame(200);
        assertEquals(180, view.getRotation(), 0);
        assertEquals(1, r.calls.size());
    }

    @Test
    public void aCopyRunsOnItsOwnNodeBesideTheOriginal() {
        KDView first = new KDView();
        KDView second = new KDView();
        RepeatForever turning = RepeatForever.create(Sequence.create(SpawnAction.create(RotateBy.create(0.2f, 90)),
                Repeat.create(RotateBy.create(0.2f, 90), 1)));
        first.runAction(turning);
        second.runAction(turning.copy());

        startFrames();
        // Original and copy each gain 90 degrees per 200 ms frame, so running one does not slow or
        // reset the other.
        for (int i = 1; i <= 3; i++) {
            frame(200);
            assertEquals(90 * i, first.getRotation(), 0);
            assertEquals(90 * i, second.getRotation(), 0);
        }
    }

    @Test
    public void actionsOfAViewOffTheTreeWaitUntilItIsInsertedAgain() {
        KDView parent = new KDView();
        KDView child = new KDView();
        parent.addSubview(child);
        child.runAction(MoveAction.create(0.2f, Point.of(10, 0)));
        parent.removeChild(child, false);

        startFrames();
        // Removed without cleanup, the child keeps its move, but the move does not advance until
        // the child is added back.
        frame(200);
        assertEquals(0, child.getPosition().x, 0);
        parent.addSubview(child);
        frame(200);
        assertEquals(10, child.getPosition().x, 0);

        // Removed with cleanup, then given a new action while off the tree: it waits too.
        parent.removeChild(child, true);
        child.runAction(MoveAction.create(0.2f, Point.of(20, 0)));
        // Still off the tree, the child stays at x 10 here.
        frame(200);
        assertEquals(10, child.getPosition().x, 0);
        parent.addSubview(child);
        frame(200);
        assertEquals(20, child.getPosition().x, 0);
    }
}
