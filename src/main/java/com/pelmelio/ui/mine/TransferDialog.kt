/*
 * Dialog that reads an amount and passes it, with the dialog itself, to its own InvitePresenter,
 * which is built on the invite screen.
 */
package com.pelmelio.ui.mine

import android.view.View
import android.widget.EditText
import com.pelmelio.app.toastError
import com.pelmelio.app.value
import com.pelmelio.base.BaseDialog
import com.pelmelio.mvp.presenter.InvitePresenter
import com.pelmelio.mvp.request.TransferRequest
import com.pelmelio.starlink.R

/**
 * Moves an amount of commission to the balance; the result goes to the invite screen.
 */
class TransferDialog(private val activity: InviteActivity) : BaseDialog<InvitePresenter>(activity) {

    override fun createPresenter() = InvitePresenter(activity)

    override fun initLayoutId(): Int = R.layout.dialog_transfer

    override fun initView() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val amount = findViewById<EditText>(R.id.et_amount).value.toDoubleOrNull()
            // Text that is not a number, zero and negative amounts stop here with a toast.
            if (amount == null || amount <= 0) return@setOnClickListener context.toastError("请输入划转金额")
            // The amount is sent in hundredths, rounded: 1.999 gives 199.9, which is sent as 200.
            mPresenter?.transfer(TransferRequest().also { it.transfer_amount = Math.round(amount * 100).toInt() }, this)
        }
    }
}
