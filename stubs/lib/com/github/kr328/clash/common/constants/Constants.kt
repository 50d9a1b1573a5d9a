// Stand-in for the proxy engine's (Clash for Android) broadcast constants, named for this app.
package com.github.kr328.clash.common.constants

object Intents {
    private const val PACKAGE = "com.pelmelio.starlink"
    const val ACTION_CLASH_STARTED = "$PACKAGE.intent.action.CLASH_STARTED"
    const val ACTION_CLASH_STOPPED = "$PACKAGE.intent.action.CLASH_STOPPED"
    const val ACTION_PROFILE_LOADED = "$PACKAGE.intent.action.PROFILE_LOADED"
    const val ACTION_SERVICE_RECREATED = "$PACKAGE.intent.action.SERVICE_RECREATED"
}

object Permissions {
    const val RECEIVE_SELF_BROADCASTS = "com.pelmelio.starlink.permission.RECEIVE_BROADCASTS"
}
