package com.weldaza.app.server

/** A page of business cards. */
class BusinessDataBean(val success: Boolean?, val message: String?, val count: Int?, val result: ArrayList<UserData.Result>?)
