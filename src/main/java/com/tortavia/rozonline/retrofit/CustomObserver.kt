package com.tortavia.rozonline.retrofit

import io.reactivex.observers.DisposableObserver

import org.json.JSONObject

import retrofit2.HttpException

/**
 * The observer of the Rx requests. A reply with a success code reaches onNext; a failure is routed
 * by its HTTP code: 400 to onBadRequest, 404 and the 5xx codes (nothing behind the gateway answers)
 * to onBadGateway, any other failure to onCommonError. Each gets the "message" of a plain JSON error
 * body when there is one, else the failure's own text.
 */
abstract class CustomObserver : DisposableObserver<String>() {

    override fun onNext(t: String) {
    }

    override fun onError(e: Throwable) {
        if (e is HttpException) {
            val message = errorMessage(e)
            when {
                e.code() == 400 -> onBadRequest(message)
                e.code() == 404 || e.code() >= 500 -> onBadGateway(message)
                else -> onCommonError(message)
            }
        } else {
            onCommonError(e.message ?: e.toString())
        }
    }

    override fun onComplete() {
    }

    private fun errorMessage(e: HttpException): String {
        val body = try {
            e.response()?.errorBody()?.string()
        } catch (ignored: Exception) {
            null
        }
        return try {
            JSONObject(body!!).getString("message")
        } catch (ignored: Exception) {
            e.message()
        }
    }

    abstract fun onCommonError(e: String)

    abstract fun onBadGateway(e: String)

    abstract fun onBadRequest(e: String)
}
