package com.tortavia.rozonline.retrofit

import android.content.Context

import retrofit2.Retrofit

/**
 * The client of the splash's settings request: ApiClient's pinned client and converters, always
 * with the base URL it is given (ApiClient keeps the first one).
 */
object ApiClientSpl {

    fun getClient(context: Context, baseUrl: String): Retrofit =
            ApiClient.getClient(context, baseUrl).newBuilder().baseUrl(baseUrl).build()
}
