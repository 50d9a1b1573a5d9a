// Stand-in for com.lihang.ShadowLayout: a FrameLayout with a rounded background (starting from the
// layout's background colour) and stroke whose colours can be set. Only the members the app calls.
package com.lihang

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

class ShadowLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val shape = GradientDrawable().apply {
        cornerRadius = 8 * resources.displayMetrics.density
    }

    var layoutBackground = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
        private set
    var strokeColor = Color.TRANSPARENT
        private set

    init {
        shape.setColor(layoutBackground)
        background = shape
        isClickable = true
    }

    fun setLayoutBackground(color: Int) {
        layoutBackground = color
        shape.setColor(color)
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
        shape.setStroke((resources.displayMetrics.density).toInt().coerceAtLeast(1), color)
    }
}
