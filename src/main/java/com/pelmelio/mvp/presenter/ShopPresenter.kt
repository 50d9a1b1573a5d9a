/*
 * Loads the shop screen in two chained requests. The user configuration is fetched first, and the
 * plan list is requested only after that succeeds, so onPlanList hands the view both results
 * together.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.ShopContract
import com.pelmelio.mvp.response.UserConfigBean

class ShopPresenter(view: ShopContract.View) : ShopContract.Presenter(view) {

    override fun onRefresh() {
        super.onRefresh()
        config()
    }

    override fun config() {
        executeRequest(
            request = { apiService.userConfig() },
            onSuccess = {
                planList(it)
            },
            onError = {
                mView?.onPlanListError(it)
            }
        )
    }

    override fun info() {
        executeRequest(
            request = { apiService.info() },
            onSuccess = { UserHelper.instance.saveInfo(it) }
        )
    }

    override fun planList(bean: UserConfigBean) {
        executeRequest(
            request = { apiService.planList() },
            onSuccess = {
                mView?.onPlanList(it, bean)
            },
            onError = {
                mView?.onPlanListError(it)
            }
        )
    }

}
