/*
 * Hands out ApiInterface implementations built from the cached Retrofit clients.
 */
package com.tortavia.rozonline.retrofit

import android.content.Context

import java.io.FileNotFoundException

object ApiUtils {


    /**
     * Returns null when Urls().url_api_utils gives no base URL or FileNotFoundException is thrown;
     * other exceptions propagate.
     */
    fun getAPIService(ct: Context): ApiInterface? {
        try {
            val baseUrl: String? = Urls().url_api_utils(ct)
            return if (baseUrl != null) ApiClient.getClient(ct, baseUrl!!).create(ApiInterface::class.java!!) else null
        } catch (ignored: FileNotFoundException) {

        }
        return null
    }

    fun getAPIServiceTEST(ct: Context): ApiInterface? {
        try {
            return ApiClientTest.getClient(ct, "http://192.168.1.36/").create(ApiInterface::class.java)
        } catch (e: FileNotFoundException) {
            return null
        }
    }

    /**
     * Unlike getAPIService, it catches nothing, so any exception from the client reaches the
     * caller.
     */
    fun getAPIServiceSpl(ct: Context): ApiInterface? {
        val baseUrl: String? = Urls().url_api_utils(ct)
        return if (baseUrl != null) ApiClientSpl.getClient(ct, baseUrl!!).create(ApiInterface::class.java!!) else null
    }
}
