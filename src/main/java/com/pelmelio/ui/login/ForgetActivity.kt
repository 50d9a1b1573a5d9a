/*
 * Lets the user ask for an email code and reset the password. Input is trimmed and checked on the
 * device before any request. Results come back as toasts or error messages, and a successful reset
 * closes the screen.
 */
package com.pelmelio.ui.login

import android.view.View
import android.widget.EditText
import com.pelmelio.app.showMessage
import com.pelmelio.app.toastError
import com.pelmelio.app.toastSuccess
import com.pelmelio.app.value
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.ForgetContract
import com.pelmelio.mvp.presenter.ForgetPresenter
import com.pelmelio.mvp.request.ResetPwdRequest
import com.pelmelio.mvp.request.SendEmailVerifyRequest
import com.pelmelio.net.ApiException
import com.pelmelio.starlink.R

class ForgetActivity : BaseActivity<ForgetPresenter>(), ForgetContract.View {

    override fun createPresenter() = ForgetPresenter(this)

    override fun initLayoutId(): Int = R.layout.activity_forget

    override fun initView() {
        findViewById<View>(R.id.tv_send).setOnClickListener {
            val email = findViewById<EditText>(R.id.et_email).value
            // Sending needs only the email; an empty or blank field stops here with a toast.
            if (email.isEmpty()) return@setOnClickListener toastError("请输入邮箱")
            mPresenter?.send(SendEmailVerifyRequest().also { it.email = email })
        }
        findViewById<View>(R.id.tv_reset).setOnClickListener {
            val request = ResetPwdRequest().also {
                it.email = findViewById<EditText>(R.id.et_email).value
                it.email_code = findViewById<EditText>(R.id.et_code).value
                it.password = findViewById<EditText>(R.id.et_password).value
            }
            // The !! cannot fail, because all three fields were just set from value, which is
            // never null.
            if (request.email!!.isEmpty() || request.email_code!!.isEmpty() || request.password!!.isEmpty()) {
                return@setOnClickListener toastError("请填写邮箱、验证码和新密码")
            }
            mPresenter?.resetPwd(request)
        }
    }

    /**
     * success is not checked; reaching this callback counts as sent.
     */
    override fun onSend(success: Boolean) {
        "验证码已发送".toastSuccess()
    }

    override fun onSendError(e: ApiException.RespException) {
        showError(e.showMessage)
    }

    override fun onResetPwd(success: Boolean) {
        "密码已重置".toastSuccess()
        // Finishing returns to the LoginActivity that opened this screen, since login does not
        // finish itself when it starts this one.
        finish()
    }

    override fun onResetPwdError(e: ApiException.RespException) {
        // Reset failures are shown the same way as send failures, with the server's field error or
        // message.
        showError(e.showMessage)
    }
}
