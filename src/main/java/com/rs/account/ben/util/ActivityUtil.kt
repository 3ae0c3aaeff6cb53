package com.rs.account.ben.util

import android.app.Activity
import java.lang.ref.WeakReference

/** Keeps the app's activities in the order they were last brought to the front (weakly held). */
class ActivityUtil private constructor() {

    private val activities = ArrayList<WeakReference<Activity>>()

    /** Adds the activity, or moves it to the top if it is already there; drops destroyed ones. */
    @Synchronized
    fun addActivity(activity: Activity) {
        // Removing this same instance first keeps each activity in the list once, at the end.
        // Cleared references and destroyed activities are pruned on every add.
        activities.removeAll { it.get().let { a -> a == null || a === activity || a.isDestroyed } }
        activities.add(WeakReference(activity))
    }

    companion object {
        private val INSTANCE = ActivityUtil()

        @JvmStatic
        fun getInstance(): ActivityUtil = INSTANCE
    }
}
