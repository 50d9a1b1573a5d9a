/*
 * Lists proxy nodes for the user to pick, leaving loading, speed testing and selection to the
 * presenter and only rendering its results. initView wires the toolbar and list and then requests
 * the nodes. Results return through onProxyList or onProxyListError, and selection results return
 * through onSelect, which moves the check mark.
 */
package com.pelmelio.ui.home

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.pelmelio.app.dp
import com.pelmelio.app.setErrorView
import com.pelmelio.app.spaceView
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.ProxyContract
import com.pelmelio.mvp.model.ProxyModel
import com.pelmelio.mvp.presenter.ProxyPresenter
import com.pelmelio.starlink.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyTextView

@AndroidEntryPoint(BaseActivity::class)
class ProxyActivity : Hilt_ProxyActivity<ProxyPresenter>(), ProxyContract.View {

    @Inject
    lateinit var rvAdapter: ProxyAdapter

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.setStatusBarView(this, findViewById<View>(R.id.status_bar_view))
    }

    override fun initView() {
        findViewById<MyTextView>(R.id.tv_title).text = "节点列表"
        findViewById<MyImageButton>(R.id.ib_back).setOnClickListener { onBackPressed() }

        findViewById<MyImageButton>(R.id.ib_right).visibility = View.VISIBLE
        findViewById<MyImageButton>(R.id.ib_right).setImageResource(R.drawable.ic_lighting)
        findViewById<MyImageButton>(R.id.ib_right).setOnClickListener {
            // With a null presenter this tap does nothing.
            mPresenter?.speedTest()
        }

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = rvAdapter
        rvAdapter.addFooterView(spaceView(0, 10.dp))

        rvAdapter.addChildClickViewIds(R.id.sl_item)
        rvAdapter.setOnItemChildClickListener { _, view, position ->
            val data = rvAdapter.getItem(position)
            when (view.id) {
                R.id.sl_item -> {
                    // Rows with a null name are ignored; otherwise the row position and name are
                    // passed on together.
                    data.name?.let {
                        mPresenter?.select(position, it)
                    }
                }
            }
        }

        mPresenter?.proxyList()
    }

    override fun onProxyList(list: List<ProxyModel>) {
        rvAdapter.setList(list)
        // The empty list still replaces the old rows before a fixed message is shown in their
        // place.
        if (list.isEmpty()) {
            rvAdapter.setErrorView("暂无节点可选")
        }
    }

    override fun onProxyListError(msg: String) {
        // Clearing first keeps stale nodes from showing beside the presenter's error message.
        rvAdapter.setList(null)
        rvAdapter.setErrorView(msg)
    }

    override fun onSelect(position: Int, success: Boolean) {
        if (success) {
            // The last checked row, or row 0 when none is checked, is cleared before the chosen
            // row is checked. For example, with row 2 checked and position 4 chosen, row 2 is
            // cleared and row 4 is set. Choosing the already-checked row clears it and then checks
            // it again. A failed selection changes nothing.
            val earlier = rvAdapter.data.mapIndexedNotNull { index, bean -> if (bean.checked) index else null }
                .lastOrNull() ?: 0
            rvAdapter.getItem(earlier).apply {
                checked = false
                rvAdapter.setData(earlier, this)
            }
            rvAdapter.getItem(position).apply {
                checked = true
                rvAdapter.setData(position, this)
            }
        }
    }

    override fun createPresenter(): ProxyPresenter = ProxyPresenter(this)

    override fun initLayoutId(): Int = R.layout.activity_proxy
}
