/*
 * Checks the notification badge on Home: its count after the refresh, its update when a push
 * message arrives, and the list opened from the bell. badge() returns null until Home binds the
 * badge, so every badge check polls.
 */
package com.weldaza.app

import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.weldaza.app.home.HomeFragment
import com.weldaza.app.notifications.AppMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @Test
    fun pushedMessageSetsTheBadgeToTheUnreadCount() {
        val main = startAs("bob")
        waitFor { badge(main)?.visibility == View.VISIBLE }
        (current(main) as HomeFragment).removeBadgeAt()
        // The badge was just removed, so a visible count of 1 afterwards shows that handling the
        // pushed message set it again from the unread count.
        Robolectric.setupService(AppMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf("title" to "New card")))
        waitFor { badge(main)?.visibility == View.VISIBLE && badge(main)?.getBadgeNumber() == 1 }
    }

    @Test
    fun bellListsNotificationsNewestFirstAndTheNextRefreshClearsTheBadge() {
        val main = startAs("dave")
        waitFor { badge(main)?.getBadgeNumber() == 2 }
        current(main).requireView().findViewById<View>(R.id.img_notifications).performClick()
        idle()
        val list = current(main).requireView()
        waitFor { rows(list) == 2 }
        // Row 0 holds the newest notification, and the first line of its text is its title.
        assertEquals("Erin Fox added your card", (row(list, 0) as TextView).text.lines()[0])
        // Going back to Home leads to another refresh; with the list opened, the unread count is
        // zero and the badge is hidden.
        main.onBackPressed()
        idle()
        waitFor { badge(main)?.visibility == View.GONE }
    }

    @Test
    fun noNotificationsShowsTheServersMessage() {
        val main = startAs("alice")
        current(main).requireView().findViewById<View>(R.id.img_notifications).performClick()
        idle()
        waitFor { current(main).requireView().findViewById<TextView>(R.id.txt_no_data).text == "No data Found" }
    }
}
