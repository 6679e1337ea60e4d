package app.dispatch;

import kotlinx.coroutines.MainCoroutineDispatcher;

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
    public abstract MainCoroutineDispatcher createDispatcher();
}
