package com.pelmelio

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelmelio.app.ENV
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.stub.Host
import com.pelmelio.stub.StubServer
import com.pelmelio.ui.MainActivity
import com.pelmelio.ui.login.LoginActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test gets its own stub server, with the control URL pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        ENV.CONTROL_URL = server.url
    }

    @After
    fun destroyActivities() = Host.destroyAll()

    /**
     * Boot's saved state, then a login through LoginActivity; answers the MainActivity it opens.
     */
    fun login(password: String = "demo123456"): MainActivity {
        ConfigHelper.instance.saveControlData(ControlBean(server.url))
        ConfigHelper.instance.firstStartDone()
        val login = Host.launch(LoginActivity::class.java)
        login.type(R.id.et_email to "demo@pelmelio.com", R.id.et_password to password)
        login.click(R.id.tv_login)
        return Host.next() as MainActivity
    }

    fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { findViewById<EditText>(it.first).setText(it.second) }

    fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The first toast that the action leads to.
     */
    fun toastAfter(action: () -> Unit): String? {
        ShadowToast.reset()
        action()
        return Host.waitFor { ShadowToast.getTextOfLatestToast() }
    }

    /**
     * The message that the adapter's empty view shows, once it shows one.
     */
    fun BaseQuickAdapter<*, *>.emptyText(): String? = Host.waitFor { (emptyLayout?.getChildAt(0) as? TextView)?.text?.toString() }

    /**
     * The text of the dialog showing now, once one shows.
     */
    fun dialogText(): String = Host.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }!!
        .findViewById<TextView>(R.id.tv_content).text.toString()
}
