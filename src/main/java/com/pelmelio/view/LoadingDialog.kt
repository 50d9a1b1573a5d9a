/*
 * Non-cancelable loading dialog. show updates the text and only shows the dialog when it is
 * hidden, and dismiss only acts while it is showing, so repeated calls do nothing extra.
 */
package com.pelmelio.view

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.pelmelio.starlink.R

class LoadingDialog(context: Context) : Dialog(context, R.style.dialog_base) {

    init {
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
    }

    fun show(msg: String?) {
        findViewById<TextView>(R.id.tv_msg).text = msg ?: ""
        if (!isShowing) show()
    }

    override fun dismiss() {
        if (isShowing) super.dismiss()
    }
}
