/*
 * Keeps one process-wide list of live activities that callers add and remove, with the newest
 * last. exit finishes each listed activity, empties the list, then finishes the calling activity's
 * task affinity.
 */
package com.pelmelio.app

import android.app.Activity
import android.content.Context

/**
 * Stack of the activities built on the bases, top last.
 */
object AppManager {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun getStackTopActivity(): Activity? = activities.lastOrNull()

    fun exit(context: Context) {
        // Iterates over a copy, so any removal from the list while activities finish cannot
        // disturb the loop.
        activities.toList().forEach { it.finish() }
        activities.clear()
        (context as? Activity)?.finishAffinity()
    }
}
