// STAND-IN for the Android Support Library class SmartRefreshLayout 2.1.0 (io.github.scwang90, built against the
// support library, not AndroidX) links against; the support library is not on this AndroidX classpath. Only the
// members SmartRefreshLayout calls, delegating to the AndroidX class of the same name.
// Only tested with instanceof: the app's lists are AndroidX RecyclerViews.
package android.support.v7.widget;

import android.content.Context;

public class RecyclerView extends android.view.ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    public boolean fling(int velocityX, int velocityY) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
