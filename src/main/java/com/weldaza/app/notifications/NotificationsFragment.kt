/*
 * Shows the user's notifications as a list. When the view is created, the fragment injects its
 * presenter and Retrofit, connects the presenter to itself and to the API, and requests the list.
 * The presenter answers through onNotificationsSuccessful or onNotificationsFailed. A successful
 * answer puts one plain text row per notification into the recycler; if there are none, the
 * server's message goes into the empty-data text. Attach happens in onViewCreated and detach in
 * onDestroyView, so the presenter is tied to the view's lifetime.
 */
package com.weldaza.app.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.app.R
import com.weldaza.app.app.BaseFragment
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.notifications.contract.NotificationsContract
import com.weldaza.app.server.NotificationsBean
import javax.inject.Inject
import retrofit2.Retrofit

/** Home's bell: the user's notifications, newest first, each with its text and time. */
class NotificationsFragment : BaseFragment(), NotificationsContract.View {

    @Inject
    lateinit var notificationsPresenter: NotificationsContract.Presenter

    @Inject
    lateinit var retrofit: Retrofit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_groups, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before the three presenter calls below, because the lateinit fields
        // stay unset until then.
        EverIdApp.appInstance.appComponent.inject(this)
        notificationsPresenter.attachView(this)
        notificationsPresenter.attachApiInterface(retrofit)
        notificationsPresenter.getNotificationList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        notificationsPresenter.detachView()
    }

    override fun onNotificationsSuccessful(response: NotificationsBean) {
        // A false or null success, or a null result, gives an empty list. For example, success
        // true with result null shows no rows and shows the message.
        val items = if (response.success == true) response.result.orEmpty() else emptyList()
        // The empty-data text is cleared when there are rows, so a message from an earlier answer
        // does not stay on screen.
        requireView().findViewById<TextView>(R.id.txt_no_data).text = if (items.isEmpty()) response.message else ""
        val recycler = requireView().findViewById<RecyclerView>(R.id.data_recycle)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // Each answer installs a new adapter that captures that answer's items, so nothing from a
        // previous list is kept.
        recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(TextView(requireContext()).apply { setPadding(32, 16, 32, 16) }) {}

            // Text and time go on two lines; a null field prints as the text null through the
            // string template.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = "${items[position].notificationText}\n${items[position].notificationTime}"
            }

            override fun getItemCount(): Int = items.size
        }
    }

    /**
     * The error is a string resource id, resolved here for display.
     */
    override fun onNotificationsFailed(error: Int) {
        requireView().findViewById<TextView>(R.id.txt_no_data).text = getString(error)
    }
}
