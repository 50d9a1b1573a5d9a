/*
 * Dialog that collects a withdraw method and an account and passes them, with the dialog itself,
 * to its own InvitePresenter, which is built on the invite screen.
 */
package com.pelmelio.ui.mine

import android.view.View
import android.widget.EditText
import com.pelmelio.app.toastError
import com.pelmelio.app.value
import com.pelmelio.base.BaseDialog
import com.pelmelio.mvp.presenter.InvitePresenter
import com.pelmelio.mvp.request.WithdrawRequest
import com.pelmelio.starlink.R

/**
 * Asks to withdraw the commission by a method and to an account; the result goes to the invite
 * screen.
 */
class WithdrawDialog(private val activity: InviteActivity) : BaseDialog<InvitePresenter>(activity) {

    override fun createPresenter() = InvitePresenter(activity)

    override fun initLayoutId(): Int = R.layout.dialog_withdraw

    override fun initView() {
        // The method field starts with the first method in the invite screen's config. With no
        // config or an empty list, firstOrNull gives null and the field starts empty.
        findViewById<EditText>(R.id.et_method).setText(activity.mConfig?.withdraw_methods?.firstOrNull())
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val request = WithdrawRequest().also {
                it.withdraw_method = findViewById<EditText>(R.id.et_method).value
                it.withdraw_account = findViewById<EditText>(R.id.et_account).value
            }
            // Both fields must be non-empty before anything is sent; otherwise only a toast shows.
            if (request.withdraw_method!!.isEmpty() || request.withdraw_account!!.isEmpty()) {
                return@setOnClickListener context.toastError("请填写提现方式和账号")
            }
            mPresenter?.withdraw(request, this)
        }
    }
}
