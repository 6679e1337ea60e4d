package app.dispatch;

import app.coroutines.MainDispatcher;

/**
 * Factory of the main dispatcher, provided by {@link FactoryLoader}.
 */
public interface MainDispatcherFactory {
    /**
     * Called when createDispatcher throws.
     */
    public abstract void hintOnError();

    public abstract void loadPriority();

    /**
     * Creates the main dispatcher.
     */
    public abstract MainDispatcher createDispatcher();
}
