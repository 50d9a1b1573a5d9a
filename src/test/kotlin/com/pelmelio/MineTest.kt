/*
 * Covers the Mine tab's invite screen, with its commission transfer and withdrawal dialogs, and
 * the support tickets; each test signs in and opens its screen through openFromMine. Assertions
 * check both what the screens show and the state of the first stub-server user, whose money fields
 * are in cents while the screens show yuan, as 5000 against ¥50.00. Dialogs are reached through
 * ShadowDialog.getLatestDialog() and filled by id with the local fill extension.
 */
package com.pelmelio

import android.app.Dialog
import com.pelmelio.stub.Host
import com.pelmelio.ui.mine.InviteActivity
import com.pelmelio.ui.mine.TicketAddActivity
import com.pelmelio.ui.mine.TicketMsgActivity
import com.pelmelio.ui.mine.TransferDialog
import com.pelmelio.ui.mine.WithdrawDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MineTest : AppTest() {

    /**
     * A getter, so each read sees the server's current user after the app's requests have changed
     * it.
     */
    private val user get() = server.users[0]

    private fun <A> openFromMine(entry: Int): A {
        val main = login()
        main.click(R.id.tab_mine)
        main.click(entry)
        // The caller picks A. Because of erasure, a wrong choice fails with ClassCastException at
        // the call site, not here.
        @Suppress("UNCHECKED_CAST")
        return Host.next() as A
    }

    /**
     * Waits until the codes list is filled, so later assertions do not read the screen before its
     * data has loaded.
     */
    private fun openInvite(): InviteActivity = openFromMine<InviteActivity>(R.id.tv_invite).also { invite ->
        Host.waitFor { invite.text(R.id.tv_codes).ifEmpty { null } }
    }

    private fun Dialog.fill(vararg fields: Pair<Int, String>) = fields.forEach { findViewById<android.widget.EditText>(it.first).setText(it.second) }

    @Test
    fun inviteShowsCommissionAndCodesAndMakesANewCode() {
        val invite = openInvite()
        assertEquals("¥50.00", invite.text(R.id.tv_commission))
        assertEquals("已邀请 3 人", invite.text(R.id.tv_invite_count))
        assertEquals("邀请码已生成", toastAfter { invite.click(R.id.tv_generate) })
        // Polls until the list shows exactly two lines, then compares them line by line with the
        // codes the server now holds.
        assertEquals(user.codes, Host.waitFor { invite.text(R.id.tv_codes).lines().takeIf { it.size == 2 } })
    }

    @Test
    fun transferMovesCommissionToBalance() {
        val invite = openInvite()
        invite.click(R.id.tv_transfer)
        val dialog = ShadowDialog.getLatestDialog() as TransferDialog
        dialog.fill(R.id.et_amount to "10")
        // ¥10 is 1000 cents, which lands in balance. The commission falls from ¥50.00 to ¥40.00,
        // and the screen shows this only after it reloads, hence the wait below.
        assertEquals("划转成功", toastAfter { dialog.findViewById<android.view.View>(R.id.tv_confirm).performClick() })
        assertFalse(dialog.isShowing)
        assertEquals(1000, user.balance)
        assertEquals("¥40.00", Host.waitFor { invite.text(R.id.tv_commission).takeIf { it == "¥40.00" } })
    }

    @Test
    fun transferBeyondTheCommissionOrEmptyIsRefused() {
        val invite = openInvite()
        invite.click(R.id.tv_transfer)
        val dialog = ShadowDialog.getLatestDialog() as TransferDialog
        val confirm = dialog.findViewById<android.view.View>(R.id.tv_confirm)
        // An empty amount and 100 against a ¥50.00 commission are both refused in the dialog. The
        // dialog stays open and commission_balance stays at 5000.
        assertEquals("请输入划转金额", toastAfter { confirm.performClick() })
        dialog.fill(R.id.et_amount to "100")
        assertEquals("划转金额不能大于佣金余额", toastAfter { confirm.performClick() })
        assertTrue(dialog.isShowing)
        assertEquals(5000, user.commission_balance)
    }

    @Test
    fun withdrawRecordsTheCommissionByMethodAndAccount() {
        val invite = openInvite()
        invite.click(R.id.tv_withdraw)
        val dialog = ShadowDialog.getLatestDialog() as WithdrawDialog
        val confirm = dialog.findViewById<android.view.View>(R.id.tv_confirm)
        // The first click, with nothing filled, is refused. After only the account is filled, the
        // request goes through with 支付宝 as its method, so the dialog supplies that method without
        // input. The whole 5000 is recorded and the commission is emptied.
        assertEquals("请填写提现方式和账号", toastAfter { confirm.performClick() })
        dialog.fill(R.id.et_account to "pay@example.com")
        assertEquals("提现申请已提交", toastAfter { confirm.performClick() })
        assertEquals(listOf(listOf("支付宝", "pay@example.com", 5000)), user.withdrawals)
        assertEquals(0, user.commission_balance)
    }

    private fun newTicket(): TicketMsgActivity {
        val add = openFromMine<TicketAddActivity>(R.id.tv_ticket)
        add.type(R.id.et_subject to "无法连接")
        // A subject alone is refused. Only once a message is added does submitting open the new
        // ticket's messages.
        assertEquals("请填写主题和内容", toastAfter { add.click(R.id.tv_submit) })
        add.type(R.id.et_message to "香港节点连接失败")
        add.click(R.id.tv_submit)
        val msg = Host.next() as TicketMsgActivity
        // The messages load after the screen opens, so the helper waits for them before returning.
        Host.waitFor { msg.rvAdapter.data.ifEmpty { null } }
        return msg
    }

    @Test
    fun newTicketOpensItsMessages() {
        val msg = newTicket()
        assertEquals("无法连接", msg.text(R.id.tv_title))
        assertEquals(listOf("香港节点连接失败"), msg.rvAdapter.data.map { it.message })
    }

    @Test
    fun replyIsSentAndTheListReloads() {
        val msg = newTicket()
        msg.type(R.id.et_reply to "已重启，仍然失败")
        msg.click(R.id.tv_send)
        assertEquals(listOf("香港节点连接失败", "已重启，仍然失败"), Host.waitFor { msg.rvAdapter.data.takeIf { it.size == 2 } }!!.map { it.message })
    }

    @Test
    fun replyToAClosedTicketIsRefused() {
        val msg = newTicket()
        // Closes the ticket only on the server side. The screen still lets the user send a reply,
        // which the server refuses, so the ticket keeps its single message.
        server.tickets.single().status = 1
        msg.type(R.id.et_reply to "还在吗")
        assertEquals("工单已关闭，无法回复", toastAfter { msg.click(R.id.tv_send) })
        assertEquals(1, server.tickets.single().message.size)
    }
}
