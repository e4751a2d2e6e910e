package com.weldaza.app.server

/** The user's groups; each is a manual group, a meeting or a seminar, with the fields of its type. */
class GroupsBean(
    val success: Boolean?,
    val message: String?,
    val result: ArrayList<Result>?,
    val isOffline: Boolean?
) {
    class Result(
        val groupsType: String?,
        val groupsId: Int?,
        val groupsName: String?,
        val meetingId: Int?,
        val meetingName: String?,
        val seminarId: Int?,
        val seminarName: String?
    )
}
