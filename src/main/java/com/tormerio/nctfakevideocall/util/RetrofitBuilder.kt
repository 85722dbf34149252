/*
 * Retrofit client for the configuration endpoint, with Gson turning its JSON into a list of
 * Configuration.
 */
package com.tormerio.nctfakevideocall.util

import com.tormerio.nctfakevideocall.model.Configuration
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

class RetrofitBuilder(private val baseUrl: String) {

    fun buildRetrofit(): ConfigurationService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ConfigurationService::class.java)
}

interface ConfigurationService {
    /**
     * A non-2xx answer returns an unsuccessful Response rather than throwing; a failed connection
     * throws from the call.
     */
    @GET("configuration")
    suspend fun getConfiguration(): Response<List<Configuration>>
}
