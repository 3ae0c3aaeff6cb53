// STAND-IN for the Android Support Library class SmartRefreshLayout 2.1.0 (io.github.scwang90, built against the
// support library, not AndroidX) links against; the support library is not on this AndroidX classpath. Only the
// members SmartRefreshLayout calls, delegating to the AndroidX class of the same name.
package android.support.v4.app;

import java.util.Collections;
import java.util.List;

public class FragmentManager {
    public List<Object> getFragments() {
        return Collections.emptyList();
    }
}
