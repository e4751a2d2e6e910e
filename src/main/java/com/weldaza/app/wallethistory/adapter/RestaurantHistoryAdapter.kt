package com.weldaza.app.wallethistory.adapter

import android.content.Context

/** The business cards of the wallet, in the same rows as the personal ones. */
class RestaurantHistoryAdapter(context: Context, listener: OnBusinessItemClickListeners) :
    PersonalHistoryAdapter(context, listener) {

    interface OnBusinessItemClickListeners : OnItemClickListeners
}
