package jp.co.zalrinia.crunchyrollsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crunchyroll.gv.steinsgate.game.R;
import com.segment.analytics.kotlin.android.plugins.AndroidLifecyclePlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.login.AuthSession;
import app.login.TrackConsumer;
import unnamed.StringTable;

/**
 * Static analytics wrapper. init must run before any events are sent.
 */
public final class SegmentTracker
{
    static String packageName;
    static String appName;
    private static String versionName;
    static h4.e_2 analytics;

    /**
     * Before init, packageName and appName are null and are stored as null values.
     */
    public static HashMap<String, Object> createBaseProperties()
    {
        HashMap<String, Object> prop = new HashMap<>();
        prop.put(StringTable.get(2783), packageName);
        prop.put(StringTable.get(2784), appName);
        prop.put(StringTable.get(2785), StringTable.get(2786));
        return prop;
    }

    public static String getPackageName()
    {
        return packageName;
    }

    public static String getVersionName()
    {
        return versionName;
    }

    public static void init(Context context, PackageManager packageManager)
    {
        g4.d_2 companion = g4.l_2.Companion;
        androidx.core.content.i_2 handler = new androidx.core.content.i_2();
        Objects.requireNonNull(companion);
        g4.l_2.g(handler);
        // This throw happens before any static field is set, so analytics stays unset and later
        // track calls only log.
        if (g5.j_2.r(StringTable.get(2535))) {
            throw new IllegalArgumentException("writeKey cannot be blank ");
        }
        g4.n configuration = new g4.n(context);
        configuration.s();
        configuration.r();
        configuration.t();
        g4.l_2 segment = new g4.l_2(configuration);
        e4.f_2 plugin = new e4.f_2();
        // Both plugins are added before the instance is stored in analytics.
        segment.l().a(plugin);
        AndroidLifecyclePlugin lifecyclePlugin = new AndroidLifecyclePlugin();
        segment.l().a(lifecyclePlugin);
        analytics = new h4.e_2(segment);
        appName = context.getString(R.string.app_name);
        packageName = context.getPackageName();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageInfo.getLongVersionCode();
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            // A failed package lookup leaves versionName as "" rather than null.
            versionName = "";
        }

    }

    public static void trackAppBackgrounded()
    {
        HashMap<String, Object> prop = createBaseProperties();
        String userId = AuthSession.getInstance().getUserId();
        prop.put(StringTable.get(2762), userId);
        track(StringTable.get(2407), prop);
        Log.d(StringTable.get(2754), "SegmentAPI send \"Application Backgrounded\"");
    }

    public static void trackAppOpened()
    {
        HashMap<String, Object> prop = createBaseProperties();
        // Adds the version name and a TRUE flag to the base properties, plus the user id.
        prop.put(StringTable.get(1097), versionName);
        prop.put(StringTable.get(2777), Boolean.TRUE);
        String userId = AuthSession.getInstance().getUserId();
        prop.put(StringTable.get(2762), userId);
        track(StringTable.get(2410), prop);
        Log.d(StringTable.get(2754), "SegmentAPI send \"Application Opened\"");
    }

    public static void track(String name, Map<String, Object> prop)
    {
        String callMessage = "called track: " + name;
        Log.d(StringTable.get(2754), callMessage);
        // Failures while building or sending the event, including a null analytics before init,
        // are logged and not rethrown.
        try {
            kotlinx.serialization.json.e_2 properties = h4.d_2.a(new TrackConsumer(prop));
            analytics.c(name, properties);
        } catch (Exception e) {
            Log.e(StringTable.get(2754), "track: " + name + " | exception = " + e.getMessage());
        }
    }
}
