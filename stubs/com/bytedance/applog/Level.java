// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// Used there as a type only (HeaderProvider.getHeaders(Level)).
package com.bytedance.applog;

public enum Level {
    DEBUG, INFO, WARN, ERROR
}
