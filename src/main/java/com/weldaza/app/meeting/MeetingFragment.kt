/*
 * Shows one type of the user's groups: it reuses the wallet presenter's group list, keeps the rows
 * whose groupsType equals groupType, and opens JoinUsersActivity for a tapped row. The presenter
 * is injected, attached and asked for the list in onViewCreated and detached in onDestroyView, so
 * each new view reloads the list and no answer reaches a destroyed view. A subclass changes the
 * tab by overriding groupType.
 */
package com.weldaza.app.meeting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.locationapp.server.CommonResponse
import com.weldaza.app.R
import com.weldaza.app.app.BaseFragment
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.joinuser.JoinUsersActivity
import com.weldaza.app.server.BusinessDataBean
import com.weldaza.app.server.GroupsBean
import com.weldaza.app.server.PersonalDataBean
import com.weldaza.app.wallethistory.adapter.GroupsDataAdapter
import com.weldaza.app.wallethistory.contract.WalletHistoryContract
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * The meeting tab: the user's groups of type groupType, from the wallet's group list; a row opens
 * its members as the wallet's group rows do. SeminarFragment serves the seminar tab through it.
 */
open class MeetingFragment : BaseFragment(), WalletHistoryContract.View, GroupsDataAdapter.OnItemClickListeners {

    @Inject
    lateinit var walletHistoryPresenter: WalletHistoryContract.Presenter

    @Inject
    lateinit var retrofit: Retrofit

    /**
     * Decides both the filter and which id and name a row opens; any value but meeting takes the
     * seminar fields.
     */
    open val groupType = "meeting"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_groups, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EverIdApp.appInstance.appComponent.inject(this)
        walletHistoryPresenter.attachView(this)
        walletHistoryPresenter.attachApiInterface(retrofit)
        walletHistoryPresenter.getGroupList(preferenceUtils)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        walletHistoryPresenter.detachView()
    }

    override fun onGroupListSuccessful(response: GroupsBean) {
        // Types meeting, seminar, meeting give two rows here; a null result gives none.
        val groups = ArrayList(response.result.orEmpty().filter { it.groupsType == groupType })
        val recycler = requireView().findViewById<RecyclerView>(R.id.data_recycle)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // A new adapter is set for each answer, replacing any earlier rows.
        recycler.adapter = GroupsDataAdapter(requireContext(), this).apply { addItemsList(groups) }
        // Shows the no-groups text when the filter leaves nothing, and clears it otherwise.
        requireView().findViewById<TextView>(R.id.txt_no_data).text =
            if (groups.isEmpty()) getString(R.string.no_groups) else ""
    }

    override fun onGroupListFailed(error: Int) {
        requireView().findViewById<TextView>(R.id.txt_no_data).text = getString(error)
    }

    override fun onGroupItemClick(item: GroupsBean.Result) {
        val meeting = groupType == "meeting"
        // The extras are the ones JoinUsersActivity reads; a missing id is sent as 0.
        startActivity(
            Intent(requireContext(), JoinUsersActivity::class.java)
                .putExtra("id", (if (meeting) item.meetingId else item.seminarId) ?: 0)
                .putExtra("data_type", groupType)
                .putExtra("name", if (meeting) item.meetingName else item.seminarName)
        )
    }

    /**
     * This tab calls only getGroupList, and these callbacks of the shared contract have empty
     * bodies.
     */
    override fun showOnScreenProgress() {}
    override fun hideOnScreenProgress() {}
    override fun onPersonalListSuccessful(response: PersonalDataBean) {}
    override fun onPersonalListFailed(error: Int) {}
    override fun onDeleteDataSuccessfully(response: CommonResponse) {}
    override fun onDeleteDataFailed(error: Int) {}
    override fun onBusinessListSuccessful(response: BusinessDataBean) {}
    override fun onBusinessListListFailed(error: Int) {}
}
