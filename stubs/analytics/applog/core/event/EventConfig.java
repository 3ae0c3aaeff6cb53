// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// Used there as a type only (AppContext.getEventConfig()).
package analytics.applog.core.event;

public interface EventConfig {
}
