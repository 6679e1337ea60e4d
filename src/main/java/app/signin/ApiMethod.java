/*
 * Abstract operation that runs against a client and settles a TaskCompletionSource. It carries the
 * required features and an auto-resolve flag, which FeatureRemoteCall reads, and builder() starts
 * a TaskApiCallBuilder.
 */
package app.signin;

import com.google.android.gms.common.Feature;

import tasks.TaskCompletionSource;
import api.ApiClient;

public abstract class ApiMethod<A extends ApiClient, ResultT> {
    private final Feature[] features;
    private final boolean autoResolve;
    private final int priority;

    protected ApiMethod(Feature[] features, boolean z) {
        this.features = features;
        // The flag stays false when features is null, whatever z is.
        autoResolve = features != null && z;
        priority = 0;
    }

    public static <A extends ApiClient, ResultT> TaskApiCallBuilder<A, ResultT> builder() {
        return new TaskApiCallBuilder<>();
    }

    protected abstract void execute(A client, TaskCompletionSource<ResultT> completionSource);

    public final boolean isAutoResolve() {
        return autoResolve;
    }

    public final int getPriority() {
        return priority;
    }

    public final Feature[] getFeatures() {
        return features;
    }
}
