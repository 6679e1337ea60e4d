/*
 * Drives SignInClientImpl on a Robolectric device's main looper and records, in call order, what
 * the SignInCallbacksHandler is told in outcomes. Success adds the account and then the scopes,
 * failure adds the ConnectionResult, and suspension adds the cause. The result depends on what the
 * device holds before startSignIn. With a Play services package and a Google account it signs in;
 * with neither, the connection fails. The third test works on ListenerRemovalCall and
 * ListenerRegistry directly, without a connection.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import client.AuthAccount;
import client.ClientSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.TaskCompletionSource;

@RunWith(RobolectricTestRunner.class)
public class SignInClientImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Set<Scope> scopes = Set.of(new Scope("profile"));
    private final List<Object> outcomes = new ArrayList<>();
    private final SignInCallbacksHandler callbacks = new SignInCallbacksHandler() {
        @Override
        public void onSuccess(AuthAccount account, Set scopes) {
            outcomes.add(account.getAccount());
            outcomes.add(scopes);
        }

        @Override
        public void onFailure(ConnectionResult result) {
            outcomes.add(result);
        }

        @Override
        public void onSuspended(int cause) {
            outcomes.add(cause);
        }
    };

    private SignInClientImpl startSignIn() {
        // The handler runs on the main looper, so no callback arrives until that looper is idled.
        SignInClientImpl client = new SignInClientImpl(context, new Handler(Looper.getMainLooper()), new ClientSettings(scopes, null));
        client.startSignIn(callbacks);
        // Idling the main looper runs the connection and every callback it posts, so outcomes is
        // complete when this helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    @Test
    public void signsInWithTheDevicesGoogleAccount() {
        // Both the Play services package and a com.google account are put on the device before
        // sign-in starts.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(context.getPackageManager()).installPackage(playServices);
        Account account = new Account("player@example.com", "com.google");
        shadowOf(AccountManager.get(context)).addAccount(account);

        startSignIn();

        // Success reports the device's account, then exactly the scope set that was given to
        // ClientSettings.
        assertEquals(List.of(account, scopes), outcomes);
    }

    @Test
    public void aFailedConnectionReachesTheFailureListener() {
        // No Play services on this device: the connection fails with SERVICE_MISSING (1).
        startSignIn();

        // Failure calls only onFailure, once. The result is not a success, and its error code is
        // 1.
        assertEquals(1, outcomes.size());
        ConnectionResult result = (ConnectionResult) outcomes.get(0);
        assertFalse(result.isSuccess());
        assertEquals(1, result.getErrorCode());
    }

    @Test
    public void aListenerRemovalCallCompletesItsTaskAndLeavesTheRegistry() throws Exception {
        TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        ListenerRegistry registry = new ListenerRegistry();
        ListenerRemovalCall call = new ListenerRemovalCall(new ApiKey(), task);
        // The call is tied to the registry, and the task is registered in it. This way the check
        // before execute sees the task present.
        call.notifyListener(registry, true);
        registry.addTask(task, true);
        assertTrue(ListenerRegistry.getTasks(registry).containsKey(task));

        // After execute, the task must be complete with the result false and no longer be held by
        // the registry.
        call.execute(new ClientContext(new PlaceholderClient()));

        assertTrue(task.getTask().isComplete());
        assertEquals(Boolean.FALSE, task.getTask().getResult());
        assertFalse(ListenerRegistry.getTasks(registry).containsKey(task));
    }
}
