/*
 * Hosts the three main tabs and checks for an app update at start. initView wires each tab button
 * to showTab, opens home, then asks the presenter for the version. onVersion compares the server
 * version with the installed versionName and offers a download dialog only when the server's
 * version is newer.
 */
package com.pelmelio.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.MainContract
import com.pelmelio.mvp.presenter.MainPresenter
import com.pelmelio.mvp.response.VersionBean
import com.pelmelio.starlink.R
import com.pelmelio.ui.home.HomeFragment
import com.pelmelio.ui.mine.MineFragment
import com.pelmelio.ui.shop.ShopFragment
import com.pelmelio.view.TipsDialog

class MainActivity : BaseActivity<MainPresenter>(), MainContract.View {

    /**
     * Pairs each tab button id with its fragment constructor; the id's string also serves as the
     * fragment's tag.
     */
    private val tabs = listOf(R.id.tab_home to ::HomeFragment, R.id.tab_shop to ::ShopFragment, R.id.tab_mine to ::MineFragment)

    override fun createPresenter() = MainPresenter(this)

    override fun initLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        tabs.forEach { (id, _) -> findViewById<View>(id).setOnClickListener { showTab(id) } }
        showTab(R.id.tab_home)
        mPresenter?.version()
    }

    /**
     * Each tab's fragment is made once and then only shown or hidden.
     */
    fun showTab(id: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEach { (tabId, create) ->
            findViewById<View>(tabId).isSelected = tabId == id
            // Looking up by tag also finds fragments the manager restored after recreation, so
            // they are shown rather than added a second time.
            val fragment = supportFragmentManager.findFragmentByTag(tabId.toString())
            if (tabId == id) {
                // create() runs only for a tab that has no fragment yet.
                if (fragment == null) transaction.add(R.id.fl_container, create() as Fragment, tabId.toString())
                else transaction.show(fragment)
            } else if (fragment != null) transaction.hide(fragment)
        }
        // commitNow applies the change at once, so the next showTab call finds the fragment just
        // added.
        transaction.commitNow()
    }

    override fun onVersion(bean: VersionBean) {
        // Returns without a dialog when versionName or the server version is null.
        val current = packageManager.getPackageInfo(packageName, 0).versionName ?: return
        if (!isNewer(bean.version ?: return, current)) return
        TipsDialog(this).show {
            content("发现新版本 ${bean.version}")
            negative("稍后")
            positive("下载") {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.download_url)))
            }
        }
    }

    /**
     * Compares dot-separated numbers from left to right, padding the shorter list with 0 and
     * reading non-numeric parts as 0. For example, "1.10" against "1.9" gives 10 − 9 > 0, so it is
     * newer; "2.0" against "2" is equal and returns false.
     */
    private fun isNewer(version: String, current: String): Boolean {
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = current.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }
}
