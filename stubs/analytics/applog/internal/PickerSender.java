// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// A picker sender that can be marked stopped.
package analytics.applog.internal;

public class PickerSender {
    public volatile boolean stopped;
}
