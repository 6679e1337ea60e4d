// Stand-in for the APK-expansion downloader library's Helpers (no Play store here): expansion file names and places,
// progress text and the message for a download state.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.crunchyroll.gv.steinsgate.game.R;

import java.io.File;

public class Helpers {
    /** "main.<version>.<package>.obb" or "patch.<version>.<package>.obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The file's path in the app's expansion-file folder, <external storage>/Android/obb/<package>. */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
    }

    /** Whether the expansion file is there with the given size; a file of another size is deleted if asked. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** E.g. "12.50MB/100.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format("%.2fMB/%.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case 1:
            case 2:
            case 3:
                return R.string.downloader_state_connecting;
            case 4:
                return R.string.downloader_state_downloading;
            case 5:
                return R.string.downloader_state_completed;
            case 8:
            case 9:
                return R.string.downloader_state_need_cellular;
            default:
                return state < 15 ? R.string.downloader_state_paused : R.string.downloader_state_failed;
        }
    }
}
