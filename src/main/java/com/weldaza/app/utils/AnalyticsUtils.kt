package com.weldaza.app.utils

/** Reports a failed call. There is no crash-reporting service here, so the report goes to the log. */
object AnalyticsUtils {
    fun setCustomCrashlytics(params: String, url: String, error: String) {
        LogX.E("$url ($params): $error")
    }
}
