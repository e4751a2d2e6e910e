/*
 * Builds the multipart form for a profile update and sends it through BasePresenter.request,
 * showing the progress first.
 */
package com.weldaza.app.addprofileInfo.presenter

import com.weldaza.app.addprofileInfo.contract.AddProfileInfoContract
import com.weldaza.app.app.BasePresenter
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AddProfileInfoPresenter : BasePresenter<AddProfileInfoContract.View>(), AddProfileInfoContract.Presenter {

    override fun updateProfile(fields: Map<String, String>, photo: ByteArray?) {
        view?.showProgress()
        // Each field becomes a text/plain part under its form name, with the keys kept as given.
        val parts = fields.mapValues { RequestBody.create(MediaType.parse("text/plain"), it.value) }
        val photoPart = photo?.let {
            MultipartBody.Part.createFormData(
                "user_profile_image", "profile.jpg", RequestBody.create(MediaType.parse("image/*"), it)
            )
        }
        // fields.toString(), such as {user_profile_name=Ann}, is what a failure report records.
        request(api.updateProfile(parts, photoPart), fields.toString(), "update_profile",
            AddProfileInfoContract.View::onProfileUpdatedSuccessful, AddProfileInfoContract.View::onProfileUpdatedFailed)
    }
}
