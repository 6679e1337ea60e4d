package config;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

/**
 * Where the game keeps its files. basePath (with a trailing "/") is chosen at start by
 * SteinsGateMain; savePath is basePath + "Save/".
 */
public class PathConfig {

    public static final String TAG_LOG = "PathConfig";

    public static String basePath = "";
    public static String savePath = "";
    // Images found here are taken before the language folder; no folder is set by default.
    public static String overridePath = "";
    public static String resourceSize = "";

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    // Free bytes on the storage that holds basePath.
    public static long getAvailableSize() {
        return new StatFs(basePath).getAvailableBytes();
    }

    // e.g. 1536 gives "1.5KB", 5242880 gives "5.0MB".
    public static String formatSize(long size) {
        if (size >= 1024L * 1024L) {
            return String.format("%.1fMB", size / (1024f * 1024f));
        }
        if (size >= 1024L) {
            return String.format("%.1fKB", size / 1024f);
        }
        return size + "B";
    }

    public static void reportMemoryUsage(long usedBytes) {
        Log.i(TAG_LOG, "memory used " + formatSize(usedBytes));
    }
}
