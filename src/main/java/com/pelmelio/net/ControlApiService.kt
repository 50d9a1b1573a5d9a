/*
 * Retrofit definition of the single GET that downloads the remote control configuration as a
 * ControlBean.
 */
package com.pelmelio.net

import com.pelmelio.mvp.response.ControlBean
import retrofit2.http.GET
import retrofit2.http.Headers

interface ControlApiService {
	@GET("/-/snippets/3153/raw/master/config.json")
	@Headers("User-Agent: ")
	suspend fun controlData(): ControlBean
}
