/*
 * Runs network requests for a view as coroutines: each request runs on the IO dispatcher, and the
 * view callbacks and caller callbacks run on the main thread. Around each request, the loading and
 * refresh indicators on the view are switched on and off. Any failure is turned into a
 * RespException by ApiException.handleException. Both services share one lazily built HTTP client,
 * and the page index is kept for paged lists. unregister() drops the view and context and cancels
 * every request the presenter started.
 */
package com.pelmelio.base

import android.content.Context
import com.pelmelio.app.getAsString
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiException.RespException
import com.pelmelio.net.ApiResponse
import com.pelmelio.net.ApiService
import com.pelmelio.net.NetModule
import com.pelmelio.net.ControlApiService
import com.pelmelio.starlink.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The presenter is itself a CoroutineScope backed by MainScope, so its coroutineContext carries
 * the job that unregister() cancels.
 */
abstract class BasePresenter<V : BaseView>(var mView: V? = null) : CoroutineScope by MainScope() {

    var mContext: Context? = null
    /**
     * Paging starts at 1. For example, after onRefresh and two onLoadMore calls, the index is 3
     * and mLoadMore is true.
     */
    var mPageIndex = 1
    var mLoadMore = false

    /**
     * Both services are built from this same client instance on first use.
     */
    private val client by lazy { NetModule.providesOkHttpClient() }
    val apiService: ApiService by lazy { NetModule.providesApiService(client) }
    val controlApiService : ControlApiService by lazy { NetModule.providesControlApiService(client) }

    open fun onLoadMore() {
        mPageIndex++
        mLoadMore = true
    }

    open fun onRefresh() {
        mPageIndex = 1
        mLoadMore = false
    }

    open fun unregister() {
        mView = null
        mContext = null
        // After this, the scope's job is cancelled, so requests still running stop and later
        // launches from this presenter are cancelled at once.
        cancel()
    }

    /**
     * 异步请求方法
     * @param showLoading Boolean 是否显示加载框
     * @param showError Boolean 是否显示异常信息
     * @param loadingText String
     * @param request suspend () -> T? 在IO线程执行的请求
     * @param onStart () -> Unit
     * @param onSuccess (T) -> Unit
     * @param onError (RespException) -> Unit
     */
    fun <T> executeAnyRequest(
        showLoading: Boolean = false,
        showError: Boolean = false,
        loadingText: String = R.string.please_wait.getAsString(),
        request: suspend () -> T?, //协程的操作
        onStart: () -> Unit = {}, //请求开始的操作
        onSuccess: (T) -> Unit = {}, //请求成功后的操作
        onError: (RespException) -> Unit = {} //请求异常后的操作
    ) = CoroutineScope(Dispatchers.Main).launch(coroutineContext) {
        // Passing the presenter's coroutineContext makes this launch a child of its job, so
        // unregister() cancels it.
        try {
            //请求开始的操作
            onStart()
            //显示加载框
            if (showLoading) mView?.showLoading(loadingText)

            // Only the request body leaves the main thread; the code after it resumes on Main,
            // where view calls are made.
            val result = withContext(Dispatchers.IO) { request() }

            // A null result skips this block, so refreshFinish, dismissLoading and onSuccess are
            // all not called.
            result?.let {
                //关闭刷新
                mView?.refreshFinish()
                //关闭加载框
                if (showLoading) mView?.dismissLoading()
                //成功的操作
                onSuccess(it)
            }
        } catch (e: Exception) {
            // cancel() only marks the job; the lines below have no suspension points, so they
            // still run.
            this.cancel()

            //关闭刷新
            mView?.refreshFinish()
            //关闭加载框
            if (showLoading) mView?.dismissLoading()

            // Whatever was thrown, the view and onError receive the mapped RespException and its
            // message.
            val exception = ApiException.handleException(e)
            if (showError)
                mView?.showError(exception.message) //显示异常信息
            //异常时的操作
            onError(exception)

            e.printStackTrace()
        }
    }

    /**
     * 异步请求方法
     * @param showLoading Boolean 是否显示加载框
     * @param showError Boolean 是否显示异常信息
     * @param loadingText String
     * @param allowEmpty Boolean 数据为空时是否调用onEmpty，否则按异常处理
     * @param request suspend () -> ApiResponse<T>? 在IO线程执行的请求
     * @param onStart () -> Unit
     * @param onSuccess (T) -> Unit
     * @param onEmpty () -> Unit
     * @param onError (RespException) -> Unit 状态码403时不调用，改为跳转登录
     */
    fun <T> executeRequest(
        showLoading: Boolean = false,
        showError: Boolean = false,
        loadingText: String? = R.string.please_wait.getAsString(),
        allowEmpty: Boolean = false,
        request: suspend () -> ApiResponse<T>?, //协程的操作
        onStart: (() -> Unit)? = {}, //请求开始的操作
        onSuccess: (T) -> Unit = {}, //请求成功后的操作
        onEmpty: (() -> Unit)? = {}, //数据为空时的操作
        onError: (RespException) -> Unit = {} //请求异常后的操作
    ) = CoroutineScope(Dispatchers.Main).launch(coroutineContext) {
        try {
            //请求开始的操作
            onStart?.invoke()
            //显示加载框
            if (showLoading) mView?.showLoading(loadingText)

            val response = withContext(Dispatchers.IO) { request() }

            // Null data with allowEmpty calls onEmpty. Without allowEmpty, the
            // NoSuchElementException thrown here is caught below and handled like any other
            // failure.
            response?.let {
                //关闭刷新
                mView?.refreshFinish()
                //关闭加载框
                if (showLoading) mView?.dismissLoading()
                //成功的操作
                if (it.getData()!=null) onSuccess(it.getData()!!) else if (allowEmpty) onEmpty?.invoke()
                else throw NoSuchElementException("暂无数据")
            }
        } catch (e: Exception) {
            this.cancel()

            //关闭刷新
            mView?.refreshFinish()
            //关闭加载框
            if (showLoading) mView?.dismissLoading()

            val exception = ApiException.handleException(e)
            // A 403 only sends the user to login; showError, onError and the stack trace are all
            // skipped.
            if (exception.code==403) {
                mView?.toLogin("认证失败，请重新登录")
            }
            else {
                if (showError)
                    mView?.showError(exception.message) //显示异常信息
                //异常时的操作
                onError(exception)
                e.printStackTrace()
            }
        }
    }

    /**
     * Shorthand that maps loading to showLoading, never shows errors, and keeps the default
     * loading text with allowEmpty false.
     */
    fun <T> executeRequest(
        request: suspend () -> ApiResponse<T>?,
        loading: Boolean = false,
        start: () -> Unit = {},
        success: (T) -> Unit = {},
        fail: (RespException) -> Unit = {}
    ) = executeRequest(loading, false, request = request, onStart = start, onSuccess = success, onError = fail)

}
