package com.weldaza.app.server

/** The user's notifications, newest first. */
class NotificationsBean(val success: Boolean?, val message: String?, val result: ArrayList<Result>?) {
    class Result(val notificationText: String?, val notificationTime: String?)
}
