// Stand-in for Simple-Commons' helpers (no served version): a background runner and a settings
// base class over one preferences file.
package com.simplemobiletools.commons.helpers

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper

fun ensureBackgroundThread(callback: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Thread { callback() }.start()
    } else {
        callback()
    }
}

open class BaseConfig(val context: Context) {
    protected val prefs: SharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
}
