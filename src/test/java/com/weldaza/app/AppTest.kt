package com.weldaza.app

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.weldaza.app.main.MainActivity
import com.weldaza.app.server.UserData
import com.weldaza.app.signin.SignInActivity
import com.weldaza.app.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, while the app's calls reach the stand-in server. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Types the email and password into the launcher's form and presses sign in. */
fun signInForm(email: String, password: String, intent: android.content.Intent? = null): SignInActivity {
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
    signIn.findViewById<EditText>(R.id.edt_email).setText(email)
    signIn.findViewById<EditText>(R.id.edt_password).setText(password)
    signIn.findViewById<Button>(R.id.btn_sign_in).performClick()
    return signIn
}

/**
 * Starts the app as a seeded user (password "<name>-pass"): the launcher signs in and opens MainActivity.
 * beforeMain runs once the launcher has signed in, before MainActivity is built.
 */
fun startAs(name: String, intent: android.content.Intent? = null, beforeMain: (SignInActivity) -> Unit = {}): MainActivity {
    val signIn = signInForm("$name@example.com", "$name-pass", intent)
    var next: android.content.Intent? = null
    waitFor { next = shadowOf(signIn).nextStartedActivity; next != null }
    assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    beforeMain(signIn)
    val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    idle()
    return main
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The next activity that the given one started. */
fun started(activity: AppCompatActivity): android.content.Intent = shadowOf(activity).nextStartedActivity

/** Answers the activity's last permission request as the system's dialog would. */
fun answerPermissions(activity: android.app.Activity, granted: Boolean) {
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
    val request = shadowOf(activity).lastRequestedPermission
    val results = IntArray(request.requestedPermissions.size) { if (granted) 0 else -1 }
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    idle()
}

/** The screen in MainActivity's container. */
fun current(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_contain)!!

fun selectTab(main: MainActivity, item: Int) {
    main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
    idle()
}

fun rows(root: android.view.View) = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.data_recycle).adapter?.itemCount ?: -1

fun row(root: android.view.View, position: Int): android.view.View {
    idle()
    return root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.data_recycle).findViewHolderForAdapterPosition(position)!!.itemView
}

fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

fun link(query: String) = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://link.example/join?$query"))

/** The badge that Home binds over its bell, once bound. */
fun badge(main: MainActivity) = (current(main).requireView().findViewById<android.view.View>(R.id.img_notifications).parent as android.view.ViewGroup)
    .getChildAt(1) as? q.rorbin.badgeview.QBadgeView

/** Changes the stored user once Home's refresh has stored it, for a user with no unread notifications. */
fun storeUser(main: MainActivity, change: UserData.Result.() -> Unit) {
    waitFor { badge(main)?.visibility == android.view.View.GONE }
    PreferenceUtils(main).run {
        val user = loginCredentials!!
        user.result!!.change()
        saveLoginCredential(user)
    }
}
