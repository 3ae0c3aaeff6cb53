// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// Used there as a type only (AppContext.getHeaderProvider()).
package analytics.applog.headers;

public interface HeaderSupplier {
}
