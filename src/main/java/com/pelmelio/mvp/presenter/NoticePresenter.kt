/*
 * Loads notices through the shared request helper, both when asked directly and on
 * pull-to-refresh, and sends the list or the failure to the view.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.mvp.contract.NoticeContract

class NoticePresenter(view: NoticeContract.View) : NoticeContract.Presenter(view) {

    override fun onRefresh() {
        super.onRefresh()
        notice()
    }

    override fun notice() {
        executeRequest(
            request = { apiService.notice() },
            onSuccess = { mView?.onNotice(it) },
            onError = { mView?.onNoticeError(it) }
        )
    }
}
