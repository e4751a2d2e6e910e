/*
 * Exercises the Home screen that MainActivity shows first. It covers the profile fields drawn from
 * the signed-in user, the link list, the notification badge, sharing, the lock-screen wallpaper
 * and the full-screen image viewer. The private helpers reach into HomeFragment directly, and
 * clickLink binds link rows by hand so that a link can be found by its text whether or not the
 * RecyclerView has laid it out. Storage permission is granted only in the tests that share or save
 * images. The lock-screen test installs a shadow that records the bitmap, so the QR code drawn
 * into it can be decoded and compared.
 */
package com.weldaza.app

import android.Manifest
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.app.fullscreenimage.FullScreenImageActivity
import com.weldaza.app.home.HomeFragment
import com.weldaza.app.main.MainActivity
import com.weldaza.app.server.PrivacyBean
import com.weldaza.app.wallethistory.adapter.HistoryLinksAdapter
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The cast is unchecked; it holds only while Home is the fragment in the main container, as it is
 * straight after startAs.
 */
private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_contain) as HomeFragment

private fun text(main: MainActivity, id: Int) = home(main).requireView().findViewById<TextView>(id)

/**
 * Clicks the first link row whose text starts with the given type followed by a colon.
 */
private fun clickLink(main: MainActivity, type: String) {
    val recycler = home(main).requireView().findViewById<RecyclerView>(R.id.links_recycle)
    val adapter = recycler.adapter as HistoryLinksAdapter
    // Rows are created and bound outside the RecyclerView, so every position can be reached even
    // if it is off screen; viewType 0 is passed for every position.
    for (i in 0 until adapter.itemCount) {
        val row = adapter.onCreateViewHolder(recycler, 0)
        adapter.onBindViewHolder(row, i)
        if (row.textView.text.startsWith("$type:")) {
            row.textView.performClick()
            return
        }
    }
    // Reached only when no position matched, so a missing link fails the test.
    fail("no $type link")
}

/**
 * Grants both storage permissions on the application, so Home's later permission checks pass
 * without a request dialog.
 */
private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun drawsTheProfileAndHidesTheBadgeWithNoNotifications() {
        val main = startAs("alice")
        assertEquals("Designer who likes maps", text(main, R.id.txt_bio).text.toString())
        // This account has no business name, so that line is hidden rather than shown empty.
        assertEquals(View.GONE, text(main, R.id.txt_user_business_name).visibility)
        assertEquals("Product designer", text(main, R.id.txt_job_title).text.toString())
        assertEquals(View.VISIBLE, home(main).requireView().findViewById<View>(R.id.img_verify).visibility)
        // Five links are bound for this account; linksOpenTheirApps walks these positions.
        assertEquals(5, home(main).requireView().findViewById<RecyclerView>(R.id.links_recycle).adapter!!.itemCount)
        // badge() returns null until the refresh binds the badge, so this waits for it to be bound
        // and then hidden for a count of zero.
        waitFor { badge(main)?.visibility == View.GONE }
    }

    @Test
    fun refreshShowsTheUnreadCountOnTheBadge() {
        val main = startAs("bob")
        // Both the number and the visibility follow from the refresh's unread count of one.
        waitFor { badge(main)?.getBadgeNumber() == 1 && badge(main)?.visibility == View.VISIBLE }
        // For this account the bio and the verify mark are hidden.
        assertEquals(View.GONE, text(main, R.id.txt_bio).visibility)
        assertEquals(View.GONE, home(main).requireView().findViewById<View>(R.id.img_verify).visibility)
    }

    @Test
    fun linksOpenTheirApps() {
        val main = startAs("alice")
        clickLink(main, "website")
        assertEquals("https://alice.example", started(main).dataString)
        clickLink(main, "facebook")
        assertEquals("https://facebook.com/alice.walker", started(main).dataString)
        clickLink(main, "sms")
        assertEquals("smsto:+15550101", started(main).dataString)
        // The email link goes through a chooser, so the mailto data sits in the wrapped
        // EXTRA_INTENT and not on the started intent.
        clickLink(main, "privacy_email")
        assertEquals("mailto:alice@example.com", started(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        clickLink(main, "mobile")
        // The mobile link first requests CALL_PHONE, and the ACTION_CALL intent is started only
        // after the request is answered with a grant.
        answerPermissions(main, true)
        val call = started(main)
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+15550101", call.dataString)
    }

    @Test
    fun emptyMobilePlacesNoCall() {
        val main = startAs("alice")
        // Granting up front means the empty number, and not a missing permission, is what keeps
        // the call from being placed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // Calls the click handler directly with a blank value, since no bound row provides one.
        home(main).onLinkClick(PrivacyBean("mobile", ""))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun shareOpensTheChooserWithTheProfileLink() {
        val main = startAs("alice")
        grantStorage()
        home(main).requireView().findViewById<View>(R.id.img_share).performClick()
        // Sharing finishes off the main thread; peek leaves the intent queued so that started()
        // can take it on the next line.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        // The chooser wraps the SEND intent, whose text carries the profile link.
        val send = started(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://link.example/alice"))
    }

    @Test
    fun failedImageDownloadStillSharesTheLinkAndSetsNoLockScreen() {
        val main = startAs("alice")
        // Points the stored QR image at a file the server does not have, so downloading it fails.
        storeUser(main) { userProfileQrCodeImage = "missing.png" }
        grantStorage()
        home(main).requireView().findViewById<View>(R.id.img_share).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        // Sharing still started an activity after the failed download, while the lock-screen path
        // ends in the generic error toast.
        home(main).requireView().findViewById<View>(R.id.img_lock_screen).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        waitFor { toast() == main.getString(R.string.something_went_wrong) }
    }

    @Test
    fun shareEndingAfterHomeIsGoneStartsNothing() {
        val main = startAs("alice")
        grantStorage()
        val home = home(main)
        home.requireView().findViewById<View>(R.id.img_share).performClick()
        // Home is removed at once while its share work is still pending.
        main.supportFragmentManager.beginTransaction().remove(home).commitNow()
        var done = false
        // The serial executor runs its tasks one after another, so once this marker has run, the
        // share task queued before it has finished; idle then delivers the share's result to the
        // removed fragment.
        AsyncTask.SERIAL_EXECUTOR.execute { done = true }
        waitFor { done }
        idle()
        // Nothing is started, because the result arrives after Home has left its activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** The device's wallpaper service: Robolectric 4.18.1's own shadow of it does not load on SDK 35. */
    @Implements(className = "android.app.WallpaperManager")
    class LockScreen {
        /**
         * Records only a lock-screen bitmap and ignores the other targets; returning 1 gives a
         * nonzero wallpaper id, which setBitmap returns on success.
         */
        @Implementation
        fun setBitmap(bitmap: Bitmap, visibleCrop: Rect?, allowBackup: Boolean, which: Int): Int {
            if (which == WallpaperManager.FLAG_LOCK) image = bitmap
            return 1
        }

        companion object {
            /**
             * Kept in the companion so the test can read what the shadow instance received.
             */
            var image: Bitmap? = null
        }
    }

    @Test
    @Config(shadows = [LockScreen::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun lockScreenPermissionResumesIntoItsDialogAndSetsTheWallpaper() {
        val main = startAs("erin")
        // Creates the public Downloads directory so that the image can be saved there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        // The click asks for storage permission; granting it in the application before answering
        // lets Home open the warning dialog when the answer comes back.
        home(main).requireView().findViewById<View>(R.id.img_lock_screen).performClick()
        grantStorage()
        answerPermissions(main, true)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.lock_screen_warning_message), dialog.findViewById<TextView>(R.id.txt_title).text.toString())
        dialog.findViewById<Button>(R.id.btn_ok).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Set successfully" }
        val image = LockScreen.image!!
        val pixels = IntArray(image.width * image.height)
        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        // Decodes the recorded wallpaper with ZXing, which works because NATIVE graphics mode
        // draws real pixels into the bitmap.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))))
        assertEquals("https://link.example/erin", code.text)
    }

    @Test
    fun qrImageAndPhotoOpenFullScreen() {
        val main = startAs("alice")
        home(main).requireView().findViewById<View>(R.id.img_home_user).performClick()
        // The avatar passes the URL of the original-size upload as the image extra.
        assertEquals("https://media.example/uploads/original/alice.png", started(main).getStringExtra("image"))
        home(main).requireView().findViewById<View>(R.id.qr_image).performClick()
        val intent = started(main)
        assertEquals(FullScreenImageActivity::class.java.name, intent.component!!.className)
        assertEquals("https://media.example/uploads/original/qr_alice.png", intent.getStringExtra("image"))
        val full = Robolectric.buildActivity(FullScreenImageActivity::class.java, intent).setup().get()
        // Tapping the first child of the content view closes the full-screen viewer.
        full.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        assertTrue(full.isFinishing)
    }
}
