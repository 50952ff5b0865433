/*
 * Builds a second, separately cached Retrofit instance with the same certificate pinning and
 * one-minute timeouts as ApiClient, plus a logging interceptor. It registers no RxJava2 call
 * adapter, so only interface methods returning Call work through it; Retrofit rejects the
 * Observable-returning ones when they are invoked.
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
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClientTest {

    private var retrofit: Retrofit? = null

    @Throws(FileNotFoundException::class)
    fun getClient(context: Context, baseUrl: String): Retrofit {
        var inputStream: InputStream? = null
        var ca: Certificate? = null
        try {
            val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
            inputStream = context.resources.openRawResource(R.raw.myc)
            ca = cf.generateCertificate(inputStream)
        } catch (ignored: CertificateException) {

        } finally {
            try {
                inputStream!!.close()
            } catch (ignored2: IOException) {
            }
        }
        // A certificate that fails to parse is skipped without a trace, which leaves ca null, so
        // pin!! throws.
        val pin = ca
        val certificatePinner: CertificatePinner = CertificatePinner.Builder()
                .add(Urls().url_Pinnig(context), CertificatePinner.pin(pin!!))
                .build()

        // The interceptor logs request and response bodies.
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY


        // Added as an application interceptor, so the logger sees each call once, not each
        // redirect or retry.
        val client = OkHttpClient.Builder().certificatePinner(certificatePinner)
                .addInterceptor(interceptor)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()

        // Cached apart from ApiClient, so both instances can exist at once; only the first call's
        // base URL takes effect.
        if (retrofit == null)
            retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        return retrofit!!
    }

}
