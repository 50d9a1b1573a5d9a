/*
 * Binds each proxy row: its name, a radio button mirroring the checked flag, three signal bars
 * coloured from the measured delay, and a round country icon loaded through Coil. Rows are
 * recycled views, so every bind resets the bars and the icon, and each delay branch sets every
 * bar's fill and stroke. One lazily built image loader, tied to the activity context, serves all
 * rows.
 */
package com.pelmelio.ui.home

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatRadioButton
import coil.ImageLoader
import coil.dispose
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lihang.ShadowLayout
import com.pelmelio.app.asColor
import com.pelmelio.mvp.model.ProxyModel
import com.pelmelio.starlink.R
import com.pelmelio.utils.icon
import dagger.hilt.android.qualifiers.ActivityContext
import javax.inject.Inject

class ProxyAdapter @Inject constructor(@ActivityContext private val mContext: Context) :
    BaseQuickAdapter<ProxyModel, BaseViewHolder>(R.layout.item_proxy) {

    /**
     * Built on the first image request and reused for every row; the SVG decoder lets icon sources
     * in SVG form decode, which Coil's default components would not.
     */
    private val mImageLoader: ImageLoader by lazy {
        ImageLoader.Builder(mContext)
            .components { add(SvgDecoder.Factory()) }
            .build()
    }

    override fun convert(holder: BaseViewHolder, item: ProxyModel) {
        holder.setText(R.id.tv_name, item.name)
        holder.getView<AppCompatRadioButton>(R.id.rb).isChecked = item.checked

        val sl_signal_1 = holder.getView<ShadowLayout>(R.id.sl_signal_1)
        val sl_signal_2 = holder.getView<ShadowLayout>(R.id.sl_signal_2)
        val sl_signal_3 = holder.getView<ShadowLayout>(R.id.sl_signal_3)
        // Negative delays and delays above Short.MAX_VALUE (32767) get the empty style: all three
        // bars unfilled with a white_dde outline. For example 40000 falls here, while 32767 itself
        // goes to the graded branches.
        if (item.delay < 0 || item.delay > Short.MAX_VALUE) {
            sl_signal_1.setLayoutBackground(R.color.transparent.asColor)
            sl_signal_1.setStrokeColor(R.color.white_dde.asColor)
            sl_signal_2.setLayoutBackground(R.color.transparent.asColor)
            sl_signal_2.setStrokeColor(R.color.white_dde.asColor)
            sl_signal_3.setLayoutBackground(R.color.transparent.asColor)
            sl_signal_3.setStrokeColor(R.color.white_dde.asColor)
        } else {
            // Thresholds are exclusive upper bounds. A delay of 0 to 699 fills all three bars
            // green, 700 to 1499 fills the first two yellow_ffa and outlines the third, and 1500
            // and above fills only the first red. So 700 shows two bars and 1500 shows one.
            when {
                item.delay < 700 -> {
                    sl_signal_1.setLayoutBackground(R.color.green.asColor)
                    sl_signal_1.setStrokeColor(R.color.green.asColor)
                    sl_signal_2.setLayoutBackground(R.color.green.asColor)
                    sl_signal_2.setStrokeColor(R.color.green.asColor)
                    sl_signal_3.setLayoutBackground(R.color.green.asColor)
                    sl_signal_3.setStrokeColor(R.color.green.asColor)
                }
                item.delay < 1500 -> {
                    sl_signal_1.setLayoutBackground(R.color.yellow_ffa.asColor)
                    sl_signal_1.setStrokeColor(R.color.yellow_ffa.asColor)
                    sl_signal_2.setLayoutBackground(R.color.yellow_ffa.asColor)
                    sl_signal_2.setStrokeColor(R.color.yellow_ffa.asColor)
                    sl_signal_3.setLayoutBackground(R.color.transparent.asColor)
                    sl_signal_3.setStrokeColor(R.color.yellow_ffa.asColor)
                }
                else -> {
                    sl_signal_1.setLayoutBackground(R.color.red.asColor)
                    sl_signal_1.setStrokeColor(R.color.red.asColor)
                    sl_signal_2.setLayoutBackground(R.color.transparent.asColor)
                    sl_signal_2.setStrokeColor(R.color.red.asColor)
                    sl_signal_3.setLayoutBackground(R.color.transparent.asColor)
                    sl_signal_3.setStrokeColor(R.color.red.asColor)
                }
            }
        }

        // The country icon is derived from the name. The same drawable serves as the placeholder
        // while loading and as the image when loading fails. It is cropped to a circle. A row
        // without a name shows that drawable alone.
        item.name?.let {
            val iv_country = holder.getView<ImageView>(R.id.iv_country)
            val req = ImageRequest.Builder(iv_country.context)
                .data(it.icon())
                .target(iv_country).apply {
                    crossfade(true)
                    error(R.drawable.ic_un)
                    placeholder(R.drawable.ic_un)
                    transformations(CircleCropTransformation())
                }
                .build()
            // The request is enqueued on the shared loader and completes asynchronously. A row
            // rebound without a name first disposes the view's pending request, so an earlier
            // row's icon cannot land over the fallback drawable.
            mImageLoader.enqueue(req)
        } ?: holder.getView<ImageView>(R.id.iv_country).run { dispose(); setImageResource(R.drawable.ic_un) }
    }
}
