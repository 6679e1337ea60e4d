/*
 * Button handler that cancels the host activity's download task, interrupting it if it is running,
 * and then closes the activity.
 */
package com.cynerex.steinsgate;

import android.view.View;

final class CancelDownloadListener implements View.OnClickListener {
    final SteinsGateMain mainActivity;

    CancelDownloadListener(SteinsGateMain hostActivity) {
        this.mainActivity = hostActivity;
    }

    @Override
    public final void onClick(View v) {
        mainActivity.downloadTask.cancel(true);
        mainActivity.finish();
    }
}
