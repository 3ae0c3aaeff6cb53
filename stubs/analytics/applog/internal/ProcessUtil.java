// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// Whether the current process is the app's main process (its name equals the package name).
package analytics.applog.internal;

import android.app.Application;
import android.content.Context;

public final class ProcessUtil {
    private ProcessUtil() {
    }

    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        return name == null || context == null || name.equals(context.getPackageName());
    }
}
