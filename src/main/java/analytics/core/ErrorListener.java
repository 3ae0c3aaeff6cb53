/*
 * Receives an error description together with the throwable behind it.
 */
package analytics.core;

public interface ErrorListener {
	void
	onError(String info, Throwable throwable);
}
