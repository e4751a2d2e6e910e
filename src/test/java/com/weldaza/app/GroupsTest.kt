/*
 * Drives the group screens end to end. A join link given to the launcher makes MainActivity start
 * JoinUsersActivity, whose member list is then built and clicked. The wallet, meeting, seminar and
 * calendar screens are reached through the bottom navigation. Each test signs in afresh through
 * startAs. Checks that depend on a server answer poll with waitFor; checks that follow only a
 * click handled on the main thread are made at once.
 */
package com.weldaza.app

import android.app.Activity
import android.widget.Button
import android.widget.CalendarView
import android.widget.EditText
import android.widget.TextView
import com.weldaza.app.calendar.CalendarActivity
import com.weldaza.app.creategroup.CreateGroupActivity
import com.weldaza.app.joinuser.JoinUsersActivity
import com.weldaza.app.wallethistory.WalletHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupsTest {

    /**
     * Builds JoinUsersActivity from the intent MainActivity started for the link, then waits until
     * the list has bound its three members; memberRow relies on that count when it looks rows up
     * by name.
     */
    private fun members(user: String, query: String): JoinUsersActivity {
        val opened = started(startAs(user, link(query)))
        val members = Robolectric.buildActivity(JoinUsersActivity::class.java, opened).setup().get()
        waitFor { rows(members.window.decorView) == 3 }
        return members
    }

    /**
     * Binds positions 0 to 2 and picks the row whose name matches; first throws when no row
     * matches, which fails the test instead of clicking the wrong row.
     */
    private fun memberRow(members: JoinUsersActivity, name: String) = (0..2).map { row(members.window.decorView, it) }
        .first { it.findViewById<TextView>(R.id.txt_name).text == name }

    @Test
    fun ownerAddsAMemberToTheWalletAndRemovesAnother() {
        // The query carries the group id, the type and a URL-encoded title; the title check below
        // shows %20 being decoded to a space.
        val members = members("erin", "id=204&type=manual&title=Erin%20friends")
        assertEquals("Erin friends", members.findViewById<TextView>(R.id.txt_title).text.toString())
        memberRow(members, "Frank Hale").findViewById<Button>(R.id.btn_add).performClick()
        // Adding reports only through a toast and the list keeps its three rows, so only the
        // removal below changes the count from 3 to 2.
        waitFor { toast() == "Frank Hale is in your wallet" }
        memberRow(members, "Dave Moss").findViewById<Button>(R.id.btn_remove).performClick()
        // Waiting on the row count makes sure the removal answer has arrived before the toast text
        // is read.
        waitFor { rows(members.window.decorView) == 2 }
        assertEquals("Member removed", toast())
    }

    @Test
    fun onlyTheOwnerRemovesMembers() {
        // This account is a member of group 202 but not its owner, so its remove click must be
        // refused.
        val members = members("alice", "id=202&type=meeting&title=Monday%20standup")
        memberRow(members, "Bob Stone").findViewById<Button>(R.id.btn_remove).performClick()
        waitFor { toast() == "Only the group's owner can remove a member" }
        // The refusal leaves all three rows in place.
        assertEquals(3, rows(members.window.decorView))
    }

    @Test
    fun linkWithoutAGroupOpensTheWallet() {
        // A link whose query has no id still goes through sign-in, but MainActivity shows the
        // wallet screen in its container instead of starting the member list.
        val main = startAs("alice", link("x=1"))
        assertTrue(current(main) is WalletHistoryActivity)
    }

    @Test
    fun createdGroupAppearsInTheGroupsTab() {
        val main = startAs("hank")
        selectTab(main, R.id.im_wallet)
        val wallet = current(main).requireView()
        // Child 2 of the segmented group is its third segment; this account has no groups yet, so
        // the empty text appears before anything is created.
        wallet.findViewById<com.addisonelliott.segmentedbutton.SegmentedButtonGroup>(R.id.segmentedButtonGroup).getChildAt(2).performClick()
        waitFor { wallet.findViewById<TextView>(R.id.txt_no_data).text == "No data Found" }
        wallet.findViewById<android.view.View>(R.id.sort_floating_button).performClick()
        // The floating button starts CreateGroupActivity for a result, and the request is kept so
        // its result can be fed back into MainActivity below.
        val request = shadowOf(main).nextStartedActivityForResult
        val create = Robolectric.buildActivity(CreateGroupActivity::class.java, request.intent).setup().get()
        // A blank name is refused with a toast and the form stays open.
        create.findViewById<Button>(R.id.btn_create).performClick()
        assertEquals(create.getString(R.string.enter_group_name), toast())
        assertFalse(create.isFinishing)
        create.findViewById<EditText>(R.id.edt_group_name).setText("Book club")
        create.findViewById<Button>(R.id.btn_create).performClick()
        waitFor { create.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        // The separately built form's result does not reach MainActivity by itself, so the OK
        // result is delivered by hand, after which the list grows from none to one row.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitFor { rows(wallet) == 1 }
    }

    @Test
    fun calendarTabShowsAMonth() {
        val main = startAs("alice")
        selectTab(main, R.id.im_calendar)
        // The calendar screen's root view is a CalendarView.
        assertTrue((current(main) as CalendarActivity).requireView() is CalendarView)
    }

    @Test
    fun meetingAndSeminarTabsListTheirGroups() {
        val main = startAs("alice")
        // Each triple holds a tab, the id of the one group it lists and the data_type extra
        // expected when that row is clicked.
        for ((tab, id, type) in listOf(Triple(R.id.im_meeting, 202, "meeting"), Triple(R.id.im_seminar, 203, "seminar"))) {
            selectTab(main, tab)
            val root = current(main).requireView()
            waitFor { rows(root) == 1 }
            row(root, 0).performClick()
            // Clicking a row starts an activity from MainActivity that carries the group's id and
            // type as extras.
            val opened = started(main)
            assertEquals(id, opened.getIntExtra("id", 0))
            assertEquals(type, opened.getStringExtra("data_type"))
        }
    }
}
