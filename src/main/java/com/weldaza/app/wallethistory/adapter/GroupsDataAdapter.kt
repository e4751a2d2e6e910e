/*
 * Shows groups as padded plain TextView rows. The name shown is chosen by groupsType, and a row
 * click passes the whole Result to the listener. Rows only accumulate through addItemsList.
 */
package com.weldaza.app.wallethistory.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.app.server.GroupsBean

/** The user's groups, a row each with the name that belongs to its type. */
class GroupsDataAdapter(private val context: Context, private val listener: OnItemClickListeners) :
    RecyclerView.Adapter<GroupsDataAdapter.ViewHolder>() {

    interface OnItemClickListeners {
        fun onGroupItemClick(item: GroupsBean.Result)
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private val items = ArrayList<GroupsBean.Result>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(TextView(context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // For example, type seminar shows seminarName; any other value, null included, shows
        // groupsName.
        holder.textView.text = when (item.groupsType) {
            "meeting" -> item.meetingName
            "seminar" -> item.seminarName
            else -> item.groupsName
        }
        // The click listener is replaced on each bind, so a recycled row reports the item it now
        // shows.
        holder.textView.setOnClickListener { listener.onGroupItemClick(item) }
    }

    override fun getItemCount(): Int = items.size

    fun addItemsList(list: ArrayList<GroupsBean.Result>) {
        // This appends instead of replacing, so adding the same list twice shows each group twice.
        items.addAll(list)
        notifyDataSetChanged()
    }
}
