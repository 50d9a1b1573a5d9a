/*
 * Provides shared helpers for toasts, string and color lookups, dp sizes, JSON request bodies,
 * layout tweaks, an adapter error view and readable messages for failed requests. All of them read
 * App.instance, so they work only after App.onCreate has set it.
 */
package com.pelmelio.app

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.utils.GsonUtils
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun String.toastError() = Toast.makeText(App.instance, this, Toast.LENGTH_SHORT).show()

fun String.toastSuccess() = Toast.makeText(App.instance, this, Toast.LENGTH_SHORT).show()

fun Context.toastError(msg: String) = msg.toastError()

fun Int.getAsString(): String = App.instance.getString(this)

@JvmName("getAsStringOf")
fun getAsString(id: Int): String = App.instance.getString(id)

/**
 * Serializes any object with the shared Gson and wraps it as an application/json body. Every POST
 * in ApiService takes such a body, built from a request class such as LoginRequest.
 */
val Any.asRequestBody: RequestBody
    get() = GsonUtils.instance.gson.toJson(this).toRequestBody("application/json".toMediaType())

val Int.asColor: Int
    get() = ContextCompat.getColor(App.instance, this)

/**
 * Truncates rather than rounds: 3 at density 2.75 gives 8.25, which becomes 8.
 */
val Int.dp: Int
    get() = (this * App.instance.resources.displayMetrics.density).toInt()

fun View.setParams(width: Int? = null, height: Int? = null) {
    // Writes back the same LayoutParams object so the view lays out again. A null width or height
    // leaves that side unchanged. The view must already have layout params.
    layoutParams = layoutParams.also { lp ->
        width?.let { lp.width = it }
        height?.let { lp.height = it }
    }
}

fun Context.spaceView(width: Int, height: Int) = View(this).apply {
    layoutParams = ViewGroup.LayoutParams(width, height)
}

fun BaseQuickAdapter<*, *>.setErrorView(msg: String) {
    setEmptyView(TextView(context).apply {
        text = msg
        gravity = Gravity.CENTER
        // The message sits centered in a full-width box that is 200 dp tall.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200.dp)
    })
}

/**
 * Cents as a price: 1234 becomes "12.34".
 */
fun Int.toPriceShow(): String = String.format(Locale.US, "%.2f", this / 100.0)

/**
 * The message to show for a failed request: the first field error of a JSON error body, its
 * message, or the raw text.
 */
val ApiException.RespException.showMessage: String
    get() {
        // A body that is not JSON makes Gson throw, and the raw message is used instead.
        val response = try {
            GsonUtils.instance.gson.fromJson(message, ApiResponse::class.java)
        } catch (e: Exception) {
            null
        }
        // An email error wins over a password error, and the last entry of that list is taken. For
        // example, {"errors":{"email":["a","b"]}} shows "b".
        return response?.errors?.run { email?.last() ?: password?.last() } ?: response?.message ?: message
    }

/**
 * Trimmed, so a field holding only spaces counts as empty in the screens' checks.
 */
val TextView.value: String
    get() = text.toString().trim()
