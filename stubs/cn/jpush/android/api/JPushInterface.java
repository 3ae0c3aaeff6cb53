// Stand-in for the JPush (JiGuang push) SDK, which is not served here: init does nothing.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private JPushInterface() {
    }

    public static void init(Context context) {
        // no push service behind the stand-in
    }
}
