/*
 * Shows PrivacyBean links as rows reading type: text and hands each click to the listener.
 * ProfileFragment ignores the clicks, while PersonalHistoryAdapter passes its own card listener
 * through. Rows accumulate through addItemsList.
 */
package com.weldaza.app.wallethistory.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.app.server.PrivacyBean

/** The contact links of a user, one text a link; a click hands the link to the listener. */
class HistoryLinksAdapter(private val context: Context, private val listener: OnLinkItemClickListeners) :
    RecyclerView.Adapter<HistoryLinksAdapter.ViewHolder>() {

    interface OnLinkItemClickListeners {
        fun onLinkClick(privacyBean: PrivacyBean)
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private val items = ArrayList<PrivacyBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(TextView(context).apply { setPadding(16, 8, 16, 8) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Null fields print as the text null; for example, type website with a null text shows
        // website: null.
        holder.textView.text = "${item.dataType}: ${item.txtTitle}"
        // The listener is set on every bind, so a recycled row reports its current link.
        holder.textView.setOnClickListener { listener.onLinkClick(item) }
    }

    override fun getItemCount(): Int = items.size

    fun addItemsList(list: ArrayList<PrivacyBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }
}
