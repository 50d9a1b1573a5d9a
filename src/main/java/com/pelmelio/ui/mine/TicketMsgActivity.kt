/*
 * Shows one ticket's conversation and sends replies to it. initView stores the ticket id from the
 * "id" extra in the presenter, then turns the spinner on and starts the first load through
 * onRefresh. onTicketMsg fills the title and rows, and onTicketMsgError empties the list and puts
 * the message in its empty view. A sent reply clears the input and reloads the thread with
 * ticketMsg.
 */
package com.pelmelio.ui.mine

import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelmelio.app.setErrorView
import com.pelmelio.app.showMessage
import com.pelmelio.app.toastError
import com.pelmelio.app.value
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.TicketMsgContract
import com.pelmelio.mvp.presenter.TicketMsgPresenter
import com.pelmelio.mvp.request.TicketReplyRequest
import com.pelmelio.mvp.response.TicketBean
import com.pelmelio.mvp.response.TicketMessageBean
import com.pelmelio.net.ApiException
import com.pelmelio.starlink.R
import com.pelmelio.utils.DateUtils
import com.pelmelio.view.MyTextView

class TicketMsgActivity : BaseActivity<TicketMsgPresenter>(), TicketMsgContract.View {

    /**
     * Each message is a two-line row: its text, then sender and time. created_at is in seconds,
     * hence the multiplication by 1000: 1700000000 becomes 1700000000000 ms; a missing value
     * formats as time zero.
     */
    val rvAdapter = object : BaseQuickAdapter<TicketMessageBean, BaseViewHolder>(android.R.layout.simple_list_item_2) {
        override fun convert(holder: BaseViewHolder, item: TicketMessageBean) {
            holder.setText(android.R.id.text1, item.message)
                .setText(android.R.id.text2, "${if (item.is_me) "我" else "客服"} ${DateUtils.format((item.created_at ?: 0L) * 1000, "yyyy-MM-dd HH:mm")}")
        }
    }

    override fun createPresenter() = TicketMsgPresenter(this)

    override fun initLayoutId(): Int = R.layout.activity_ticket_msg

    override fun initView() {
        findViewById<View>(R.id.ib_right).isVisible = false
        findViewById<View>(R.id.ib_back).setOnClickListener { finish() }
        initRefreshLayout(findViewById(R.id.refresh_layout))
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = rvAdapter
        }
        findViewById<View>(R.id.tv_send).setOnClickListener {
            val message = findViewById<EditText>(R.id.et_reply).value
            if (message.isEmpty()) return@setOnClickListener toastError("请输入回复内容")
            mPresenter?.ticketReply(TicketReplyRequest().also {
                // The listener runs after initView has finished, so the presenter already holds
                // this screen's ticket id.
                it.id = mPresenter?.id
                it.message = message
            })
        }
        // The id is stored before the first load is started; a missing extra stores 0.
        mPresenter?.id = intent.getIntExtra("id", 0)
        mRefreshLayout?.isRefreshing = true
        mPresenter?.onRefresh()
    }

    override fun onTicketMsg(bean: TicketBean) {
        findViewById<MyTextView>(R.id.tv_title).text = bean.subject
        rvAdapter.setList(bean.message)
    }

    override fun onTicketMsgError(e: ApiException.RespException) {
        rvAdapter.setList(null)
        rvAdapter.setErrorView(e.showMessage)
    }

    override fun onTicketReply(success: Boolean) {
        findViewById<EditText>(R.id.et_reply).setText("")
        mPresenter?.ticketMsg()
    }

    override fun onTicketReplyError(e: ApiException.RespException) {
        showError(e.showMessage)
    }
}
