// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// Reports an internal error to the Android log.
package analytics.applog.internal;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message, Throwable throwable) {
        Log.e("AppLog", message, throwable);
    }
}
