/*
 * Shop tab that lists the available plans; tapping one opens PlanConfigActivity with that plan's
 * id. fetchData turns the spinner on and asks the presenter for the list and for info. onPlanList
 * applies the configured currency symbol before setting the rows, so they are drawn with it.
 */
package com.pelmelio.ui.shop

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.app.setErrorView
import com.pelmelio.app.showMessage
import com.pelmelio.base.BaseFragment
import com.pelmelio.mvp.contract.ShopContract
import com.pelmelio.mvp.presenter.ShopPresenter
import com.pelmelio.mvp.response.PlanBean
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.net.ApiException
import com.pelmelio.starlink.R

class ShopFragment : BaseFragment<ShopPresenter>(), ShopContract.View {

    val rvAdapter = ShopAdapter()

    override fun createPresenter() = ShopPresenter(this)

    override fun initLayoutId(): Int = R.layout.fragment_shop

    override fun initView() {
        initRefreshLayout(requireView().findViewById(R.id.refresh_layout))
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = rvAdapter
        }
        rvAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(mActivity, PlanConfigActivity::class.java).putExtras(bundleOf("id" to rvAdapter.getItem(position).id)))
        }
    }

    override fun fetchData() {
        mRefreshLayout?.isRefreshing = true
        mPresenter?.onRefresh()
        mPresenter?.info()
    }

    override fun onPlanList(list: List<PlanBean>, config: UserConfigBean) {
        // Set before setList so the rows it binds already use the symbol; a missing symbol falls
        // back to the default.
        rvAdapter.currencySymbol = config.currency_symbol ?: "¥"
        rvAdapter.setList(list)
        // An empty answer shows a no-plans message in the empty view.
        if (list.isEmpty()) rvAdapter.setErrorView("暂无套餐")
    }

    override fun onPlanListError(e: ApiException.RespException) {
        rvAdapter.setList(null)
        rvAdapter.setErrorView(e.showMessage)
    }
}
