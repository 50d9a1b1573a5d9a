/*
 * Lists notices in a refreshable list and opens the detail screen for a tapped entry. initView
 * sets up the title bar, refresh layout and list, shows the refresh spinner and asks the presenter
 * for notices. The presenter replies through onNotice with the full list or through onNoticeError
 * with a failure whose message may hold a JSON error body. The adapter is injected by Hilt before
 * initView runs.
 */
package com.pelmelio.ui.home

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gyf.immersionbar.ImmersionBar
import com.pelmelio.app.dp
import com.pelmelio.app.setErrorView
import com.pelmelio.app.spaceView
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.NoticeContract
import com.pelmelio.mvp.presenter.NoticePresenter
import com.pelmelio.mvp.response.NoticeBean
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.starlink.R
import com.pelmelio.utils.GsonUtils
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyTextView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseActivity::class)
class NoticeActivity : Hilt_NoticeActivity<NoticePresenter>(), NoticeContract.View {

    override fun createPresenter(): NoticePresenter {
        return NoticePresenter(this)
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_notice
    }

    override fun initStatusBar() {
        super.initStatusBar()
        // Sizes the placeholder view to the status bar height so content starts below it.
        ImmersionBar.setStatusBarView(this, findViewById<View>(R.id.status_bar_view))
    }

    override fun initView() {
        findViewById<MyTextView>(R.id.tv_title).text = "公告"
        findViewById<MyImageButton>(R.id.ib_right).isVisible = false
        findViewById<MyImageButton>(R.id.ib_back).setOnClickListener {
            onBackPressed()
        }
        initRefreshLayout(findViewById(R.id.refresh_layout))
        initRecyclerView()
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        mPresenter?.notice()
    }

    @Inject
    lateinit var rvAdapter: NoticeAdapter

    private fun initRecyclerView(){
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@NoticeActivity)
            adapter = rvAdapter

        }
        // The load-more listener does nothing, and onNotice ends load-more at once, so every
        // notice arrives in a single list.
        rvAdapter.loadMoreModule.apply {
            setOnLoadMoreListener { }
        }
        rvAdapter.addFooterView(spaceView(0, 12.dp))
        rvAdapter.apply {
            addChildClickViewIds(R.id.sl_item)
            setOnItemChildClickListener { _, view, position ->
                when(view.id){
                    R.id.sl_item -> {
                        // The notice's title, content and created_at go to the detail screen under
                        // the keys title, content and time.
                        rvAdapter.getItem(position).run {
                            startActivity(
                                Intent(this@NoticeActivity, NoticeDetailActivity::class.java)
                                    .putExtras(bundleOf("title" to title, "content" to content, "time" to created_at))
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onNotice(list: List<NoticeBean>) {
        rvAdapter.setList(list)
        rvAdapter.loadMoreModule.loadMoreEnd()
        // An empty list swaps in an error view with a no-notices message instead of a blank list.
        if (list.isEmpty()) rvAdapter.setErrorView("暂无公告")
    }

    override fun onNoticeError(e: ApiException.RespException) {
        // The exception message is parsed as an ApiResponse body; any parse failure is logged and
        // leaves the response null.
        val response = try {
            GsonUtils.instance.gson.fromJson(e.message, ApiResponse::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
        // Picks the first available text: the last email error, then the last password error, then
        // the body message, else the raw exception message. For errors.email = ["a","b"] the
        // result is "b".
        val msg =
            response?.run {
                errors?.email?.last()
                    ?: errors?.password?.last()
                    ?: message
            } ?: e.message
        // Old items are cleared first so only the error view stays visible.
        rvAdapter.setList(null)
        rvAdapter.setErrorView(msg)
    }

}
