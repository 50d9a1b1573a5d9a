/*
 * Checks the notice bell on the main screen: the list of notices, the detail screen one of them
 * opens, and the list's empty and failed states. Those two states are forced through the stub
 * server's seed and failures maps before signing in.
 */
package com.pelmelio

import com.google.gson.JsonArray
import com.pelmelio.stub.Host
import com.pelmelio.ui.home.NoticeActivity
import com.pelmelio.ui.home.NoticeDetailActivity
import com.pelmelio.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class NoticeTest : AppTest() {

    private fun openNotices(): NoticeActivity {
        login().click(R.id.iv_notice)
        return Host.next() as NoticeActivity
    }

    @Test
    fun bellListsNoticesAndOneOpensItsDetail() {
        val notices = openNotices()
        val data = Host.waitFor { notices.rvAdapter.data.ifEmpty { null } }!!
        assertEquals(listOf("服务升级通知", "新用户福利"), data.map { it.title })
        notices.rvAdapter.getViewByPosition(0, R.id.sl_item)!!.performClick()
        val detail = Host.next() as NoticeDetailActivity
        assertEquals("服务升级通知", detail.text(R.id.tv_name))
        assertEquals("香港节点已完成扩容，速度更稳定。", detail.text(R.id.tv_content))
        // The expected time is formatted with the app's own DateUtils and pattern, so the check
        // holds in any time zone.
        assertEquals(DateUtils.format(1765000000000, "yyyy-MM-dd HH:mm"), detail.text(R.id.tv_time))
    }

    @Test
    fun emptyListSaysSo() {
        server.seed.add("notices", JsonArray())
        assertEquals("暂无公告", openNotices().rvAdapter.emptyText())
    }

    @Test
    fun errorShowsTheServersMessage() {
        // Makes the notice endpoint fail with this message, which the list then shows as its empty
        // text.
        server.failures["/api/v1/user/notice/fetch"] = "公告服务维护中"
        assertEquals("公告服务维护中", openNotices().rvAdapter.emptyText())
    }
}
