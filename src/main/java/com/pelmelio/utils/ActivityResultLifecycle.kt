package com.pelmelio.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A lifecycle for one activity result: created while the block runs, started once the request is
 * launched, destroyed after, which unregisters the request.
 */
class ActivityResultLifecycle : LifecycleOwner {

    private val registry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = registry

    fun start() {
        registry.currentState = Lifecycle.State.STARTED
    }

    suspend fun <T> use(block: suspend ActivityResultLifecycle.() -> T): T {
        registry.currentState = Lifecycle.State.CREATED
        try {
            return block()
        } finally {
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }
}
