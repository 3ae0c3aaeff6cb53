/*
 * Notified with whether configuration loaded, and the resulting JSON object.
 */
package analytics.core;

import org.json.JSONObject;

public interface ConfigCallback {

	void
	onConfigLoaded(boolean loaded, JSONObject config);
}
