/*
 * Screen and presenter sides of creating a group by name; the view gets either the server's answer
 * or an error message id.
 */
package com.weldaza.app.creategroup.contract

import com.app.locationapp.server.CommonResponse
import com.grewon.chance4chance.app.BaseContract

interface CreateGroupContract {

    interface View : BaseContract.View {
        fun onGroupCreatedSuccessful(response: CommonResponse)
        fun onGroupCreatedFailed(error: Int)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun createGroup(groupsName: String)
    }
}
