package com.weldaza.app.error

import com.weldaza.app.R
import retrofit2.HttpException
import java.io.IOException

/** Turns a failed call into the string resource that tells the user what went wrong. */
object ErrorHandler {
    fun handleError(error: Throwable): Int = when (error) {
        is IOException -> R.string.no_internet
        is HttpException -> R.string.server_error
        else -> R.string.something_went_wrong
    }
}
