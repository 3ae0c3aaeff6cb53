// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// Kept under src/main/java rather than stubs/ because its field has the app's own type
// analytics.core.AppContext, and stubs/ must compile on its own.
package analytics.applog.internal;

import analytics.core.AppContext;

/**
 * Only carries the AppContext it is built with, in a public field.
 */
public class AppCore {
    public AppContext context;

    public AppCore(AppContext context) {
        this.context = context;
    }
}
