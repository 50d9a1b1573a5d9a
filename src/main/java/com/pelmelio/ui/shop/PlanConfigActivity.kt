/*
 * Shows one subscription plan, fetched by the intent's id, and lets the user pick a billing cycle,
 * apply a coupon and place an order. The presenter returns the plan and the user's config to
 * onPlan, which builds the cycle list with the first cycle selected. Each cycle tap or coupon
 * result goes through handleBalance, which redraws the plan, discount and total rows from the
 * selected cycle and mCouponBean. The buy button sends the selected cycle key, the plan id and any
 * coupon code. If the user already holds a different plan, the order is sent only after a
 * confirmation dialog; a saved order opens the order detail screen and this one is left.
 */
package com.pelmelio.ui.shop

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.lihang.ShadowLayout
import com.pelmelio.R
import com.pelmelio.app.toPriceShow
import com.pelmelio.app.toastError
import com.pelmelio.base.BaseActivity
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.PlanConfigContract
import com.pelmelio.mvp.model.PayCycleModel
import com.pelmelio.mvp.presenter.PlanConfigPresenter
import com.pelmelio.mvp.request.CheckCouponRequest
import com.pelmelio.mvp.request.OrderSaveRequest
import com.pelmelio.mvp.response.CouponBean
import com.pelmelio.mvp.response.PlanBean
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.utils.GsonUtils
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyTextView
import com.pelmelio.view.TipsDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseActivity::class)
class PlanConfigActivity : Hilt_PlanConfigActivity<PlanConfigPresenter>(), PlanConfigContract.View,
    View.OnClickListener {

    /**
     * Read from the intent on first access. A missing extra gives 0, which initView treats as an
     * error.
     */
    private val mId by lazy { intent.getIntExtra("id", 0) }
    private var mPlanBean: PlanBean? = null
    private var mUserConfigBean: UserConfigBean? = null
    /**
     * Set only by onCheckCoupon. While it is non-null, its discount is shown in handleBalance and
     * its code is sent with every order.
     */
    var mCouponBean: CouponBean? = null

    @Inject
    lateinit var rvAdapter: PayCycleAdapter

    override fun initLayoutId(): Int = com.pelmelio.starlink.R.layout.activity_plan_config

    override fun initStatusBar() {
        val bar = ImmersionBar.with(this, false)
        bar.transparentStatusBar()
        bar.statusBarDarkFont(true)
        bar.navigationBarDarkIcon(true)
        // 绑定状态栏占位视图
        val statusBarView = findViewById<View>(R.id.status_bar_view)
        // The layout may lack this placeholder view, so it is bound only when found.
        if (statusBarView != null) {
            bar.statusBarView(statusBarView)
        }
        // 启用键盘适配，沿用当前模式
        bar.keyboardEnable(true)
        // Applies all the settings above, so it must run after them.
        bar.init()
    }

    override fun initView() {
        // Without an id the dialog closes the screen, and no listeners are set and no plan is
        // requested.
        if (mId == 0) {
            showFinishDialog("出错了，请稍后再试")
            return
        }
        findViewById<MyTextView>(R.id.tv_title).text = "配置订阅"
        findViewById<MyImageButton>(R.id.ib_right).visibility = View.GONE
        findViewById<MyImageButton>(R.id.ib_back).setOnClickListener(this)
        findViewById<ShadowLayout>(R.id.sl_check_coupon).setOnClickListener(this)
        findViewById<ShadowLayout>(R.id.sl_buy).setOnClickListener(this)
        initRecyclerView()
        mPresenter?.plan(mId)
    }

    /**
     * Rebuilds every price row from the selected cycle. With no selection the price is 0. A
     * missing config falls back to "¥" and "CNY". A type 1 coupon subtracts its value; a type 2
     * coupon takes value percent of the price. For price 3000, type 1 with value 500 gives a total
     * of 2500; type 2 with value 20 gives a discount of 600 and a total of 2400.
     */
    private fun handleBalance() {
        val data = rvAdapter.currentItem()
        val currencySymbol = mUserConfigBean?.currency_symbol ?: "¥"
        val currency = mUserConfigBean?.currency ?: "CNY"
        // 计算全部金额
        val planBalance = data?.price ?: 0
        // 计算优惠金额
        var couponBalance = 0

        // 展示套餐
        findViewById<MyTextView>(R.id.tv_total_plan).text =
            "${mPlanBean?.name} x ${data?.cycle}"
        // 套餐金额
        findViewById<MyTextView>(R.id.tv_total_plan_balance).text =
            "$currencySymbol${planBalance.toPriceShow()}"

        // 展示优惠
        findViewById<LinearLayoutCompat>(R.id.sl_total_coupon).visibility = View.GONE

        // The coupon row is hidden just above on every call, so it shows only while a coupon is
        // held. A coupon type other than 1 or 2 still shows the row, with a discount of 0.
        if (null != mCouponBean) {
            findViewById<LinearLayoutCompat>(R.id.sl_total_coupon).visibility = View.VISIBLE
            // 优惠券名称
            findViewById<MyTextView>(R.id.tv_total_coupon_name).text = mCouponBean?.name
            // 优惠金额
            couponBalance = when (mCouponBean?.type) {
                1 -> mCouponBean?.value ?: 0
                // toInt drops the fraction. For price 999 at value 15, 149.85 becomes 149.
                2 -> (planBalance * ((mCouponBean?.value ?: 0).toDouble() / 100)).toInt()
                else -> 0
            }
            // 优惠金额
            findViewById<MyTextView>(R.id.tv_total_coupon_balance).text =
                "- $currencySymbol${couponBalance.toPriceShow()}"
        }
        // 展示总计
        findViewById<MyTextView>(R.id.tv_total_balance).text =
            "$currencySymbol ${(planBalance - couponBalance).toPriceShow()} $currency"
    }

    private fun initRecyclerView() {
        // Lays the cycles out three per row.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = rvAdapter
        // 设置单击事件
        rvAdapter.addChildClickViewIds(com.pelmelio.starlink.R.id.sl_item)
        rvAdapter.setOnItemChildClickListener { _, view, position ->
            // 查询被点击的id数据
            val item = rvAdapter.getItem(position)
            when (view.id) {
                com.pelmelio.starlink.R.id.sl_item -> {
                    // 清除原先选中项
                    for (i in rvAdapter.data.indices) {
                        if (rvAdapter.data[i].checked) {
                            rvAdapter.data[i].checked = false
                            rvAdapter.notifyItemChanged(i)
                        }
                    }
                    // 设置选中节点
                    item.checked = true
                    rvAdapter.setData(position, item)
                    // The total depends on the selected cycle's price, so it is recalculated after
                    // each change.
                    handleBalance()
                }
            }
        }
    }

    override fun createPresenter(): PlanConfigPresenter = PlanConfigPresenter(this)

    override fun onClick(v: View) {
        // Tells the clicks apart by comparing against each view looked up again by id.
        if (v == findViewById<MyImageButton>(R.id.ib_back)) {
            onBackPressed()
        } else if (v == findViewById<ShadowLayout>(R.id.sl_check_coupon)) { // 检查优惠券是否可用

            // 检查是否输入优惠券
            val code =
                findViewById<AppCompatEditText>(R.id.et_coupon).editableText.toString()
            // Only an empty field is rejected, so spaces alone are still sent for checking.
            if (code.isEmpty()) {
                toastError("请先输入优惠券")
                return
            }
            // 再检查优惠券可用
            mPresenter?.checkCoupon(CheckCouponRequest().also {
                it.code = code
                it.plan_id = mId
            })
        } else if (v == findViewById<ShadowLayout>(R.id.sl_buy)) { // 检查是否可以购买
            val info = UserHelper.instance.getInfo()
            // 可以直接办理
            if (info?.plan_id == null || info.plan_id == mId) {
                mPresenter?.orderSave(OrderSaveRequest().also {
                    // Null when no cycle is selected.
                    it.period = rvAdapter.currentItem()?.cycleKey
                    it.plan_id = mId
                    if (null != mCouponBean) {
                        it.coupon_code = mCouponBean?.code
                    }
                })
                return
            }
            // 变更订阅前提示确认
            TipsDialog(this).show {
                content("请注意，变更订阅会导致当前订阅被新订阅覆盖。")
                positive(text = "继续") {
                    mPresenter?.orderSave(OrderSaveRequest().also {
                        it.period = rvAdapter.currentItem()?.cycleKey
                        it.plan_id = mId
                        if (null != mCouponBean) {
                            it.coupon_code = mCouponBean?.code
                        }
                    })
                }
            }
        }
    }

    /**
     * Cycles are added in a fixed order from monthly to one-time, skipping null prices. Each
     * cycleKey is the plan's price field name, sent as the order period.
     */
    override fun onPlan(bean: PlanBean, config: UserConfigBean) {
        mPlanBean = bean
        mUserConfigBean = config
        // 显示套餐信息
        findViewById<MyTextView>(R.id.tv_name).text = bean.name.toString()
        findViewById<MyTextView>(R.id.tv_traffic).text = "${bean.transfer_enable} GB"
        findViewById<MyTextView>(R.id.tv_speed).text =
            bean.speed_limit?.let { "$it Mbps" } ?: "不限制"
        // 显示支付周期
        rvAdapter.currencySymbol = config.currency_symbol ?: "¥"
        val list = ArrayList<PayCycleModel>()
        bean.month_price?.let { list.add(PayCycleModel(it, "月付", "month_price")) }
        bean.quarter_price?.let { list.add(PayCycleModel(it, "季付", "quarter_price")) }
        bean.half_year_price?.let { list.add(PayCycleModel(it, "半年付", "half_year_price")) }
        bean.year_price?.let { list.add(PayCycleModel(it, "年付", "year_price")) }
        bean.two_year_price?.let { list.add(PayCycleModel(it, "两年付", "two_year_price")) }
        bean.three_year_price?.let { list.add(PayCycleModel(it, "三年付", "three_year_price")) }
        bean.onetime_price?.let { list.add(PayCycleModel(it, "一次性", "onetime_price")) }
        // A plan with no price at all cannot be ordered, so the screen is closed.
        if (list.isEmpty()) {
            showFinishDialog("出错了，请稍后再试")
            return
        }
        // The first available cycle starts selected.
        list[0].checked = true
        rvAdapter.setList(list)
        handleBalance()
    }

    override fun onPlanError(e: ApiException.RespException) {
        // The error message is parsed as an ApiResponse JSON body. Text that fails to parse gives
        // null and the raw message is used.
        val response = try {
            GsonUtils.instance.gson.fromJson(e.message, ApiResponse::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Priority: last email error, last password error, the response message, then the
        // exception message.
        val msg =
            if (null == response) null
            else response.errors?.email?.last() ?: response.errors?.password?.last()
                ?: response.message
        showFinishDialog(msg ?: e.message)
    }

    override fun onCheckCoupon(bean: CouponBean) {
        mCouponBean = bean
        handleBalance()
    }

    override fun onOrderSave(tradeNo: String) {
        // back_tag is passed as the label for the detail screen's return action.
        val bundle = bundleOf("trade_no" to tradeNo, "back_tag" to "返回首页")
        val intent = Intent(this, OrderDetailActivity::class.java).putExtras(bundle)
        startActivity(intent)
        // Leaves this screen through the back action after launching the order detail.
        onBackPressed()
    }

    /**
     * Whatever the message, confirming the dialog finishes the activity. A null message shows
     * empty text.
     */
    private fun showFinishDialog(msg: String?) {
        TipsDialog(this).show {
            content(msg ?: "")
            positive(text = "确定") {
                finish()
            }
        }
    }
}
