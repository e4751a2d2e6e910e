/*
 * Lists the members named by the intent's id and data type, and lets the user add one to the
 * wallet or remove one. onCreate sets up the list and asks the injected presenter for the members;
 * the answers arrive in the View callbacks, which refill users and redraw it through UsersAdapter.
 * Loading uses the on-screen progress layout, and removedUser carries the row being removed from
 * its tap to the server's answer.
 */
package com.weldaza.app.joinuser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.locationapp.server.CommonResponse
import com.weldaza.app.R
import com.weldaza.app.app.BaseActivity
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.joinuser.contract.JoinedUsersContract
import com.weldaza.app.server.JoinedUsersDataBean
import com.weldaza.app.server.UserData
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * The members of the group, meeting or seminar named by the "id", "data_type" and "name" extras;
 * each can be added to the wallet or removed from the group.
 */
class JoinUsersActivity : BaseActivity(), JoinedUsersContract.View {

    @Inject
    lateinit var joinedUsersPresenter: JoinedUsersContract.Presenter

    @Inject
    lateinit var retrofit: Retrofit

    /**
     * Shared by the adapter and the callbacks; each change is followed by notifyDataSetChanged.
     */
    private val users = ArrayList<UserData.Result>()
    /**
     * The last row whose remove button was tapped; a confirmed delete removes this entry from the
     * list.
     */
    private var removedUser: UserData.Result? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_users)
        findViewById<TextView>(R.id.txt_title).text = intent.getStringExtra("name")
        findViewById<RecyclerView>(R.id.data_recycle).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.data_recycle).adapter = UsersAdapter()
        EverIdApp.appInstance.appComponent.inject(this)
        joinedUsersPresenter.attachView(this)
        joinedUsersPresenter.attachApiInterface(retrofit)
        // The id defaults to 0 when the extra is missing.
        joinedUsersPresenter.getJoinedUsers(intent.getIntExtra("id", 0), dataType())
    }

    /**
     * toString turns a missing extra into the text "null" rather than a Kotlin null.
     */
    private fun dataType(): String = intent.getStringExtra("data_type").toString()

    override fun showOnScreenProgress() {
        findViewById<View>(R.id.layout_progress).visibility = View.VISIBLE
    }

    override fun hideOnScreenProgress() {
        findViewById<View>(R.id.layout_progress).visibility = View.GONE
    }

    override fun onUserGetSuccessful(response: JoinedUsersDataBean) {
        // The list is cleared first, so a refused answer leaves it empty.
        users.clear()
        if (response.success == true) {
            users.addAll(response.result.orEmpty())
        }
        // The server's message fills the empty text only when there are no rows, and is cleared
        // otherwise.
        findViewById<TextView>(R.id.txt_no_data).text = if (users.isEmpty()) response.message else ""
        findViewById<RecyclerView>(R.id.data_recycle).adapter?.notifyDataSetChanged()
    }

    override fun onUserGetFailed(error: Int) {
        // The rows already shown stay; only the message changes.
        findViewById<TextView>(R.id.txt_no_data).text = getString(error)
    }

    override fun onUserDeleteSuccessful(response: CommonResponse) {
        EverIdApp.appInstance.showToast(response.message)
        // The row leaves the list only when the server confirms.
        if (response.success == true) {
            users.remove(removedUser)
            findViewById<RecyclerView>(R.id.data_recycle).adapter?.notifyDataSetChanged()
        }
    }

    override fun onUserDeleteFailed(error: Int) {
        EverIdApp.appInstance.showToast(getString(error))
    }

    override fun onUserAddedSuccessful(response: CommonResponse) {
        // Adding to the wallet leaves the list as it is.
        EverIdApp.appInstance.showToast(response.message)
    }

    override fun onUserAddedFailed(error: Int) {
        EverIdApp.appInstance.showToast(getString(error))
    }

    override fun onDestroy() {
        super.onDestroy()
        joinedUsersPresenter.detachView()
    }

    private inner class UsersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * ViewHolder is abstract, so an empty anonymous subclass holds the inflated row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(this@JoinUsersActivity).inflate(R.layout.item_joined_user, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val user = users[position]
            holder.itemView.findViewById<TextView>(R.id.txt_name).text = user.userProfileName
            holder.itemView.findViewById<Button>(R.id.btn_add).setOnClickListener {
                // The !! needs each listed user to carry an id.
                joinedUsersPresenter.addWalletUser(user.userId!!)
            }
            holder.itemView.findViewById<Button>(R.id.btn_remove).setOnClickListener {
                removedUser = user
                // Sends the screen's own data type and id with the user, so the same row removes a
                // member from a group, meeting or seminar alike.
                joinedUsersPresenter.deleteJoinUser(dataType(), intent.getIntExtra("id", 0), user.userId!!)
            }
        }

        override fun getItemCount(): Int = users.size
    }
}
