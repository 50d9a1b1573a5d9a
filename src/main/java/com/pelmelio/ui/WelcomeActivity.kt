/*
 * Shows the first-run welcome screen without a presenter. Tapping start records that the first
 * start is done, opens login, and finishes itself so that back does not return here.
 */
package com.pelmelio.ui

import android.content.Intent
import android.view.View
import com.pelmelio.base.BaseActivity
import com.pelmelio.base.BasePresenter
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.starlink.R
import com.pelmelio.ui.login.LoginActivity

class WelcomeActivity : BaseActivity<BasePresenter<*>>() {

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initLayoutId(): Int = R.layout.activity_welcome

    override fun initView() {
        findViewById<View>(R.id.tv_start).setOnClickListener {
            ConfigHelper.instance.firstStartDone()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
