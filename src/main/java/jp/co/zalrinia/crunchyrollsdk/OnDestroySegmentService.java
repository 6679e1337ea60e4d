/*
 * Started, unbound service that sends an analytics event through SegmentTracker when the app's
 * task is removed and flushes analytics before it goes away. A static running flag is set when a
 * start command arrives and cleared on task removal or destruction, and isRunning reports it.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

import app.login.AuthSession;
import unnamed.StringTable;

public class OnDestroySegmentService extends Service
{

    @Override
    public final IBinder onBind(Intent intent)
    {
        // Returning null means binding is not supported.
        return null;
    }

    /**
     * The flag is static, so it belongs to the class rather than to an instance, and it starts out
     * false in a new process.
     */
    private static boolean running = false;

    public static boolean isRunning()
    {
        return running;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("debug", "OnDestroySegmentService onStartCommand.");
        running = true;
        // START_STICKY asks the system to recreate the service after the process is killed.
        return START_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        Log.d("debug", "OnDestroySegmentService onTaskRemoved.");
        // The event carries the base properties plus the current user id from AuthSession.
        HashMap<String, Object> prop = SegmentTracker.createBaseProperties();
        String userId = AuthSession.getInstance().getUserId();
        prop.put(StringTable.get(2762), userId);
        SegmentTracker.track(StringTable.get(2778), prop);
        // The flush is requested right away, before the sleep below.
        SegmentTracker.analytics.flush();
        running = false;
        try {
            // This blocks the callback for 2000 ms after the event has been tracked and
            // analytics.flush() has been called.
            Thread.sleep(2000);
            Log.d("debug", "OnDestroySegmentService onTaskRemoved. Thread sleep finish.");

        } catch (Exception e) {
            Log.e("debug", "OnDestroySegmentService onTaskRemoved. Thread sleep exception : " + e.getMessage());
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        running = false;
        Log.d("debug", "OnDestroySegmentService close service.-------------------------------------");
    }

}
