package com.tortavia.rozonline.retrofit

import android.content.Context

import com.tortavia.rozonline.R

/**
 * The backend's base URL and the host whose certificate the client pins, from this machine's
 * settings.
 */
class Urls {

    fun url_api_utils(context: Context): String? = context.getString(R.string.api_base_url)

    fun url_Pinnig(context: Context): String = context.getString(R.string.api_pinned_host)
}
