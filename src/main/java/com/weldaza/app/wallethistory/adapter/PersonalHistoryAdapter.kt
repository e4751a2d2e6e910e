/*
 * The wallet's card list with two view types: a card row inflated from item_history, and a
 * ProgressBar row that stands for a null entry. For paging, a caller adds the loading row with
 * addLoadingData, removes it with removeLoadingData and appends the page with addItemsList. Each
 * card nests a horizontal HistoryLinksAdapter that uses the same listener, so link clicks and card
 * actions both reach one object.
 */
package com.weldaza.app.wallethistory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.weldaza.app.R
import com.weldaza.app.server.UserData
import com.weldaza.app.utils.ListUtils

/** The cards of the wallet, a row each, and a loading row while the next page comes. */
open class PersonalHistoryAdapter(private val context: Context, private val listener: OnItemClickListeners) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This extends the link listener so that the card listener can also be handed to each nested
     * links adapter.
     */
    interface OnItemClickListeners : HistoryLinksAdapter.OnLinkItemClickListeners {
        fun onInfoClick(guestQrBean: UserData.Result)

        fun onShareClick(guestQrBean: UserData.Result)

        fun onDeleteItem(guestQrBean: UserData.Result, adapterPosition: Int)
    }

    /** A null item is the loading row. */
    private val items = ArrayList<UserData.Result?>()

    /**
     * Type 1 is the loading row and type 0 a card; onCreateViewHolder uses the same numbers.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] == null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == 1) ProgressBar(context)
        else LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A loading row has nothing to bind.
        val item = items[position] ?: return
        val view = holder.itemView
        Glide.with(context).load("https://media.example/uploads/original/${item.userProfileImage}")
            .placeholder(R.drawable.ic_user_black).into(view.findViewById(R.id.img_user))
        view.findViewById<TextView>(R.id.txt_name).text = item.userProfileName
        val links = view.findViewById<RecyclerView>(R.id.links_recycle)
        links.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // A new nested adapter is made on each bind because addItemsList appends; a recycled row
        // would otherwise keep the previous card's links.
        links.adapter = HistoryLinksAdapter(context, listener).apply { addItemsList(ListUtils.getUserPrivacyList(item)) }
        view.findViewById<ImageView>(R.id.img_info).setOnClickListener { listener.onInfoClick(item) }
        view.findViewById<ImageView>(R.id.img_share).setOnClickListener { listener.onShareClick(item) }
        view.findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            // adapterPosition is read at click time, so it counts rows inserted or removed since
            // binding; it is -1 while the row is being removed.
            listener.onDeleteItem(item, holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = items.size

    fun addItemsList(list: ArrayList<UserData.Result>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addLoadingData() {
        items.add(null)
        // Only the new last row is announced, so the rows above are not redrawn.
        notifyItemInserted(items.size - 1)
    }

    fun removeLoadingData() {
        // This takes the last loading row; with none, the index is -1 and nothing happens, so
        // calling it twice does no harm.
        val position = items.lastIndexOf(null)
        if (position >= 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun removeItem(position: Int) {
        // The position must be in range, or the ArrayList throws.
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /** Sorts the loaded cards by name. */
    fun sortData() {
        // Sorting ignores case, so bob comes before Carl. Null keys sort first, so a loading row
        // or an unnamed card moves to the top; the sort is stable for equal names.
        items.sortBy { it?.userProfileName?.lowercase() }
        notifyDataSetChanged()
    }
}
