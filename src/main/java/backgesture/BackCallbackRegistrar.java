/*
 * Registers at most one back callback with the dispatcher found from a view, and keeps it so it
 * can be unregistered and so subclass callbacks can check isRegistered. The base callback forwards
 * only invoke.
 */
package backgesture;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

class BackCallbackRegistrar {
    private OnBackInvokedCallback registeredCallback;

    OnBackInvokedCallback createCallback(BackCallback backCallback) {
        return backCallback::onBackInvoked;
    }

    final boolean isRegistered() {
        return this.registeredCallback != null;
    }

    public void register(BackCallback backCallback, View view, boolean overlay) {
        // A second register before unregister is ignored, even when it uses another callback or
        // view.
        if (this.registeredCallback != null) {
            return;
        }
        OnBackInvokedDispatcher findOnBackInvokedDispatcher = view.findOnBackInvokedDispatcher();
        if (findOnBackInvokedDispatcher == null) {
            return;
        }
        OnBackInvokedCallback createCallback = createCallback(backCallback);
        this.registeredCallback = createCallback;
        // Overlay registration uses priority 1000000 (PRIORITY_OVERLAY), otherwise 0
        // (PRIORITY_DEFAULT).
        findOnBackInvokedDispatcher.registerOnBackInvokedCallback(overlay ? 1000000 : 0, createCallback);
    }

    public void unregister(View view) {
        OnBackInvokedDispatcher findOnBackInvokedDispatcher = view.findOnBackInvokedDispatcher();
        // If no dispatcher is found, the stored callback is kept and isRegistered stays true.
        if (findOnBackInvokedDispatcher == null) {
            return;
        }
        findOnBackInvokedDispatcher.unregisterOnBackInvokedCallback(this.registeredCallback);
        this.registeredCallback = null;
    }
}
