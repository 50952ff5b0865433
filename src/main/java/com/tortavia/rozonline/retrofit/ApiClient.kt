/*
 * Builds the shared Retrofit instance for the API. It loads an X.509 certificate from the raw
 * resource myc and pins that certificate's public key for the host pattern from Urls().url_Pinnig.
 * The pin goes into an OkHttp client with one-minute connect, write and read timeouts. Retrofit is
 * created on the first call and then kept, so that call's base URL and client serve every later
 * caller.
 */
package com.tortavia.rozonline.retrofit

import android.content.Context

import com.tortavia.rozonline.R

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {

    private var retrofit: Retrofit? = null

    @Throws(FileNotFoundException::class)
    fun getClient(context: Context, baseUrl: String): Retrofit {
        var inputStream: InputStream? = null
        var ca: Certificate? = null
        try {
            val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
            inputStream = context.resources.openRawResource(R.raw.myc)
            ca = cf.generateCertificate(inputStream)
        } catch (e: CertificateException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream!!.close()
            } catch (e: IOException) {
            }
        }
        // If the certificate can't be parsed, ca stays null and pin!! throws NullPointerException,
        // so getClient fails instead of building an unpinned client.
        val pin = ca
        val certificatePinner: CertificatePinner = CertificatePinner.Builder()
                .add(Urls().url_Pinnig(context), CertificatePinner.pin(pin!!))
                .build()

        val client = OkHttpClient.Builder().certificatePinner(certificatePinner)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()

        // Later calls still read the certificate and build a client, but that client is dropped
        // because the cached instance is returned.
        if (retrofit == null)
            // Converters are tried in order: scalars turns String bodies into raw text and Gson
            // takes every other type. The RxJava2 adapter lets interface methods return
            // Observable.
            retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
        return retrofit!!
    }

}
