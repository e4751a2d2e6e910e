package com.weldaza.app.server

/** A page of personal cards; count is the number of all cards that match. */
class PersonalDataBean(
    val success: Boolean?,
    val message: String?,
    val count: Int?,
    val offset: Int?,
    val result: ArrayList<UserData.Result>?,
    val isOffline: Boolean?
)
