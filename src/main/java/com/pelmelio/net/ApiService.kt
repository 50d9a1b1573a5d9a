/*
 * Declares the Retrofit endpoints as suspend functions whose paths are relative to the client's
 * base URL. Each wraps its payload in ApiResponse, so callers read getData() on success or message
 * and errors on refusal. GET calls pass their parameters as query values; POST calls take a JSON
 * RequestBody built by asRequestBody from a request class. planList and plan share one path, and
 * the id query picks a single plan.
 */
package com.pelmelio.net

import com.pelmelio.mvp.response.CheckLoginBean
import com.pelmelio.mvp.response.ConfigBean
import com.pelmelio.mvp.response.CouponBean
import com.pelmelio.mvp.response.InfoBean
import com.pelmelio.mvp.response.InviteBean
import com.pelmelio.mvp.response.LoginBean
import com.pelmelio.mvp.response.NoticeBean
import com.pelmelio.mvp.response.OrderBean
import com.pelmelio.mvp.response.PaymentBean
import com.pelmelio.mvp.response.PlanBean
import com.pelmelio.mvp.response.SubBean
import com.pelmelio.mvp.response.TicketBean
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.mvp.response.VersionBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * Answers is_login for the current session.
     */
    @GET("api/v1/user/checkLogin")
    suspend fun checkLogin(): ApiResponse<CheckLoginBean>

    @GET("api/v1/guest/comm/config")
    suspend fun config(): ApiResponse<ConfigBean>

    /**
     * Body is a LoginRequest. The answer carries token and auth_data, which LoginActivity stores.
     */
    @POST("api/v1/passport/auth/login")
    suspend fun login(@Body body: RequestBody): ApiResponse<LoginBean>

    /**
     * Body is a SendEmailVerifyRequest holding only the email.
     */
    @POST("api/v1/passport/comm/sendEmailVerify")
    suspend fun sendEmailVerify(@Body body: RequestBody): ApiResponse<Boolean>

    /**
     * Body is a ResetPwdRequest with email, email_code and the new password.
     */
    @POST("api/v1/passport/auth/forget")
    suspend fun resetPwd(@Body body: RequestBody): ApiResponse<Boolean>

    /**
     * The token goes in the query string.
     */
    @GET("api/v1/client/app/getVersion")
    suspend fun version(@Query("token") token: String): ApiResponse<VersionBean>

    @GET("api/v1/user/getSubscribe")
    suspend fun sub(): ApiResponse<SubBean>

    @GET("api/v1/user/comm/config")
    suspend fun userConfig(): ApiResponse<UserConfigBean>

    @GET("api/v1/user/info")
    suspend fun info(): ApiResponse<InfoBean>

    @GET("api/v1/user/plan/fetch")
    suspend fun planList(): ApiResponse<List<PlanBean>>

    @GET("api/v1/user/plan/fetch")
    suspend fun plan(@Query("id") id: Int): ApiResponse<PlanBean>

    @POST("api/v1/user/coupon/check")
    suspend fun checkCoupon(@Body body: RequestBody): ApiResponse<CouponBean>

    /**
     * Body is an OrderSaveRequest; data is the new order's trade number, which the view receives
     * through onOrderSave.
     */
    @POST("api/v1/user/order/save")
    suspend fun orderSave(@Body body: RequestBody): ApiResponse<String>

    @GET("api/v1/user/order/detail")
    suspend fun orderDetail(@Query("trade_no") tradeNo: String): ApiResponse<OrderBean>

    @GET("api/v1/user/order/fetch")
    suspend fun orderList(): ApiResponse<List<OrderBean>>

    @GET("api/v1/user/order/getPaymentMethod")
    suspend fun paymentList(): ApiResponse<MutableList<PaymentBean>>

    /**
     * Answers a payment URL, or true when the order needed no payment.
     */
    @POST("api/v1/user/order/checkout")
    suspend fun orderCheckout(@Body body: RequestBody): ApiResponse<Any>

    /**
     * Body is an OrderCancelRequest holding the trade_no.
     */
    @POST("api/v1/user/order/cancel")
    suspend fun orderCancel(@Body body: RequestBody): ApiResponse<Boolean>

    @GET("api/v1/user/order/check")
    suspend fun orderCheck(@Query("trade_no") tradeNo: String): ApiResponse<Int>

    @GET("api/v1/user/notice/fetch")
    suspend fun notice(): ApiResponse<List<NoticeBean>>

    @GET("api/v1/user/invite/fetch")
    suspend fun invite(): ApiResponse<InviteBean>

    /**
     * A GET that makes a new invite code; InviteActivity calls it from its generate button and
     * then reloads the invite data.
     */
    @GET("api/v1/user/invite/save")
    suspend fun inviteAdd(): ApiResponse<Boolean>

    /**
     * Body is a TransferRequest with transfer_amount.
     */
    @POST("api/v1/user/transfer")
    suspend fun transfer(@Body body: RequestBody): ApiResponse<Boolean>

    /**
     * Body is a WithdrawRequest with the method and account.
     */
    @POST("api/v1/user/ticket/withdraw")
    suspend fun withdraw(@Body body: RequestBody): ApiResponse<Boolean>

    /**
     * Body is a TicketAddRequest; the Int answered is what TicketAddContract passes to onTicketAdd
     * as id.
     */
    @POST("api/v1/user/ticket/save")
    suspend fun ticketAdd(@Body body: RequestBody): ApiResponse<Int>

    /**
     * Body is a TicketReplyRequest with the ticket id and message.
     */
    @GET("api/v1/user/ticket/fetch")
    suspend fun ticketMsg(@Query("id") id: Int): ApiResponse<TicketBean>

    @POST("api/v1/user/ticket/reply")
    suspend fun ticketReply(@Body body: RequestBody): ApiResponse<Boolean>
}
