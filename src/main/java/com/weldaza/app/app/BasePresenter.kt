package com.weldaza.app.app

import com.grewon.chance4chance.app.BaseContract
import com.weldaza.app.error.ErrorHandler
import com.weldaza.app.server.AppApi
import com.weldaza.app.utils.AnalyticsUtils
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

/** Base of the screens' presenters: the view, the API, and the requests that detachView cancels. */
abstract class BasePresenter<V : BaseContract.View> : BaseContract.Presenter<V> {

    protected var view: V? = null
    protected lateinit var api: AppApi
    private val subscriptions = CompositeDisposable()

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        subscriptions.clear()
        this.view = null
    }

    override fun attachApiInterface(retrofit: Retrofit) {
        this.api = retrofit.create(AppApi::class.java)
    }

    /**
     * Runs the call on the io scheduler and hands the answer, or the message id of its error, to the
     * view on the main thread, after hiding the progress. A failure is reported with its params.
     */
    protected fun <T : Any> request(call: Single<T>, params: String, url: String, onSuccess: V.(T) -> Unit, onFailed: V.(Int) -> Unit) {
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<T> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: T) {
                    view?.hideProgress()
                    view?.onSuccess(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics(params, "https://app.example/api/v2/$url", e.toString())
                    view?.hideProgress()
                    view?.onFailed(ErrorHandler.handleError(e))
                }
            })
    }
}
