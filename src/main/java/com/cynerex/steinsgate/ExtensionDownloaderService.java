package com.cynerex.steinsgate;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, which ExtensionDownloaderActivity binds to and
 * ExtensionAlarmReceiver starts.
 */
public class ExtensionDownloaderService extends DownloaderService {
}
