/*
 * Checks three runtime helpers. It runs a coroutine body with a receiver and passes its plain
 * return value to the completion, registers a completion handler on a kotlinx Job with default
 * arguments, and runs a feature check that reads the package manager. The handler test shows the
 * handler runs once when the job completes, and runs at once when registered on a job that is
 * already complete.
 */
package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StringTable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContinuationRunnerTest {
    @Test
    public void startsTheBodyWithItsReceiverAndHandsItsResultToTheCompletion() {
        List<Object> results = new ArrayList<>();
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result);
            }
        };
        // The body returns instead of suspending, so the completion receives the string itself.
        Function2<Object, Object, Object> body = (receiver, continuation) -> "hello " + receiver;
        ContinuationRunner.runWithArgsAndReportFailure(body, "world", completion);
        assertEquals(List.of("hello world"), results);
    }

    @Test
    public void aCompletionHandlerRunsWhenTheJobCompletes() {
        List<Object> calls = new ArrayList<>();
        CompletableJob job = JobKt.Job(null);
        ContinuationRunner.callWithDefaults(job, false, false, cause -> {
            calls.add(cause);
            return Unit.INSTANCE;
        }, 3, null);
        // No call happens at registration, because the job is still active.
        assertTrue(calls.isEmpty());
        job.complete();
        assertEquals(1, calls.size());
        // On a job already complete, the defaults (invokeImmediately) run the handler at once.
        ContinuationRunner.callWithDefaults(job, false, false, cause -> {
            calls.add(cause);
            return Unit.INSTANCE;
        }, 3, null);
        assertEquals(2, calls.size());
    }

    @Test
    public void featureChecksAskThePackageManagerForTheFeatures() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the feature named by entry 6 is enabled, and that alone is enough for the check to
        // return true.
        shadowOf(context.getPackageManager()).setSystemFeature(StringTable.get(6), true);
        assertTrue(FeatureChecks.hasFeatureAlternatives(context));
    }
}
