// The host's part, for the start and the tests: runs the main looper while the app's work on other
// threads finishes, and starts the activities and the VPN service that the app asks for, as Android
// would.
package com.pelmelio.stub

import android.app.Activity
import android.os.Looper
import com.github.kr328.clash.service.TunService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

object Host {

    private val activities = mutableListOf<ActivityController<out Activity>>()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper until value answers non-null, or gives null after timeoutMs.
     */
    fun <T> waitFor(timeoutMs: Long = 10_000, value: () -> T?): T? {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    fun <A : Activity> launch(cls: Class<A>): A = Robolectric.buildActivity(cls).also { activities.add(it) }.setup().get()

    /**
     * The next activity that the app started, created and resumed; null if none came.
     */
    @Suppress("UNCHECKED_CAST")
    fun next(timeoutMs: Long = 10_000): Activity? {
        val intent = waitFor(timeoutMs) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity } ?: return null
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .also { activities.add(it) }.setup().get()
    }

    /**
     * Destroys every activity started so far, which stops their presenters' work.
     */
    fun destroyAll() {
        activities.forEach { runCatching { it.destroy() } }
        activities.clear()
    }

    /**
     * Runs the service start that the app asked for.
     */
    fun startService(): ServiceController<TunService> {
        val intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }!!
        return Robolectric.buildService(TunService::class.java, intent).create().startCommand(0, 1)
    }
}
