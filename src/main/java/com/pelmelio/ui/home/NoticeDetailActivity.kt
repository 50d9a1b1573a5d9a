/*
 * Shows one notice from values passed in its launching intent: title, body and time, under a fixed
 * header with the right-hand button and image hidden. It has no presenter and fetches nothing.
 */
package com.pelmelio.ui.home

import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.pelmelio.base.BaseActivity
import com.pelmelio.base.BasePresenter
import com.pelmelio.starlink.R
import com.pelmelio.utils.DateUtils
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyImageView
import com.pelmelio.view.MyTextView

class NoticeDetailActivity : BaseActivity<BasePresenter<*>>() {

    /**
     * Read lazily, so the intent is consulted only when initView assigns the text; a missing extra
     * gives null.
     */
    private val mTitle by lazy {
        intent.getStringExtra("title")
    }

    private val mContent by lazy {
        intent.getStringExtra("content")
    }

    private val mTime by lazy {
        // A missing time defaults to 0, which is still multiplied by 1000 and formatted rather
        // than hidden.
        intent.getLongExtra("time", 0L)
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.setStatusBarView(this, findViewById<View>(R.id.status_bar_view))
    }

    override fun initView() {
        findViewById<MyTextView>(R.id.tv_title).text = "公告详情"
        findViewById<MyImageButton>(R.id.ib_right).visibility = View.GONE
        findViewById<MyImageButton>(R.id.ib_back).setOnClickListener { onBackPressed() }

        findViewById<MyTextView>(R.id.tv_name).text = mTitle
        findViewById<MyTextView>(R.id.tv_content).text = mContent
        findViewById<MyTextView>(R.id.tv_time).text = DateUtils.format(mTime * 1000, "yyyy-MM-dd HH:mm")

        findViewById<MyImageView>(R.id.iv).visibility = View.GONE
    }

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initLayoutId(): Int = R.layout.activity_notice_detail
}
