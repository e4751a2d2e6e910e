package com.weldaza.app.seminar

import com.weldaza.app.meeting.MeetingFragment

/** The seminar tab: the user's seminars, as the meeting tab lists meetings. */
class SeminarFragment : MeetingFragment() {
    override val groupType = "seminar"
}
