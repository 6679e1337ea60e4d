/*
 * Answers whether the device declares certain system features. Each feature is asked of
 * PackageManager once, and the answer is cached in a static field for the life of the process. The
 * feature names come from StringTable.
 */
package runtime;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.apps.common.proguard.SideEffectFree;

import unnamed.StringTable;

public final class FeatureChecks {
    private static Boolean cachedFeatureA;
    private static Boolean cachedFeatureB;
    private static Boolean cachedFeatureC;
    private static Boolean cachedFeatureD;

    public static boolean hasFeatureD(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (cachedFeatureD == null) {
            // After the first call this flag is never queried again, so any context gets the
            // cached answer.
            cachedFeatureD = Boolean.valueOf(packageManager.hasSystemFeature(StringTable.get(2)));
        }
        return cachedFeatureD.booleanValue();
    }

    @TargetApi(20)
    @SideEffectFree
    public static boolean hasFeatureA(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (cachedFeatureA == null) {
            cachedFeatureA = Boolean.valueOf(packageManager.hasSystemFeature(StringTable.get(3)));
        }
        return cachedFeatureA.booleanValue();
    }

    @TargetApi(26)
    public static boolean isApi30WithFeatureB(Context context) {
        Boolean bool;
        // This only warms hasFeatureA's cache; its result is not used here.
        hasFeatureA(context);
        if (cachedFeatureB == null) {
            cachedFeatureB = Boolean.valueOf(context.getPackageManager().hasSystemFeature(StringTable.get(4)));
        }
        // The cached feature flag alone is not enough: SDK 30 or higher is also required, and that
        // is checked on every call.
        if (cachedFeatureB.booleanValue() && Build.VERSION.SDK_INT >= 30) {
            bool = true;
        } else {
            bool = false;
        }
        return bool.booleanValue();
    }

    public static boolean hasFeatureAlternatives(Context context) {
        if (cachedFeatureC == null) {
            // True if either of two features is present; the second is queried only when the first
            // is absent.
            cachedFeatureC = Boolean.valueOf(context.getPackageManager().hasSystemFeature(StringTable.get(5)) || context.getPackageManager().hasSystemFeature(StringTable.get(6)));
        }
        return cachedFeatureC.booleanValue();
    }
}
