/*
 * Writes an error-level message to the Android log under one fixed tag.
 */
package com.weldaza.app.utils

import android.util.Log

object LogX {
    fun E(message: String) {
        Log.e("Weldaza", message)
    }
}
