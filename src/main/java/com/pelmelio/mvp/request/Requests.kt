/*
 * Mutable request bodies that presenters fill and turn into JSON with asRequestBody. Each property
 * name becomes a JSON key, so names such as plan_id and email_code must match the server's fields.
 */
package com.pelmelio.mvp.request

class LoginRequest {
    var email: String? = null
    var password: String? = null
}

class SendEmailVerifyRequest {
    var email: String? = null
}

class ResetPwdRequest {
    var email: String? = null
    var password: String? = null
    var email_code: String? = null
}

class CheckCouponRequest {
    var code: String? = null
    var plan_id: Int? = null
}

class OrderSaveRequest {
    var plan_id: Int? = null
    var period: String? = null
    var coupon_code: String? = null
}

class OrderCancelRequest {
    var trade_no: String? = null
}

class OrderCheckoutRequest {
    var trade_no: String? = null
    var method: Int? = null
}

class TransferRequest {
    var transfer_amount: Int? = null
}

class WithdrawRequest {
    var withdraw_method: String? = null
    var withdraw_account: String? = null
}

class TicketAddRequest {
    var subject: String? = null
    /**
     * level defaults to 0 rather than null, so it has a value in the JSON even when never set.
     */
    var level: Int = 0
    var message: String? = null
}

class TicketReplyRequest {
    var id: Int? = null
    var message: String? = null
}
