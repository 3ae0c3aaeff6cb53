package com.rs.account.ben.util

import android.os.SystemClock
import android.view.View

/** Click handling that swallows repeated taps. */
object RxUtils {

    /** Taps closer together than this (ms) after an accepted tap are ignored. */
    private const val INTERVAL_MS = 1000L

    interface OnEvent {
        fun onEventClick()
    }

    /** Sets [view]'s click listener to call [event], ignoring any further click within a second of the last accepted one. */
    @JvmStatic
    fun doubleClick(view: View, event: OnEvent) {
        var last = -1L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last >= 0 && now - last < INTERVAL_MS) return@setOnClickListener
            last = now
            event.onEventClick()
        }
    }
}
