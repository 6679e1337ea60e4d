/*
 * Keeps a singleton list of key handlers and walks it for each key event, stopping at the first
 * handler that consumes the key. Registration calls lock the dispatcher. Dispatch locks AppHolder
 * and, inside it, briefly locks the dispatcher for each handler check.
 */
package dispatcher;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import app.AppHolder;
import app.input.KeyEventListener;

/**
 * Hands each key to the registered handlers, the last registered (topmost) first. A handler
 * returning false has consumed the key.
 */
public class KeyDispatcher {
    /**
     * Created on first getInstance call.
     */
    private static KeyDispatcher instance;

    private final List<KeyEventListener> handlers = new ArrayList<KeyEventListener>();

    public static synchronized KeyDispatcher getInstance() {
        if (instance == null) {
            instance = new KeyDispatcher();
        }
        return instance;
    }

    public synchronized void addHandler(KeyEventListener handler) {
        if (!handlers.contains(handler)) {
            // Inserting at index 0 keeps the newest handler first; a handler already present keeps
            // its place.
            handlers.add(0, handler);
        }
    }

    public synchronized void removeHandler(KeyEventListener handler) {
        handlers.remove(handler);
    }

    private synchronized boolean isRegistered(KeyEventListener handler) {
        return handlers.contains(handler);
    }

    public synchronized void clear() {
        handlers.clear();
    }

    /**
     * Runs under the AppHolder monitor, so keys are handled between frames.
     */
    public void dispatchKey(KeyEvent event) {
        List<KeyEventListener> list;
        synchronized (this) {
            // Walks a copy, so handlers may register or unregister others during dispatch.
            list = new ArrayList<KeyEventListener>(handlers);
        }
        synchronized (AppHolder.getInstance()) {
            for (KeyEventListener h : list) {
                // A handler removed by an earlier one in this pass is skipped.
                if (!isRegistered(h)) {
                    continue;
                }
                boolean pass;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    pass = h.kdKeyDown(event.getKeyCode(), event);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    pass = h.kdKeyUp(event.getKeyCode(), event);
                } else {
                    // Actions other than down and up reach no handler at all.
                    return;
                }
                if (!pass) {
                    return;
                }
            }
        }
    }
}
