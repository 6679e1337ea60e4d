/*
 * Receives the four stages of a back gesture: start, progress, cancel and the final invoke.
 */
package backgesture;

import androidx.activity.BackEventCompat;

public interface BackCallback {
    void onBackCancelled();

    void onBackInvoked();

    void onBackProgressed(BackEventCompat backEvent);

    void onBackStarted(BackEventCompat backEvent);
}
