/*
 * Both calls go through the base request and answer the same two view methods. login shows
 * progress first and passes the email, not the password, as the description text. getProfileData
 * passes the token and shows no progress.
 */
package com.weldaza.app.signin.presenter

import com.weldaza.app.app.BasePresenter
import com.weldaza.app.signin.contract.SignInContract

class SignInPresenter : BasePresenter<SignInContract.View>(), SignInContract.Presenter {

    override fun login(email: String, password: String) {
        view?.showProgress()
        request(api.login(email, password), email, "login",
            SignInContract.View::onUserLoggedInSuccessful, SignInContract.View::onUserLoggedInFailed)
    }

    override fun getProfileData(fcmToken: String) {
        request(api.getProfileData(fcmToken), fcmToken, "get_profile",
            SignInContract.View::onUserLoggedInSuccessful, SignInContract.View::onUserLoggedInFailed)
    }
}
