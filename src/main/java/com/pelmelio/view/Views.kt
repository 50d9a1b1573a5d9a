/*
 * Thin subclasses of the AppCompat text, image and image-button views for use in layouts, plus a
 * text view that scrolls as a marquee.
 */
package com.pelmelio.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

open class MyTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)

class MyImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)

class MyImageButton(context: Context, attrs: AttributeSet? = null) : AppCompatImageButton(context, attrs)

/**
 * A one-line text that scrolls when it does not fit.
 */
class MarqueeTextView(context: Context, attrs: AttributeSet? = null) : MyTextView(context, attrs) {
    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 repeats the marquee forever, and a TextView only runs its marquee while selected,
        // hence isSelected.
        marqueeRepeatLimit = -1
        isSelected = true
    }
}
