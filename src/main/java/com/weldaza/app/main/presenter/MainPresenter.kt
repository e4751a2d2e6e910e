/*
 * Asks for the profile with fcmToken; this call shows no progress, though request still hides it
 * when the answer comes.
 */
package com.weldaza.app.main.presenter

import com.weldaza.app.app.BasePresenter
import com.weldaza.app.main.contract.MainContract

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {

    override fun getProfileData(fcmToken: String) {
        request(api.getProfileData(fcmToken), fcmToken, "get_profile",
            MainContract.View::onUserGetSuccessful, MainContract.View::onUserGetFailed)
    }
}
