/*
 * Tests sign-in from the launcher: a good login reaching MainActivity, errors shown as toasts with
 * no activity started, and a join link carried through sign-in to the group's member list.
 */
package com.weldaza.app

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.joinuser.JoinUsersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun signsInAndShowsHomeWithTheUsersName() {
        val main = startAs("alice")
        // The name is drawn only after the login answer arrives, so it is polled.
        waitFor { main.findViewById<TextView>(R.id.txt_name).text.toString() == "Alice Walker" }
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val signIn = signInForm("alice@example.com", "wrong")
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong email or password" }
        assertNull(shadowOf(signIn).nextStartedActivity)
    }

    @Test
    fun emptyFieldShowsAMessageAndSendsNothing() {
        val signIn = signInForm("alice@example.com", "")
        // An empty password is caught before any request is sent, so the toast is checked at once
        // without waiting.
        assertEquals(signIn.getString(R.string.enter_email_and_password), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(signIn).nextStartedActivity)
    }

    @Test
    fun groupLinkOpensTheGroupsMembers() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/join?id=202&type=meeting&title=Monday%20standup"))
        val main = startAs("alice", link)
        val opened = started(main)
        assertEquals(JoinUsersActivity::class.java.name, opened.component!!.className)
        assertEquals(202, opened.getIntExtra("id", 0))
        assertEquals("meeting", opened.getStringExtra("data_type"))
        assertEquals("Monday standup", opened.getStringExtra("name"))
        // The static flag on the application stays false when the app starts from this link.
        assertEquals(false, EverIdApp.isOpenWithPlayStore)
    }
}
