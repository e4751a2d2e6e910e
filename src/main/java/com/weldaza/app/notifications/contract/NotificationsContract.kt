/*
 * The notifications screen's contract: the presenter fetches the list, and the view receives the
 * server's bean or a string resource id for a failure.
 */
package com.weldaza.app.notifications.contract

import com.grewon.chance4chance.app.BaseContract
import com.weldaza.app.server.NotificationsBean

interface NotificationsContract {

    interface View : BaseContract.View {
        fun onNotificationsSuccessful(response: NotificationsBean)
        fun onNotificationsFailed(error: Int)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun getNotificationList()
    }
}
