/*
 * Drives the order detail screen and reports each executeRequest result to the view. The detail
 * load needs the user config call to succeed before it fetches the order by tradeNo, so tradeNo
 * must be set first. orderCheck polls the order status, and once the status is non-zero it stops
 * polling and reloads the detail. Cancel and checkout also reload the detail on success.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.app.asRequestBody
import com.pelmelio.mvp.contract.OrderDetailContract
import com.pelmelio.mvp.request.OrderCancelRequest
import com.pelmelio.mvp.request.OrderCheckoutRequest
import com.pelmelio.net.ApiResponse
import com.pelmelio.utils.GsonUtils
import kotlinx.coroutines.delay

/**
 * 〈订单详情 MVP Presenter〉
 */
class OrderDetailPresenter(view: OrderDetailContract.View) :
    OrderDetailContract.Presenter(view) {

    /**
     * 订单号
     */
    var tradeNo: String = ""
    /**
     * This gates orderCheck. It is cleared once a check returns non-zero, and after that every
     * orderCheck call returns at once.
     */
    private var mOpenCheck = true
    /**
     * The first status check runs immediately, and each later one waits three seconds.
     */
    private var mFirstCheck = true
    /**
     * The first detail callback receives false as its third argument, and every later callback
     * receives true.
     */
    private var mFirstDetail = true
    /**
     * While this is true, every orderCheck call also requests the payment list. This class never
     * clears it.
     */
    var mPaymentEmpty = true

    override fun orderDetail(loading: Boolean) {
        // The order is requested only after the config call succeeds. If config fails, the view
        // gets onOrderDetailFinish and no detail callback.
        executeRequest({
            apiService.userConfig()
        }, start = {
            mView?.onOrderDetailStart(loading)
        }, success = {
            executeRequest({
                apiService.orderDetail(tradeNo)
            }, success = {
                mView?.onOrderDetail(loading, it, !mFirstDetail)
                mFirstDetail = false
            }, fail = {
                mView?.onOrderDetail(loading, null, !mFirstDetail)
                mFirstDetail = false
            })
        }, fail = {
            mView?.onOrderDetailFinish(loading)
        })

    }

    override fun paymentList() {
        executeRequest({
            apiService.paymentList()
        }, success = {
            mView?.onPaymentList(it)
        }, fail = {
            mView?.onPaymentListError(it)
        })
    }

    override fun orderCancel() {
        executeRequest({
            val request = OrderCancelRequest()
            request.trade_no = tradeNo
            apiService.orderCancel(request.asRequestBody)
        }, loading = true, success = {
            if (it) {
                // 刷新订单
                orderDetail()
            } else {
                mView?.showError("订单关闭失败，请重试")
            }
        }, fail = {
            mView?.let { view ->
                // 从错误响应中取出邮箱或密码的校验信息，否则使用响应消息
                val response = try {
                    GsonUtils.instance.gson.fromJson(it.message, ApiResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                val errorMessage = if (response != null) {
                    response.errors?.email?.last() ?: run {
                        val password = response.errors?.password
                        if (password != null) password.last() else response.message
                    } ?: it.message
                } else {
                    it.message
                }
                view.showError(errorMessage)
            }
        })
    }

    override fun orderCheckout(request: OrderCheckoutRequest) {
        executeRequest({
            apiService.orderCheckout(request.asRequestBody)
        }, loading = true, success = {
            if (it is String) {
                mView?.onOrderCheckout(it)
            } else if (it is Boolean) {
                // 刷新订单
                orderDetail(true)
            }
        }, fail = {
            mView?.let { view ->
                // 从错误响应中取出邮箱或密码的校验信息，否则使用响应消息
                val response = try {
                    GsonUtils.instance.gson.fromJson(it.message, ApiResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                val errorMessage = if (response != null) {
                    response.errors?.email?.last() ?: run {
                        val password = response.errors?.password
                        if (password != null) password.last() else response.message
                    } ?: it.message
                } else {
                    it.message
                }
                view.showError(errorMessage)
            }
        })
    }

    override fun orderCheck() {
        if (!mOpenCheck) {
            return
        }
        if (mPaymentEmpty) {
            paymentList()
        }
        // Each zero result calls orderCheck again, so checks repeat about three seconds apart
        // until the status is non-zero. No fail handler is passed, so a failed check does not
        // start another one.
        executeRequest({
            if (!mFirstCheck) {
                delay(3 * 1000)
            }
            mFirstCheck = false
            apiService.orderCheck(tradeNo)
        }, success = {
            if (it == 0) {
                orderCheck()
            } else {
                mOpenCheck = false
                orderDetail(false)
            }
        })
    }

}
