/*
 * Talks to the server for the joined-users screen: it loads the users joined to an item, removes a
 * joined user from a group and adds a user to a wallet list, passing each result to the attached
 * view. attachView and attachApiInterface must be called before any request, because api is
 * lateinit and every request method uses it. Each request runs on the io scheduler, delivers on
 * the Android main thread and registers its Disposable in the shared subscriptions container.
 * detachView clears that container and nulls the view, so pending requests are cancelled and any
 * later view?. call does nothing.
 */
package com.weldaza.app.joinuser.presenter

import com.app.locationapp.server.CommonResponse
import com.weldaza.app.error.ErrorHandler
import com.weldaza.app.joinuser.contract.JoinedUsersContract
import com.weldaza.app.server.AppApi
import com.weldaza.app.server.JoinedUsersDataBean
import com.weldaza.app.utils.AnalyticsUtils

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit

/**Presenter class for the joined users screen that communicates with server using Retrofit Interface
 * and gives response to the view using callback methods*/
class JoinedUsersPresenter : JoinedUsersContract.Presenter {
    /**Access single instance of the View Interface*/
    private var view: JoinedUsersContract.View? = null

    /**Interface of Retrofit*/
    private lateinit var api: AppApi
    /**Retrofit instance*/
    private lateinit var retrofit: Retrofit

    /**Avoid the any memory leak during request handling
     * through Client */
    private val subscriptions = CompositeDisposable()

    /**Initialize the view interface and views
     * @param view access to views for further view related tasks*/
    override fun attachView(view: JoinedUsersContract.View) {
        this.view = view
    }

    /**Detach all the views*/
    override fun detachView() {
        // clear disposes every tracked request but leaves the container usable, so a view attached
        // again later can start new requests; dispose would make later adds dispose at once.
        subscriptions.clear()
        this.view = null
    }

    /**Attach Retrofit interface*/
    override fun attachApiInterface(retrofit: Retrofit) {
        this.retrofit = retrofit
        // Builds the AppApi implementation from the given Retrofit instance; until this runs, any
        // request method throws because api is not initialized.
        api = retrofit.create(AppApi::class.java)
    }

    /**
     * Uses the on-screen progress pair, unlike the other two requests which use showProgress and
     * hideProgress; both outcomes hide it before calling the view.
     */
    override fun getJoinedUsers(dataId: Int, dataType: String) {
        view?.showOnScreenProgress()
        api.getJoinedUsers(dataId, dataType).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : SingleObserver<JoinedUsersDataBean> {
            override fun onSubscribe(disposable: Disposable) {
                // Registering here is what lets detachView cancel this request before it finishes.
                subscriptions.add(disposable)
            }

            override fun onSuccess(response: JoinedUsersDataBean) {
                view?.hideOnScreenProgress()
                view?.onUserGetSuccessful(response)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                // E.g. dataId 5 and dataType "meeting" are reported as "5 meeting" with the crash
                // report.
                val params = "$dataId $dataType"
                e.printStackTrace()
                AnalyticsUtils.setCustomCrashlytics(params, "https://app.example/api/v2/join_meeting_user_data", Unit.toString())

                view?.hideOnScreenProgress()
                // The view gets the error already converted by ErrorHandler, not the raw
                // Throwable.
                view?.onUserGetFailed(ErrorHandler.handleError(e))
            }

        })
    }

    override fun deleteJoinUser(dataType: String, groupId: Int, userId: Int) {
        view?.showProgress()
        // The server receives three keys, "type", "group_id" and "user_id", so the key names must
        // match what deleteJoinUser's endpoint expects.
        val params = HashMap<String, Any>()
        params["type"] = dataType
        params["group_id"] = groupId
        params["user_id"] = userId


        api.deleteJoinUser(params).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : SingleObserver<CommonResponse> {
            override fun onSubscribe(disposable: Disposable) {
                subscriptions.add(disposable)
            }

            override fun onSuccess(response: CommonResponse) {
                view?.hideProgress()
                view?.onUserDeleteSuccessful(response)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                // E.g. dataType "group", groupId 7, userId 42 log as "group 7 42".
                val logParams = "$dataType $groupId $userId"
                e.printStackTrace()
                AnalyticsUtils.setCustomCrashlytics(logParams, "https://app.example/api/v2/group_delete", Unit.toString())
                view?.hideProgress()
                view?.onUserDeleteFailed(ErrorHandler.handleError(e))
            }

        })
    }

    override fun addWalletUser(userId: Int) {
        view?.showProgress()
        val params = HashMap<String, Any>()
        // Only the one key "ref_user_id" is sent for this request.
        params["ref_user_id"] = userId


        api.addWalletUser(params).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : SingleObserver<CommonResponse> {
            override fun onSubscribe(disposable: Disposable) {
                subscriptions.add(disposable)
            }

            override fun onSuccess(response: CommonResponse) {
                view?.hideProgress()
                view?.onUserAddedSuccessful(response)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                val logParams = "$$userId"
                e.printStackTrace()
                AnalyticsUtils.setCustomCrashlytics(logParams, "https://app.example/api/v2/add_to_personal_business_list", Unit.toString())
                view?.hideProgress()
                view?.onUserAddedFailed(ErrorHandler.handleError(e))
            }

        })
    }

}
