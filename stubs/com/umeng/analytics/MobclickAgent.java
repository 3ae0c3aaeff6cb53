// Stand-in for UMeng's MobclickAgent (analytics). The served class (com.umeng.umsdk:common 9.8.9) fails
// JVM verification on load under JDK 17 / Robolectric (VerifyError: "Expecting a stackmap frame" in
// reportError), so every screen that sends an event would crash. This one takes the calls the app makes
// and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    /** Counts one occurrence of event [eventId]; here it is dropped. */
    public static void onEvent(Context context, String eventId) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
