/*
 * Button handler that closes the file dialog activity with a canceled result and an empty intent,
 * so the caller receives no entered value.
 */
package com.cynerex.steinsgate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FileDialogCancelListener implements View.OnClickListener {
    final FileDialogActivity dialogActivity;

    FileDialogCancelListener(FileDialogActivity finishActivity) {
        this.dialogActivity = finishActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent returnIntent = new Intent();

        dialogActivity.setResult(Activity.RESULT_CANCELED, returnIntent);
        dialogActivity.finish();
    }
}
