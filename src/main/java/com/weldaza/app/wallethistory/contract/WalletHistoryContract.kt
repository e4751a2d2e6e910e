/*
 * Declares the two interfaces that a wallet history screen and its presenter use to talk to each
 * other. The presenter takes list, search and delete requests for personal, business and group
 * data. The view gets back each outcome either as a success callback carrying the parsed bean or
 * as a failure callback carrying an Int error code.
 */
package com.weldaza.app.wallethistory.contract

import com.app.locationapp.server.CommonResponse
import com.weldaza.app.server.BusinessDataBean
import com.weldaza.app.server.GroupsBean
import com.weldaza.app.server.PersonalDataBean
import com.weldaza.app.utils.PreferenceUtils
import com.grewon.chance4chance.app.BaseContract

interface WalletHistoryContract {

    interface View : BaseContract.View {
        fun onPersonalListSuccessful(response: PersonalDataBean)

        fun onPersonalListFailed(error: Int)

        fun onDeleteDataSuccessfully(response: CommonResponse)

        fun onDeleteDataFailed(error: Int)

        fun onBusinessListSuccessful(response: BusinessDataBean)

        fun onBusinessListListFailed(error: Int)

        fun onGroupListFailed(error: Int)

        fun onGroupListSuccessful(response: GroupsBean)
        /**
         * These are kept apart from any progress methods inherited from BaseContract.View, because
         * the list and search requests drive this pair.
         */
        fun showOnScreenProgress()
        fun hideOnScreenProgress()
    }

    interface Presenter : BaseContract.Presenter<View> {

        /**
         * PreferenceUtils is passed in so that the presenter can cache results and read them back
         * when there is no connection.
         */
        fun getPersonalList(offset: Int,preferenceUtils: PreferenceUtils)
        fun getGroupList(preferenceUtils: PreferenceUtils)

        fun getBusinessList(offset: Int)


        fun deletePersonalData(dataId: Int)


        fun searchPersonalData(searchText: String, offset: Int)


        fun searchBusinessData(searchText: String, offset: Int)


        fun searchGroupData(searchText:String)

    }
}
