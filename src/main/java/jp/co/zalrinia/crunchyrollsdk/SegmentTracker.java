/*
 * Static wrapper around Segment analytics. init builds the shared client and caches the app name,
 * package name and version name. createBaseProperties starts an event's property map,
 * trackAppOpened and trackAppBackgrounded add the current user id (and the version for opened),
 * and track converts the map to JSON and sends it. If track runs before init, analytics is null
 * and the resulting exception is only logged, so the event is dropped.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crunchyroll.gv.steinsgate.game.R;
import com.segment.analytics.kotlin.android.AndroidAnalyticsKt;
import com.segment.analytics.kotlin.android.AndroidLogger;
import com.segment.analytics.kotlin.core.Analytics;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.segment.analytics.kotlin.core.compat.JavaAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.login.AuthSession;
import app.login.TrackConsumer;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonObject;
import unnamed.StringTable;

public final class SegmentTracker
{
    /**
     * Set by init; until then, base properties carry null for this value and for appName.
     */
    static String packageName;
    static String appName;
    private static String versionName;
    static JavaAnalytics analytics;

    /**
     * Builds a new map on each call, so callers can add keys without affecting other events. It
     * holds the package name, the app name and one fixed pair of StringTable values.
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
        Analytics.Companion companion = Analytics.Companion;
        AndroidLogger handler = new AndroidLogger();
        Objects.requireNonNull(companion);
        companion.setLogger(handler);
        // The write key is checked before the client is built, so a blank key fails with
        // IllegalArgumentException and analytics stays unset.
        if (StringsKt.isBlank(StringTable.get(2535))) {
            throw new IllegalArgumentException("writeKey cannot be blank ");
        }
        // AndroidAnalyticsKt.Analytics builds the configuration (Android storage), runs the block on it,
        // and adds AndroidContextPlugin and AndroidLifecyclePlugin, before the instance is stored in
        // analytics. The three settings' values were lost; the app sends its own lifecycle events.
        Analytics segment = AndroidAnalyticsKt.Analytics(StringTable.get(2535), context, configuration -> {
            configuration.setTrackApplicationLifecycleEvents(false);
            configuration.setCollectDeviceId(true);
            configuration.setTrackDeepLinks(false);
            return Unit.INSTANCE;
        });
        // JavaAnalytics wraps the Kotlin client so that track and flush can be called from Java
        // code.
        analytics = new JavaAnalytics(segment);
        appName = context.getString(R.string.app_name);
        packageName = context.getPackageName();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageInfo.getLongVersionCode();
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            // If the version lookup fails, for example with PackageManager.NameNotFoundException,
            // versionName becomes an empty string rather than staying null.
            versionName = "";
        }

    }

    public static void trackAppBackgrounded()
    {
        HashMap<String, Object> prop = createBaseProperties();
        // The user id is read when the event is sent, so it reflects the current AuthSession.
        String userId = AuthSession.getInstance().getUserId();
        prop.put(StringTable.get(2762), userId);
        track(StringTable.get(2407), prop);
        Log.d(StringTable.get(2754), "SegmentAPI send \"Application Backgrounded\"");
    }

    public static void trackAppOpened()
    {
        HashMap<String, Object> prop = createBaseProperties();
        prop.put(StringTable.get(1097), versionName);
        prop.put(StringTable.get(2777), Boolean.TRUE);
        String userId = AuthSession.getInstance().getUserId();
        prop.put(StringTable.get(2762), userId);
        track(StringTable.get(2410), prop);
        Log.d(StringTable.get(2754), "SegmentAPI send \"Application Opened\"");
    }

    /**
     * Any exception from building the JSON or sending the event is caught and logged with the
     * event name, so tracking errors do not reach callers.
     */
    public static void track(String name, Map<String, Object> prop)
    {
        String callMessage = "called track: " + name;
        Log.d(StringTable.get(2754), callMessage);
        try {
            // TrackConsumer receives prop and runs on the JSON builder to fill in the properties.
            JsonObject properties = Builders.buildJsonObject(new TrackConsumer(prop));
            analytics.track(name, properties);
        } catch (Exception e) {
            Log.e(StringTable.get(2754), "track: " + name + " | exception = " + e.getMessage());
        }
    }
}
