/*
 * Checks two coroutine pieces under Robolectric: the main dispatcher that MainDispatcherLoader
 * resolves, and the wrapper that UndeliveredElements.catchUndelivered puts around an element
 * handler. The first test dispatches a block and drains the main looper before looking. The second
 * makes the handler throw and records what reaches a CoroutineExceptionHandler.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDispatcherLoaderTest {
    @Test
    public void resolvesAMainDispatcherThatRunsWorkOnTheMainThread() {
        MainCoroutineDispatcher main = MainDispatcherLoader.mainDispatcher;
        assertNotNull(main);
        List<Thread> ranOn = new ArrayList<>();
        // dispatch only posts the block, so the list is still empty until the looper is idled.
        main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn.add(Thread.currentThread()));
        // Robolectric's main looper is paused, so idle() runs the posted block on the main
        // looper's thread, which is this test's thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ranOn.size());
        assertSame(Looper.getMainLooper().getThread(), ranOn.get(0));
    }

    @Test
    public void aFailingUndeliveredElementHandlerReachesTheContextsExceptionHandler() {
        RuntimeException failure = new RuntimeException("cannot release");
        List<Throwable> handled = new ArrayList<>();
        // The returned function is invoked at once with a null argument. The handler's exception
        // must arrive once, wrapped, with the original as its cause and a message ending in the
        // element.
        UndeliveredElements.catchUndelivered(element -> { throw failure; }, "element", CoroutineExceptionHandlerKt.CoroutineExceptionHandler((context, e) -> {
            handled.add(e);
            return Unit.INSTANCE;
        })).invoke(null);
        assertEquals(1, handled.size());
        assertSame(failure, handled.get(0).getCause());
        assertTrue(handled.get(0).getMessage().endsWith("element"));
    }
}
