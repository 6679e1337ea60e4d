/*
 * Collects a request key, optional features and an auto-resolve flag. build() checks that the key
 * is set and returns an ApiMethodTask that keeps a reference to this builder.
 */
package app.signin;

import com.google.android.gms.common.Feature;

import checks.Preconditions;
import api.ApiClient;
import service.AuthApiRequest;
import unnamed.StringTable;

public final class TaskApiCallBuilder<A extends ApiClient, ResultT> {
    private AuthApiRequest key;
    private Feature[] features;
    /**
     * Defaults to true, but ApiMethod keeps it only when features were set.
     */
    private boolean autoResolve = true;

    TaskApiCallBuilder() {}

    static AuthApiRequest getKey(TaskApiCallBuilder builder) {
        return builder.key;
    }

    public final ApiMethod<A, ResultT> build() {
        // Building without a key fails here rather than later, at execute.
        Preconditions.d(key != null, StringTable.getString(3127));
        return new ApiMethodTask(this, features, autoResolve);
    }

    public final TaskApiCallBuilder<A, ResultT> setKey(AuthApiRequest key) {
        this.key = key;
        return this;
    }

    public final TaskApiCallBuilder disableAutoResolve() {
        autoResolve = false;
        return this;
    }

    public final TaskApiCallBuilder<A, ResultT> setFeatures(Feature... features) {
        this.features = features;
        return this;
    }
}
