/*
 * Runs the startup screen: it fetches the remote configuration through the presenter, then routes
 * to the welcome, login or main screen, or shows a retry dialog. Control passes from controlData
 * to onControlData or onControlDataError, which may call checkLogin; onCheckLogin or
 * onCheckLoginError answers that call. The shimmer started in initView is stopped on every path
 * that leaves the screen or waits on a dialog, and each retry shows it again.
 */
package com.pelmelio.ui

import android.content.Intent
import androidx.core.os.bundleOf
import coil.load
import com.facebook.shimmer.ShimmerFrameLayout
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.pelmelio.R
import com.pelmelio.app.AppManager
import com.pelmelio.base.BaseActivity
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.BootContract
import com.pelmelio.mvp.presenter.BootPresenter
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.net.ApiException
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.view.MyImageView
import com.pelmelio.view.TipsDialog

class BootActivity : BaseActivity<BootPresenter>(), BootContract.View {
	override fun initLayoutId(): Int {
		setTheme(com.pelmelio.starlink.R.style.Theme_Pelmelio)
		return com.pelmelio.starlink.R.layout.activity_boot
	}

	override fun createPresenter() = BootPresenter(this)
	override fun initStatusBar() {
		ImmersionBar.with(this, false)
			.transparentStatusBar()
			.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
			.init()
	}

	override fun initView() {
		findViewById<MyImageView>(R.id.iv).load(com.pelmelio.starlink.R.mipmap.ic_launcher_round) {
			crossfade(true)
			crossfade(1000)
		}
		findViewById<ShimmerFrameLayout>(R.id.shimmer).startShimmer()
		mPresenter?.controlData()
	}

	/**
	 * Each route calls finish, so the boot screen is not left on the back stack.
	 */
	override fun onCheckLogin(isLogin: Boolean) {
		findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmer()
		if (isLogin) {
			startActivity(Intent(this, MainActivity::class.java).putExtras(bundleOf()))
		} else {
			startActivity(Intent(this, LoginActivity::class.java).putExtras(bundleOf()))
		}
		finish()
	}

	override fun onCheckLoginError(e: ApiException.RespException) {
		findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmer()
		// With both auth and token stored, a failed check still lets the user into the main
		// screen. Only without them is the error dialog shown, and its retry repeats just
		// checkLogin.
		if (UserHelper.instance.getAuth().isNotEmpty() && UserHelper.instance.getToken().isNotEmpty()) {
			startActivity(Intent(this, MainActivity::class.java).putExtras(bundleOf()))
			finish()
			return
		}
		TipsDialog(this).show {
			content(e.message)
			negative("退出") {
				AppManager.exit(this@BootActivity)
			}
			positive("重试") {
				findViewById<ShimmerFrameLayout>(R.id.shimmer).showShimmer(true)
				mPresenter?.checkLogin()
			}
		}
	}

	override fun onControlData(bean: ControlBean?) {
		// Fails only when the fetched config has no apiUrl and no base URL was saved earlier; for
		// example, a null bean with a saved base URL still continues and passes null to
		// saveControlData.
		if (bean?.apiUrl.isNullOrEmpty() && ConfigHelper.instance.getBaseUrl().isEmpty()) {
			findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmer()
			TipsDialog(this).show {
				content("获取云端配置失败，请重试")
				negative("退出") {
					AppManager.exit(this@BootActivity)
				}
				positive("重试") {
					findViewById<ShimmerFrameLayout>(R.id.shimmer).showShimmer(true)
					mPresenter?.controlData()
				}
			}
			return
		}
		ConfigHelper.instance.saveControlData(bean)
		// A first start goes to the welcome screen before any login check.
		if (ConfigHelper.instance.getFirstStart()) {
			findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmer()
			startActivity(Intent(this, WelcomeActivity::class.java).putExtras(bundleOf()))
			finish()
			return
		}
		// No stored auth means there is nothing to verify, so the server check is skipped.
		if (UserHelper.instance.getAuth().isEmpty()) {
			findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmer()
			startActivity(Intent(this, LoginActivity::class.java).putExtras(bundleOf()))
			finish()
			return
		}
		mPresenter?.checkLogin()
	}

	/**
	 * Falls back to the saved configuration when one exists; unlike onControlData, this path skips
	 * the first-start check.
	 */
	override fun onControlDataError(e: ApiException.RespException) {
		if (ConfigHelper.instance.getBaseUrl().isEmpty()) {
			findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmer()
			TipsDialog(this).show {
				content(e.message)
				negative("退出") {
					AppManager.exit(this@BootActivity)
				}
				positive("重试") {
					findViewById<ShimmerFrameLayout>(R.id.shimmer).showShimmer(true)
					mPresenter?.controlData()
				}
			}
			return
		}
		if (UserHelper.instance.getAuth().isEmpty()) {
			findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmer()
			startActivity(Intent(this, LoginActivity::class.java).putExtras(bundleOf()))
			finish()
			return
		}
		mPresenter?.checkLogin()
	}

	override fun onDestroy() {
		super.onDestroy()
		findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmer()
	}
}
