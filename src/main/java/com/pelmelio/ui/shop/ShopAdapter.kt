/*
 * Binds each plan row of a paged shop list: name, traffic in GB, speed and one representative
 * price. The price shown is the plan's first non-null price, checked from monthly through
 * one-time, together with that cycle's label.
 */
package com.pelmelio.ui.shop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelmelio.app.toPriceShow
import com.pelmelio.mvp.response.PlanBean
import com.pelmelio.starlink.R

class ShopAdapter : BaseQuickAdapter<PlanBean, BaseViewHolder>(R.layout.item_shop),
    LoadMoreModule {
    /**
     * Written by the owner of the adapter before rows are drawn; rows bound earlier keep the old
     * symbol.
     */
    var currencySymbol = "¥"
    override fun convert(holder: BaseViewHolder, item: PlanBean) {
        var balanceStr = ""
        var typeStr = ""
        // Picks the first non-null price. A plan with only yearly and one-time prices shows the
        // yearly price labelled "年付". If every price is null, both the price and the label stay
        // blank.
        when {
            item.month_price != null -> {
                balanceStr = item.month_price.toPriceShow()
                typeStr = "月付"
            }
            item.quarter_price != null -> {
                balanceStr = item.quarter_price.toPriceShow()
                typeStr = "季付"
            }
            item.half_year_price != null -> {
                balanceStr = item.half_year_price.toPriceShow()
                typeStr = "半年付"
            }
            item.year_price != null -> {
                balanceStr = item.year_price.toPriceShow()
                typeStr = "年付"
            }
            item.two_year_price != null -> {
                balanceStr = item.two_year_price.toPriceShow()
                typeStr = "两年付"
            }
            item.three_year_price != null -> {
                balanceStr = item.three_year_price.toPriceShow()
                typeStr = "三年付"
            }
            item.onetime_price != null -> {
                balanceStr = item.onetime_price.toPriceShow()
                typeStr = "一次性"
            }
        }
        // A null limit is shown as unlimited rather than a number.
        val speedStr = if (null == item.speed_limit) "不限制" else "${item.speed_limit} Mbps"
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_balance, "$currencySymbol $balanceStr")
            .setText(R.id.tv_type, typeStr)
            .setText(R.id.tv_traffic, "${item.transfer_enable} GB")
            .setText(R.id.tv_speed, speedStr)
    }
}
