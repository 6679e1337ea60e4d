package app.android;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.MainDispatcherFactory;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.android.HandlerDispatcherKt;

/**
 * Makes the main dispatcher: it runs its work through a Handler on the main looper.
 */
public final class DefaultMainDispatcherFactory implements MainDispatcherFactory {
    @Override
    public void hintOnError() {
        // Nothing to add: the loader reports the missing dispatcher itself.
    }

    @Override
    public void loadPriority() {
        // The only factory: it needs no priority among others.
    }

    @Override
    public MainCoroutineDispatcher createDispatcher() {
        return HandlerDispatcherKt.from(new Handler(Looper.getMainLooper()));
    }
}
