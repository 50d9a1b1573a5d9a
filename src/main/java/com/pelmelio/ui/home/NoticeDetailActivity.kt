package com.pelmelio.ui.home

import android.view.View
import com.gyf.immersionbar.g_2
import com.pelmelio.base.BaseActivity
import com.pelmelio.base.BasePresenter
import com.pelmelio.starlink.R
import com.pelmelio.utils.DateUtils
import kotlinx.android.synthetic.main.activity_notice_detail.*

class NoticeDetailActivity : BaseActivity<BasePresenter<*>>() {

    // Extras are read lazily, on first use in initView, once the activity's intent is available.
    private val mTitle by lazy {
        intent.getStringExtra("title")
    }

    private val mContent by lazy {
        intent.getStringExtra("content")
    }

    private val mTime by lazy {
        intent.getLongExtra("time", 0L)
    }

    override fun initStatusBar() {
        super.initStatusBar()
        g_2.A(this, status_bar_view)
    }

    override fun initView() {
        tv_title.text = "公告详情"
        ib_right.visibility = View.GONE
        ib_back.setOnClickListener { onBackPressed() }

        tv_name.text = mTitle
        tv_content.text = mContent
        // The "time" extra holds seconds, as in NoticeAdapter. A missing extra reads as 0.
        tv_time.text = DateUtils.format(mTime * 1000, "yyyy-MM-dd HH:mm")

        iv.visibility = View.GONE
    }

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initLayoutId(): Int = R.layout.activity_notice_detail
}
