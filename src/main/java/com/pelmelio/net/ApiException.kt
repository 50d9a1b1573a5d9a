/*
 * Converts any failure thrown by network calls into a RespException that holds an integer code and
 * a display message. handleException checks the throwable's type in a fixed order. HTTP errors
 * keep their status code and ServerException keeps its own code. Parse, connection, TLS, host,
 * timeout, socket and empty-data failures get a code from Error, and anything else falls back to
 * Error.UNKNOWN. An optional msg replaces the default text in every branch except the HTTP one.
 */
package com.pelmelio.net

import android.net.ParseException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.NoSuchElementException
import javax.net.ssl.SSLHandshakeException
import org.json.JSONException
import retrofit2.HttpException

object ApiException {
	fun handleException(e: Throwable): RespException {
		// Same mapping with no caller message, so each branch uses its built-in text.
		return handleException(e, null)
	}

	fun handleException(e: Throwable, msg: String?): RespException {
		val ex: RespException
		if (e is HttpException) {
			val response = e.response()
			val code = e.code()
			// The raw error body text wins when present, and only a missing body falls back to the
			// fixed text chosen by status; for example, a 503 with no body becomes code 503 with
			// the SERVICE_UNAVAILABLE text. OkHttp lets a body be read only once, so it is
			// consumed here.
			var message = response?.errorBody()?.string() ?: when (code) {
				UNAUTHORIZED -> "请求未经授权"
				NOT_ACCEPTABLE -> "请求格式错误"
				REQUEST_TIMEOUT -> "请求超时"
				INTERNAL_SERVER_ERROR -> "服务器内部错误"
				FORBIDDEN -> "服务禁止访问"
				NOT_FOUND -> "服务不存在"
				BAD_GATEWAY -> "网关错误"
				SERVICE_UNAVAILABLE -> "访问已停止"
				GATEWAY_TIMEOUT -> "网关超时"
				else -> "请求失败"
			}
			ex = RespException(e, code, message)
		} else if (e is ServerException) {
			val code: Int = e.code
			val message = msg ?: e.message
			ex = RespException(e, code, message)
		} else if (e is JsonParseException
			|| e is JSONException
			|| e is ParseException
			|| e is MalformedJsonException
		) {
			val message = msg ?: "服务器数据解析错误"
			ex = RespException(e, Error.PARSE_ERROR, message)
		} else if (e is ConnectException) {
			val message = msg ?: "网络连接失败，请检查网络设置"
			ex = RespException(e, Error.NETWORK_ERROR, message)
		} else if (e is SSLHandshakeException) {
			val message = msg ?: "证书验证失败，请关闭代理"
			ex = RespException(e, Error.SSL_ERROR, message)
		} else if (e is UnknownHostException) {
			val message = msg ?: "未知的服务器地址"
			ex = RespException(e, Error.HOST_ERROR, message)
		} else if (e is SocketTimeoutException) {
			val message = msg ?: "连接超时，请重试"
			ex = RespException(e, Error.TIME_ERROR, message)
		} else if (e is SocketException) {
			val message = msg ?: "连接已重置，请重试"
			ex = RespException(e, Error.CONNECT_RESET, message)
		} else if (e is NoSuchElementException) {
			val message = msg ?: "暂无数据"
			ex = RespException(e, Error.NO_DATA, message)
		} else {
			val message = msg ?: "未知错误"
			ex = RespException(e, Error.UNKNOWN, message)
		}
		return ex
	}

	/**
	 * Raised for a failure the server reports; handleException passes its code through unchanged.
	 */
	class ServerException(
		/**
		 * 错误码
		 */
		var code: Int,
		/**
		 * 错误信息
		 */
		override var message: String,
	) : RuntimeException()

	/**
	 * Result of handleException: code is either an HTTP status or one of the Error values, and the
	 * original throwable stays attached as the cause.
	 */
	class RespException(t: Throwable, var code: Int, override var message: String) : Exception(t)

	/**
	 * 约定异常
	 */
	object Error {
		/**
		 * 未知错误
		 */
		const val UNKNOWN: Int = 1000

		/**
		 * 解析错误
		 */
		const val PARSE_ERROR: Int = 1001

		/**
		 * 网络错误
		 */
		const val NETWORK_ERROR: Int = 1002

		/**
		 * 协议错误
		 */
		const val HTTP_ERROR: Int = 1003

		/**
		 * 连接超时
		 */
		const val TIME_ERROR: Int = 1004

		/**
		 * 证书出错
		 */
		const val SSL_ERROR: Int = 1005

		/**
		 * 主机地址出错
		 */
		const val HOST_ERROR: Int = 1006

		/**
		 * 重置
		 */
		const val CONNECT_RESET: Int = 1007

		/**
		 * 暂无数据
		 */
		const val NO_DATA: Int = 1008
	}

	/**
	 * 请求未经授权
	 */
	private const val UNAUTHORIZED: Int = 401

	/**
	 * 禁止访问
	 */
	private const val FORBIDDEN: Int = 403

	/**
	 * 找不到
	 */
	private const val NOT_FOUND: Int = 404

	/**
	 * 请求超时
	 */
	private const val REQUEST_TIMEOUT: Int = 408

	/**
	 * 内部服务器错误
	 */
	private const val INTERNAL_SERVER_ERROR: Int = 500

	/**
	 * 网关错误
	 */
	private const val BAD_GATEWAY: Int = 502

	/**
	 * 服务不可用
	 */
	private const val SERVICE_UNAVAILABLE: Int = 503

	/**
	 * 网关超时
	 */
	private const val GATEWAY_TIMEOUT: Int = 504

	/**
	 * 格式错误
	 */
	private const val NOT_ACCEPTABLE: Int = 406
}
