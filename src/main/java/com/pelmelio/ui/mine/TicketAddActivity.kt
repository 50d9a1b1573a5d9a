/*
 * Screen for opening a support ticket. The submit button reads subject and message, stops blanks
 * with a toast, and hands the request to TicketAddPresenter. On success the presenter's callback
 * opens the new ticket's message screen by id and closes this form; a refused call shows the
 * server's message.
 */
package com.pelmelio.ui.mine

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.pelmelio.app.showMessage
import com.pelmelio.app.toastError
import com.pelmelio.app.value
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.TicketAddContract
import com.pelmelio.mvp.presenter.TicketAddPresenter
import com.pelmelio.mvp.request.TicketAddRequest
import com.pelmelio.net.ApiException
import com.pelmelio.starlink.R
import com.pelmelio.view.MyTextView

class TicketAddActivity : BaseActivity<TicketAddPresenter>(), TicketAddContract.View {

    override fun createPresenter() = TicketAddPresenter(this)

    override fun initLayoutId(): Int = R.layout.activity_ticket_add

    override fun initView() {
        findViewById<MyTextView>(R.id.tv_title).text = "提交工单"
        findViewById<View>(R.id.ib_right).isVisible = false
        findViewById<View>(R.id.ib_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_submit).setOnClickListener {
            val request = TicketAddRequest().also {
                it.subject = findViewById<EditText>(R.id.et_subject).value
                it.message = findViewById<EditText>(R.id.et_message).value
            }
            // Both fields must be non-empty; if either is empty, only a toast shows and nothing is
            // sent.
            if (request.subject!!.isEmpty() || request.message!!.isEmpty()) {
                return@setOnClickListener toastError("请填写主题和内容")
            }
            mPresenter?.ticketAdd(request)
        }
    }

    /**
     * The new id travels as the "id" extra, which TicketMsgActivity reads with getIntExtra;
     * finishing here means back skips the form.
     */
    override fun onTicketAdd(id: Int) {
        startActivity(Intent(this, TicketMsgActivity::class.java).putExtras(bundleOf("id" to id)))
        finish()
    }

    override fun onTicketAddError(e: ApiException.RespException) {
        showError(e.showMessage)
    }
}
