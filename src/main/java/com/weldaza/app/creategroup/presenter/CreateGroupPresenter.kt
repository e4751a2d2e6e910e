/*
 * Shows the progress and sends the name; request hides the progress again on either outcome and
 * passes the name as the failure report's params.
 */
package com.weldaza.app.creategroup.presenter

import com.weldaza.app.app.BasePresenter
import com.weldaza.app.creategroup.contract.CreateGroupContract

class CreateGroupPresenter : BasePresenter<CreateGroupContract.View>(), CreateGroupContract.Presenter {

    override fun createGroup(groupsName: String) {
        view?.showProgress()
        request(api.createGroup(groupsName), groupsName, "create_group",
            CreateGroupContract.View::onGroupCreatedSuccessful, CreateGroupContract.View::onGroupCreatedFailed)
    }
}
