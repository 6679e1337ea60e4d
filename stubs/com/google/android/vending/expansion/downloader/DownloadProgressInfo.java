// Stand-in for the APK-expansion downloader library's DownloadProgressInfo (no Play store here): the progress of a download.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    /** Bytes per millisecond. */
    public float mCurrentSpeed;
}
