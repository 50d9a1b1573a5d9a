/*
 * Adapter for a plan's payment cycles. The checked cycle is drawn filled blue with white text and
 * the rest white with black text. currentItem answers the first checked cycle, or null when none
 * is checked.
 */
package com.pelmelio.ui.shop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lihang.ShadowLayout
import com.pelmelio.app.asColor
import com.pelmelio.app.toPriceShow
import com.pelmelio.mvp.model.PayCycleModel
import com.pelmelio.starlink.R
import javax.inject.Inject

class PayCycleAdapter @Inject constructor() : BaseQuickAdapter<PayCycleModel, BaseViewHolder>(R.layout.item_pay_cycle) {

    /**
     * Prefix put before each price; callers may replace the default.
     */
    var currencySymbol = "¥"

    /**
     * The checked flags live on the models, so the current cycle is looked up in data on each
     * call.
     */
    fun currentItem(): PayCycleModel? = data.firstOrNull { it.checked }

    override fun convert(holder: BaseViewHolder, item: PayCycleModel) {
        holder.setText(R.id.tv_cycle, item.cycle)
            .setText(R.id.tv_price, "$currencySymbol${item.price.toPriceShow()}")
        holder.getView<ShadowLayout>(R.id.sl_item).run {
            setLayoutBackground((if (item.checked) R.color.blue_677 else R.color.white).asColor)
            setStrokeColor(R.color.blue_677.asColor)
        }
        holder.setTextColor(R.id.tv_cycle, (if (item.checked) R.color.white else R.color.black).asColor)
            .setTextColor(R.id.tv_price, (if (item.checked) R.color.white else R.color.black).asColor)
    }
}
