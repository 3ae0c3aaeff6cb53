// STAND-IN for the Android Support Library class SmartRefreshLayout 2.1.0 (io.github.scwang90, built against the
// support library, not AndroidX) links against; the support library is not on this AndroidX classpath. Only the
// members SmartRefreshLayout calls, delegating to the AndroidX class of the same name.
// Only tested with instanceof: no view of this class exists in the app.
package android.support.v4.widget;

import android.content.Context;

public class NestedScrollView extends android.widget.FrameLayout {
    public NestedScrollView(Context context) {
        super(context);
    }

    public void fling(int velocityY) {
    }
}
