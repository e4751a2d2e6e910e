package com.weldaza.app.main.presenter

import com.weldaza.app.error.ErrorHandler
import com.weldaza.app.main.contract.MainContract
import com.weldaza.app.server.AppApi
import com.weldaza.app.server.UserData
import com.weldaza.app.utils.AnalyticsUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

class MainPresenter : MainContract.Presenter {

    private var view: MainContract.View? = null
    private lateinit var api: AppApi
    private val subscriptions = CompositeDisposable()

    override fun attachView(view: MainContract.View) {
        this.view = view
    }

    override fun detachView() {
        subscriptions.clear()
        this.view = null
    }

    override fun attachApiInterface(retrofit: Retrofit) {
        this.api = retrofit.create(AppApi::class.java)
    }

    override fun getProfileData(fcmToken: String) {
        api.getProfileData(fcmToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<UserData> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: UserData) {
                    view?.onUserGetSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics(fcmToken, "https://app.example/api/v2/get_profile", e.toString())
                    view?.onUserGetFailed(ErrorHandler.handleError(e))
                }
            })
    }
}
