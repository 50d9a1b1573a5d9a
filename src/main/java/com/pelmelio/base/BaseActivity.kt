/*
 * Supplies the shared lifecycle for presenter-backed screens. onCreate registers an optional
 * result launcher, sets the layout from initLayoutId, builds the presenter through createPresenter
 * and gives it this activity as context, then runs initStatusBar and initView. The presenter
 * answers through the BaseView methods, which share one lazily built loading dialog, toast errors,
 * stop pull-to-refresh or send the user to login. onDestroy undoes what onCreate set up: it
 * dismisses the dialog, removes the activity from AppManager and unregisters the presenter and the
 * launcher.
 */
package com.pelmelio.base

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gyf.immersionbar.ImmersionBar
import com.pelmelio.app.AppManager
import com.pelmelio.app.toastError
import com.pelmelio.helper.UserHelper
import com.pelmelio.starlink.R
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.utils.stopClashService
import com.pelmelio.view.LoadingDialog

abstract class BaseActivity<P : BasePresenter<*>> : AppCompatActivity(), BaseView {

    /**
     * Null until onCreate assigns it, and stays null when createPresenter returns null, so every
     * call through it is null-safe.
     */
    var mPresenter: P? = null
    var mRefreshLayout: SwipeRefreshLayout? = null
    var mSavedInstanceState: Bundle? = null
    /**
     * Set only when initActivityResultCallback returns a callback; otherwise startActivityCallback
     * does nothing and returns null.
     */
    var mLauncher: ActivityResultLauncher<Intent>? = null

    private val mLoadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    fun initRefreshLayout(refreshLayout: SwipeRefreshLayout) {
        refreshLayout.setColorSchemeResources(
            R.color.purple_700,
            R.color.purple_200,
            R.color.purple_500,
        )

        // A pull asks the presenter to reload; refreshFinish is what turns this spinner off again.
        refreshLayout.setOnRefreshListener {
            mPresenter?.onRefresh()
        }
        mRefreshLayout = refreshLayout
    }

    open fun initActivityResultCallback(): ActivityResultCallback<ActivityResult>? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSavedInstanceState = savedInstanceState
        // Registration comes before setContentView and the rest of setup because AndroidX rejects
        // registerForActivityResult once the activity has reached STARTED.
        val callback = initActivityResultCallback()
        if (callback != null) {
            mLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                callback
            )
        }

        setContentView(initLayoutId())
        // Created after the layout is set and before initView, so initView can use both the views
        // and the presenter.
        mPresenter = createPresenter()
        mPresenter?.mContext = this
        AppManager.addActivity(this)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        initStatusBar()
        initView()
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the loading dialog's window from outliving the
        // activity.
        dismissLoading()
        AppManager.finishActivity(this)
        mPresenter?.unregister()
        mLauncher?.unregister()
        super.onDestroy()
    }


    fun startActivityCallback(intent: Intent): Unit? = mLauncher?.launch(intent)

    open fun initStatusBar() {
        ImmersionBar.with(this, false).apply {
            transparentStatusBar()
            statusBarDarkFont(true)
            navigationBarDarkIcon(true)
            init()
        }
    }

    abstract fun createPresenter(): P?

    abstract fun initLayoutId(): Int

    abstract fun initView()

    override fun showLoading(msg: String?) {
        mLoadingDialog.show(msg)
    }

    override fun dismissLoading() {
        mLoadingDialog.dismiss()
    }

    override fun showError(msg: String) {
        msg.toastError()
    }

    override fun toLogin(msg: String?) {
        UserHelper.instance.logout()
        // Login is started from whatever activity AppManager reports on top, not necessarily this
        // one; with an empty stack the user is still logged out, but no screen is opened.
        AppManager.getStackTopActivity()?.let {
            it.stopClashService()
            if (msg != null) {
                showError(msg)
            }
            it.startActivity(Intent(it, LoginActivity::class.java).putExtras(bundleOf())
                .apply {
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, so login becomes
                    // the only screen and back cannot return here.
                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
        }
    }

    override fun refreshFinish() {
        if (mRefreshLayout?.isRefreshing == true) {
            mRefreshLayout?.isRefreshing = false
        }
    }

    override fun onLoadMoreComplete() {

    }

    override fun onLoadMoreEnd() {

    }

    override fun onLoadMoreFail() {
    }

    override fun onBackPressed() {
        finish()
    }

}
