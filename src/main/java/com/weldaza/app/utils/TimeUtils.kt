package com.weldaza.app.utils

import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtils {

    /** The server's yyyy-MM-dd HH:mm:ss as a readable date, such as 05 Mar 2026, 02:30 PM. */
    fun getServerToInfoAppDate(serverDate: String): String {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(serverDate) ?: return serverDate
        return SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date)
    }
}
