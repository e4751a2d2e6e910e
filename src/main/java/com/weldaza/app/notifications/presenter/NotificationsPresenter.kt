package com.weldaza.app.notifications.presenter

import com.weldaza.app.error.ErrorHandler
import com.weldaza.app.notifications.contract.NotificationsContract
import com.weldaza.app.server.AppApi
import com.weldaza.app.server.NotificationsBean
import com.weldaza.app.utils.AnalyticsUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

class NotificationsPresenter : NotificationsContract.Presenter {

    private var view: NotificationsContract.View? = null
    private lateinit var api: AppApi
    private val subscriptions = CompositeDisposable()

    override fun attachView(view: NotificationsContract.View) {
        this.view = view
    }

    override fun detachView() {
        subscriptions.clear()
        this.view = null
    }

    override fun attachApiInterface(retrofit: Retrofit) {
        this.api = retrofit.create(AppApi::class.java)
    }

    override fun getNotificationList() {
        view?.showProgress()
        api.getNotificationList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<NotificationsBean> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: NotificationsBean) {
                    view?.hideProgress()
                    view?.onNotificationsSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics("", "https://app.example/api/v2/notification_list", e.toString())
                    view?.hideProgress()
                    view?.onNotificationsFailed(ErrorHandler.handleError(e))
                }
            })
    }
}
