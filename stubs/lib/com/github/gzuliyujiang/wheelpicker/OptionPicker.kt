// Stand-in for AndroidPicker's OptionPicker: a dialog listing the options; picking one calls the
// listener and closes it. Only the members the app calls.
package com.github.gzuliyujiang.wheelpicker

import android.app.Activity
import android.app.AlertDialog

class OptionPicker(private val activity: Activity) {

    fun interface OnOptionPickedListener {
        fun onOptionPicked(position: Int, item: Any)
    }

    private var title: CharSequence? = null
    private var data: List<Any> = emptyList()
    private var position = 0
    private var listener: OnOptionPickedListener? = null

    fun setTitle(title: CharSequence) {
        this.title = title
    }

    fun setData(data: List<*>) {
        this.data = data.filterNotNull()
    }

    fun setDefaultPosition(position: Int) {
        this.position = position
    }

    fun setOnOptionPickedListener(listener: OnOptionPickedListener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(data.map { it.toString() }.toTypedArray(), position) { d, which ->
                d.dismiss()
                listener?.onOptionPicked(which, data[which])
            }
            .show()
    }
}
