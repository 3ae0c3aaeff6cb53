package com.rs.account.ben.app

import org.koin.core.context.stopKoin

/**
 * Robolectric's test application (picked by name for RRMyApplication): each test gets a new application in one
 * JVM, so the Koin context of the previous test is stopped before the app starts its own.
 */
class TestRRMyApplication : RRMyApplication() {
    override fun onCreate() {
        stopKoin()
        super.onCreate()
    }
}
