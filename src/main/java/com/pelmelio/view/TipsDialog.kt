package com.pelmelio.view

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import androidx.core.view.isVisible
import com.pelmelio.starlink.R

/**
 * A message with a negative and a positive button; each button closes the dialog, then runs its
 * block. It wraps the dialog rather than extending it, so a block's calls such as findViewById
 * reach the activity that built it.
 */
class TipsDialog(activity: Activity) {

    private val dialog = Dialog(activity, R.style.dialog_base).apply {
        setContentView(R.layout.dialog_tips)
        setCancelable(false)
    }

    init {
        negative("取消")
        positive("确定")
    }

    fun content(text: String) {
        dialog.findViewById<TextView>(R.id.tv_content).text = text
    }

    fun negative(text: String, block: () -> Unit = {}) = button(R.id.tv_negative, text, block)

    fun positive(text: String, block: () -> Unit = {}) = button(R.id.tv_positive, text, block)

    fun hideNegative() {
        dialog.findViewById<TextView>(R.id.tv_negative).isVisible = false
    }

    fun show(block: TipsDialog.() -> Unit) {
        block()
        dialog.show()
    }

    private fun button(id: Int, text: String, block: () -> Unit) = dialog.findViewById<TextView>(id).run {
        this.text = text
        setOnClickListener {
            dialog.dismiss()
            block()
        }
    }
}
