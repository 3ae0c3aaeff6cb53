package com.rs.account.ben.app

import org.greenrobot.eventbus.EventBus
import org.koin.core.context.stopKoin

/**
 * Robolectric's test application (picked by name for RRMyApplication): each test gets a new application in one
 * JVM, so the Koin context of the previous test is stopped and EventBus's default bus (which would still hold the
 * previous test's screens) is dropped before the app starts, as in a new process.
 */
class TestRRMyApplication : RRMyApplication() {
    override fun onCreate() {
        // Must run before super.onCreate starts Koin again, which fails while a context is still
        // running.
        stopKoin()
        // Nulls the private static field, so the next EventBus.getDefault() builds a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
