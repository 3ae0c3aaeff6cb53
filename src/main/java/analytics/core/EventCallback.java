/*
 * Called for timed events with a long value and a source string.
 */
package analytics.core;

public interface EventCallback {

	void
	onTimedEvent(long current_match, String file_source);
}
