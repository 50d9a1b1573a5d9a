/*
 * Home tab tests against the stub server and the Clash engine. Most tests buy a plan on the stub,
 * log in, and wait until the subscription is imported as the active profile. They then connect by
 * granting VPN consent and starting TunService through Host. They cover profile sync, the
 * connected and stopped UI, the consent request, refusals before start, the mode picker, node
 * selection and speed tests in ProxyActivity, and engine failures. The last test has a fragment
 * launch for a result after its view is recreated.
 */
package com.pelmelio

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentActivity
import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.ProfileManager
import com.github.kr328.clash.service.TunService
import com.lihang.ShadowLayout
import com.pelmelio.app.asColor
import com.pelmelio.base.BaseFragment
import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.helper.UserHelper
import com.pelmelio.stub.Host
import com.pelmelio.stub.StubServer
import com.pelmelio.ui.MainActivity
import com.pelmelio.ui.home.HomeFragment
import com.pelmelio.ui.home.ProxyActivity
import com.pelmelio.view.PictureScrollView
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

class HomeTest : AppTest() {

    /**
     * The stub server's first user; tests change its plan and usage fields directly.
     */
    private val user get() = server.users[0]

    /**
     * Adds a monthly order T1 for plan 1 at 1500 and marks it paid on the stub; later tests rely
     * on this to give the user a plan.
     */
    private fun buyPlan() {
        server.orders.add(StubServer.Order("T1", user.email, 1, "month_price", 1500))
        server.markPaid("T1")
    }

    /**
     * Logs in and waits until the Home tab has synced the subscription into the engine.
     */
    private fun syncedHome(): MainActivity {
        val main = login()
        // The block answers null until the active profile is imported and its source carries the
        // user's token.
        Host.waitFor { runBlocking { ProfileManager.queryActive() }?.takeIf { it.imported && it.source.contains(user.token) } }!!
        return main
    }

    /**
     * Grants VPN consent in advance, presses connect, and takes the TunService controller from
     * Host.startService. It returns once the node name shows a bracketed current node, such as
     * 自动选择(香港 01).
     */
    private fun connect(main: Activity) = Host.run {
        ShadowVpnService.setPrepareResult(null)
        main.click(R.id.sl_connect)
        startService().also { waitFor { main.text(R.id.tv_node_name).takeIf { it.contains("(") } } }
    }

    @Test
    fun subscriptionSyncCreatesThenUpdatesTheProfile() {
        buyPlan()
        val main = syncedHome()
        val profile = runBlocking { ProfileManager.queryActive() }!!
        // The profile's source is the subscribe URL, with the user's token followed by a clash
        // flag.
        assertTrue(profile.source.endsWith("token=${user.token}&flag=clash"))
        (main.supportFragmentManager.findFragmentByTag(R.id.tab_home.toString()) as HomeFragment).mPresenter!!.sub()
        // sub() ran a second time directly; the sleep and idle let it finish. The profile list
        // must still hold only the first uuid, so a repeat sync updates the profile and does not
        // add one.
        Thread.sleep(500)
        Host.idle()
        assertEquals(listOf(profile.uuid), runBlocking { ProfileManager.queryAll() }.map { it.uuid })
    }

    @Test
    fun connectShowsTheConnectedUiAndPressingAgainStops() {
        buyPlan()
        val main = syncedHome()
        val service = connect(main)
        // Connected UI: state text, connect text, blue background, the auto group with its current
        // node, and the panning picture.
        assertEquals("已连接", main.text(R.id.tv_state))
        assertEquals("点击断开", main.text(R.id.tv_connect))
        assertEquals(R.color.blue_677.asColor, main.findViewById<ShadowLayout>(R.id.sl_connect).layoutBackground)
        assertEquals("自动选择(香港 01)", main.text(R.id.tv_node_name))
        assertTrue(main.findViewById<PictureScrollView>(R.id.psv).isScrolling)
        // The mode text fills in after connecting, so it is waited for rather than read once.
        assertEquals("智能模式", Host.waitFor { main.text(R.id.tv_mode).ifEmpty { null } })
        main.click(R.id.sl_connect)
        // A second press asks to stop TunService; the UI only shows disconnected after the service
        // is destroyed and the looper idles.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService != null)
        service.destroy()
        Host.idle()
        assertEquals("未连接", main.text(R.id.tv_state))
        assertFalse(main.findViewById<PictureScrollView>(R.id.psv).isScrolling)
    }

    @Test
    fun connectAsksForVpnPermissionFirst() {
        buyPlan()
        val main = syncedHome()
        main.click(R.id.sl_connect)
        // Without prepared consent, the press launches the consent request for a result.
        val request = Host.waitFor { shadowOf(main).nextStartedActivityForResult }!!
        // Consent is granted only after the request is seen, then an OK result is delivered and
        // the service is started and destroyed.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        Host.startService().destroy()
    }

    /**
     * Presses connect once the Home tab has saved the user's subscription as the server has it.
     */
    private fun refusal(): String {
        val main = login()
        // Waits until the saved subscription matches the stub user's plan, expiry and usage, so
        // each refusal reflects the latest changes.
        Host.waitFor { UserHelper.instance.getSub()?.takeIf { it.plan_id == user.plan_id && it.expired_at == user.expired_at && it.d == user.d } }!!
        main.click(R.id.sl_connect)
        // The dialog is closed, so the next call waits for a new one.
        return dialogText().also { ShadowDialog.getLatestDialog().dismiss() }
    }

    @Test
    fun startIsRefusedWithoutPlanWhenExpiredAndWithoutTraffic() {
        // Three refusals in turn: no plan, then a plan that expired a minute ago, then used
        // traffic equal to the allowance. No case may start the service.
        assertEquals("您还没有订阅套餐，请先购买套餐", refusal())
        buyPlan()
        // expired_at is in seconds.
        user.expired_at = System.currentTimeMillis() / 1000 - 60
        assertEquals("您的订阅已过期，请续费后再试", refusal())
        user.expired_at = null
        // d equal to transfer_enable counts as all traffic used.
        user.d = user.transfer_enable!!
        assertEquals("您的流量已用完，请重置流量或升级套餐", refusal())
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService == null)
    }

    @Test
    fun modePickerSwitchesTheEngineMode() {
        buyPlan()
        val main = syncedHome()
        val service = connect(main)
        Host.waitFor { main.text(R.id.tv_mode).ifEmpty { null } }
        main.click(R.id.tv_mode)
        val picker = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Picking the second item shows a toast, and the mode label then switches.
        assertEquals("仅本次有效", toastAfter { shadowOf(picker.listView).performItemClick(1) })
        assertEquals("全局模式", Host.waitFor { main.text(R.id.tv_mode).takeIf { it == "全局模式" } })
        service.destroy()
    }

    /**
     * Connects and opens the node list; answers it once it lists nodes, with the running service.
     */
    private fun proxyList(): Pair<ProxyActivity, ServiceController<TunService>> {
        buyPlan()
        val main = syncedHome()
        val service = connect(main)
        main.click(R.id.ll_node)
        val proxy = Host.next() as ProxyActivity
        Host.waitFor { proxy.rvAdapter.data.ifEmpty { null } }
        return proxy to service
    }

    @Test
    fun proxyListSelectsAndMeasuresNodes() {
        val (proxy, service) = proxyList()
        // The auto group comes first and is selected; the three nodes follow unselected.
        assertEquals(listOf("自动选择" to true, "香港 01" to false, "日本 01" to false, "美国 01" to false), proxy.rvAdapter.data.map { it.name to it.checked })
        // Clicking the row at index 2 selects it and clears the auto entry.
        proxy.rvAdapter.getViewByPosition(2, R.id.sl_item)!!.performClick()
        assertEquals(true, Host.waitFor { proxy.rvAdapter.data[2].checked.takeIf { it } })
        assertEquals(false, proxy.rvAdapter.data[0].checked)
        // While a local socket listens on port 17892, the speed test runs and is waited on until
        // any node has a delay of 0 or more.
        ServerSocket(17892).use {
            proxy.click(R.id.ib_right)
            Host.waitFor { proxy.rvAdapter.data.firstOrNull { it.delay >= 0 } }
        }
        // Only 日本 01 is measured, at 0 to 3000; the other two nodes keep -1, the unmeasured value.
        assertEquals(listOf(-1, -1), proxy.rvAdapter.data.filter { it.name != "日本 01" && it.name != "自动选择" }.map { it.delay })
        assertTrue(proxy.rvAdapter.data.first { it.name == "日本 01" }.delay in 0..3000)
        service.destroy()
    }

    @Test
    fun proxyListShowsAnEngineFailureOnSelectAndSpeedTest() {
        val (proxy, service) = proxyList()
        // Replaces ClashManager's private groups map through reflection with one whose get and
        // values throw, so reads of the groups fail with that message.
        ClashManager::class.java.getDeclaredField("groups").apply { isAccessible = true }.set(ClashManager, object : LinkedHashMap<String, Any>() {
            override fun get(key: String): Any? = throw IllegalStateException("核心服务不可用")
            override val values: MutableCollection<Any> get() = throw IllegalStateException("核心服务不可用")
        })
        try {
            proxy.rvAdapter.getViewByPosition(2, R.id.sl_item)!!.performClick()
            // The failed select shows the exception's message in the list's empty view.
            assertEquals("核心服务不可用", proxy.rvAdapter.emptyText())
            val before = ShadowDialog.getLatestDialog()
            proxy.click(R.id.ib_right)
            // The failed speed test leaves a new dialog that is no longer showing; it is told
            // apart from the earlier one by identity.
            assertNotNull(Host.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== before && !it.isShowing } })
        } finally {
            // The service is destroyed even when an assertion fails.
            service.destroy()
        }
    }

    /**
     * A fragment that asks for results, as a tab does by overriding initActivityResultCallback.
     */
    class ResultFragment : BaseFragment<BasePresenter<BaseView>>() {
        override fun createPresenter() = object : BasePresenter<BaseView>() {}
        override fun initLayoutId() = R.layout.layout_title
        override fun initView() {}
        override fun initActivityResultCallback() = ActivityResultCallback<ActivityResult> {}
    }

    @Test
    fun fragmentLaunchesForAResultAfterItsViewIsRecreated() {
        val activity = Host.launch(FragmentActivity::class.java)
        val fragment = ResultFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Detaching and attaching destroy and recreate the fragment's view; launching for a result
        // must still work afterwards.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        fragment.startActivityCallback(Intent(activity, MainActivity::class.java))
        // A launch for a result shows up as the activity's next started-for-result.
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
