// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// Used there as a type only (the static field AppLog.instance).
package analytics.applog.internal;

public class AppLogInstance {
}
