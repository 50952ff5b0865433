/*
 * Builds the ApiInterface service on a fixed storage base URL through ApiSourceBunny, returning
 * null when client setup throws FileNotFoundException.
 */
package com.norsanix.retrofit

import android.content.Context
import com.tortavia.rozonline.retrofit.ApiInterface
import java.io.FileNotFoundException

object ApiDtilsBunny {

    fun getAPIService(ct: Context): ApiInterface? {
        try {
            return ApiSourceBunny.getClient(ct, "https://storage.bunnycdn.com/").create<ApiInterface>(ApiInterface::class.java)

        } catch (e: FileNotFoundException) {
            return null
        }

    }
}
