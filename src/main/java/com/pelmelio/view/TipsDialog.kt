package com.pelmelio.view

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import androidx.core.view.isVisible
import com.pelmelio.starlink.R

/**
 * A message with a negative and a positive button; each button closes the dialog, then runs its
 * block.
 */
class TipsDialog(activity: Activity) : Dialog(activity, R.style.dialog_base) {

    init {
        setContentView(R.layout.dialog_tips)
        setCancelable(false)
        negative("取消")
        positive("确定")
    }

    fun content(text: String) {
        findViewById<TextView>(R.id.tv_content).text = text
    }

    fun negative(text: String, block: () -> Unit = {}) = button(R.id.tv_negative, text, block)

    fun positive(text: String, block: () -> Unit = {}) = button(R.id.tv_positive, text, block)

    fun hideNegative() {
        findViewById<TextView>(R.id.tv_negative).isVisible = false
    }

    fun show(block: TipsDialog.() -> Unit) {
        block()
        show()
    }

    private fun button(id: Int, text: String, block: () -> Unit) = findViewById<TextView>(id).run {
        this.text = text
        setOnClickListener {
            dismiss()
            block()
        }
    }
}
