/*
 * Picks the main coroutine dispatcher once, when the class is first initialized: it takes the
 * factories from FactoryLoader, uses the first one to create the dispatcher and stores it in
 * mainDispatcher. Any failure escapes the static initializer, so the class fails to initialize and
 * mainDispatcher cannot be read.
 */
package app.dispatch;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;
import kotlin.sequences.SequencesKt;

import java.util.Iterator;

import unnamed.StringTable;

public final class MainDispatcherLoader {
    static {
        SystemPropsKt.systemProp(StringTable.getString(2932), true);
        MainCoroutineDispatcher dispatcher;
        found: {
            try {
                // The iterator is drained into a list before use, so every factory is created up
                // front.
                Iterator iterator = SequencesKt.toList(SequencesKt.asSequence(FactoryLoader.loadFactories())).iterator();
                boolean hasNext = iterator.hasNext();
                dispatcher = null;
                Object first;
                if (!hasNext) {
                    first = null;
                } else {
                    first = iterator.next();
                    // with several factories each one is queried, the first one is used
                    if (iterator.hasNext()) {
                        ((MainDispatcherFactory) first).loadPriority();
                        do {
                            ((MainDispatcherFactory) iterator.next()).loadPriority();
                        } while (iterator.hasNext());
                    }
                }
                // first is null when the list is empty, and that leads to the missing-module
                // exception below.
                MainDispatcherFactory factory = (MainDispatcherFactory) first;
                if (factory != null) {
                    try {
                        dispatcher = factory.createDispatcher();
                    } catch (Throwable e) {
                        // A throwing factory is reported through hintOnError and its failure is
                        // passed on as the cause.
                        factory.hintOnError();
                        throw new IllegalStateException("Failed to create the Main dispatcher", e);
                    }
                    // A factory that returns a null dispatcher is treated the same as having no
                    // factory at all.
                    if (dispatcher != null) {
                        break found;
                    }
                }
                throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
            } catch (Throwable e) {
                // Rethrows unchanged, so callers see the exceptions thrown above as they are.
                throw e;
            }
        }
        mainDispatcher = dispatcher;
    }

    public static final MainCoroutineDispatcher mainDispatcher;
}
