/*
 * Robolectric tests of the wallet screen, which each test reaches by starting MainActivity as a
 * user and switching its bottom navigation to the wallet item. The top-level helpers share the one
 * lateinit main, so openWallet or startAs must run first in each test. Views are read through the
 * fragment sitting in main_contain, and most checks poll the recycler's row count or row names
 * with waitFor, because pages load asynchronously.
 */
package com.weldaza.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.app.calendar.CalendarActivity
import com.weldaza.app.joinuser.JoinUsersActivity
import com.weldaza.app.main.MainActivity
import com.weldaza.app.utils.PreferenceUtils
import com.weldaza.app.wallethistory.WalletHistoryActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Set anew by each test; every helper below reads it, and reading it before any assignment throws
 * UninitializedPropertyAccessException.
 */
private lateinit var main: MainActivity

/**
 * The cast throws if main_contain holds no fragment or holds another tab's, so this only works
 * while the wallet tab is shown.
 */
private fun wallet() = main.supportFragmentManager.findFragmentById(R.id.main_contain) as WalletHistoryActivity

/**
 * requireView throws until the fragment has created its view, and the result is cast unchecked to
 * whatever T the caller asks for.
 */
private fun <T : View> view(id: Int): T = wallet().requireView().findViewById(id)

/**
 * Gives -1 while the recycler has no adapter, so a wait for 0 rows is not met before the list has
 * been set up.
 */
private fun rows() = view<RecyclerView>(R.id.data_recycle).adapter?.itemCount ?: -1

/**
 * findViewHolderForAdapterPosition gives null for a position with no bound holder, and the !! then
 * throws, so only rows that have been laid out can be read.
 */
private fun row(position: Int): View {
    idle()
    return view<RecyclerView>(R.id.data_recycle).findViewHolderForAdapterPosition(position)!!.itemView
}

private fun name(position: Int) = row(position).findViewById<TextView>(R.id.txt_name).text.toString()

/** Starts the app as the user and opens the wallet tab, waiting for its first page. */
private fun openWallet(user: String, firstPage: Int = 10) {
    main = startAs(user)
    main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.im_wallet
    // Ten rows is the expected size of a first page; a user with fewer cards, such as bob in the
    // delete test, passes the smaller count.
    waitFor { rows() == firstPage }
}

/**
 * Position 0 is the personal cards, 1 the business cards and 2 the groups, going by the tests. In
 * the stub group, clicking a child calls setPosition, which tells the listener even when that
 * position is already selected.
 */
private fun tab(position: Int) = view<SegmentedButtonGroup>(R.id.segmentedButtonGroup).getChildAt(position).performClick()

private fun scrollToBottom() {
    // The short idle first lets layout give the scroll view and its child their measured heights.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    val scroll = view<NestedScrollView>(R.id.nested_scroll)
    // Scrolls to the bottom edge: with a child 2000 px tall and a viewport of 800 px, y is 1200.
    scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
}

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @Test
    fun personalCardsPageOnScrollWithTheirCount() {
        openWallet("alice")
        // The label shows the full total of 13 while only the first page of 10 rows is loaded.
        assertEquals("Contacts (13)", view<TextView>(R.id.segment_personal).text.toString())
        scrollToBottom()
        waitFor { rows() == 13 }
    }

    @Test
    fun businessCardsPageOnScroll() {
        openWallet("alice")
        tab(1)
        // The row count is already 10 from the personal tab, so the first name is checked as well,
        // to see that the business list has replaced it.
        waitFor { rows() == 10 && name(0) == "Laundry Owner 11" }
        scrollToBottom()
        waitFor { rows() == 12 }
    }

    @Test
    fun groupRowOpensItsMembers() {
        openWallet("alice")
        tab(2)
        waitFor { rows() == 3 }
        row(1).performClick()
        val opened = started(main)
        assertEquals(JoinUsersActivity::class.java.name, opened.component!!.className)
        assertEquals(202, opened.getIntExtra("id", 0))
        assertEquals("meeting", opened.getStringExtra("data_type"))
        assertEquals("Monday standup", opened.getStringExtra("name"))
    }

    @Test
    fun groupsAnsweringAfterTheWalletIsLeftChangeNothing() {
        openWallet("alice")
        // The groups call runs at once, so its answer waits on the main thread until the wallet is
        // left. What its handler throws goes to RxJava's error handler, which crashes a device.
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        // A trampoline scheduler runs work scheduled on io at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        tab(2)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.im_calendar
        // Runs the fragment switch now, so the wallet is gone before idle delivers the groups
        // answer.
        main.supportFragmentManager.executePendingTransactions()
        idle()
        // Reset comes before the assertion, so the handlers are removed even when the test fails.
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), errors)
        assertTrue(current(main) is CalendarActivity)
    }

    @Test
    fun searchFindsCardsAndClearingReloads() {
        openWallet("alice")
        view<EditText>(R.id.edt_search).setText("beth")
        waitFor { rows() == 1 && name(0) == "Beth Brook" }
        view<EditText>(R.id.edt_search).setText("")
        waitFor { rows() == 10 }
    }

    @Test
    fun sortOrdersByNameThenServerOrderAgain() {
        openWallet("alice")
        val first = name(0)
        // The expected order is case-insensitive, and it is taken from the ten rows shown before
        // the click.
        val sorted = (0..9).map { name(it) }.sortedBy { it.lowercase() }
        view<View>(R.id.sort_floating_button).performClick()
        assertEquals(sorted, (0..9).map { name(it) })
        view<View>(R.id.sort_floating_button).performClick()
        // The second click must bring back the first name that the server order gave.
        waitFor { rows() == 10 && name(0) == first }
    }

    @Test
    fun mobileLinkDialsOnceCallPermissionIsGranted() {
        openWallet("alice")
        val links = row(0).findViewById<RecyclerView>(R.id.links_recycle)
        links.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The dial intent is only checked once the permission request has been answered as
        // granted.
        answerPermissions(main, true)
        assertEquals("tel:+155502011", started(main).dataString)
    }

    @Test
    fun deleteRemovesTheCardAfterConfirming() {
        openWallet("bob", 3)
        val deleted = name(0)
        row(0).findViewById<View>(R.id.img_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        waitFor { rows() == 2 }
        assertEquals("Card deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(false, (0..1).any { name(it) == deleted })
    }

    @Test
    fun infoShowsWhenTheCardWasExchangedAndShareSendsItsLink() {
        openWallet("alice")
        row(0).findViewById<View>(R.id.img_info).performClick()
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_title).text.toString()
        assertEquals("Last exchanged: 12 Dec 2026, 10:11 AM", title)
        row(0).findViewById<View>(R.id.img_share).performClick()
        // Sharing starts a chooser, and the share intent itself is carried in its EXTRA_INTENT.
        val text = started(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("Url: https://profiles.example/lena", text)
    }

    @Test
    fun offlineShowsTheSavedPagesOrNone() {
        openWallet("alice")
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        tab(2)
        waitFor { rows() == 0 }
        tab(0)
        waitFor { rows() == 10 }
        // Clearing the saved personal data leaves nothing for the offline personal tab, so
        // selecting tab 0 again shows no rows and a count of 0.
        PreferenceUtils(main).savePersonalData(null, 0)
        tab(0)
        waitFor { rows() == 0 }
        assertEquals("Contacts (0)", view<TextView>(R.id.segment_personal).text.toString())
    }

    @Test
    fun failedCallShowsItsMessage() {
        // The token goes bad after the launcher signed in and before MainActivity starts,
        // so that no call of this run goes out with the real one.
        main = startAs("alice") { PreferenceUtils(it).saveAuthToken("expired") }
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.im_wallet
        // The failed call leaves the list empty and shows the no-data layout, which carries the
        // server error text.
        waitFor { view<View>(R.id.no_data_layout).visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.server_error), view<TextView>(R.id.txt_no_data).text.toString())
    }
}
