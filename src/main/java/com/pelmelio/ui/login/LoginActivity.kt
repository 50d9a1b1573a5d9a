/*
 * Signs the user in by email and password. On start it fills in the last email that logged in and
 * asks the presenter for the guest config, whose description fills the text view. A login click
 * checks both fields before calling the presenter. A successful login stores the auth data, token
 * and email, then replaces this screen with MainActivity.
 */
package com.pelmelio.ui.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.pelmelio.app.showMessage
import com.pelmelio.app.toastError
import com.pelmelio.app.value
import com.pelmelio.base.BaseActivity
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.LoginContract
import com.pelmelio.mvp.presenter.LoginPresenter
import com.pelmelio.mvp.request.LoginRequest
import com.pelmelio.mvp.response.ConfigBean
import com.pelmelio.mvp.response.LoginBean
import com.pelmelio.net.ApiException
import com.pelmelio.starlink.R
import com.pelmelio.ui.MainActivity
import com.pelmelio.view.MyTextView

class LoginActivity : BaseActivity<LoginPresenter>(), LoginContract.View {

    override fun createPresenter() = LoginPresenter(this)

    override fun initLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        // Filled from the email that onLogin saved on the last successful login.
        findViewById<EditText>(R.id.et_email).setText(ConfigHelper.instance.getLastLoggedEmail())
        findViewById<View>(R.id.tv_forget).setOnClickListener {
            startActivity(Intent(this, ForgetActivity::class.java))
        }
        findViewById<View>(R.id.tv_login).setOnClickListener {
            val email = findViewById<EditText>(R.id.et_email).value
            val password = findViewById<EditText>(R.id.et_password).value
            if (email.isEmpty() || password.isEmpty()) {
                toastError("请输入邮箱和密码")
                return@setOnClickListener
            }
            mPresenter?.login(LoginRequest().also {
                it.email = email
                it.password = password
            })
        }
        // The config request runs on every creation, separately from login.
        mPresenter?.config()
    }

    override fun onConfig(bean: ConfigBean) {
        findViewById<MyTextView>(R.id.tv_desc).text = bean.app_description
    }

    override fun onLogin(bean: LoginBean, email: String) {
        UserHelper.instance.saveAuth(bean.auth_data)
        // This token is what ENV.API.SUB_URL later reads through UserHelper to build the
        // subscription address.
        UserHelper.instance.saveToken(bean.token)
        // Saved only after the server accepts, so a failed attempt never replaces the pre-filled
        // email.
        ConfigHelper.instance.saveLastLoggedEmail(email)
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes login from the back stack, so back from MainActivity does not return
        // here.
        finish()
    }

    override fun onLoginError(e: ApiException.RespException) {
        showError(e.showMessage)
    }
}
