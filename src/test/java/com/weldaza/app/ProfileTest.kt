/*
 * Covers the profile flow for accounts with and without profile data: the banner and the delayed
 * phone prompt on MainActivity, the AddProfileInfoActivity form reached from the banner or the
 * avatar, and what Home and the profile screen show once the form returns OK. Results are fed back
 * by hand with receiveResult, because the form is built as a separate activity and finishing it
 * does not reach MainActivity by itself. The phone prompt appears only after the main looper's
 * clock moves past a delay.
 */
package com.weldaza.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.app.addprofileInfo.AddProfileInfoActivity
import com.weldaza.app.home.HomeFragment
import com.weldaza.app.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun newUserSeesTheBannerAndThePhonePrompt() {
        val main = startAs("carol")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.no_profile_layout).visibility)
        // Advances the looper clock by ten seconds so that the delayed prompt is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.would_you_like_to_add_phone_number), prompt.findViewById<TextView>(R.id.txt_title).text.toString())
        prompt.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(AddProfileInfoActivity::class.java.name, started(main).component!!.className)
        // Closing the banner hides it on the current screen.
        main.findViewById<View>(R.id.img_close).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.no_profile_layout).visibility)
    }

    @Test
    fun recreatedScreenKeepsOneHomeAndOnlyLiveScreensAskForThePhone() {
        val main = startAs("carol")
        // recreate destroys the first instance and builds a new one; the new instance must not add
        // a second HomeFragment beside the one the fragment manager restored.
        val again = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup().recreate().get()
        assertEquals(1, again.supportFragmentManager.fragments.count { it is HomeFragment })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // main and the recreated screen ask; the one destroyed by the recreation doesn't.
        val question = main.getString(R.string.would_you_like_to_add_phone_number)
        // The title is looked up with a safe call, because other shown dialogs may lack that view.
        assertEquals(2, ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(R.id.txt_title)?.text.toString() == question })
    }

    @Test
    fun noStoredImageShowsTheBannerOnReturnFromTheForm() {
        val main = startAs("carol")
        // With no stored image the user still counts as having no profile, so an OK result after
        // the banner was closed shows it again.
        storeUser(main) { userProfileImage = null }
        main.findViewById<View>(R.id.img_close).performClick()
        // txt_ok starts the form for a result; only the form's result is simulated here, and the
        // form itself is never built.
        main.findViewById<View>(R.id.txt_ok).performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.no_profile_layout).visibility)
        current(main).requireView().findViewById<View>(R.id.img_home_user).performClick()
        // Without a photo the avatar opens the form instead of the full-screen viewer.
        assertEquals(AddProfileInfoActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
        selectTab(main, R.id.im_wallet)
    }

    @Test
    fun savedPhotoAndMobileShowOnHomeAndTheProfileScreen() {
        val main = startAs("gina")
        main.findViewById<View>(R.id.txt_ok).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddProfileInfoActivity::class.java, request.intent).setup().get()
        // The form is prefilled with the stored name.
        assertEquals("Gina Park", form.findViewById<EditText>(R.id.edt_name).text.toString())
        form.findViewById<View>(R.id.img_profile).performClick()
        val picker = shadowOf(form).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // The picker's answer points at a local image file, as a gallery choice would.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("stubs/media/bob.png"))))
        form.findViewById<EditText>(R.id.edt_mobile).setText("+15550107")
        form.findViewById<View>(R.id.btn_save).performClick()
        waitFor { form.isFinishing }
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(View.GONE, main.findViewById<View>(R.id.no_profile_layout).visibility)
        // After the mobile number is saved, Home lists three links for this account.
        assertEquals(3, current(main).requireView().findViewById<RecyclerView>(R.id.links_recycle).adapter!!.itemCount)
        current(main).requireView().findViewById<View>(R.id.img_profile).performClick()
        idle()
        assertEquals("+15550107", current(main).requireView().findViewById<TextView>(R.id.txt_mobile).text.toString())
        current(main).requireView().findViewById<View>(R.id.btn_edit).performClick()
        // The edit button opens the form again with request code 12.
        assertEquals(12, shadowOf(main).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun avatarWithoutPhotoOpensTheFormWhichNeedsAName() {
        val main = startAs("carol")
        current(main).requireView().findViewById<View>(R.id.img_home_user).performClick()
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(AddProfileInfoActivity::class.java, intent).setup().get()
        // A name of only whitespace counts as empty, so the form refuses to save and stays open.
        form.findViewById<EditText>(R.id.edt_name).setText(" ")
        form.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(form.getString(R.string.enter_name), toast())
        assertFalse(form.isFinishing)
    }

    @Test
    fun bioSavedFromTheAvatarFormShowsOnHome() {
        val main = startAs("carol")
        current(main).requireView().findViewById<View>(R.id.img_home_user).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddProfileInfoActivity::class.java, request.intent).setup().get()
        form.findViewById<EditText>(R.id.edt_bio).setText("Flies small planes")
        form.findViewById<View>(R.id.btn_save).performClick()
        waitFor { form.isFinishing }
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        val bio = current(main).requireView().findViewById<TextView>(R.id.txt_bio)
        // The bio view becomes visible once the form has saved a bio.
        assertEquals(View.VISIBLE, bio.visibility)
        assertEquals("Flies small planes", bio.text.toString())
    }
}
