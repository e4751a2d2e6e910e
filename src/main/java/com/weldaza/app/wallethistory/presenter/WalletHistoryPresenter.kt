/*
 * Turns the contract's requests into AppApi calls, runs each one on the io scheduler and delivers
 * the result on the Android main thread. Each call first shows progress. On success it hides
 * progress and passes the bean to the attached view. On error it logs the stack trace to
 * Crashlytics, hides progress and passes along the Int from ErrorHandler. All in-flight
 * subscriptions share one CompositeDisposable, which is cleared on detach. The personal and group
 * list fetches also cache results in PreferenceUtils and fall back to that cache, or to an empty
 * placeholder, when offline.
 */
package com.weldaza.app.wallethistory.presenter

import com.app.locationapp.server.CommonResponse
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.error.ErrorHandler
import com.weldaza.app.server.AppApi
import com.weldaza.app.server.BusinessDataBean
import com.weldaza.app.server.GroupsBean
import com.weldaza.app.server.PersonalDataBean
import com.weldaza.app.utils.AnalyticsUtils
import com.weldaza.app.utils.PreferenceUtils
import com.weldaza.app.wallethistory.contract.WalletHistoryContract

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import retrofit2.Retrofit

class WalletHistoryPresenter : WalletHistoryContract.Presenter {

    /**
     * This is nullable so that callbacks arriving after detachView turn into no-ops through the
     * safe calls.
     */
    private var view: WalletHistoryContract.View? = null
    /**
     * This is set only by attachApiInterface, so calling any request method before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: AppApi
    /**
     * This is kept alongside api but is only read here, to create api.
     */
    private lateinit var retrofit: Retrofit
    /**
     * Holds the disposable of every in-flight request so that detachView can cancel them all
     * together.
     */
    private val subscriptions = CompositeDisposable()

    override fun attachView(view: WalletHistoryContract.View) {
        this.view = view
    }

    override fun detachView() {
        // Disposing stops in-flight requests from delivering results, and clear, unlike dispose,
        // leaves the container usable if a view is attached again.
        subscriptions.clear()
        this.view = null
    }


    override fun attachApiInterface(retrofit: Retrofit) {
        this.retrofit = retrofit
        this.api = retrofit.create(AppApi::class.java)
    }


    /**
     * Results are cached per offset, so an offline call with offset 20 gets back the page last
     * fetched for offset 20.
     */
    override fun getPersonalList(offset: Int, preferenceUtils: PreferenceUtils) {
        this.view?.showOnScreenProgress()
        if(EverIdApp.appInstance.isConnectingToInternet()) {
            api.getPersonalList(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : SingleObserver<PersonalDataBean> {
                    override fun onSubscribe(disposable: Disposable) {
                        // Registering the disposable here, before any result arrives, lets
                        // detachView cancel the request while it is still running.
                        subscriptions.add(disposable)
                    }

                    override fun onSuccess(response: PersonalDataBean) {
                        view?.hideOnScreenProgress()
                        view?.onPersonalListSuccessful(response)
                        // The response is saved under the offset that was requested, after the
                        // view has already been handed it.
                        preferenceUtils.savePersonalData(response, offset)
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // Logs an empty context string, an endpoint label and the full stack
                        // trace.
                        AnalyticsUtils.setCustomCrashlytics(
                            "",
                            "https://app.example/api/v2/personal_list",
                            e.stackTraceToString()
                        )
                        view?.hideOnScreenProgress()
                        // The view receives only the Int that ErrorHandler maps the throwable to,
                        // not the throwable itself.
                        view?.onPersonalListFailed(ErrorHandler.handleError(e))
                    }
                })
        }else{
            // On the offline path no request is made, so progress is hidden straight away.
            view?.hideOnScreenProgress()
            if(preferenceUtils.getPersonalData(offset)!=null)
                // A cache miss still reports success, with an empty placeholder bean carrying the
                // message "No data Found", so the view gets no failure callback while offline.
                view?.onPersonalListSuccessful(preferenceUtils.getPersonalData(offset)!!)
            else
                view?.onPersonalListSuccessful(
                    PersonalDataBean(
                        true,
                        "No data Found",
                        0,
                        0,
                        ArrayList(),
                        false
                    )
                )
        }
    }


    /**
     * There is no connectivity check or caching here, and the response goes straight to the view.
     */
    override fun getBusinessList(offset: Int) {
        this.view?.showOnScreenProgress()
        api.getBusinessList(offset)
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : SingleObserver<BusinessDataBean> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: BusinessDataBean) {
                    view?.hideOnScreenProgress()
                    view?.onBusinessListSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics(
                        "",
                        "https://app.example/api/v2/business_personal_list",
                        e.stackTraceToString()
                    )
                    view?.hideOnScreenProgress()
                    view?.onBusinessListListFailed(ErrorHandler.handleError(e))
                }
            })
    }

    /**
     * Search results reuse the personal list callbacks, so the callback alone does not tell the
     * view whether it got a search result or a plain page, and nothing is cached.
     */
    override fun searchPersonalData(searchText: String, offset: Int) {
        this.view?.showOnScreenProgress()

        api.searchPersonalData(searchText,offset)
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : SingleObserver<PersonalDataBean> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: PersonalDataBean) {
                    view?.hideOnScreenProgress()
                    view?.onPersonalListSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    // The search text is passed as the first argument, where the plain list calls
                    // pass an empty string.
                    AnalyticsUtils.setCustomCrashlytics(
                        searchText,
                        "https://app.example/api/v2/search_personal_list",
                        e.stackTraceToString()
                    )
                    view?.hideOnScreenProgress()
                    view?.onPersonalListFailed(ErrorHandler.handleError(e))
                }
            })

    }

    /**
     * This follows searchPersonalData but reports through the business callbacks.
     */
    override fun searchBusinessData(searchText: String, offset: Int) {
        this.view?.showOnScreenProgress()

        api.searchBusinessData(searchText,offset)
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : SingleObserver<BusinessDataBean> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: BusinessDataBean) {
                    view?.hideOnScreenProgress()
                    view?.onBusinessListSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics(
                        searchText,
                        "https://app.example/api/v2/search_business_personal_list",
                        e.stackTraceToString()
                    )
                    view?.hideOnScreenProgress()
                    view?.onBusinessListListFailed(ErrorHandler.handleError(e))
                }
            })
    }

    /**
     * This uses the same online and offline split as getPersonalList, but the group cache has a
     * single slot with no offset.
     */
    override fun getGroupList(preferenceUtils: PreferenceUtils) {
        this.view?.showOnScreenProgress()
        if(EverIdApp.appInstance.isConnectingToInternet()){
            api.getGroupList()
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : SingleObserver<GroupsBean> {
                    override fun onSubscribe(disposable: Disposable) {
                        subscriptions.add(disposable)
                    }

                    override fun onSuccess(response: GroupsBean) {
                        view?.hideOnScreenProgress()
                        // Unlike the personal list, the cache is written here before the view is
                        // notified.
                        preferenceUtils.saveGroupDataData(response)
                        view?.onGroupListSuccessful(response)
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        AnalyticsUtils.setCustomCrashlytics(
                            "",
                            "https://app.example/api/v2/group",
                            e.stackTraceToString()
                        )
                        view?.hideOnScreenProgress()
                        view?.onGroupListFailed(ErrorHandler.handleError(e))
                    }
                })
        }else{
            view?.hideOnScreenProgress()
            if(preferenceUtils.getGroupDataData()!=null)
                // When offline with nothing cached, an empty GroupsBean placeholder is reported as
                // success.
                view?.onGroupListSuccessful(preferenceUtils.getGroupDataData()!!)
            else
                view?.onGroupListSuccessful(GroupsBean(
                    true,
                    "No data Found",
                    ArrayList(),
                    false
                ))
        }

    }

    /**
     * This search is not paged, and its results arrive through onGroupListSuccessful just like the
     * plain group list.
     */
    override fun searchGroupData(searchText: String) {

        this.view?.showOnScreenProgress()

        api.searchGroupData(searchText)
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : SingleObserver<GroupsBean> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: GroupsBean) {
                    view?.hideOnScreenProgress()
                    view?.onGroupListSuccessful(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics(
                        searchText,
                        "https://app.example/api/v2/search_group",
                        e.stackTraceToString()
                    )
                    view?.hideOnScreenProgress()
                    view?.onGroupListFailed(ErrorHandler.handleError(e))
                }
            })
    }

    override fun deletePersonalData(dataId: Int) {
        // Uses the showProgress and hideProgress pair rather than the on-screen pair that the list
        // and search calls use.
        view?.showProgress()
        api.deleteData(dataId)
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : SingleObserver<CommonResponse> {
                override fun onSubscribe(disposable: Disposable) {
                    subscriptions.add(disposable)
                }

                override fun onSuccess(response: CommonResponse) {
                    view?.hideProgress()
                    view?.onDeleteDataSuccessfully(response)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    AnalyticsUtils.setCustomCrashlytics(
                        dataId.toString(),
                        "https://app.example/api/v2/delete_card",
                        e.stackTraceToString()
                    )
                    view?.hideProgress()
                    // The failure reaches the view as the ErrorHandler Int, and no list is
                    // reloaded here on either outcome.
                    view?.onDeleteDataFailed(ErrorHandler.handleError(e))

                }
            })
    }

}
