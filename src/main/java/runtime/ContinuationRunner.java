package runtime;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class ContinuationRunner {
    public static DisposableHandle callWithDefaults(Job task, boolean onCancelling, boolean invokeImmediately, Function1 handler, int defaultsMask, Object marker) {
        // Bit 0 of defaultsMask gives onCancelling its default, false; bit 1 gives invokeImmediately
        // its default, true. For example, mask 3 gives (false, true).
        return task.invokeOnCompletion((defaultsMask & 1) != 0 ? false : onCancelling, (defaultsMask & 2) != 0 || invokeImmediately, handler);
    }

    /**
     * A failure while starting body is delivered to completion as a failed result and then
     * rethrown to the caller.
     */
    public static final void runAndReportFailure(Continuation body, Continuation completion) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(body), Unit.INSTANCE, null);
        } catch (Throwable th) {
            completion.resumeWith(ResultKt.createFailure(th));
            throw th;
        }
    }

    /**
     * Same as above. Here completion must be an AbstractCoroutine, or the cast in the handler throws.
     */
    public static void runWithArgsAndReportFailure(Function2 listenerRegistry, Object obj, Continuation completion) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(listenerRegistry, obj, completion)), Unit.INSTANCE, null);
        } catch (Throwable th) {
            ((AbstractCoroutine) completion).resumeWith(ResultKt.createFailure(th));
            throw th;
        }
    }
}
