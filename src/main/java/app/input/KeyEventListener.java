/*
 * Receives Android key-down and key-up events; each method returns a boolean.
 */
package app.input;

import android.view.KeyEvent;

public interface KeyEventListener {
    boolean kdKeyDown(int keyCode, KeyEvent event);

    boolean kdKeyUp(int keyCode, KeyEvent event);
}
