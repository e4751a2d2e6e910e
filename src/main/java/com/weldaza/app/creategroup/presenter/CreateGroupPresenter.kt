package com.weldaza.app.creategroup.presenter

import com.app.locationapp.server.CommonResponse
import com.weldaza.app.creategroup.contract.CreateGroupContract
import com.weldaza.app.error.ErrorHandler
import com.weldaza.app.server.AppApi
import com.weldaza.app.utils.AnalyticsUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

class CreateGroupPresenter : CreateGroupContract.Presenter {

    private var view: CreateGroupContract.View? = null
    private lateinit var api: AppApi
    private val subscriptions = CompositeDisposable()

    override fun attachView(view: CreateGroupContract.View) {
        this.view = view
    }

    override fun detachView() {
        subscriptions.clear()
        this.view = null
    }

    override fun attachApiInterface(retrofit: Retrofit) {
        this.api = retrofit.create(AppApi::class.java)
    }

    override fun createGroup(groupsName: String) {
        view?.showProgress()
        api.createGroup(groupsName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<CommonResponse> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: CommonResponse) {
                    view?.hideProgress()
                    view?.onGroupCreatedSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics(groupsName, "https://app.example/api/v2/create_group", e.toString())
                    view?.hideProgress()
                    view?.onGroupCreatedFailed(ErrorHandler.handleError(e))
                }
            })
    }
}
