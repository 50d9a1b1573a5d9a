/*
 * Builds the Retrofit services and the OkHttpClient they share; callers create the client first
 * and then pass it to each provider.
 */
package com.pelmelio.net

import com.pelmelio.app.ENV
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 封装 Retrofit 单例
 */
object NetModule {
	fun providesApiService(client: OkHttpClient): ApiService {
		return Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create())
			.client(client)
			.baseUrl(ConfigHelper.instance.getBaseUrl())
			.build().create(ApiService::class.java)
	}

	fun providesControlApiService(client: OkHttpClient): ControlApiService {
		return Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create())
			.client(client)
			.baseUrl(ENV.CONTROL_URL)
			.build().create(ControlApiService::class.java)
	}

	fun providesOkHttpClient(): OkHttpClient {
		val builder = OkHttpClient.Builder()
		builder.connectTimeout(30, TimeUnit.SECONDS)
		builder.readTimeout(30, TimeUnit.SECONDS)
		builder.writeTimeout(30, TimeUnit.SECONDS)
		// The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes.
		builder.cache(Cache(File(ENV.APP.OKHTTP_CACHE_FOLDER), 100L * 1024 * 1024))
		builder.retryOnConnectionFailure(true)
		builder.addHeaders()
		return builder.build()
	}

	private fun OkHttpClient.Builder.addHeaders() {
		addInterceptor(object : Interceptor {
			override fun intercept(chain: Interceptor.Chain): Response {
				var request = chain.request()
				request = request.newBuilder().run {
					// The header value is read on each request, so new credentials apply without
					// rebuilding the client. addHeader appends rather than replaces, and the
					// control request gets the header too.
					addHeader("Authorization", UserHelper.instance.getAuth())
					build()
				}
				return chain.proceed(request)
			}
		})
	}
}
