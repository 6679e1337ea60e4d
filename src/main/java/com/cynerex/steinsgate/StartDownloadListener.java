/*
 * Button handler that checks free storage before starting extraction. It closes the current dialog
 * and compares available space with the summed resource sizes. If space is short it shows the
 * memory error dialog; otherwise it saves the base path in preferences, reveals the progress
 * widgets and starts an extraction task.
 */
package com.cynerex.steinsgate;

import android.view.View;

import com.crunchyroll.gv.steinsgate.game.R;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import config.PathConfig;
import unnamed.StringTable;

final class StartDownloadListener implements View.OnClickListener {
    final SteinsGateMain mainActivity;

    StartDownloadListener(SteinsGateMain hostActivity) {
        this.mainActivity = hostActivity;
    }

    @Override
    public final void onClick(View v) {
        mainActivity.currentDialog.dismiss();
        long availableMemory = PathConfig.getAvailableSize();
        long totalMemoryAllocated = 0;
        // Only the first six resource size entries are summed, each added as a long.
        for(int i = 0; i < 6; i++) {
            totalMemoryAllocated += (long)GlobalMacro.gResourceData[i];
        }
        if(availableMemory < totalMemoryAllocated) {
            mainActivity.getResources().getString(R.string.msg_sdcard_memory_en);
            SteinsGateMain.showMemoryErrorDialog(mainActivity);
        }else {
            // The base path is committed before the task starts, so it is already stored when the
            // task runs.
            mainActivity.prefsEditor.putString(StringTable.get(1657), PathConfig.basePath);
            mainActivity.prefsEditor.commit();
            mainActivity.currentDialog.dismiss();
            mainActivity.progressBar.setVisibility(View.VISIBLE);
            mainActivity.percentText.setVisibility(View.VISIBLE);
            mainActivity.downloadTask = new ExtractFileTask(mainActivity);
            // The task is kept on the host activity so the cancel button handler can stop it
            // later.
            mainActivity.downloadTask.execute(new String[]{null, null, null});
        }

    }
}
