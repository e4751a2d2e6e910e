package com.weldaza.app.signin.contract

import com.grewon.chance4chance.app.BaseContract
import com.weldaza.app.server.UserData

/** Signing in, and fetching the signed-in user's profile; both answer with the user. */
interface SignInContract {

    interface View : BaseContract.View {
        fun onUserLoggedInSuccessful(response: UserData)

        fun onUserLoggedInFailed(error: Int)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun login(email: String, password: String)

        fun getProfileData(fcmToken: String)
    }
}
