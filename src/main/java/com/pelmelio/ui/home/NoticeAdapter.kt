/*
 * Fills each notice row with its formatted creation time, title and body, and supports load-more
 * paging through LoadMoreModule.
 */
package com.pelmelio.ui.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelmelio.mvp.response.NoticeBean
import com.pelmelio.starlink.R
import com.pelmelio.utils.DateUtils
import javax.inject.Inject

class NoticeAdapter @Inject constructor() :
    BaseQuickAdapter<NoticeBean, BaseViewHolder>(R.layout.item_notice), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: NoticeBean) {
        // A null created_at becomes 0, and the value is multiplied by 1000 before formatting, so
        // 90 is passed as 90000.
        holder.setText(R.id.tv_time, DateUtils.format((item.created_at ?: 0L) * 1000, "yyyy-MM-dd HH:mm"))
            .setText(R.id.tv_title, item.title)
            .setText(R.id.tv_content, item.content)
    }
}
