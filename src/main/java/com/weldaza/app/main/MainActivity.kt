/*
 * Hosts the app's main screen: the fragments in main_contain, the bottom navigation, a floating
 * button and a no-profile banner. onCreate adds Home, handles a Play Store launch by opening the
 * group join screen or the wallet screen, injects the presenter and Retrofit, then may schedule a
 * phone-number prompt. While the activity is resumed, a local "notification_broadcast" makes the
 * presenter reload the profile. Its success callback stores the new token and credentials and
 * updates Home's badge. A RESULT_OK from AddProfileInfoActivity with request code 12 refreshes the
 * current fragment's profile data and the banner.
 */
package com.weldaza.app.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.weldaza.app.R
import com.weldaza.app.addprofileInfo.AddProfileInfoActivity
import com.weldaza.app.app.BaseActivity
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.calendar.CalendarActivity
import com.weldaza.app.dialogs.AlertViewDialog
import com.weldaza.app.home.HomeFragment
import com.weldaza.app.joinuser.JoinUsersActivity
import com.weldaza.app.main.contract.MainContract
import com.weldaza.app.meeting.MeetingFragment
import com.weldaza.app.profile.ProfileFragment
import com.weldaza.app.seminar.SeminarFragment
import com.weldaza.app.server.UserData
import com.weldaza.app.utils.ValidationUtils
import com.weldaza.app.wallethistory.WalletHistoryActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.messaging.FirebaseMessaging

import javax.inject.Inject

import retrofit2.Retrofit

class MainActivity : BaseActivity(), View.OnClickListener,
    BottomNavigationView.OnNavigationItemSelectedListener, MainContract.View {
    /**
     * Created only when the delayed phone prompt actually runs, so it stays null until then.
     */
    private var alertDialog: AlertViewDialog? = null
    /**
     * Created with the activity on the main thread, so the delayed prompt runs on the main thread.
     */
    private val phoneDialogHandler = Handler()

    @Inject
    lateinit var mainPresenter: MainContract.Presenter

    @Inject
    lateinit var retrofit: Retrofit

    /**On a notification broadcast, reloads the profile data using the current FCM token*/
    private val notificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts without extras are ignored.
            if (intent != null && intent.extras != null) {
                // The token arrives asynchronously; if the fetch fails the profile is simply not
                // reloaded.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }
                    // Get FCM registration token
                    val token = task.result
                    // mainPresenter is already injected here, because initView runs in
                    // onCreate before onResume registers this receiver.
                    mainPresenter.getProfileData(token.toString())
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        val bottomNavigationView =
            findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigationView.setOnItemSelectedListener(this)

        // Home is added first, so the wallet screen in the else branch is added on top of it in
        // the same container. A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) loadFragment(HomeFragment())

        // The flag is reset before acting, so this launch handling happens only once for each time
        // the flag is set.
        if (EverIdApp.isOpenWithPlayStore) {
            EverIdApp.isOpenWithPlayStore = false
            // A groupId of 0 means no group; e.g. groupId 7 opens JoinUsersActivity with extras id
            // 7, data_type and name, while 0 adds the wallet screen instead.
            if (EverIdApp.groupId != 0) {
                startActivity(
                    Intent(this, JoinUsersActivity::class.java)
                        .putExtra("id", EverIdApp.groupId)
                        .putExtra("data_type", EverIdApp.groupType)
                        .putExtra("name", EverIdApp.title)
                )

            }else{
                supportFragmentManager.beginTransaction()
                    .add(R.id.main_contain,WalletHistoryActivity()).commit()
            }
        }

        // Marks the third menu item checked; the floating button does the same when it shows Home
        // again.
        bottomNavigationView.menu.getItem(2).isChecked = true

        // Must run before anything uses mainPresenter or retrofit, which are lateinit and filled
        // by injection.
        initView()

        setClickListeners()
        // Runs last, after injection and click listeners are set up.
        openPhoneNumberDialog()
    }

    private fun openPhoneNumberDialog() {
        val mobileNo= getPreferenceUtils().getLoginCredentials()?.result?.userMobile.toString()
        if(ValidationUtils.isEmptyFiled(mobileNo)) {
            // The dialog appears 10000 ms (10 seconds) after start, and only when the stored
            // mobile number is empty. onDestroy drops it if the activity goes first.
            phoneDialogHandler.postDelayed({
                openDialog()
            }, 10000L)
        }
    }

    private fun openDialog() {
        // Its OK button starts AddProfileInfoActivity without a request code, so, unlike the
        // txt_ok button, it does not lead to the refresh in onActivityResult.
        alertDialog = AlertViewDialog(this, R.style.DialogThme)
        alertDialog?.setTitle(getString(R.string.would_you_like_to_add_phone_number))
        alertDialog?.setPositiveBtnTxt(getString(R.string.yes))
        alertDialog?.setNegativeBtnTxt(getString(R.string.no))
        alertDialog?.setOkListener {
            alertDialog?.dismiss()
            startActivity(
                Intent(
                    this,
                    AddProfileInfoActivity::class.java
                ).putExtra("screen_tag", 1)
            )
        }

        alertDialog?.show()
    }

    private fun initView(){
        // inject dagger dependencies
        EverIdApp.appInstance.appComponent.inject(this)
        mainPresenter.attachView(this)
        mainPresenter.attachApiInterface(retrofit)
    }

    override fun onResume() {
        super.onResume()

        // Listens for the "notification_broadcast" action. It is unregistered in onPause.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(notificationReceiver, IntentFilter("notification_broadcast"))
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume, so broadcasts are handled only while the activity is in the
        // foreground and the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback, including the delayed phone prompt.
        phoneDialogHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Adds without a back-stack entry, so Back does not undo the first Home screen.
     */
    private fun loadFragment(fragment: Fragment) {
        // load fragment
        supportFragmentManager.beginTransaction()
            .add(R.id.main_contain, fragment)
            .commit()
    }

    /**
     * Replaces the current fragment and records a back-stack entry, so Back returns to the
     * fragment shown before.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_contain, fragment)
            .addToBackStack(null)
            .commit()
    }

    private fun setClickListeners() {
        findViewById<FloatingActionButton>(R.id.floating_button).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_close).setOnClickListener(this)
        findViewById<TextView>(R.id.txt_ok).setOnClickListener(this)
    }

    /**
     * The floating button shows a new Home and re-checks the third menu item. img_close hides the
     * banner. txt_ok opens AddProfileInfoActivity for result with request code 12, which
     * onActivityResult checks.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            com.app.everid.R.id.floating_button -> {
                showFragment(HomeFragment())
                val bottomNavigationView =
                    findViewById<BottomNavigationView>(R.id.bottom_navigation)
                bottomNavigationView.menu.getItem(2).isChecked = true
            }
            com.app.everid.R.id.img_close -> {
                findViewById<RelativeLayout>(R.id.no_profile_layout).visibility = View.GONE
            }
            com.app.everid.R.id.txt_ok -> {
                startActivityForResult(
                    Intent(
                        this,
                        AddProfileInfoActivity::class.java
                    ).putExtra("screen_tag", 1), 12
                )
            }
        }
    }

    /**
     * Returning true lets the bottom bar show the item as selected; any other id returns false, so
     * the selection does not change.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.im_calendar -> {
                showFragment(CalendarActivity())
                return true
            }
            R.id.im_meeting -> {
                showFragment(MeetingFragment())
                return true
            }
            R.id.im_seminar -> {
                showFragment(SeminarFragment())
                return true
            }
            R.id.im_wallet -> {
                showFragment(WalletHistoryActivity())
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Expects a fragment in main_contain and forwards the result to it first, so that fragment
        // sees every result before the code-12 handling below.
        val fragment = supportFragmentManager.findFragmentById(R.id.main_contain)
        fragment!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for request code 12, sent from the txt_ok button, refreshes profile
        // data and the banner.
        if (resultCode == RESULT_OK && requestCode == 12) {
            if (fragment is HomeFragment) {
                fragment.setProfileData()
            } else if (fragment is ProfileFragment) {
                fragment.setProfileData()
            }
            // Throws if no credentials are stored. A missing or empty image shows the no-profile
            // banner.
            val profilePic = getPreferenceUtils().getLoginCredentials()!!.result?.userProfileImage
            if (ValidationUtils.isEmptyFiled(profilePic)) {
                noProfileLayoutVisibility(View.VISIBLE)
            } else {
                noProfileLayoutVisibility(View.GONE)
            }
        }
    }

    /**Update after getting new auth token*/
    override fun onUserGetSuccessful(response: UserData) {
        // On success, stores userApi as the new auth token, marks the result complete and saves
        // the whole response as the login credentials.
        if (response.success!!) {
            getPreferenceUtils().saveAuthToken(response.result?.userApi.toString())
            response.result?.complete = true
            getPreferenceUtils().saveLoginCredential(response)

            // The badge is touched only while Home is the fragment in main_contain; other
            // fragments are left alone.
            if (response.result?.notificationCount != null) {
                val fragment = supportFragmentManager.findFragmentById(R.id.main_contain)
                if (fragment is HomeFragment) {
                    val count = response.result?.notificationCount
                    if (count == null || count != 0) {
                        fragment.addBadgeAt(response.result!!.notificationCount!!)
                    } else {
                        fragment.removeBadgeAt()
                    }
                }
            }
        }
    }

    /**
     * A failed profile reload leaves the screen and the stored credentials as they were.
     */
    override fun onUserGetFailed(error: Int) {

    }


    /**
     * Takes View.VISIBLE or View.GONE for the no-profile banner.
     */
    fun noProfileLayoutVisibility(status: Int) {
        findViewById<RelativeLayout>(R.id.no_profile_layout).visibility = status
    }
}
