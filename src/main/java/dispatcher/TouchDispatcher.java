package dispatcher;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.AppHolder;
import app.input.TouchEventListener;

/**
 * Hands each touch to the registered handlers, highest priority first (the uiView root, -1, comes
 * last) and, among equal priorities, the last registered (topmost) first, so a button gets the
 * touch before the screen it sits on. A handler returning false has consumed the touch.
 */
public class TouchDispatcher {
    private static TouchDispatcher instance;

    private final List<TouchEventListener> handlers = new ArrayList<TouchEventListener>();
    private final List<Integer> priorities = new ArrayList<Integer>();

    public static synchronized TouchDispatcher getInstance() {
        if (instance == null) {
            instance = new TouchDispatcher();
        }
        return instance;
    }

    public synchronized void addHandler(TouchEventListener handler, int priority) {
        if (handlers.contains(handler)) {
            return;
        }
        int i = 0;
        while (i < priorities.size() && priorities.get(i) > priority) {
            i++;
        }
        handlers.add(i, handler);
        priorities.add(i, priority);
    }

    public synchronized void removeHandler(TouchEventListener handler) {
        int i = handlers.indexOf(handler);
        if (i >= 0) {
            handlers.remove(i);
            priorities.remove(i);
        }
    }

    private synchronized boolean isRegistered(TouchEventListener handler) {
        return handlers.contains(handler);
    }

    public synchronized void clear() {
        handlers.clear();
        priorities.clear();
    }

    /**
     * Runs under the AppHolder monitor, so touches are handled between frames.
     */
    public void dispatchTouch(MotionEvent event) {
        List<TouchEventListener> list;
        synchronized (this) {
            list = new ArrayList<TouchEventListener>(handlers);
        }
        synchronized (AppHolder.getInstance()) {
            for (TouchEventListener h : list) {
                if (!isRegistered(h)) {
                    continue;
                }
                boolean pass;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pass = h.kdTouchesBegan(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pass = h.kdTouchesMoved(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        pass = h.kdTouchesEnded(event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pass = h.kdTouchesCancelled(event);
                        break;
                    default:
                        return;
                }
                if (!pass) {
                    return;
                }
            }
        }
    }
}
