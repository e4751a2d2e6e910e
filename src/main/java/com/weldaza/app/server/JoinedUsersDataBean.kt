package com.weldaza.app.server

/** The members of a group, meeting or seminar. */
class JoinedUsersDataBean(val success: Boolean?, val message: String?, val result: ArrayList<UserData.Result>?)
