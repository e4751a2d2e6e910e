package com.weldaza.app.addprofileInfo.presenter

import com.weldaza.app.addprofileInfo.contract.AddProfileInfoContract
import com.weldaza.app.error.ErrorHandler
import com.weldaza.app.server.AppApi
import com.weldaza.app.server.UserData
import com.weldaza.app.utils.AnalyticsUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit

class AddProfileInfoPresenter : AddProfileInfoContract.Presenter {

    private var view: AddProfileInfoContract.View? = null
    private lateinit var api: AppApi
    private val subscriptions = CompositeDisposable()

    override fun attachView(view: AddProfileInfoContract.View) {
        this.view = view
    }

    override fun detachView() {
        subscriptions.clear()
        this.view = null
    }

    override fun attachApiInterface(retrofit: Retrofit) {
        this.api = retrofit.create(AppApi::class.java)
    }

    override fun updateProfile(fields: Map<String, String>, photo: ByteArray?) {
        view?.showProgress()
        val parts = fields.mapValues { RequestBody.create(MediaType.parse("text/plain"), it.value) }
        val photoPart = photo?.let {
            MultipartBody.Part.createFormData(
                "user_profile_image", "profile.jpg", RequestBody.create(MediaType.parse("image/*"), it)
            )
        }
        api.updateProfile(parts, photoPart)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<UserData> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: UserData) {
                    view?.hideProgress()
                    view?.onProfileUpdatedSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics(fields.toString(), "https://app.example/api/v2/update_profile", e.toString())
                    view?.hideProgress()
                    view?.onProfileUpdatedFailed(ErrorHandler.handleError(e))
                }
            })
    }
}
