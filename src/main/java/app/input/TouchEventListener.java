/*
 * Receives Android touch events for begin, move, end and cancel; each method returns a boolean.
 */
package app.input;

import android.view.MotionEvent;

public interface TouchEventListener {
    boolean kdTouchesBegan(MotionEvent event);

    boolean kdTouchesCancelled(MotionEvent event);

    boolean kdTouchesEnded(MotionEvent event);

    boolean kdTouchesMoved(MotionEvent event);
}
