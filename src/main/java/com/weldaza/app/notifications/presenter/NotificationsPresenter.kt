/*
 * Shows progress if a view is attached, then fetches notification_list through the base request,
 * with an empty description text. The answer goes to onNotificationsSuccessful and a failure to
 * onNotificationsFailed.
 */
package com.weldaza.app.notifications.presenter

import com.weldaza.app.app.BasePresenter
import com.weldaza.app.notifications.contract.NotificationsContract

class NotificationsPresenter : BasePresenter<NotificationsContract.View>(), NotificationsContract.Presenter {

    override fun getNotificationList() {
        view?.showProgress()
        request(api.getNotificationList(), "", "notification_list",
            NotificationsContract.View::onNotificationsSuccessful, NotificationsContract.View::onNotificationsFailed)
    }
}
