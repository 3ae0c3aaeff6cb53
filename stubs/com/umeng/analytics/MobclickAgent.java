// STAND-IN for UMeng's MobclickAgent (com.umeng.umsdk:common 9.8.9). The served class cannot run under Robolectric:
// its obfuscated bytecode fails the JVM verifier once instrumented ("Expecting a stackmap frame",
// MobclickAgent.reportError), so every screen that counts an event would crash. This plain class, compiled into
// target/classes ahead of the AAR on the classpath, keeps the members the app calls; events are only counted here.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    /** The event ids counted so far, oldest first. */
    public static List<String> events() {
        return new ArrayList<>(EVENTS);
    }
}
