// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// The running configuration: a JSON header plus the enabled and debug switches.
package analytics.applog.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigImpl {
    public final JSONObject header = new JSONObject();
    public boolean debugMode;
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets a header value; a null value removes the key. */
    public void put(String key, Object value) {
        try {
            header.put(key, value);
        } catch (JSONException e) {
            ErrorReporter.report("cannot put " + key, e);
        }
    }

    public String getDeviceId() {
        return header.optString("device_id", "");
    }

    /** A copy of the header. */
    public JSONObject getHeaderInfo() {
        try {
            return new JSONObject(header.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
