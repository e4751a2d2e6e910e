/*
 * Fragment whose whole view is a platform CalendarView built in code.
 */
package com.weldaza.app.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import com.weldaza.app.app.BaseFragment

/** The calendar tab: a month calendar. */
class CalendarActivity : BaseFragment() {

    /**
     * 0xFFFFFFFF is opaque white; the literal is beyond Int's range, so Kotlin types it as a Long,
     * and toInt() turns it into the Int the method takes.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CalendarView(requireContext()).apply { setBackgroundColor(0xFFFFFFFF.toInt()) }
}
