/*
 * Lists the user's orders as two-line rows: plan name with amount, then trade number. The list is
 * reloaded through the presenter each time the screen resumes, so returning from an order's detail
 * shows fresh data. Tapping a row opens OrderDetailActivity for that trade number.
 */
package com.pelmelio.ui.shop

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelmelio.app.setErrorView
import com.pelmelio.app.showMessage
import com.pelmelio.app.toPriceShow
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.OrderListContract
import com.pelmelio.mvp.presenter.OrderListPresenter
import com.pelmelio.mvp.response.OrderBean
import com.pelmelio.net.ApiException
import com.pelmelio.starlink.R
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyTextView

class OrderListActivity : BaseActivity<OrderListPresenter>(), OrderListContract.View {

    val rvAdapter = object : BaseQuickAdapter<OrderBean, BaseViewHolder>(android.R.layout.simple_list_item_2) {
        override fun convert(holder: BaseViewHolder, item: OrderBean) {
            // A missing total is shown as the price of 0.
            holder.setText(android.R.id.text1, "${item.plan?.name} ${(item.total_amount ?: 0).toPriceShow()}")
                .setText(android.R.id.text2, item.trade_no)
        }
    }

    override fun createPresenter() = OrderListPresenter(this)

    override fun initLayoutId(): Int = R.layout.activity_notice

    override fun initView() {
        findViewById<MyTextView>(R.id.tv_title).text = "我的订单"
        findViewById<MyImageButton>(R.id.ib_right).isVisible = false
        findViewById<MyImageButton>(R.id.ib_back).setOnClickListener { finish() }
        initRefreshLayout(findViewById(R.id.refresh_layout))
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = rvAdapter
        }
        // The row's trade number and a back label go as the extras that OrderDetailActivity reads.
        rvAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, OrderDetailActivity::class.java)
                .putExtras(bundleOf("trade_no" to rvAdapter.getItem(position).trade_no, "back_tag" to "返回")))
        }
    }

    /**
     * onResume also follows creation, so this single call covers the first load as well as every
     * return.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.onRefresh()
    }

    override fun onOrderList(list: List<OrderBean>) {
        rvAdapter.setList(list)
        // An empty answer leaves no rows, and a no-orders message fills the empty view.
        if (list.isEmpty()) rvAdapter.setErrorView("暂无订单")
    }

    override fun onOrderListError(e: ApiException.RespException) {
        // On failure the rows are cleared and the server's message shows in their place.
        rvAdapter.setList(null)
        rvAdapter.setErrorView(e.showMessage)
    }
}
