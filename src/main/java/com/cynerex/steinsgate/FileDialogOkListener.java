/*
 * Button handler that returns the text typed into the file dialog's title view to the caller. It
 * puts the text in the result intent under a key from the string table and finishes with an OK
 * result.
 */
package com.cynerex.steinsgate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import unnamed.StringTable;

final class FileDialogOkListener implements View.OnClickListener {
    final FileDialogActivity dialogActivity;

    FileDialogOkListener(FileDialogActivity hostActivity) {
        this.dialogActivity = hostActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent returnIntent = new Intent();
        String newValue = dialogActivity.titleView.getText().toString();
        returnIntent.putExtra(StringTable.get(1684), newValue);

        dialogActivity.setResult(Activity.RESULT_OK, returnIntent);
        dialogActivity.finish();
    }
}
