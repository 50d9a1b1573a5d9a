/*
 * Defines the callbacks each screen gives its presenter for loading, errors, returning to login,
 * and ending a refresh or page load.
 */
package com.pelmelio.base

interface BaseView {

    fun showLoading(msg: String?)

    fun dismissLoading()

    fun showError(msg: String)

    fun toLogin(msg: String?)

    fun refreshFinish()

    fun onLoadMoreComplete()

    fun onLoadMoreEnd()

    fun onLoadMoreFail()
}
