package engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kd.actions.base.Action;
import org.kd.nodes.KDNode;

/**
 * Runs the actions of every node: update(dt) steps the actions of unpaused targets once a frame
 * and drops those that are done.
 */
public class ActionManager {
    private static ActionManager instance;

    private static class Entry {
        final List<Action> actions = new ArrayList<Action>();
        boolean paused;
    }

    private final Map<KDNode, Entry> targets = new LinkedHashMap<KDNode, Entry>();

    public static synchronized ActionManager instance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    /**
     * paused applies only when the target has no actions yet; otherwise the target keeps its
     * state.
     */
    public synchronized void addAction(Action action, KDNode target, boolean paused) {
        Entry e = targets.get(target);
        if (e == null) {
            e = new Entry();
            e.paused = paused;
            targets.put(target, e);
        }
        e.actions.add(action);
        action.start(target);
    }

    public synchronized Action getAction(int tag, KDNode target) {
        Entry e = targets.get(target);
        if (e != null) {
            for (Action a : e.actions) {
                if (a.getTag() == tag) {
                    return a;
                }
            }
        }
        return null;
    }

    public synchronized int numberOfRunningActions(KDNode target) {
        Entry e = targets.get(target);
        return e == null ? 0 : e.actions.size();
    }

    public synchronized void pauseTarget(KDNode target) {
        Entry e = targets.get(target);
        if (e != null) {
            e.paused = true;
        }
    }

    public synchronized void resumeTarget(KDNode target) {
        Entry e = targets.get(target);
        if (e != null) {
            e.paused = false;
        }
    }

    public synchronized void removeActionByTag(int tag, KDNode target) {
        removeAction(getAction(tag, target));
    }

    public synchronized void removeAction(Action action) {
        for (Entry e : targets.values()) {
            if (e.actions.remove(action)) {
                return;
            }
        }
    }

    public synchronized void removeAllActions(KDNode target) {
        Entry e = targets.remove(target);
        if (e != null) {
            e.actions.clear();
        }
    }

    /**
     * Steps every action of the unpaused targets by dt seconds; an action removed by another
     * action's step is not stepped any more.
     */
    public synchronized void update(float dt) {
        List<Entry> entries = new ArrayList<Entry>(targets.values());
        for (Entry e : entries) {
            if (e.paused) {
                continue;
            }
            for (Action a : new ArrayList<Action>(e.actions)) {
                if (!e.actions.contains(a)) {
                    continue;
                }
                a.step(dt);
                if (a.isDone()) {
                    e.actions.remove(a);
                }
            }
        }
        targets.values().removeIf(e -> e.actions.isEmpty());
    }
}
