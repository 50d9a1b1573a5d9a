// Stub API server: a small working replacement for the app's API server and its cloud config, on
// MockWebServer bound to localhost, holding its state in memory, seeded from stubs/server/seed.json.
// Payments are a billing stand-in: checkout answers a payment URL and the order stays unpaid; only
// markPaid, called by a test, pays it.
package com.pelmelio.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.yaml.snakeyaml.Yaml

class StubServer(seedFile: File = File("stubs/server/seed.json")) : Dispatcher() {

    class User {
        var email = ""
        var password = ""
        var commission_balance = 0
        var codes = mutableListOf<String>()
        var invite_count = 0
        var balance = 0
        var plan_id: Int? = null
        var expired_at: Long? = null
        var u = 0L
        var d = 0L
        var transfer_enable: Long? = null
        val token = UUID.randomUUID().toString().replace("-", "")
        val withdrawals = mutableListOf<List<Any>>()
    }

    class Order(val trade_no: String, val email: String, val plan_id: Int, val period: String, val total_amount: Int) {
        var status = 0
        val created_at = System.currentTimeMillis() / 1000
    }

    class Ticket(val id: Int, val email: String, val subject: String) {
        var status = 0
        val message = mutableListOf<Map<String, Any>>()
    }

    private val gson = Gson()
    val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val server = MockWebServer()
    val users = seed["users"].asJsonArray.map { gson.fromJson(it, User::class.java) }
    private val plans = seed["plans"].asJsonArray.map { it.asJsonObject }
    private val coupons = seed["coupons"].asJsonArray.map { it.asJsonObject }
    private val auths = HashMap<String, User>()
    val emailCodes = HashMap<String, String>()
    /**
     * Paths that a test makes fail, with the message the server gives.
     */
    val failures = HashMap<String, String>()
    val orders = mutableListOf<Order>()
    var checks = 0
    val tickets = mutableListOf<Ticket>()

    val url: String
        get() = server.url("/").toString()

    fun start(): StubServer {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    /**
     * The payment provider's confirmation: the order is completed and its plan given to the user.
     */
    @Synchronized
    fun markPaid(tradeNo: String) {
        val order = orders.first { it.trade_no == tradeNo }
        val user = users.first { it.email == order.email }
        val days = mapOf("month_price" to 30, "quarter_price" to 90, "half_year_price" to 180, "year_price" to 365,
            "two_year_price" to 730, "three_year_price" to 1095)[order.period]
        order.status = 3
        user.plan_id = order.plan_id
        user.expired_at = days?.let { System.currentTimeMillis() / 1000 + it * 86400L }
        user.transfer_enable = plans.first { it["id"].asInt == order.plan_id }["transfer_enable"].asLong shl 30
        user.u = 0
        user.d = 0
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val requestUrl = request.requestUrl!!
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        fun arg(key: String) = body[key]?.takeUnless { it.isJsonNull }?.asString ?: requestUrl.queryParameter(key) ?: ""
        failures[requestUrl.encodedPath]?.let { return fail(it, code = 500) }
        val tokenUser = users.firstOrNull { it.token == requestUrl.queryParameter("token") }
        // The cloud-config path answers with this server's own URL as apiUrl, so the app's later
        // API calls come back to this stub instead of going to a live API host.
        when (requestUrl.encodedPath) {
            "/-/snippets/3153/raw/master/config.json" -> return MockResponse().setBody(gson.toJson(mapOf("apiUrl" to url)))
            "/api/v1/guest/comm/config" -> return ok(mapOf("app_description" to seed["description"].asString))
            "/api/v1/passport/auth/login" -> {
                val user = users.firstOrNull { it.email == arg("email") }
                    ?: return fail("邮箱或密码错误", mapOf("email" to listOf("该邮箱尚未注册")))
                if (user.password != arg("password")) return fail("邮箱或密码错误", mapOf("password" to listOf("密码错误")))
                val auth = "Bearer " + UUID.randomUUID()
                auths[auth] = user
                return ok(mapOf("token" to user.token, "auth_data" to auth))
            }
            "/api/v1/passport/comm/sendEmailVerify" -> {
                val email = arg("email")
                if (users.none { it.email == email }) return fail("该邮箱尚未注册", mapOf("email" to listOf("该邮箱尚未注册")))
                val code = (100000..999999).random().toString()
                emailCodes[email] = code
                // The code is only stored in emailCodes and printed to standard output. No email
                // is sent, so a test or the person running Start has to take the code from there.
                println("StubServer: email code for $email is $code")
                return ok(true)
            }
            "/api/v1/passport/auth/forget" -> {
                val user = users.firstOrNull { it.email == arg("email") }
                if (user == null || emailCodes[user.email] != arg("email_code")) return fail("邮箱验证码有误")
                if (arg("password").length < 8) return fail("密码必须大于8个字符", mapOf("password" to listOf("密码必须大于8个字符")))
                user.password = arg("password")
                emailCodes.remove(user.email)
                auths.values.removeAll { it == user }
                return ok(true)
            }
            "/api/v1/user/checkLogin" -> return ok(mapOf("is_login" to (auths[request.getHeader("Authorization")] != null)))
            "/api/v1/client/app/getVersion" -> return tokenUser?.let { ok(seed["version"]) } ?: fail("token is error", code = 403)
            "/api/v1/client/subscribe" -> return subscribe(tokenUser ?: return fail("token is error", code = 403))
        }
        val user = auths[request.getHeader("Authorization")] ?: return fail("未登录或登陆已过期", code = 403)
        return userCall(requestUrl.encodedPath, user, body, ::arg) ?: MockResponse().setResponseCode(404)
    }

    private fun userCall(path: String, user: User, body: JsonObject, arg: (String) -> String): MockResponse? = when (path) {
        "/api/v1/user/getSubscribe" -> ok(mapOf("plan_id" to user.plan_id, "expired_at" to user.expired_at, "u" to user.u, "d" to user.d,
            "transfer_enable" to user.transfer_enable, "subscribe_url" to "${url}api/v1/client/subscribe?token=${user.token}"))
        "/api/v1/user/comm/config" -> ok(seed["config"])
        "/api/v1/user/info" -> ok(mapOf("email" to user.email, "plan_id" to user.plan_id, "balance" to user.balance,
            "commission_balance" to user.commission_balance))
        "/api/v1/user/plan/fetch" -> if (arg("id").isEmpty()) ok(plans) else plans.firstOrNull { it["id"].asString == arg("id") }?.let { ok(it) } ?: fail("订阅计划不存在")
        "/api/v1/user/coupon/check" -> coupon(arg("code"), arg("plan_id"))?.let { ok(it) } ?: fail("优惠券无效")
        "/api/v1/user/order/save" -> orderSave(user, arg)
        "/api/v1/user/order/detail" -> orders.firstOrNull { it.trade_no == arg("trade_no") && it.email == user.email }?.let { ok(orderJson(it)) } ?: fail("订单不存在")
        "/api/v1/user/order/fetch" -> ok(orders.filter { it.email == user.email }.reversed().map(::orderJson))
        "/api/v1/user/order/getPaymentMethod" -> ok(seed["payments"])
        "/api/v1/user/order/checkout" -> orders.firstOrNull { it.trade_no == arg("trade_no") && it.email == user.email && it.status == 0 }
            ?.let { ok("${url}pay/${it.trade_no}?method=${arg("method")}") } ?: fail("订单不存在或已支付")
        "/api/v1/user/order/cancel" -> orders.firstOrNull { it.trade_no == arg("trade_no") && it.email == user.email && it.status == 0 }
            ?.let { it.status = 2; ok(true) } ?: fail("只可以取消待支付订单")
        "/api/v1/user/order/check" -> orders.also { checks++ }.firstOrNull { it.trade_no == arg("trade_no") && it.email == user.email }?.let { ok(it.status) } ?: fail("订单不存在")
        "/api/v1/user/notice/fetch" -> ok(seed["notices"])
        "/api/v1/user/invite/fetch" -> ok(mapOf("codes" to user.codes, "invite_count" to user.invite_count, "commission_balance" to user.commission_balance))
        "/api/v1/user/invite/save" -> if (user.codes.size >= 5) fail("已达到邀请码创建上限") else {
            user.codes.add(UUID.randomUUID().toString().take(6).uppercase())
            ok(true)
        }
        "/api/v1/user/transfer" -> {
            val amount = arg("transfer_amount").toIntOrNull() ?: 0
            if (amount <= 0 || amount > user.commission_balance) fail("划转金额不能大于佣金余额") else {
                user.commission_balance -= amount
                user.balance += amount
                ok(true)
            }
        }
        "/api/v1/user/ticket/withdraw" -> when {
            arg("withdraw_method") !in seed["config"].asJsonObject["withdraw_methods"].asJsonArray.map { it.asString } -> fail("不支持的提现方式")
            arg("withdraw_account").isEmpty() -> fail("请填写提现账号")
            user.commission_balance <= 0 -> fail("没有可提现的佣金")
            else -> {
                user.withdrawals.add(listOf(arg("withdraw_method"), arg("withdraw_account"), user.commission_balance))
                user.commission_balance = 0
                ok(true)
            }
        }
        "/api/v1/user/ticket/save" -> if (arg("subject").isEmpty() || arg("message").isEmpty()) fail("请填写主题和内容") else {
            val ticket = Ticket(tickets.size + 1, user.email, arg("subject"))
            ticket.message.add(message(arg("message")))
            tickets.add(ticket)
            ok(ticket.id)
        }
        "/api/v1/user/ticket/fetch" -> tickets.firstOrNull { it.id.toString() == arg("id") && it.email == user.email }?.let { ok(it) } ?: fail("工单不存在")
        "/api/v1/user/ticket/reply" -> {
            val ticket = tickets.firstOrNull { it.id.toString() == arg("id") && it.email == user.email }
            when {
                ticket == null -> fail("工单不存在")
                ticket.status != 0 -> fail("工单已关闭，无法回复")
                arg("message").isEmpty() -> fail("请填写回复内容")
                else -> {
                    ticket.message.add(message(arg("message")))
                    ok(true)
                }
            }
        }
        else -> null
    }

    private fun message(text: String) = mapOf("message" to text, "is_me" to true, "created_at" to System.currentTimeMillis() / 1000)

    private fun coupon(code: String, planId: String): JsonObject? = coupons.firstOrNull {
        it["code"].asString == code && (it["plan_ids"]?.asJsonArray?.any { id -> id.asString == planId } ?: true)
    }

    private fun orderSave(user: User, arg: (String) -> String): MockResponse {
        val plan = plans.firstOrNull { it["id"].asString == arg("plan_id") } ?: return fail("订阅计划不存在")
        val price = plan[arg("period")]?.asInt ?: return fail("该订阅周期无法进行购买")
        if (orders.any { it.email == user.email && it.status == 0 }) return fail("您有未付款或开通中的订单，请稍后再试或将其取消")
        var discount = 0
        if (arg("coupon_code").isNotEmpty()) {
            val coupon = coupon(arg("coupon_code"), arg("plan_id")) ?: return fail("优惠券无效")
            discount = if (coupon["type"].asInt == 1) coupon["value"].asInt else price * coupon["value"].asInt / 100
        }
        val order = Order("%d%04d".format(System.currentTimeMillis(), orders.size), user.email, plan["id"].asInt, arg("period"),
            maxOf(price - discount, 1))
        orders.add(order)
        return ok(order.trade_no)
    }

    private fun orderJson(order: Order) = mapOf("trade_no" to order.trade_no, "plan" to plans.first { it["id"].asInt == order.plan_id },
        "period" to order.period, "total_amount" to order.total_amount, "status" to order.status, "created_at" to order.created_at)

    /**
     * The proxy-engine config of the user's plan: a select group whose first member is a url-test
     * group over the nodes.
     */
    private fun subscribe(user: User): MockResponse {
        if (user.plan_id == null) return fail("没有可用的订阅")
        val nodes = seed["nodes"].asJsonArray.map { it.asJsonObject }
        val names = nodes.map { it["name"].asString }
        val config = mapOf(
            "mode" to "rule",
            "proxies" to nodes.map { mapOf("name" to it["name"].asString, "type" to "ss", "server" to it["server"].asString,
                "port" to it["port"].asInt, "cipher" to "aes-128-gcm", "password" to user.token) },
            "proxy-groups" to listOf(
                mapOf("name" to "节点选择", "type" to "select", "proxies" to listOf("自动选择") + names + "DIRECT"),
                mapOf("name" to "自动选择", "type" to "url-test", "proxies" to names, "url" to "http://www.gstatic.com/generate_204", "interval" to 300)
            ),
            "rules" to listOf("MATCH,节点选择")
        )
        return MockResponse().setBody(Yaml().dump(config))
    }

    private fun ok(data: Any?) = MockResponse().setBody(gson.toJson(mapOf("data" to data)))

    private fun fail(message: String, errors: Map<String, List<String>>? = null, code: Int = 422) =
        MockResponse().setResponseCode(code).setBody(gson.toJson(mapOf("message" to message, "errors" to errors)))
}
