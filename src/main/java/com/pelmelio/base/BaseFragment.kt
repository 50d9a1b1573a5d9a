/*
 * Runs a presenter-backed fragment through its lifecycle. onAttach records the host activity and
 * registers an optional result launcher. onCreateView inflates the layout, builds the presenter
 * and passes the fragment arguments to initData, and onViewCreated then calls initView.
 * mIsFirstLoad makes fetchData run on the first onResume of each view. onDestroyView resets that
 * flag, dismisses the loading dialog and unregisters the presenter, while the BaseView callbacks
 * work as in BaseActivity, with the loading dialog built on the host activity.
 */
package com.pelmelio.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelmelio.app.AppManager
import com.pelmelio.app.toastError
import com.pelmelio.helper.UserHelper
import com.pelmelio.starlink.R
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.utils.stopClashService
import com.pelmelio.view.LoadingDialog

abstract class BaseFragment<P : BasePresenter<*>> : Fragment(), BaseView {

    var mPresenter: P? = null
    var mRefreshLayout: SwipeRefreshLayout? = null
    var mSavedInstanceState: Bundle? = null
    /**
     * Taken from activity in onAttach; the loading dialog depends on it being set, because it is
     * built with mActivity!!.
     */
    var mActivity: FragmentActivity? = null
    var mLauncher: ActivityResultLauncher<Intent>? = null

    open fun initData(arguments: Bundle?) {}

    open fun fetchData() {}

    /**
     * True whenever the current view has not yet fetched its data.
     */
    var mIsFirstLoad = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity
        // Registering here, before the fragment is created, meets the AndroidX rule that
        // registerForActivityResult be called before the CREATED state.
        val callback = initActivityResultCallback()
        if (callback != null) {
            mLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                callback
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mSavedInstanceState = savedInstanceState
        val view = inflater.inflate(initLayoutId(), container, false)
        // A new presenter is made for every view, since onDestroyView unregisters the previous
        // one.
        mPresenter = createPresenter()
        mPresenter?.mContext = mActivity
        // initData runs after the presenter exists, so it may use mPresenter while reading the
        // arguments.
        initData(arguments)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    open fun initActivityResultCallback(): ActivityResultCallback<ActivityResult>? {
        return null
    }

    fun startActivityCallback(intent: Intent): Unit? = mLauncher?.launch(intent)

    override fun onDestroyView() {
        dismissLoading()
        // Resetting lets a view that is made again, for example on return from the back stack,
        // fetch its data again on its next onResume.
        mIsFirstLoad = true
        mPresenter?.unregister()
        super.onDestroyView()
    }

    /**
     * onAttach registers the launcher once, so it is released with the fragment, not with a view
     * that may be made again.
     */
    override fun onDestroy() {
        mLauncher?.unregister()
        super.onDestroy()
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

    abstract fun createPresenter(): P

    abstract fun initLayoutId(): Int

    abstract fun initView()


    /**
     * Created on the first showLoading or dismissLoading, so the fragment must already be attached
     * by then.
     */
    private val mLoadingDialog: LoadingDialog by lazy {
        LoadingDialog(mActivity!!)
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

    override fun onResume() {
        super.onResume()
        // On the first resume the flag is true, so it becomes false and fetchData runs; later
        // resumes of the same view skip the fetch until onDestroyView sets the flag true again.
        if (mIsFirstLoad) {
            mIsFirstLoad = false
            fetchData()
        }
    }

    override fun toLogin(msg: String?) {
        UserHelper.instance.logout()
        // As in BaseActivity, login starts from AppManager's top activity with NEW_TASK and
        // CLEAR_TASK, so it does not depend on this fragment's host being on top.
        AppManager.getStackTopActivity()?.let {
            it.stopClashService()
            if (msg != null) {
                showError(msg)
            }
            it.startActivity(Intent(it, LoginActivity::class.java).putExtras(bundleOf()).apply {
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
    }

    override fun refreshFinish() {
        // Only a running spinner is stopped; with no refresh layout set, or no refresh running,
        // this does nothing.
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
