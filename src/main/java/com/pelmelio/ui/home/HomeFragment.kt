/*
 * Shows the proxy connection home screen and keeps it in step with the Clash service, whose
 * running flag is read from Remote.broadcasts on every check. initView asks the presenter for
 * subscription data, wires the click targets and registers a receiver for service start, stop,
 * recreate and profile-loaded broadcasts. Each start, stop or recreate broadcast redraws the
 * connect widgets through changeConnectUi, while a loaded profile asks the presenter for node
 * info. The presenter answers through onClashInfo and onClashMode, and onClashInfo requests the
 * mode again so the mode label follows each node update. onResume repeats the node request, and
 * the receiver registered in initView is removed in onDestroyView.
 */
package com.pelmelio.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState.Mode
import com.gyf.immersionbar.ktx.statusBarHeight
import com.lihang.ShadowLayout
import com.pelmelio.app.asColor
import com.pelmelio.app.setParams
import com.pelmelio.app.toastSuccess
import com.pelmelio.base.BaseFragment
import com.pelmelio.mvp.contract.HomeContract
import com.pelmelio.mvp.presenter.HomePresenter
import com.pelmelio.remote.Remote
import com.pelmelio.starlink.R
import com.pelmelio.utils.icon
import com.pelmelio.utils.stopClashService
import com.pelmelio.view.MarqueeTextView
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyImageView
import com.pelmelio.view.MyTextView
import com.pelmelio.view.PictureScrollView

class HomeFragment : BaseFragment<HomePresenter>(), HomeContract.View, View.OnClickListener {

    /**
     * Built on first use, so an activity must be attached by then; the SVG decoder lets node icons
     * in SVG form load alongside bitmap formats.
     */
    private val mImageLoader by lazy { ImageLoader.Builder(mActivity!!).components {
            add(SvgDecoder.Factory())
        }.build()
    }

    /**
     * Last mode reported to onClashMode; stays null until the presenter reports one, which
     * selectMode treats like Rule.
     */
    private var mMode: Mode? = null

    override fun initLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun createPresenter(): HomePresenter {
        return HomePresenter(this)
    }

    override fun initView() {
        mPresenter?.getSub()
        requireView().findViewById<View>(R.id.status_bar_view).setParams(height = statusBarHeight)
        requireView().findViewById<PictureScrollView>(R.id.psv).setImageId(R.drawable.ic_service_map)
        requireView().findViewById<MyImageButton>(R.id.iv_notice).setOnClickListener(this)
        requireView().findViewById<MyTextView>(R.id.tv_mode).setOnClickListener(this)
        requireView().findViewById<ShadowLayout>(R.id.sl_connect).setOnClickListener(this)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_node).setOnClickListener(this)
        requireView().findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
        // Passing the permission means only senders holding it can reach this receiver; the null
        // handler delivers onReceive on the main thread, which the view updates below rely on.
        mActivity?.registerReceiver(
            receiver,
            IntentFilter().apply {
                addAction(Intents.ACTION_CLASH_STARTED)
                addAction(Intents.ACTION_CLASH_STOPPED)
                addAction(Intents.ACTION_PROFILE_LOADED)
                addAction(Intents.ACTION_SERVICE_RECREATED)
            },
            Permissions.RECEIVE_SELF_BROADCASTS,
            null
        )
        // Draws the initial state once, since the receiver only reacts to later broadcasts.
        changeConnectUi()
    }

    /**
     * Each branch resets every connect widget, so repeated calls with the same state just redraw
     * it. The chronometer base is reset in both branches, so a stop or recreate broadcast while
     * running restarts the timer at zero.
     */
    private fun changeConnectUi() {
        if (clashRunning) {
            requireView().findViewById<ShadowLayout>(R.id.sl_connect_shadow).setLayoutBackground(R.color.trans_1a047.asColor)
            requireView().findViewById<ShadowLayout>(R.id.sl_connect).setLayoutBackground(R.color.blue_677.asColor)
            requireView().findViewById<MyImageView>(R.id.iv_connect).imageTintList = ColorStateList.valueOf(R.color.white.asColor)
            requireView().findViewById<MyTextView>(R.id.tv_connect).run {
                setTextColor(R.color.white.asColor)
                text = "点击断开"
            }
            requireView().findViewById<MyTextView>(R.id.tv_state).run {
                setTextColor(R.color.blue_677.asColor)
                text = "已连接"
            }
            requireView().findViewById<Chronometer>(R.id.chronometer).run {
                base = SystemClock.elapsedRealtime()
                start()
            }

            requireView().findViewById<PictureScrollView>(R.id.psv).startScroll()
        } else {
            requireView().findViewById<ShadowLayout>(R.id.sl_connect_shadow).setLayoutBackground(R.color.trans_7aced.asColor)
            requireView().findViewById<ShadowLayout>(R.id.sl_connect).setLayoutBackground(R.color.white.asColor)
            requireView().findViewById<MyImageView>(R.id.iv_connect).imageTintList = ColorStateList.valueOf(R.color.blue_677.asColor)
            requireView().findViewById<MyTextView>(R.id.tv_connect).run {
                setTextColor(R.color.black.asColor)
                text = "点击连接"
            }
            requireView().findViewById<MyTextView>(R.id.tv_state).run {
                setTextColor(R.color.black_90a.asColor)
                text = "未连接"
            }

            // Only the stopped branch hides the mode label and node row; onClashMode and
            // onClashInfo make them visible again.
            requireView().findViewById<MyTextView>(R.id.tv_mode).run {
                isVisible = false
            }

            requireView().findViewById<LinearLayoutCompat>(R.id.ll_node).run {
                visibility = View.INVISIBLE
            }

            requireView().findViewById<Chronometer>(R.id.chronometer).run {
                base = SystemClock.elapsedRealtime()
                stop()
            }

            requireView().findViewById<PictureScrollView>(R.id.psv).stopScroll()
        }
    }

    override fun onChangeMode() {
        mPresenter?.clashMode()
    }

    override fun onClashInfo(group: ProxyGroup, now: String) {
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_node).visibility = View.VISIBLE
        // The built-in DIRECT and REJECT targets show a selection prompt instead of their own
        // name, but the icon request below still uses the raw value.
        requireView().findViewById<MarqueeTextView>(R.id.tv_node_name).text = if (now == "DIRECT" || now == "REJECT") "点击选择" else now
        requireView().findViewById<MyImageView>(R.id.iv_node).run {
            mImageLoader.enqueue(
                ImageRequest.Builder(this.context)
                    .data(icon(now)).target(this).crossfade(true)
                    .error(R.drawable.ic_un)
                    .placeholder(R.drawable.ic_un)
                    .transformations(CircleCropTransformation())
                    .build()
            )
        }

        mPresenter?.clashMode()
    }

    override fun onClashMode(mode: Mode) {
        mMode = mode
        requireView().findViewById<MyTextView>(R.id.tv_mode).run {
            isVisible = true
            text = when (mode) {
                Mode.Rule -> "智能模式"
                Mode.Global -> "全局模式"
                Mode.Direct -> "直连模式"
                Mode.Script -> "脚本模式"
            }
        }
    }

    /**
     * Views are matched by identity against fresh lookups; a tap on the connect button stops the
     * service when running, or asks the presenter to start it.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<MyImageButton>(R.id.iv_notice) -> {
                mActivity?.run {
                    startActivity(Intent(this, NoticeActivity::class.java).putExtras(bundleOf()))
                }
            }
            requireView().findViewById<ShadowLayout>(R.id.sl_connect) -> {
                if (clashRunning) {
                    mActivity?.run {
                        stopClashService()
                    }
                } else {
                    mPresenter?.startClash()
                }
            }
            requireView().findViewById<MyTextView>(R.id.tv_mode) -> {
                selectMode()
            }
            requireView().findViewById<LinearLayoutCompat>(R.id.ll_node) -> {
                mActivity?.run {
                    startActivity(Intent(this, ProxyActivity::class.java).putExtras(bundleOf()))
                }
            }
        }
    }

    /**
     * The picker offers only Rule and Global, at indexes 0 and 1. Any mode other than Global
     * preselects index 0; with Direct current, picking index 0 yields Rule, which differs, so
     * changeMode(Rule) is still sent.
     */
    private fun selectMode() {
        OptionPicker(mActivity!!).apply {
            setTitle("切换模式")
            setData(
                arrayListOf(
                    "智能模式",
                    "全局模式"
                )
            )
            setDefaultPosition(if (mMode == Mode.Global) 1 else 0)
            setOnOptionPickedListener { i, _ ->
                val mode = when (i) {
                    0 -> Mode.Rule
                    1 -> Mode.Global
                    else -> Mode.Rule
                }

                // Re-picking the current mode is ignored, so no change request is sent.
                if (mMode == mode) return@setOnOptionPickedListener

                // Choosing Global first shows a toast noting it lasts only for this session, then
                // the change request goes out.
                if (mode == Mode.Global) "仅本次有效".toastSuccess()

                mPresenter?.changeMode(mode)
            }
            show()
        }
    }

    /**
     * Stop and recreate are handled the same way as start because changeConnectUi rereads the
     * running flag itself.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intents.ACTION_CLASH_STARTED -> changeConnectUi()
                Intents.ACTION_CLASH_STOPPED, Intents.ACTION_SERVICE_RECREATED -> changeConnectUi()
                Intents.ACTION_PROFILE_LOADED -> mPresenter?.clashInfo()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<PictureScrollView>(R.id.psv).stopScroll()
        mActivity?.unregisterReceiver(receiver)
    }

    override fun onPause() {
        super.onPause()
        // Scrolling stops while the screen is hidden; onResume restarts it only if the service is
        // running.
        requireView().findViewById<PictureScrollView>(R.id.psv).stopScroll()

    }

    override fun onResume() {
        super.onResume()
        if (clashRunning) {
            requireView().findViewById<PictureScrollView>(R.id.psv).startScroll()
        }

        // Runs on every resume, so the node row and mode label refresh even when a broadcast
        // arrived while paused.
        mPresenter?.checkSub()
        mPresenter?.clashInfo()
    }

    private val clashRunning: Boolean
        get() {
            return Remote.broadcasts.clashRunning
        }

}
