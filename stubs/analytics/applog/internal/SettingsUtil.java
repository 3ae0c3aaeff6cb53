// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// Reads a typed value from a JSON settings object, falling back to the default.
package analytics.applog.internal;

import org.json.JSONObject;

public final class SettingsUtil {
    private SettingsUtil() {
    }

    public static <T> T read(JSONObject settings, String key, T defaultValue, Class<T> valueType) {
        if (settings == null || key == null || valueType == null) return defaultValue;
        Object v = settings.opt(key);
        if (v == null || v == JSONObject.NULL) return defaultValue;
        if (valueType.isInstance(v)) return valueType.cast(v);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (valueType == Integer.class) return valueType.cast(n.intValue());
            if (valueType == Long.class) return valueType.cast(n.longValue());
            if (valueType == Double.class) return valueType.cast(n.doubleValue());
            if (valueType == Float.class) return valueType.cast(n.floatValue());
        }
        if (valueType == String.class) return valueType.cast(String.valueOf(v));
        return defaultValue;
    }
}
