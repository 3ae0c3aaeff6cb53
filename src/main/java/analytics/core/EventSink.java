/*
 * Receives events either as a name with JSON properties or as categorized records carrying a hash.
 */
package analytics.core;

import org.json.JSONObject;

public interface EventSink {

	void
	onEvent(String event, JSONObject properties);

	void
	onEventRecorded(String category, String action, String label, long value, long reportPeriodTime, String eventHash);
}
