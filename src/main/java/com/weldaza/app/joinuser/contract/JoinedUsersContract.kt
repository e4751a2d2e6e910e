/*
 * Keeps the list's own in-layout progress apart from the BaseContract dialog, and gives each of
 * the three calls a success callback with the server's answer and a failure callback with a
 * message id.
 */
package com.weldaza.app.joinuser.contract

import com.app.locationapp.server.CommonResponse
import com.grewon.chance4chance.app.BaseContract
import com.weldaza.app.server.JoinedUsersDataBean

/** The members of a group, meeting or seminar: listing them, adding one to the wallet, removing one. */
interface JoinedUsersContract {

    interface View : BaseContract.View {
        fun showOnScreenProgress()
        fun hideOnScreenProgress()

        fun onUserGetSuccessful(response: JoinedUsersDataBean)
        fun onUserGetFailed(error: Int)

        fun onUserDeleteSuccessful(response: CommonResponse)
        fun onUserDeleteFailed(error: Int)

        fun onUserAddedSuccessful(response: CommonResponse)
        fun onUserAddedFailed(error: Int)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun getJoinedUsers(dataId: Int, dataType: String)

        /**
         * Takes the data type first, unlike getJoinedUsers; JoinUsersActivity passes its id extra
         * as groupId.
         */
        fun deleteJoinUser(dataType: String, groupId: Int, userId: Int)

        fun addWalletUser(userId: Int)
    }
}
