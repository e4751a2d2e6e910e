/*
 * Shows the signed-in user's home screen: profile fields, QR code and a horizontal row of contact
 * links, all read from the login credentials stored in preferenceUtils. It also handles actions
 * for sharing, setting the lock-screen wallpaper, scanning a code and opening other screens. Setup
 * runs from onActivityCreated. It measures the screen, wires the click listeners and creates the
 * badge view. Then it injects the presenter and asks it for profile data using the messaging
 * token. The presenter answers through onUserLoggedInSuccessful, which stores the new credentials
 * and redraws through setProfileData. Actions that need runtime permissions ask with their own
 * request code and resume in onRequestPermissionsResult. The two AsyncTask inner classes download
 * the QR image off the main thread and finish on it.
 */
package com.weldaza.app.home

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.weldaza.app.R
import com.weldaza.app.addprofileInfo.AddProfileInfoActivity
import com.weldaza.app.app.BaseFragment
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.dialogs.AlertViewDialog
import com.weldaza.app.fullscreenimage.FullScreenImageActivity
import com.weldaza.app.main.MainActivity
import com.weldaza.app.notifications.NotificationsFragment
import com.weldaza.app.profile.ProfileFragment
import com.weldaza.app.scanqr.ScanQrCodeActivity
import com.weldaza.app.server.PrivacyBean
import com.weldaza.app.server.UserData
import com.weldaza.app.signin.contract.SignInContract
import com.weldaza.app.utils.AspectImageView
import com.weldaza.app.utils.ListUtils
import com.weldaza.app.utils.LogX
import com.weldaza.app.utils.ValidationUtils
import com.weldaza.app.wallethistory.WalletHistoryActivity
import com.weldaza.app.wallethistory.adapter.HistoryLinksAdapter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.TimeZone

import javax.inject.Inject

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

import retrofit2.Retrofit

/**
 * Acts as its own click listener, link-click listener and sign-in view, so the presenter's results
 * come back into this fragment.
 */
class HomeFragment : BaseFragment(), View.OnClickListener, HistoryLinksAdapter.OnLinkItemClickListeners, SignInContract.View {

    /**
     * Filled only by the inject call in initView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var signInPresenter: SignInContract.Presenter

    @Inject
    lateinit var retrofit: Retrofit

    /**
     * Screen size in pixels from getScreenWidthHeight, used as the size of the rendered wallpaper
     * bitmap; both stay 0 until it runs.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Replaced by a new dialog each time openLockScreenWarningDialog runs.
     */
    private var lockScreenDialog: AlertViewDialog? = null
    /**
     * Set by onLinkClick before the permission prompt so the number is still there when request 11
     * comes back; while it is empty, dialCallFunction does nothing.
     */
    private var userMobileNumber = ""
    /**
     * Null until onActivityCreated, and the badge methods reach it only through ?., so badge calls
     * made before then do nothing.
     */
    private var notificationBadgeView: QBadgeView? = null

    /**
     * attachToRoot is false because the fragment manager adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Runs after onCreateView, so the requireView calls in setClicks find the inflated layout. The
     * badge view is created before initView because the presenter's callback may call addBadgeAt.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getScreenWidthHeight()
        setClicks()
        notificationBadgeView = QBadgeView(requireContext())
        initView()
    }

    private fun initView() {
        // Only logs the device's default time-zone id.
        val timeZone = TimeZone.getDefault().id
        LogX.E(timeZone)
        // Injection must come before attachView and attachApiInterface, which read the injected
        // fields.
        EverIdApp.appInstance.appComponent.inject(this)
        signInPresenter.attachView(this)
        signInPresenter.attachApiInterface(retrofit)

        // The token arrives asynchronously. On failure the callback returns without asking for
        // profile data, so the screen keeps what setProfileData drew from stored credentials.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(
                OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@OnCompleteListener
                    }
                    val token = task.result
                    signInPresenter.getProfileData(token.toString())
                })
        // Draws from stored credentials right away, without waiting for the network reply.
        setProfileData()
    }

    /**
     * Does nothing when the credentials or their result are null, so the layouts keep their XML
     * visibility. Runs from initView, from a result on request 13, and after each successful
     * profile reply.
     */
    fun setProfileData() {
        if (preferenceUtils.loginCredentials != null) {
            if (preferenceUtils.loginCredentials!!.result != null) {
                requireView().findViewById<LinearLayout>(R.id.button_layout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.login_layout).visibility = View.VISIBLE
                // A missing or empty userProfileImage makes MainActivity show its no-profile layout.
                if (ValidationUtils.isEmptyFiled(preferenceUtils.loginCredentials!!.result?.userProfileImage)) {
                    (activity as MainActivity).noProfileLayoutVisibility(View.VISIBLE)
                } else {
                    (activity as MainActivity).noProfileLayoutVisibility(View.GONE)
                }

                // Only a value of exactly 0 hides the verified mark. Any other value shows it, and
                // so does null, because null == 0 is false.
                val isNotVerified = preferenceUtils.loginCredentials!!.result?.userIsVerify == 0
                if (isNotVerified) {
                    requireView().findViewById<ImageView>(R.id.img_verify).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.img_verify).visibility = View.VISIBLE
                }

                // Builds the QR URL from the fixed upload path plus the stored file name. The !!
                // needs that name to be non-null, or a NullPointerException is thrown.
                Glide.with(this)
                        .load("https://media.example/uploads/original/${preferenceUtils.loginCredentials!!.result?.userProfileQrCodeImage!!}")
                        .apply(RequestOptions().placeholder(R.drawable.ic_ever_id))
                        .into(requireView().findViewById<AspectImageView>(R.id.qr_image))

                // The same QR goes into the wallpaper layout, which setWallPaper later renders
                // into the lock-screen bitmap.
                Glide.with(this)
                        .load("https://media.example/uploads/original/${preferenceUtils.loginCredentials!!.result?.userProfileQrCodeImage!!}")
                        .into(requireView().findViewById<AspectImageView>(R.id.wallpaper_qr_image))

                // Unlike the QR URL, this one has no !!, so a null image name becomes the text
                // "null" in the URL.
                Glide.with(this)
                        .load("https://media.example/uploads/original/${preferenceUtils.loginCredentials!!.result?.userProfileImage}")
                        .apply(RequestOptions().placeholder(R.drawable.ic_user_black))
                        .into(requireView().findViewById<CircleImageView>(R.id.img_home_user))

                // The profile name must be non-null because of the !!.
                requireView().findViewById<TextView>(R.id.txt_name).text = preferenceUtils.loginCredentials!!.result?.userProfileName!!

                // Bio, business name and job title each follow the same rule. The field is shown
                // with its text only when it is non-empty, and hidden otherwise so that text from
                // an earlier call is not left showing.
                if (!ValidationUtils.isEmptyFiled(preferenceUtils.loginCredentials!!.result?.userProfileBio!!)) {
                    requireView().findViewById<TextView>(R.id.txt_bio).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txt_bio).text = preferenceUtils.loginCredentials!!.result?.userProfileBio!!
                } else {
                    requireView().findViewById<TextView>(R.id.txt_bio).visibility = View.GONE
                }

                if (!ValidationUtils.isEmptyFiled(preferenceUtils.loginCredentials!!.result?.user_profile_business_name!!)) {
                    requireView().findViewById<TextView>(R.id.txt_user_business_name).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txt_user_business_name).text = preferenceUtils.loginCredentials!!.result?.user_profile_business_name
                } else {
                    requireView().findViewById<TextView>(R.id.txt_user_business_name).visibility = View.GONE
                }

                if (!ValidationUtils.isEmptyFiled(preferenceUtils.loginCredentials!!.result?.user_profile_job_title!!)) {
                    requireView().findViewById<TextView>(R.id.txt_job_title).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txt_job_title).text = preferenceUtils.loginCredentials!!.result?.user_profile_job_title
                } else {
                    requireView().findViewById<TextView>(R.id.txt_job_title).visibility = View.GONE
                }

                // The list is built only when there are links. With none, an adapter set by an
                // earlier call is taken away.
                if (ListUtils.getUserPrivacyList(preferenceUtils.loginCredentials!!.result!!).size > 0) {
                    // Each call builds a new layout manager and adapter, replacing any from an
                    // earlier call instead of adding to them.
                    val linkLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.links_recycle).layoutManager = linkLayoutManager
                    val historyLinkAdapter = HistoryLinksAdapter(requireContext(), this)
                    requireView().findViewById<RecyclerView>(R.id.links_recycle).adapter = historyLinkAdapter
                    historyLinkAdapter.addItemsList(ListUtils.getUserPrivacyList(preferenceUtils.loginCredentials!!.result!!))
                } else {
                    requireView().findViewById<RecyclerView>(R.id.links_recycle).adapter = null
                }
            }
        }
    }

    /**
     * The link's dataType picks the action, and txtTitle carries its target. "mobile" places a
     * call, "privacy_email" opens a mail chooser and "sms" opens the SMS composer. The "facebook"
     * type goes to openFacebookPage. Every other type is opened as a URL with ACTION_VIEW.
     */
    override fun onLinkClick(privacyBean: PrivacyBean) {
        if (privacyBean.dataType == "mobile") {
            // The number is kept in a field because the call may happen only later, after the
            // permission result.
            this.userMobileNumber = privacyBean.txtTitle!!
            callPermission()
        } else if (privacyBean.dataType == "privacy_email") {
            val intent = Intent(Intent.ACTION_SENDTO)
            // The mailto Uri holds the address, and the subject and body extras are empty.
            intent.data = Uri.parse("mailto:${privacyBean.txtTitle}")
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            startActivity(Intent.createChooser(intent, "Send Mail"))

        } else if (privacyBean.dataType == "sms") {
            // The smsto Uri targets the number, and the sms_body extra starts the message empty.
            val uri = Uri.parse("smsto:${privacyBean.txtTitle}")
            val smsIntent = Intent(Intent.ACTION_SENDTO, uri)
            smsIntent.putExtra("sms_body", "")
            startActivity(smsIntent)

        } else if (privacyBean.dataType == "facebook") {
            openFacebookPage(requireContext(), privacyBean.txtTitle!!)
        } else {
            // Any unlisted type lands here, so its txtTitle must be a Uri that some app can view.
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(privacyBean.txtTitle!!)
            startActivity(i)
        }
    }

    private fun openFacebookPage(context: Context, webUrl: String) {
        val facebookId = webUrl.substring(webUrl.lastIndexOf("/"))
        try {
            // getApplicationInfo throws when the package is not installed. A disabled package
            // throws on purpose, so both cases reach the same web fallback in the catch.
            val applicationInfo = context.packageManager.getApplicationInfo("com.facebook.katana", 0)
            if (applicationInfo.enabled) {
                val versionCode = context.packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
                val facebookUrl = if (versionCode >= 3002850) {
                    "fb://facewebmodal/f?href=$facebookId"
                } else {
                    "fb://page/$facebookId"
                }

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
                startActivity(intent)
            } else {
                throw Exception("Facebook is disabled")
            }
        } catch (e: Exception) {
            // Any failure above, including a failed startActivity, opens the full original URL
            // instead.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
            startActivity(intent)
        }
    }

    /**
     * Below API 23 the permission is granted at install and the call is placed directly. From API
     * 23 on, a denied permission is requested with code 11, and dialing resumes in
     * onRequestPermissionsResult on grant.
     */
    private fun callPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 11)
            } else {
                dialCallFunction()
            }
        } else {
            dialCallFunction()
        }
    }

    private fun dialCallFunction() {
        if (!ValidationUtils.isEmptyFiled(this.userMobileNumber)) {
            // ACTION_CALL places the call directly rather than showing the dialer, which is why
            // CALL_PHONE is needed.
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:" + this.userMobileNumber)
            startActivity(intent)
        }
    }

    /**
     * Every listed view sends its taps to onClick, which tells them apart by view id.
     */
    private fun setClicks() {
        requireView().findViewById<TextView>(R.id.img_share).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_lock_screen).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.txt_touch_to_scan).setOnClickListener(this)
        requireView().findViewById<AspectImageView>(R.id.qr_image).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.img_home_user).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_notifications).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_profile).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Starts the share flow, which checks storage permission and then runs DownLoadImage.
            R.id.img_share -> shareImage("https://images.example/qr_code.jpg")
            // Starts the lock-screen flow. Here the stored QR file name must be non-null, or a
            // NullPointerException is thrown before the flow starts.
            R.id.img_lock_screen -> setLockScreenImage("https://media.example/uploads/original/${preferenceUtils.loginCredentials?.result?.userProfileQrCodeImage!!}")
            // Opens the scanner with an empty tag once camera and storage permissions are held.
            R.id.txt_touch_to_scan -> cameraPermission("")
            // The casts to MainActivity need this fragment to be hosted by MainActivity, or they
            // throw ClassCastException.
            R.id.img_notifications -> {
                (activity as MainActivity).showFragment(NotificationsFragment())
            }
            R.id.img_profile -> {
                (activity as MainActivity).showFragment(ProfileFragment())
            }
            // Opens the QR code full screen, passing its URL in the "image" extra.
            R.id.qr_image -> {
                startActivity(Intent(context, FullScreenImageActivity::class.java).putExtra("image", "https://media.example/uploads/original/${preferenceUtils.loginCredentials!!.result?.userProfileQrCodeImage!!}"))
            }
            // With a profile image set, it opens the image full screen with no transition
            // animation. Without one, it opens AddProfileInfoActivity with screen_tag 1 under code
            // 13. An OK result from that screen redraws the view through setProfileData. With no
            // stored credentials, it does nothing.
            R.id.img_home_user -> {
                if (preferenceUtils.loginCredentials != null) {
                    if (preferenceUtils.loginCredentials!!.result != null) {
                        if (!ValidationUtils.isEmptyFiled(preferenceUtils.loginCredentials!!.result?.userProfileImage)) {
                            startActivity(Intent(context, FullScreenImageActivity::class.java).putExtra("image", "https://media.example/uploads/original/${preferenceUtils.loginCredentials!!.result?.userProfileImage!!}"))
                            activity?.overridePendingTransition(0, 0)
                        } else {
                            startActivityForResult(Intent(context, AddProfileInfoActivity::class.java).putExtra("screen_tag", 1), 13)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both storage permissions are needed. If either is denied, both are requested together.
     */
    private fun setLockScreenImage(imageUrl: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 67 is this prompt's own, so a grant resumes into the warning dialog.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 67)
            } else {
                openLockScreenWarningDialog()
            }
        } else {
            openLockScreenWarningDialog()
        }
    }

    /**
     * The OK button dismisses the dialog and starts the download. A new WAllPaperImage is created
     * each time because an AsyncTask instance can execute only once. Cancel gets no listener here.
     */
    private fun openLockScreenWarningDialog() {
        lockScreenDialog = AlertViewDialog(requireContext(), R.style.DialogThme)
        lockScreenDialog!!.setTitle(getString(R.string.lock_screen_warning_message))
        lockScreenDialog!!.setPositiveBtnTxt(getString(R.string.ok))
        lockScreenDialog!!.setNegativeBtnTxt(getString(R.string.cancel))
        lockScreenDialog!!.setOkListener {
            lockScreenDialog?.dismiss()
            WAllPaperImage().execute()
        }
        lockScreenDialog!!.show()
    }

    /**
     * Renders wallpaper_layout, which holds the QR loaded in setProfileData, into a bitmap of
     * width by height pixels. That bitmap is set as the lock-screen wallpaper. On API 24 and up,
     * FLAG_LOCK limits it to the lock screen. Below that, only a toast is shown. Any exception's
     * message is shown as a toast.
     */
    private fun setWallPaper(bitmap: Bitmap) {
        val view = requireView().findViewById<LinearLayout>(R.id.wallpaper_layout)
        val helperBitmap = ValidationUtils.viewToBitmap(view, width, height)
        val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(context)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wallpaperManager.setBitmap(helperBitmap, null, true, WallpaperManager.FLAG_LOCK) // sets image to lock screen
                Toast.makeText(context, "Set successfully", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Lock screen wallpaper not supported", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * If the activity is null, the metrics keep their default zeros, so width and height become 0.
     */
    private fun getScreenWidthHeight() {
        val displaymetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displaymetrics)
        width = displaymetrics.widthPixels
        height = displaymetrics.heightPixels
    }

    /**
     * Same permission pattern as setLockScreenImage, but under request code 66 so the result
     * resumes sharing.
     */
    private fun shareImage(shareImage: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 66)
            } else {
                DownLoadImage().execute()
            }
        } else {
            DownLoadImage().execute()
        }
    }

    /**
     * onPreExecute shows progress on the main thread. doInBackground fetches and decodes the image
     * over the network on a worker thread.
     */
    inner class DownLoadImage : AsyncTask<String, Void, Bitmap>() {
        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        /**
         * A failed download or decode leaves bmp null, which is handed on as is: the share sends
         * the link alone.
         */
        override fun doInBackground(vararg params: String?): Bitmap? {
            var bmp: Bitmap? = null
            try {
                // The !! sits inside the try, so a null file name throws a NullPointerException
                // that is caught, leaving bmp null.
                val url = URL("https://media.example/uploads/original/${preferenceUtils.loginCredentials?.result?.userProfileQrCodeImage!!}")
                bmp = BitmapFactory.decodeStream(url.openStream())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bmp
        }

        /**
         * Progress is hidden before the visibility check, so the spinner is cleared even when the
         * fragment has gone.
         */
        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            hideProgress()
            // The user may have left Home while the image was loading.
            if (context == null || !isVisible) return
            // The shared text ends with a link built from the stored username.
            val url = "This is my EverID link, let’s stay connected. " +
                    "\n\nUrl: https://link.example/${preferenceUtils.loginCredentials?.result?.userProfileUsername}"
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
            sharingIntent.type = "text/plain"
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivity(Intent.createChooser(sharingIntent, "Share Using"))
        }
    }

    /**
     * Downloads the QR the same way as DownLoadImage, but this URL has no !!, so a null file name
     * becomes "null" in the path instead of throwing.
     */
    inner class WAllPaperImage : AsyncTask<String, Void, Bitmap>() {
        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        override fun doInBackground(vararg params: String?): Bitmap? {
            var bmp: Bitmap? = null
            try {
                val url = URL("https://media.example/uploads/original/${preferenceUtils.loginCredentials?.result?.userProfileQrCodeImage}")
                bmp = BitmapFactory.decodeStream(url.openStream())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bmp
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            hideProgress()
            if (context == null || !isVisible) return
            // Without a downloaded bitmap it shows a generic error toast and stops before anything
            // is saved or set.
            if (result == null) {
                EverIdApp.appInstance.showToast(getString(R.string.something_went_wrong))
                return
            }
            // The bitmap is written to Downloads as a PNG and then read back through its file Uri
            // before being handed on. Where it can't be written, the downloaded bitmap is handed on.
            val bitmapUrl: Uri? = getLocalBitmapUri(result)
            val bitmap: Bitmap = if (bitmapUrl != null) MediaStore.Images.Media.getBitmap(context?.contentResolver, bitmapUrl) else result
            setWallPaper(bitmap)
        }
    }

    // Method to save an bitmap to a file
    private fun getLocalBitmapUri(bmp: Bitmap): Uri? {
        // Writes to a fixed file name in the public Downloads folder, so each run overwrites the
        // last. PNG is lossless, so the quality argument has no effect. The Uri is set right after
        // the first write. It is null only if that first write fails. A failure in the second
        // write still returns it.
        var bmpUri: Uri? = null
        try {
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "EverID_qr_image_.png")
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.close()
            bmpUri = Uri.fromFile(file)

            LogX.E(file.absolutePath)
            // Compresses the bitmap again into memory and rewrites the same file. Then it toasts
            // the saved path.
            try {
                file.createNewFile()
                val bytes = ByteArrayOutputStream()
                bmp.compress(Bitmap.CompressFormat.PNG, 0, bytes)
                val bitmapData = bytes.toByteArray()
                val fos = FileOutputStream(file)
                fos.write(bitmapData)
                fos.flush()
                fos.close()
                EverIdApp.appInstance.showToast("Image save into " + file.absolutePath)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bmpUri
    }

    /**
     * All three permissions must be granted. Any denial requests all three under code 12. The type
     * string is passed on to the scanner as its "tag" extra.
     */
    private fun cameraPermission(type: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 12)
            } else {
                passQrIntent(type)
            }
        } else {
            passQrIntent(type)
        }
    }

    private fun passQrIntent(type: String) {
        // Request code 88 lets onActivityResult open the wallet history after a successful scan.
        startActivityForResult(Intent(requireContext(), ScanQrCodeActivity::class.java).putExtra("tag", type), 88)
    }

    /**
     * Only RESULT_OK results are acted on. Code 88, from the scanner, shows WalletHistoryActivity
     * through showFragment. Code 13, from profile info, redraws through setProfileData.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                88 -> {
                    (activity as MainActivity).showFragment(WalletHistoryActivity())
                }
                13 -> {
                    setProfileData()
                }
            }
        }
    }

    /**
     * Each request code resumes its own flow: 12 scans, 66 shares, 67 opens the wallpaper dialog
     * and 11 dials. An interrupted request gives an empty grantResults and takes the denial path.
     * A denial on 12, 66 or 67 shows the same toast. A denial on 11 is silent. For example, code
     * 66 with both results granted calls shareImage, which checks again and then runs
     * DownLoadImage.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 12) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                passQrIntent("")
            } else {
                EverIdApp.appInstance.showToast(getString(R.string.please_allow_camera_permission))
            }
        } else if (requestCode == 66) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                shareImage("")
            } else {
                EverIdApp.appInstance.showToast(getString(R.string.please_allow_camera_permission))
            }
        } else if (requestCode == 67) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openLockScreenWarningDialog()
            } else {
                EverIdApp.appInstance.showToast(getString(R.string.please_allow_camera_permission))
            }
        } else if (requestCode == 11 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialCallFunction()
        }
    }

    /**
     * Replies that come back after the fragment is detached or hidden are ignored. success must be
     * non-null. The auth token and credentials are saved before setProfileData, which reads them
     * back. A null notificationCount leaves the badge unchanged. A count of 0 hides it, and a
     * count of 3 shows 3.
     */
    override fun onUserLoggedInSuccessful(response: UserData) {
        if (context != null && isVisible) {
            if (response.success!!) {
                preferenceUtils.saveAuthToken(response.result?.userApi.toString())
                response.result?.setComplete(true)
                preferenceUtils.saveLoginCredential(response)
                setProfileData()

                if (response.result?.notificationCount != null) {
                    val hasNoNotifications = response.result?.notificationCount == 0
                    if (hasNoNotifications) {
                        removeBadgeAt()
                    } else {
                        addBadgeAt(requireNotNull(response.result!!.notificationCount))
                    }
                }
            }
        }
    }

    /**
     * Failures are ignored, and the screen keeps whatever it drew from stored credentials.
     */
    override fun onUserLoggedInFailed(error: Int) {
    }

    /**
     * Binds the count to the notifications icon with a fixed gravity offset. Each call updates the
     * same badge view created in onActivityCreated.
     */
    fun addBadgeAt(number: Int) {
        /*Add Badge..*/
        val badge: Badge? = notificationBadgeView?.setBadgeNumber(number)
                ?.setGravityOffset(1f, 5f, true)
                ?.bindTarget(requireView().findViewById<ImageView>(R.id.img_notifications))
        badge?.setExactMode(false)
    }


    /**
     * Sets the count to 0 on the same badge view and then hides it.
     */
    fun removeBadgeAt() {
        notificationBadgeView?.setBadgeNumber(0)
                ?.setGravityOffset(1f, 5f, true)
                ?.bindTarget(requireView().findViewById<ImageView>(R.id.img_notifications))?.hide(true)
    }
}
