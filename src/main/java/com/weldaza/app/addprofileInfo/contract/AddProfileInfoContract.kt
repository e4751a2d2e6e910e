package com.weldaza.app.addprofileInfo.contract

import com.grewon.chance4chance.app.BaseContract
import com.weldaza.app.server.UserData

interface AddProfileInfoContract {

    interface View : BaseContract.View {
        fun onProfileUpdatedSuccessful(response: UserData)
        fun onProfileUpdatedFailed(error: Int)
    }

    interface Presenter : BaseContract.Presenter<View> {
        /** Sends the text fields and, when one was chosen, the photo's bytes. */
        fun updateProfile(fields: Map<String, String>, photo: ByteArray?)
    }
}
