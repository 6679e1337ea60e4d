/*
 * Ties a view that is also a BackCallback to a registrar chosen by SDK level. API 34 and up gets
 * the animated registrar, API 33 gets the invoke-only one, and lower levels get none. Register and
 * unregister calls do nothing when there is no registrar, which isSupported reports.
 */
package backgesture;

import android.os.Build;
import android.view.View;

public final class BackCallbackHost {
    private final BackCallback callback;
    private final BackCallbackRegistrar registrar;
    private final View view;

    public <T extends View & BackCallback> BackCallbackHost(T view) {
        // Below API 33 the registrar stays null, since findOnBackInvokedDispatcher needs API 33.
        this.registrar = Build.VERSION.SDK_INT >= 34 ? new Api34BackCallbackRegistrar() : Build.VERSION.SDK_INT >= 33 ? new BackCallbackRegistrar() : null;
        this.callback = (BackCallback) view;
        this.view = view;
    }

    public final boolean isSupported() {
        return this.registrar != null;
    }

    public final void registerCallback() {
        BackCallbackRegistrar backCallbackRegistrar = this.registrar;
        if (backCallbackRegistrar != null) {
            // Passing false picks priority 0, while registerPredictiveCallback passes true for the
            // overlay priority.
            backCallbackRegistrar.register(this.callback, this.view, false);
        }
    }

    public final void registerPredictiveCallback() {
        BackCallbackRegistrar backCallbackRegistrar = this.registrar;
        if (backCallbackRegistrar != null) {
            backCallbackRegistrar.register(this.callback, this.view, true);
        }
    }

    public final void unregisterCallback() {
        BackCallbackRegistrar backCallbackRegistrar = this.registrar;
        if (backCallbackRegistrar != null) {
            backCallbackRegistrar.unregister(this.view);
        }
    }
}
