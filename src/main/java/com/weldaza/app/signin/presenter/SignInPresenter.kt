package com.weldaza.app.signin.presenter

import com.weldaza.app.error.ErrorHandler
import com.weldaza.app.server.AppApi
import com.weldaza.app.server.UserData
import com.weldaza.app.signin.contract.SignInContract
import com.weldaza.app.utils.AnalyticsUtils
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

class SignInPresenter : SignInContract.Presenter {

    private var view: SignInContract.View? = null
    private lateinit var api: AppApi
    private val subscriptions = CompositeDisposable()

    override fun attachView(view: SignInContract.View) {
        this.view = view
    }

    override fun detachView() {
        subscriptions.clear()
        this.view = null
    }

    override fun attachApiInterface(retrofit: Retrofit) {
        this.api = retrofit.create(AppApi::class.java)
    }

    override fun login(email: String, password: String) {
        view?.showProgress()
        request(api.login(email, password), email, "https://app.example/api/v2/login")
    }

    override fun getProfileData(fcmToken: String) {
        request(api.getProfileData(fcmToken), fcmToken, "https://app.example/api/v2/get_profile")
    }

    private fun request(call: Single<UserData>, params: String, url: String) {
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<UserData> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: UserData) {
                    view?.hideProgress()
                    view?.onUserLoggedInSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics(params, url, e.toString())
                    view?.hideProgress()
                    view?.onUserLoggedInFailed(ErrorHandler.handleError(e))
                }
            })
    }
}
