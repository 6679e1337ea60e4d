/*
 * Method made by TaskApiCallBuilder.build(): it sends the builder's request payload through the
 * client's service stub, then completes the task source with null.
 */
package app.signin;

import com.google.android.gms.common.Feature;

import java.util.Objects;

import tasks.TaskCompletionSource;
import api.ApiClient;
import service.AuthApiRequest;
import service.SignInClientApi;
import service.SignInConstants;
import service.SignInServiceStub;

final class ApiMethodTask extends ApiMethod {
    final TaskApiCallBuilder builder;

    ApiMethodTask(TaskApiCallBuilder builder, Feature[] features, boolean z) {
        super(features, z);
        this.builder = builder;
    }

    @Override
    protected final void execute(ApiClient client, TaskCompletionSource completionSource) {
        // The key is read from the builder on each execute, so changing the builder after build()
        // alters later calls.
        AuthApiRequest key = TaskApiCallBuilder.getKey(builder);
        Objects.requireNonNull(key);
        com.google.android.gms.common.internal.b_2 signInClient = (SignInClientApi) client;
        // Only read; the value is unused.
        int clientVersion = SignInConstants.CLIENT_VERSION;
        ((SignInServiceStub) signInClient.w()).send(key.payload);
        // If any earlier step throws, this completion is skipped and the exception reaches the
        // caller.
        completionSource.c(null);
    }
}
