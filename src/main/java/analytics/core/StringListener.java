/*
 * A single-method callback that receives one message string per call.
 */
package analytics.core;

public interface StringListener {
	void
	onMessage(String message);
}
