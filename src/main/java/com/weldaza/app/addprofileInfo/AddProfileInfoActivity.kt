/*
 * Lets the user edit the stored profile's text fields and pick a new photo, then sends both
 * through the injected presenter. onCreate injects and attaches the presenter and fills the fields
 * from the stored login. save gathers the fields and the photo bytes, and the answer comes back to
 * onProfileUpdatedSuccessful or onProfileUpdatedFailed. photoUri carries the picked image from
 * onActivityResult to save, and onDestroy detaches the view, which cancels an update still in
 * flight.
 */
package com.weldaza.app.addprofileInfo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.weldaza.app.R
import com.weldaza.app.app.BaseActivity
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.addprofileInfo.contract.AddProfileInfoContract
import com.weldaza.app.server.UserData
import com.weldaza.app.utils.ValidationUtils
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * Edits the signed-in user's profile and photo; on success the answer is stored as Home stores a
 * profile, and the screen closes with RESULT_OK.
 */
class AddProfileInfoActivity : BaseActivity(), AddProfileInfoContract.View {

    @Inject
    lateinit var addProfileInfoPresenter: AddProfileInfoContract.Presenter

    @Inject
    lateinit var retrofit: Retrofit

    private var photoUri: Uri? = null

    /**
     * Maps each edit text's view id to the form field name the server receives; save reads only
     * the views in this map, so a new field needs just an entry here.
     */
    private val fields = mapOf(
        R.id.edt_name to "user_profile_name",
        R.id.edt_bio to "user_profile_bio",
        R.id.edt_business_name to "user_profile_business_name",
        R.id.edt_job_title to "user_profile_job_title",
        R.id.edt_mobile to "user_mobile"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_profile_info)
        // Injection has to run before the next two lines, which read the lateinit fields.
        EverIdApp.appInstance.appComponent.inject(this)
        addProfileInfoPresenter.attachView(this)
        addProfileInfoPresenter.attachApiInterface(retrofit)

        // With no stored login the fields stay empty and the image keeps its default.
        val user = getPreferenceUtils().getLoginCredentials()?.result
        if (user != null) {
            findViewById<EditText>(R.id.edt_name).setText(user.userProfileName)
            findViewById<EditText>(R.id.edt_bio).setText(user.userProfileBio)
            findViewById<EditText>(R.id.edt_business_name).setText(user.user_profile_business_name)
            findViewById<EditText>(R.id.edt_job_title).setText(user.user_profile_job_title)
            findViewById<EditText>(R.id.edt_mobile).setText(user.userMobile)
            // The image address is built from the stored image file name.
            Glide.with(this).load("https://media.example/uploads/original/${user.userProfileImage}")
                .placeholder(R.drawable.ic_user_black).into(findViewById<ImageView>(R.id.img_profile))
        }
        findViewById<ImageView>(R.id.img_profile).setOnClickListener {
            // Request code 1 is the one onActivityResult checks before it takes the picked image.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
        }
        findViewById<Button>(R.id.btn_save).setOnClickListener { save() }
    }

    private fun save() {
        // Keys become form names and values trimmed text, so "  Ann " in the name box gives
        // user_profile_name=Ann; only the name is required.
        val values = fields.entries.associate { it.value to findViewById<EditText>(it.key).text.toString().trim() }
        if (ValidationUtils.isEmptyFiled(values["user_profile_name"])) {
            EverIdApp.appInstance.showToast(getString(R.string.enter_name))
            return
        }
        // Null when no image was picked or the stream cannot be opened; otherwise the whole image
        // is read into memory.
        val photo = photoUri?.let { uri -> contentResolver.openInputStream(uri)?.use { it.readBytes() } }
        addProfileInfoPresenter.updateProfile(values, photo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK && data?.data != null) {
            photoUri = data.data
            Glide.with(this).load(photoUri).into(findViewById<ImageView>(R.id.img_profile))
        }
    }

    override fun onProfileUpdatedSuccessful(response: UserData) {
        // A null success counts as failure and shows the server's message.
        if (response.success == true) {
            getPreferenceUtils().saveUser(response)
            // The caller gets RESULT_OK only after the new profile has been saved.
            setResult(RESULT_OK)
            finish()
        } else {
            EverIdApp.appInstance.showToast(response.message)
        }
    }

    override fun onProfileUpdatedFailed(error: Int) {
        EverIdApp.appInstance.showToast(getString(error))
    }

    override fun onDestroy() {
        super.onDestroy()
        addProfileInfoPresenter.detachView()
    }
}
