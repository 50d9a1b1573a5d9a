/*
 * Response data classes that Gson fills from the data field of ApiResponse. Property names must
 * match the JSON keys, and most are nullable, so screens fall back on defaults such as 0 or an
 * empty list.
 */
package com.pelmelio.mvp.response

data class ControlBean(val apiUrl: String?)

data class CheckLoginBean(val is_login: Boolean)

data class ConfigBean(val app_description: String?)

data class LoginBean(val token: String?, val auth_data: String?)

/**
 * version is compared number by number with the installed versionName in MainActivity.isNewer.
 */
data class VersionBean(val version: String?, val download_url: String?)

data class SubBean(
    val plan_id: Int?,
    val expired_at: Long?,
    val u: Long?,
    val d: Long?,
    val transfer_enable: Long?,
    val subscribe_url: String?
)

data class InfoBean(val email: String?, val plan_id: Int?, val balance: Int?, val commission_balance: Int?)

data class UserConfigBean(val currency: String?, val currency_symbol: String?, val withdraw_methods: List<String>?)

/**
 * Each *_price property name is a value that PayCycleModel.cycleKey can hold, which ties a chosen
 * pay cycle to one of these fields.
 */
data class PlanBean(
    val id: Int,
    val name: String?,
    val transfer_enable: Int?,
    val speed_limit: Int?,
    val month_price: Int?,
    val quarter_price: Int?,
    val half_year_price: Int?,
    val year_price: Int?,
    val two_year_price: Int?,
    val three_year_price: Int?,
    val onetime_price: Int?
)

data class CouponBean(val name: String?, val type: Int?, val value: Int?, val code: String?)

data class NoticeBean(val title: String?, val content: String?, val created_at: Long?)

/**
 * status: 0 pending, 1 processing, 2 cancelled, 3 completed.
 */
data class OrderBean(
    val trade_no: String,
    val plan: PlanBean?,
    val period: String?,
    val total_amount: Int?,
    val status: Int,
    val created_at: Long?
)

data class PaymentBean(val id: Int, val name: String?)

/**
 * commission_balance is in cents; InviteActivity formats it with toPriceShow, with 0 when it is
 * null.
 */
data class InviteBean(val codes: List<String>?, val invite_count: Int?, val commission_balance: Int?)

data class TicketBean(val id: Int, val subject: String?, val status: Int, val message: List<TicketMessageBean>?)

data class TicketMessageBean(val message: String?, val is_me: Boolean, val created_at: Long?)

