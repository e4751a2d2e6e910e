package com.weldaza.app.scanqr.presenter

import com.app.locationapp.server.CommonResponse
import com.weldaza.app.error.ErrorHandler
import com.weldaza.app.scanqr.contract.ScanQrCodeContract
import com.weldaza.app.server.AppApi
import com.weldaza.app.utils.AnalyticsUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

class ScanQrCodePresenter : ScanQrCodeContract.Presenter {

    private var view: ScanQrCodeContract.View? = null
    private lateinit var api: AppApi
    private val subscriptions = CompositeDisposable()

    override fun attachView(view: ScanQrCodeContract.View) {
        this.view = view
    }

    override fun detachView() {
        subscriptions.clear()
        this.view = null
    }

    override fun attachApiInterface(retrofit: Retrofit) {
        this.api = retrofit.create(AppApi::class.java)
    }

    override fun scanQrCode(qrCode: String, tag: String) {
        view?.showProgress()
        api.scanQrCode(qrCode, tag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<CommonResponse> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: CommonResponse) {
                    view?.hideProgress()
                    view?.onScanSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics("$qrCode $tag", "https://app.example/api/v2/scan_qr_code", e.toString())
                    view?.hideProgress()
                    view?.onScanFailed(ErrorHandler.handleError(e))
                }
            })
    }
}
