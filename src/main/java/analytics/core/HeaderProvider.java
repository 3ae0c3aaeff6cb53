/*
 * Returns a map of string headers for the given Level.
 */
package analytics.core;

import com.bytedance.applog.Level;

import java.util.HashMap;

public interface HeaderProvider {

	public HashMap<String, String>
	getHeaders(Level level);
}
