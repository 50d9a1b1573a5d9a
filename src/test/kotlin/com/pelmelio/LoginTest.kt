/*
 * Drives the sign-in screens against the stub server that AppTest provides, checking what each
 * screen shows and what UserHelper and ConfigHelper hold afterwards. Every login screen is opened
 * through openLogin, which first stores the server's URL as control data, so the app's requests
 * reach that server. The tests use login() from AppTest to reach the main screen. They cover a
 * good sign-in, a refusal made locally and one made by the server, a password reset by mailed
 * code, a revoked token and the update prompt.
 */
package com.pelmelio

import android.content.Intent
import android.view.View
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.stub.Host
import com.pelmelio.ui.MainActivity
import com.pelmelio.ui.login.ForgetActivity
import com.pelmelio.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {

    private fun openLogin(): LoginActivity {
        // Saved before the launch, so the control data is already in place when the login screen
        // starts.
        ConfigHelper.instance.saveControlData(ControlBean(server.url))
        return Host.launch(LoginActivity::class.java)
    }

    @Test
    fun loginSavesTheUserAndOpensMain() {
        val main = login()
        assertTrue(UserHelper.instance.getAuth().startsWith("Bearer "))
        assertEquals(server.users[0].token, UserHelper.instance.getToken())
        assertEquals("demo@pelmelio.com", ConfigHelper.instance.getLastLoggedEmail())
        val login = openLogin()
        assertEquals("demo@pelmelio.com", login.text(R.id.et_email))
        // The description fills in after the screen opens. Mapping an empty text to null lets
        // Host.waitFor tell "not loaded yet" from a result.
        assertEquals("安全、稳定、快速的网络加速服务", Host.waitFor { login.text(R.id.tv_desc).ifEmpty { null } })
        main.finish()
    }

    @Test
    fun emptyFieldIsRefusedLocally() {
        val login = openLogin()
        login.type(R.id.et_email to "demo@pelmelio.com")
        assertEquals("请输入邮箱和密码", toastAfter { login.click(R.id.tv_login) })
        // Host.next(500) giving null shows the refusal happened on the device and no other screen
        // opened.
        assertNull(Host.next(500))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = openLogin()
        login.type(R.id.et_email to "demo@pelmelio.com", R.id.et_password to "wrong")
        assertEquals("密码错误", toastAfter { login.click(R.id.tv_login) })
        assertEquals("", UserHelper.instance.getAuth())
    }

    @Test
    fun forgottenPasswordResetsWithTheMailedCode() {
        openLogin().click(R.id.tv_forget)
        val forget = Host.next() as ForgetActivity
        forget.type(R.id.et_email to "demo@pelmelio.com")
        assertEquals("验证码已发送", toastAfter { forget.click(R.id.tv_send) })
        // The made-up code is refused. The code the server recorded for the address then resets
        // the password, and signing in with the new password reaches MainActivity.
        forget.type(R.id.et_code to "000000", R.id.et_password to "newpass123")
        assertEquals("邮箱验证码有误", toastAfter { forget.click(R.id.tv_reset) })
        forget.type(R.id.et_code to server.emailCodes["demo@pelmelio.com"]!!)
        assertEquals("密码已重置", toastAfter { forget.click(R.id.tv_reset) })
        assertTrue(login("newpass123") is MainActivity)
    }

    @Test
    fun forbiddenAnswerSendsTheUserBackToLogin() {
        val main = login()
        // Puts a token the server does not accept in place of the real one, so the next
        // MainActivity launch must route back to LoginActivity and clear the stored token.
        UserHelper.instance.saveAuth("Bearer revoked")
        main.finish()
        Host.launch(MainActivity::class.java)
        assertTrue(Host.next() is LoginActivity)
        assertEquals("", UserHelper.instance.getToken())
    }

    @Test
    fun newerServerVersionShowsTheDownloadTip() {
        // The test treats 1.2.0 as newer than the installed app, so a dialog appears after login.
        // Its positive button starts an ACTION_VIEW intent for the download link.
        server.seed["version"].asJsonObject.addProperty("version", "1.2.0")
        login()
        assertEquals("发现新版本 1.2.0", dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/download/pelmelio.apk", view.dataString)
    }
}
