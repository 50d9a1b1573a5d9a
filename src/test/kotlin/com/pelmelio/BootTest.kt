/*
 * Boot routing tests. A first start saves the config and goes to the welcome screen, then to
 * login. Without saved auth, boot goes to login, and with saved auth it routes by whether the
 * server accepts it. A failed config fetch shows a retry dialog, or goes on when a URL was saved.
 */
package com.pelmelio

import com.pelmelio.app.ENV
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.stub.Host
import com.pelmelio.ui.BootActivity
import com.pelmelio.ui.MainActivity
import com.pelmelio.ui.WelcomeActivity
import com.pelmelio.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class BootTest : AppTest() {

    @Test
    fun firstStartSavesConfigAndWelcomeGoesOnToLogin() {
        Host.launch(BootActivity::class.java)
        val welcome = Host.next()!!
        assertTrue(welcome is WelcomeActivity)
        // The first start stored the stub's URL as the base URL.
        assertEquals(server.url, ConfigHelper.instance.getBaseUrl())
        welcome.click(R.id.tv_start)
        assertTrue(Host.next() is LoginActivity)
        assertFalse(ConfigHelper.instance.getFirstStart())
    }

    @Test
    fun noAuthGoesToLogin() {
        ConfigHelper.instance.firstStartDone()
        Host.launch(BootActivity::class.java)
        assertTrue(Host.next() is LoginActivity)
    }

    @Test
    fun checkLoginRoutesByTheServersAnswer() {
        login().finish()
        Host.launch(BootActivity::class.java)
        assertTrue(Host.next() is MainActivity)
        // The same boot with an auth value the stub rejects lands on login instead.
        UserHelper.instance.saveAuth("Bearer expired")
        Host.launch(BootActivity::class.java)
        assertTrue(Host.next() is LoginActivity)
    }

    @Test
    fun failedFetchWithoutSavedUrlShowsRetryDialog() {
        // Points the fetch at a local port where it cannot connect, so the config fetch fails.
        ENV.CONTROL_URL = "http://127.0.0.1:1/"
        Host.launch(BootActivity::class.java)
        assertEquals("网络连接失败，请检查网络设置", dialogText())
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<android.view.View>(R.id.tv_positive).performClick()
        // Pressing retry must lead to a second dialog, distinct from the first, showing that the
        // fetch failed again.
        assertTrue(Host.waitFor { ShadowDialog.getLatestDialog().takeIf { it != first && it.isShowing } } != null)
    }

    @Test
    fun failedFetchWithSavedUrlGoesOn() {
        // With a URL saved from an earlier start, the failed fetch does not stop boot.
        ConfigHelper.instance.saveControlData(ControlBean(server.url))
        ConfigHelper.instance.firstStartDone()
        ENV.CONTROL_URL = "http://127.0.0.1:1/"
        Host.launch(BootActivity::class.java)
        assertTrue(Host.next() is LoginActivity)
    }
}
