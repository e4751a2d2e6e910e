package com.weldaza.app.main.contract

import com.grewon.chance4chance.app.BaseContract
import com.weldaza.app.server.UserData

/** Refreshes the signed-in user's profile, and with it the notification count. */
interface MainContract {

    interface View : BaseContract.View {
        fun onUserGetSuccessful(response: UserData)

        fun onUserGetFailed(error: Int)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun getProfileData(fcmToken: String)
    }
}
