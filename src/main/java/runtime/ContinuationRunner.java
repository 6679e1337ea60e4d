package runtime;

import continuations.Resumable;

import coroutines.Disposable;
import coroutines.Task;
import coroutines.TaskBase;

import dispatch.ResumeDispatch;

import functions.Handler;
import functions.ListenerRegistry;

import intrinsics.ResumableFactory;

import results.Failures;

import units.VoidValue;

public final class ContinuationRunner {
    public static Disposable callWithDefaults(Task task, boolean onCancelling, boolean invokeImmediately, Handler handler, int defaultsMask, Object marker) {
        // Bit 0 of defaultsMask forces onCancelling to false. The second argument is true exactly
        // when bit 1 is set, and invokeImmediately is never read. For example, mask 3 gives
        // (false, true).
        return task.onCompletion((defaultsMask & 1) != 0 ? false : onCancelling, (defaultsMask & 2) != 0, handler);
    }

    /**
     * A failure while starting body is delivered to completion as a failed result and then
     * rethrown to the caller.
     */
    public static final void runAndReportFailure(Resumable body, Resumable completion) {
        try {
            ResumeDispatch.resumeCancellable(ResumableFactory.intercepted(body), VoidValue.INSTANCE, null);
        } catch (Throwable th) {
            completion.resumeWith(Failures.of(th));
            throw th;
        }
    }

    /**
     * Same as above. Here completion must be a TaskBase, or the cast in the handler throws.
     */
    public static void runWithArgsAndReportFailure(ListenerRegistry listenerRegistry, Object obj, Resumable completion) {
        try {
            ResumeDispatch.resumeCancellable(ResumableFactory.intercepted(ResumableFactory.create(listenerRegistry, obj, completion)), VoidValue.INSTANCE, null);
        } catch (Throwable th) {
            ((TaskBase) completion).resumeWith(Failures.of(th));
            throw th;
        }
    }
}
