/*
 * Hosts one image child and a ValueAnimator that scrolls it. isScrolling reports whether an
 * animator exists, and stopScroll drops it so that a later startScroll builds a new one.
 */
package com.pelmelio.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows a wide picture at the view's height and pans it back and forth while scrolling.
 */
class PictureScrollView(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    private val image = AppCompatImageView(context).apply {
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.FIT_XY
    }
    private var animator: ValueAnimator? = null

    val isScrolling: Boolean
        get() = animator != null

    init {
        isHorizontalScrollBarEnabled = false
        addView(image, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setImageId(id: Int) = image.setImageResource(id)

    fun startScroll() {
        if (animator != null) return
        // Pans from 0 to the part of the image wider than the view, with at least 1 so the range
        // is never empty. For example, an image 1500 wide in a view 1000 wide pans from 0 to 500,
        // taking 20 s each way.
        animator = ValueAnimator.ofInt(0, maxOf(1, image.width - width)).apply {
            duration = 20_000
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }

    fun stopScroll() {
        animator?.cancel()
        animator = null
    }
}
