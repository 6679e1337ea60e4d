/*
 * Copies a map of event properties into an analytics JSON object builder when the instance is
 * passed as a Consumer. accept keeps Boolean and String values as JSON primitives and adds Long
 * and Double values as numbers. Values of any other class, for example Integer or Float, are
 * skipped with a warning. The logic matches IdentifyConsumer; only the error message differs.
 */
package app.login;

import android.util.Log;

import java.util.Map;
import java.util.function.Consumer;

import com.segment.analytics.kotlin.core.compat.Builders;

import kotlinx.serialization.json.JsonElementKt;
import unnamed.StringTable;

/**
 * Copies each entry of params into the JsonObjectBuilder passed to accept.
 */
public final class TrackConsumer implements Consumer {

    public final Map params;

    public TrackConsumer(Map params) {
        this.params = params;
    }

    @Override
    public final void accept(Object obj) {
        Map<String, Object> map = params;
        Builders.JsonObjectBuilder properties = (Builders.JsonObjectBuilder) obj;
        String tag = StringTable.getString(810);
        try {
            for (String key : map.keySet()) {
                // The check uses exact class equality, so a subclass would not match. A null value
                // throws at getClass, and the catch below then stops copying the remaining keys.
                Class<?> cls = map.get(key).getClass();
                if (cls == Boolean.class) {
                    Boolean bool = (Boolean) map.get(key);
                    properties.put(key, JsonElementKt.JsonPrimitive(bool));
                } else if (map.get(key).getClass() == String.class) {
                    String text = (String) map.get(key);
                    properties.put(key, JsonElementKt.JsonPrimitive(text));
                } else {
                    Number number;
                    if (map.get(key).getClass() == Long.class) {
                        number = (Long) map.get(key);
                    } else if (map.get(key).getClass() == Double.class) {
                        number = (Double) map.get(key);
                    } else {
                        Log.w(tag, "perse warning.");
                        // Skips the put, so a value of an unsupported type adds no key at all.
                        continue;
                    }
                    properties.put(key, number);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Json error in track : \" + name +  \" : => " + e.getMessage());
        }
    }
}
