/*
 * Supplies the main dispatcher factories as an iterator holding a single
 * DefaultMainDispatcherFactory, and rethrows any failure while creating it as a
 * ServiceConfigurationError.
 */
package app.dispatch;

import app.android.DefaultMainDispatcherFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public final class FactoryLoader {
    public static Iterator loadFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new DefaultMainDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
