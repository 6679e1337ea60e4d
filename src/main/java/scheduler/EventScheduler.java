/*
 * A lazily created singleton keeps, for each target in insertion order, a paused flag and a list
 * of timers. Each timer is bound either to an Updatable callback or to a reflected public method
 * that takes one float. The scheduling calls add or retime timers and the unschedule calls drop
 * them. Once a frame, update(dt) adds dt to every timer of an unpaused target and fires the timer
 * when its total reaches the interval. Every public method synchronizes on the instance.
 */
package scheduler;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Timed calls: every interval seconds (0 = every frame) either an Updatable's update(dt) or the
 * target's public method key(float dt). update(dt) runs them for unpaused targets once a frame.
 */
public class EventScheduler {
    private static EventScheduler instance;

    /**
     * scheduleSelector sets only callback, and schedule sets key and method, so fire tells them
     * apart by whether callback is null.
     */
    private static class Timer {
        Updatable callback;
        String key;
        Method method;
        float interval;
        float elapsed;
    }

    private static class Entry {
        final List<Timer> timers = new ArrayList<Timer>();
        boolean paused;
    }

    /**
     * LinkedHashMap keeps targets in the order they were first scheduled, so update visits them in
     * that order every frame.
     */
    private final Map<Object, Entry> targets = new LinkedHashMap<Object, Entry>();

    public static synchronized EventScheduler instance() {
        if (instance == null) {
            instance = new EventScheduler();
        }
        return instance;
    }

    /**
     * The paused argument only applies when the entry is created; a target already known keeps its
     * current flag.
     */
    private Entry entry(Object target, boolean paused) {
        Entry e = targets.get(target);
        if (e == null) {
            e = new Entry();
            e.paused = paused;
            targets.put(target, e);
        }
        return e;
    }

    /**
     * An unknown target is ignored, so pausing before scheduling has no effect and the later
     * schedule call's paused argument decides.
     */
    public synchronized void pauseTarget(Object target) {
        Entry e = targets.get(target);
        if (e != null) {
            e.paused = true;
        }
    }

    public synchronized void resumeTarget(Object target) {
        Entry e = targets.get(target);
        if (e != null) {
            e.paused = false;
        }
    }

    public synchronized void scheduleSelector(Updatable callback, Object target, float interval, boolean paused) {
        Entry e = entry(target, paused);
        // Matching is by reference, so scheduling the same callback again only replaces the
        // interval and keeps the elapsed time.
        for (Timer t : e.timers) {
            if (t.callback == callback) {
                t.interval = interval;
                return;
            }
        }
        Timer t = new Timer();
        t.callback = callback;
        t.interval = interval;
        e.timers.add(t);
    }

    public synchronized void unscheduleSelector(Updatable callback, Object target) {
        Entry e = targets.get(target);
        if (e != null) {
            for (Timer t : e.timers) {
                if (t.callback == callback) {
                    e.timers.remove(t);
                    return;
                }
            }
        }
    }

    /**
     * Calls target.key(float dt) every interval seconds; scheduling a key again only changes its
     * interval. A name the target's class does not have is logged and not scheduled.
     */
    public synchronized void schedule(String key, Object target, float interval, boolean paused) {
        Entry e = entry(target, paused);
        for (Timer t : e.timers) {
            if (key.equals(t.key)) {
                t.interval = interval;
                return;
            }
        }
        Timer t = new Timer();
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is a primitive float.
            t.method = target.getClass().getMethod(key, float.class);
        } catch (NoSuchMethodException ex) {
            Log.e("EventScheduler", "scheduled method not found", ex);
            // The entry created above stays in the map even though no timer is added.
            return;
        }
        t.key = key;
        t.interval = interval;
        e.timers.add(t);
    }

    public synchronized void unschedule(String key, Object target) {
        Entry e = targets.get(target);
        if (e != null) {
            for (Timer t : e.timers) {
                if (key.equals(t.key)) {
                    e.timers.remove(t);
                    return;
                }
            }
        }
    }

    /**
     * Every frame calls target.update(float dt).
     */
    public synchronized void scheduleUpdateFor(Object target, int priority, boolean paused) {
        // This goes through the named-method path, so the target's class needs a public
        // update(float) method.
        schedule("update", target, 0, paused);
    }

    public synchronized void unscheduleUpdateFor(Object target) {
        unschedule("update", target);
    }

    public synchronized void unscheduleAllSelectors(Object target) {
        // Removing the entry drops its paused state too, so a later schedule call starts a fresh
        // entry.
        Entry e = targets.remove(target);
        if (e != null) {
            e.timers.clear();
        }
    }

    public synchronized void update(float dt) {
        // Copies of the target and timer lists let callbacks schedule or unschedule during the
        // frame without a ConcurrentModificationException.
        for (Map.Entry<Object, Entry> me : new ArrayList<Map.Entry<Object, Entry>>(targets.entrySet())) {
            Entry e = me.getValue();
            for (Timer t : new ArrayList<Timer>(e.timers)) {
                // The contains check skips timers removed or cleared by an earlier callback in
                // this frame; reading paused for each timer means a callback that pauses its own
                // target stops the rest of that target's timers.
                if (e.paused || !e.timers.contains(t)) {
                    continue;
                }
                t.elapsed += dt;
                if (t.elapsed >= t.interval) {
                    // The whole accumulated time is passed on: with interval 0.5 and 0.2 s frames,
                    // the timer fires at 0.6 with dt 0.6, and the surplus is not carried over.
                    float elapsed = t.elapsed;
                    t.elapsed = 0;
                    fire(t, me.getKey(), elapsed);
                }
            }
        }
    }

    private void fire(Timer t, Object target, float dt) {
        if (t.callback != null) {
            t.callback.update(dt);
            return;
        }
        try {
            // An exception thrown by the method is rethrown as a RuntimeException wrapping its
            // cause and leaves update, so the remaining timers do not fire that frame.
            t.method.invoke(target, dt);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } catch (InvocationTargetException ex) {
            throw new RuntimeException(ex.getCause());
        }
    }
}
