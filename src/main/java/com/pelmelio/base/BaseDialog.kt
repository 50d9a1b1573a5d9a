/*
 * Gives dialogs the same presenter wiring as BaseActivity. onCreate applies the cancel rule,
 * inflates initLayoutId, builds the presenter with the owning activity as its context and then
 * calls initView. The BaseView callbacks share one lazily built loading dialog, toast errors, end
 * pull-to-refresh or send the user to login. Cleanup runs when the dialog's window detaches, not
 * in a destroy callback.
 */
package com.pelmelio.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelmelio.app.AppManager
import com.pelmelio.app.toastError
import com.pelmelio.helper.UserHelper
import com.pelmelio.starlink.R
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.utils.stopClashService
import com.pelmelio.view.LoadingDialog

/**
 * mCancelable defaults to false, so by default neither back nor a touch outside closes the dialog.
 */
abstract class BaseDialog<P : BasePresenter<*>>(
    val mActivity: Activity,
    themeId: Int = R.style.dialog_base,
    val mFullscreen: Boolean = true,
    val mCancelable: Boolean = false
) : Dialog(mActivity, themeId), BaseView {

    var mPresenter: P? = null
    var mRefreshLayout: SwipeRefreshLayout? = null
    var mSavedInstanceState: Bundle? = null


    private val mLoadingDialog: LoadingDialog by lazy {
        LoadingDialog(mActivity)
    }

    fun initRefreshLayout(refreshLayout: SwipeRefreshLayout) {
        refreshLayout.setColorSchemeResources(
            R.color.purple_700,
            R.color.purple_200,
            R.color.purple_500,
        )

        refreshLayout.setOnRefreshListener {
            mPresenter?.onRefresh()
        }
        mRefreshLayout = refreshLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both settings follow the one flag, so back-press and outside-touch behave the same way.
        setCancelable(mCancelable)
        setCanceledOnTouchOutside(mCancelable)
        mSavedInstanceState = savedInstanceState
        this.setContentView(initLayoutId())
        mPresenter = createPresenter()
        // The presenter gets the activity passed to the constructor, not the dialog's own context.
        mPresenter?.mContext = mActivity
        initView()
    }

    /**
     * Dialog has no onDestroy, so the loading dialog and the presenter are released here when the
     * window detaches.
     */
    override fun onDetachedFromWindow() {
        dismissLoading()
        mPresenter?.unregister()
        super.onDetachedFromWindow()
    }

    abstract fun createPresenter(): P

    abstract fun initLayoutId(): Int

    abstract fun initView()

    /**
     * These guards make a repeated show or dismiss a no-op instead of acting on a dialog already
     * in that state.
     */
    override fun show() {
        if (!isShowing) {
            super.show()
        }
    }

    override fun dismiss() {
        if (isShowing) {
            super.dismiss()
        }
    }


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
        // Same flow as BaseActivity.toLogin: log out first, then launch login from the top
        // activity and clear its task.
        AppManager.getStackTopActivity()?.let {
            it.stopClashService()
            if (msg != null) {
                showError(msg)
            }
            it.startActivity(Intent(it, LoginActivity::class.java).putExtras(bundleOf())
                .apply {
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

}
