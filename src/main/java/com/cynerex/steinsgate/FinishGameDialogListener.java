package com.cynerex.steinsgate;

import android.content.DialogInterface;

import app.AppHolder;

/**
 * Dialog button handler that finishes the activity currently stored in the app holder, ignoring
 * the button index.
 */
final class FinishGameDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHolder.activity.finish();
    }
}
