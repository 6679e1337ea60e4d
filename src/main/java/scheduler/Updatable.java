package scheduler;

/**
 * Called by EventScheduler with the seconds since its last call.
 */
public interface Updatable {
    void update(float dt);
}
