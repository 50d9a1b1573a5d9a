/*
 * Requests version info with the token from UserHelper and passes the result to the view. No error
 * callback is given.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.MainContract

/**
 * 针对操作服务器返回的信息 转换为视图层需要的信息
 */
class MainPresenter(view: MainContract.View) : MainContract.Presenter(view) {

    override fun version() {
        executeRequest(false, false, null, false, { apiService.version(UserHelper.instance.getToken()) }, null,
            { mView?.onVersion(it) })
    }

}
