/*
 * Shows one order, found by the "trade_no" extra, and lets the user pay or cancel it. initView
 * stores the trade number in the presenter and asks for the detail. onOrderDetail fills the
 * fields, shows the pay block only for status 0, and asks for a check on a first answer for such
 * an order. onPaymentList builds one radio button per method, and each button's view id is the
 * method id that checkout sends. Checkout answers with a URL, which opens in an outside viewer.
 */
package com.pelmelio.ui.shop

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.isVisible
import com.pelmelio.app.showMessage
import com.pelmelio.app.toPriceShow
import com.pelmelio.app.toastError
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.OrderDetailContract
import com.pelmelio.mvp.presenter.OrderDetailPresenter
import com.pelmelio.mvp.request.OrderCheckoutRequest
import com.pelmelio.mvp.response.OrderBean
import com.pelmelio.mvp.response.PaymentBean
import com.pelmelio.net.ApiException
import com.pelmelio.starlink.R
import com.pelmelio.utils.DateUtils
import com.pelmelio.view.MyTextView

class OrderDetailActivity : BaseActivity<OrderDetailPresenter>(), OrderDetailContract.View {

    /**
     * Indexed by order status, 0 to 4; any other status shows as empty text through getOrElse.
     */
    private val statusText = arrayOf("待支付", "开通中", "已取消", "已完成", "已折抵")
    /**
     * Maps the order's period key to a label; an unknown key is shown as it stands.
     */
    private val periodText = mapOf("month_price" to "月付", "quarter_price" to "季付", "half_year_price" to "半年付",
        "year_price" to "年付", "two_year_price" to "两年付", "three_year_price" to "三年付", "onetime_price" to "一次性")

    override fun createPresenter() = OrderDetailPresenter(this)

    override fun initLayoutId(): Int = R.layout.activity_order_detail

    override fun initView() {
        findViewById<MyTextView>(R.id.tv_title).text = "订单详情"
        findViewById<View>(R.id.ib_right).isVisible = false
        // Callers can label the back text through the "back_tag" extra; without it a default label
        // shows.
        findViewById<MyTextView>(R.id.tv_back).text = intent.getStringExtra("back_tag") ?: "返回"
        findViewById<View>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.ib_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_cancel).setOnClickListener { mPresenter?.orderCancel() }
        findViewById<View>(R.id.tv_checkout).setOnClickListener {
            // checkedRadioButtonId is the payment id that onPaymentList gave the button, or NO_ID
            // when none is chosen.
            val method = findViewById<RadioGroup>(R.id.rg_payment).checkedRadioButtonId
            if (method == View.NO_ID) return@setOnClickListener toastError("请选择支付方式")
            mPresenter?.orderCheckout(OrderCheckoutRequest().also {
                it.trade_no = mPresenter?.tradeNo
                it.method = method
            })
        }
        // Stored before the first orderDetail call; checkout reads it back from the presenter. A
        // missing extra stores an empty string.
        mPresenter?.tradeNo = intent.getStringExtra("trade_no") ?: ""
        mPresenter?.orderDetail()
    }

    override fun onOrderCheckout(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onOrderDetailStart(loading: Boolean) {
        if (loading) showLoading(null)
    }

    /**
     * Polling starts with the first answer of a pending order.
     */
    override fun onOrderDetail(loading: Boolean, bean: OrderBean?, refresh: Boolean) {
        dismissLoading()
        if (bean == null) return showError("订单获取失败")
        findViewById<MyTextView>(R.id.tv_trade_no).text = bean.trade_no
        findViewById<MyTextView>(R.id.tv_plan).text = "${bean.plan?.name} ${periodText[bean.period] ?: bean.period}"
        findViewById<MyTextView>(R.id.tv_amount).text = (bean.total_amount ?: 0).toPriceShow()
        // created_at is in seconds, hence the multiplication by 1000; null formats as time zero.
        findViewById<MyTextView>(R.id.tv_time).text = DateUtils.format((bean.created_at ?: 0L) * 1000, "yyyy-MM-dd HH:mm")
        findViewById<MyTextView>(R.id.tv_status).text = statusText.getOrElse(bean.status) { "" }
        findViewById<View>(R.id.ll_pay).isVisible = bean.status == 0
        // Both conditions must hold: a first answer with status 3 starts nothing, and answers with
        // refresh true never call orderCheck from here.
        if (!refresh && bean.status == 0) mPresenter?.orderCheck()
    }

    override fun onOrderDetailFinish(loading: Boolean) {
        dismissLoading()
    }

    override fun onOrderDetailError(e: ApiException.RespException) {
        showError(e.showMessage)
    }

    override fun onPaymentList(list: MutableList<PaymentBean>) {
        // The presenter learns whether any method came back. The group is rebuilt from scratch, so
        // a repeated list does not add duplicate buttons.
        mPresenter?.mPaymentEmpty = list.isEmpty()
        findViewById<RadioGroup>(R.id.rg_payment).run {
            removeAllViews()
            list.forEach { addView(RadioButton(context).apply { id = it.id; text = it.name }) }
        }
    }

    override fun onPaymentListError(e: ApiException.RespException) {
        showError(e.showMessage)
    }
}
