/*
 * Walks the purchase flow from the Shop tab: picking a plan and billing cycle, applying coupons,
 * creating an order, paying, cancelling, and the warning shown when replacing a subscription.
 * openPlan and buy wait for the loaded cycles and order status before handing back the screen, so
 * each test starts from loaded data. Results are checked both on screen and against server.orders,
 * whose amounts are in cents.
 */
package com.pelmelio

import android.content.Intent
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.stub.Host
import com.pelmelio.stub.StubServer
import com.pelmelio.ui.MainActivity
import com.pelmelio.ui.shop.OrderDetailActivity
import com.pelmelio.ui.shop.OrderListActivity
import com.pelmelio.ui.shop.PlanConfigActivity
import com.pelmelio.ui.shop.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ShopTest : AppTest() {

    /**
     * Opens the plan at position on the Shop tab; answers its config screen once the cycles show.
     */
    private fun openPlan(main: MainActivity, position: Int): PlanConfigActivity {
        main.click(R.id.tab_shop)
        // The fragment is found by tag, and the tag is the tab's id turned into a string.
        val shop = main.supportFragmentManager.findFragmentByTag(R.id.tab_shop.toString()) as ShopFragment
        // Waits first for the item's data and then, separately, for the row's view holder, which
        // can appear only after the list lays out that row.
        Host.waitFor { shop.rvAdapter.data.getOrNull(position) }!!
        Host.waitFor { main.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position) }!!.itemView.performClick()
        val plan = Host.next() as PlanConfigActivity
        Host.waitFor { plan.rvAdapter.data.ifEmpty { null } }
        return plan
    }

    private fun buy(plan: PlanConfigActivity): OrderDetailActivity {
        plan.click(R.id.sl_buy)
        val order = Host.next() as OrderDetailActivity
        Host.waitFor { order.text(R.id.tv_status).ifEmpty { null } }
        return order
    }

    @Test
    fun shopPlanOrderSaveOpensTheOrder() {
        val plan = openPlan(login(), 0)
        assertEquals(listOf("月付", "季付", "年付"), plan.rvAdapter.data.map { it.cycle })
        assertEquals("¥ 15.00 CNY", plan.text(R.id.tv_total_balance))
        // Choosing the second cycle moves the total from ¥15.00 to ¥42.00. The order stores that
        // cycle as quarter_price.
        plan.rvAdapter.getViewByPosition(1, R.id.sl_item)!!.performClick()
        assertEquals("¥ 42.00 CNY", plan.text(R.id.tv_total_balance))
        val order = buy(plan)
        assertEquals("待支付", order.text(R.id.tv_status))
        assertEquals("quarter_price", server.orders.single().period)
        assertEquals("基础套餐 季付", order.text(R.id.tv_plan))
        assertEquals(server.orders.single().trade_no, order.text(R.id.tv_trade_no))
        assertEquals(2, Host.waitFor { order.findViewById<RadioGroup>(R.id.rg_payment).childCount.takeIf { it > 0 } })
    }

    @Test
    fun checkoutGivesThePaymentUrlAndPollingStopsOncePaid() {
        val order = buy(openPlan(login(), 0))
        Host.waitFor { order.findViewById<RadioGroup>(R.id.rg_payment).childCount.takeIf { it > 0 } }
        // RadioGroup.check takes a view id, not a position, so this selects the payment button
        // whose id is 1.
        order.findViewById<RadioGroup>(R.id.rg_payment).check(1)
        order.click(R.id.tv_checkout)
        // The pay link opens through an intent. The order stays at status 0 until the test marks
        // it paid on the server.
        val pay = Host.waitFor { shadowOf(order).nextStartedActivity }!!
        assertEquals(Intent.ACTION_VIEW, pay.action)
        assertTrue(pay.dataString!!.startsWith("${server.url}pay/"))
        assertEquals(0, server.orders.single().status)
        server.markPaid(server.orders.single().trade_no)
        // A longer wait, because the status changes only when the screen next polls the server.
        assertEquals("已完成", Host.waitFor(8000) { order.text(R.id.tv_status).takeIf { it == "已完成" } })
        // Snapshot of the server's check count. Any poll during the 3.5 s pause that follows would
        // change it, so equal counts show that polling stopped once the order was paid.
        val checks = server.checks
        Thread.sleep(3500)
        Host.idle()
        assertEquals(checks, server.checks)
    }

    @Test
    fun cancelClosesTheOrderAndTheListOpensIt() {
        val main = login()
        val order = buy(openPlan(main, 0))
        order.click(R.id.tv_cancel)
        assertEquals("已取消", Host.waitFor { order.text(R.id.tv_status).takeIf { it == "已取消" } })
        main.click(R.id.tab_mine)
        main.click(R.id.tv_orders)
        val list = Host.next() as OrderListActivity
        assertEquals(server.orders.single().trade_no, Host.waitFor { list.rvAdapter.data.ifEmpty { null } }!!.single().trade_no)
        // The row is reached through its text1 view, and the click goes to that view's parent, the
        // row itself.
        list.rvAdapter.getViewByPosition(0, android.R.id.text1)!!.let { (it.parent as android.view.View).performClick() }
        val detail = Host.next() as OrderDetailActivity
        assertEquals("已取消", Host.waitFor { detail.text(R.id.tv_status).ifEmpty { null } })
    }

    @Test
    fun couponRules() {
        val plan = openPlan(login(), 0)
        // An empty field is refused on the device, and OFF15 is refused on the first plan. SAVE5
        // then takes ¥5.00 off ¥15.00, leaving ¥10.00.
        assertEquals("请先输入优惠券", toastAfter { plan.click(R.id.sl_check_coupon) })
        plan.type(R.id.et_coupon to "OFF15")
        assertEquals("优惠券无效", toastAfter { plan.click(R.id.sl_check_coupon) })
        plan.type(R.id.et_coupon to "SAVE5")
        plan.click(R.id.sl_check_coupon)
        assertEquals("- ¥5.00", Host.waitFor { plan.text(R.id.tv_total_coupon_balance).ifEmpty { null } })
        assertEquals("¥ 10.00 CNY", plan.text(R.id.tv_total_balance))
        plan.finish()
        // On the second plan OFF15 is accepted. The discount and the new total add up to ¥29.99,
        // and the order keeps the ¥25.50 total as 2550 cents.
        val percent = openPlan(Host.launch(MainActivity::class.java), 1)
        percent.type(R.id.et_coupon to "OFF15")
        percent.click(R.id.sl_check_coupon)
        assertEquals("- ¥4.49", Host.waitFor { percent.text(R.id.tv_total_coupon_balance).ifEmpty { null } })
        assertEquals("¥ 25.50 CNY", percent.text(R.id.tv_total_balance))
        buy(percent)
        assertEquals(2550, server.orders.single().total_amount)
    }

    @Test
    fun changingAnotherPlanAsksFirst() {
        // Seeds an order and marks it paid, so the user already holds a subscription before
        // opening the second plan.
        server.orders.add(StubServer.Order("T1", server.users[0].email, 1, "month_price", 1500))
        server.markPaid("T1")
        val plan = openPlan(login(), 1)
        plan.click(R.id.sl_buy)
        assertEquals("请注意，变更订阅会导致当前订阅被新订阅覆盖。", dialogText())
        // No screen opens while the warning dialog is up. OrderDetailActivity follows only once
        // its positive button is pressed.
        assertNull(Host.next(300))
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_positive).performClick()
        assertTrue(Host.next() is OrderDetailActivity)
    }
}
