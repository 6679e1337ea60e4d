/*
 * Checks how touches reach buttons: a KDSurfaceView takes MotionEvents, TouchDispatcher offers
 * them to its handlers, and a Button2 inside an SGView screen calls its target's method by name
 * when released on it. setUp clears the dispatcher singleton and rebuilds the 800 by 480 root,
 * screen and button, since singletons outlive each test. The last test drives the dispatcher alone
 * with Handler objects to show handler order and how a consuming handler ends a touch.
 */
package dispatcher;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import app.AppHolder;
import app.input.TouchEventListener;
import com.cynerex.steinsgate.otherclass.SGView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.KDSurfaceView;
import org.kd.layers.Button2;
import org.kd.layers.KDView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchDispatcherTest {

    /** A button's target: the public method named in addTarget takes the button. */
    public static class Target {
        public final List<Object> pressed = new ArrayList<Object>();

        public void onPress(Object sender) {
            pressed.add(sender);
        }
    }

    private KDView root;
    private SGView screen;
    private Button2 button;
    private final Target target = new Target();
    private KDSurfaceView surface;

    /**
     * The root view (touchable, registered as the uiView), a screen over it that takes every touch
     * it is shown for, and a button on the screen, as the game's menus are built.
     */
    @Before
    public void setUp() {
        TouchDispatcher.getInstance().clear();
        AppHolder.getInstance().prepare();
        root = new KDView();
        root.setFrame(0, 0, 800, 480);
        AppHolder.getInstance().setGameView(root);
        root.setIsTouchEnabled(true);
        screen = new SGView();
        screen.setFrame(0, 0, 800, 480);
        root.addSubview(screen);
        button = new Button2();
        // With these frames, (150,120) lies on the button and (500,300) only on the screen.
        button.setFrame(100, 100, 200, 60);
        button.addTarget(target, "onPress");
        screen.addSubview(button);
        surface = new KDSurfaceView(RuntimeEnvironment.getApplication());
    }

    private static MotionEvent touch(int action, float x, float y) {
        // One-pointer event with zero down and event times and no meta state.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private void tap(float x, float y) {
        surface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        surface.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    @Test
    public void aTapOnAButtonInAScreenReachesTheButtonsTarget() {
        // The button shows selected while pressed and unselected after release, when the target
        // gets the button itself as sender; touch state then reads 1.
        surface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 120));
        assertEquals(true, button.isSelected());
        surface.onTouchEvent(touch(MotionEvent.ACTION_UP, 150, 120));

        assertEquals(1, target.pressed.size());
        assertEquals(button, target.pressed.get(0));
        assertEquals(false, button.isSelected());
        assertEquals(1, AppHolder.getInstance().getTouchState());

        // A tap beside the button is the screen's: the target hears nothing.
        tap(500, 300);
        assertEquals(1, target.pressed.size());
    }

    @Test
    public void aPressDraggedOffTheButtonCallsNothingAndTheNextTapStillWorks() {
        surface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 120));
        // Dragging off unselects the button and the release outside calls nothing; the next tap
        // still fires, so the press left nothing stuck.
        surface.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 300));
        assertEquals(false, button.isSelected());
        surface.onTouchEvent(touch(MotionEvent.ACTION_UP, 500, 300));
        assertEquals(0, target.pressed.size());

        tap(150, 120);
        assertEquals(1, target.pressed.size());
    }

    @Test
    public void aScreenTakenOffAndPutBackKeepsItsButtonWorking() {
        // GameView moves the phone this way when it opens it.
        screen.removeFromParentAndCleanup(false);
        root.addSubview(screen);
        tap(150, 120);
        assertEquals(1, target.pressed.size());
    }

    @Test
    public void onASurfaceTwiceTheDesignSizeATapFindsTheButtonAtTwiceItsPlace() {
        AppHolder app = AppHolder.getInstance();
        app.screenMode = 1;
        // With screenMode 1 and a 1600 by 960 surface, touches are scaled to the 800 by 480
        // design: (150,120) becomes (75,60), off the button, and (300,240) becomes (150,120), on
        // it.
        app.onSurfaceResize(1600, 960, false);
        try {
            tap(150, 120);
            assertEquals(0, target.pressed.size());
            tap(300, 240);
            assertEquals(1, target.pressed.size());
        } finally {
            // The design size is restored so later tests see touches unscaled.
            app.onSurfaceResize(800, 480, false);
        }
    }

    /** Records the touches it sees; answers pass (true) or consumed (false). */
    private static class Handler implements TouchEventListener {
        final String name;
        final List<String> log;
        final boolean pass;

        Handler(String name, List<String> log, boolean pass) {
            this.name = name;
            this.log = log;
            this.pass = pass;
        }

        public boolean kdTouchesBegan(MotionEvent event) {
            log.add(name);
            return pass;
        }

        public boolean kdTouchesCancelled(MotionEvent event) {
            return pass;
        }

        public boolean kdTouchesEnded(MotionEvent event) {
            return pass;
        }

        public boolean kdTouchesMoved(MotionEvent event) {
            return pass;
        }
    }

    @Test
    public void theLatestHandlerGoesFirstTheRootLastAndAConsumingHandlerStopsTheTouch() {
        List<String> log = new ArrayList<String>();
        TouchDispatcher d = TouchDispatcher.getInstance();
        d.clear();
        // Root goes in with -1 and the others with 0, and the handler added last is asked first,
        // so the order is button, screen, root; the screen consumes, so root is not asked until
        // the screen is removed.
        d.addHandler(new Handler("root", log, true), -1);
        Handler panel = new Handler("screen", log, false);
        d.addHandler(panel, 0);
        d.addHandler(new Handler("button", log, true), 0);

        d.dispatchTouch(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals("[button, screen]", log.toString());

        log.clear();
        d.removeHandler(panel);
        d.dispatchTouch(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals("[button, root]", log.toString());
    }
}
