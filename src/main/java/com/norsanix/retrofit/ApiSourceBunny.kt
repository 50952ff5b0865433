/*
 * Lazily builds one shared Retrofit instance with one-minute timeouts, a scalars converter, a Gson
 * converter and an RxJava2 call adapter, then returns that same instance on every later call.
 */
package com.norsanix.retrofit

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.FileNotFoundException
import java.util.concurrent.TimeUnit

object ApiSourceBunny {
    private var retrofit: Retrofit? = null

    @Throws(FileNotFoundException::class)
    fun getClient(context: Context, baseUrl: String): Retrofit {
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        // Only the first call's baseUrl and OkHttpClient are kept, so later calls get the cached
        // instance whatever URL they pass.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
        }
        return retrofit!!
    }
}
