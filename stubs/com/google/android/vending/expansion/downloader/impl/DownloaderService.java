// Stand-in for the APK-expansion downloader library's DownloaderService (no Play store here). Without the store no
// expansion file can be looked up or fetched, so the service's state is "failed fetching the URL" (16), or "paused by
// request" (7) while its client asks for a pause; it tells the state to its client.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;

public abstract class DownloaderService extends Service {
    public static final int DOWNLOAD_REQUIRED = 2;
    private static final int STATE_PAUSED_BY_REQUEST = 7;
    private static final int STATE_FAILED_FETCHING_URL = 16;

    private int state = STATE_FAILED_FETCHING_URL;
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    client = msg.replyTo;
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    state = STATE_PAUSED_BY_REQUEST;
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    state = STATE_FAILED_FETCHING_URL;
                    break;
                default:
                    // Download flags (MSG_SET_DOWNLOAD_FLAGS) only matter to a running download.
                    return;
            }
            if (client != null) {
                try {
                    client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
                } catch (RemoteException e) {
                    client = null;
                }
            }
        }
    });

    /** Starts the service; it has nothing it can fetch, so a start ends at once. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
