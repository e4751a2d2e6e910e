package com.grewon.chance4chance.app

import retrofit2.Retrofit

/**
 * Base of every screen's contract: the view shows and hides a progress indicator, and the
 * presenter is attached to its view and to the app's Retrofit.
 */
interface BaseContract {

    interface View {
        fun showProgress()
        fun hideProgress()
    }

    interface Presenter<in V> {
        fun attachView(view: V)
        fun detachView()
        fun attachApiInterface(retrofit: Retrofit)
    }
}
