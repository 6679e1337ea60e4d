package com.cynerex.steinsgate;

import android.content.DialogInterface;

/**
 * Dialog button handler that asks the main activity class to restart the activity instance it was
 * constructed with, regardless of which button fired.
 */
final class RetryMainDialogListener implements DialogInterface.OnClickListener {
    final SteinsGateMain mainActivity;

    RetryMainDialogListener(SteinsGateMain hostActivity) {
        this.mainActivity = hostActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SteinsGateMain.restartActivity(mainActivity);
    }
}
