/*
 * Declares the proxy screen contract: the presenter lists proxies as ProxyModel rows, selects one
 * by group index and name, and runs a speed test, while list failures arrive as a plain message.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.model.ProxyModel

interface ProxyContract {

    abstract class Presenter(view: View) : BasePresenter<View>(view) {

        abstract fun proxyList()

        abstract fun select(group: Int, name: String)

        abstract fun speedTest()
    }

    interface View : BaseView {

        fun onProxyList(list: List<ProxyModel>)

        fun onProxyListError(msg: String)

        fun onSelect(position: Int, success: Boolean)
    }
}
