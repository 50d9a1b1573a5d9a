/*
 * Declares the home screen's presenter actions over the Clash core (tunnel mode, proxy group info,
 * starting Clash and subscription calls) and the view callbacks they report to. Only mode changes,
 * group info and mode reads have view callbacks here.
 */
package com.pelmelio.mvp.contract

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState
import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView

interface HomeContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {

        abstract fun changeMode(mode: TunnelState.Mode)

        abstract fun checkSub()

        abstract fun clashInfo()

        abstract fun clashMode()

        abstract fun getSub()

        abstract fun startClash()

        abstract fun sub()
    }

    interface View : BaseView {

        fun onChangeMode()

        fun onClashInfo(group: ProxyGroup, now: String)

        fun onClashMode(mode: TunnelState.Mode)
    }
}
