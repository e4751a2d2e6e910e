/*
 * Shows the signed-in user's profile from the stored credentials: photo, name, bio, business name,
 * job title, mobile and a list of contact links built by ListUtils. Nothing is fetched from the
 * network here, so the screen shows whatever user was last saved. The edit button starts
 * AddProfileInfoActivity with screen_tag 1 and request code 12. setProfileData is public and
 * redoes the whole fill, so calling it again shows the newest stored user.
 */
package com.weldaza.app.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.weldaza.app.R
import com.weldaza.app.addprofileInfo.AddProfileInfoActivity
import com.weldaza.app.app.BaseFragment
import com.weldaza.app.server.PrivacyBean
import com.weldaza.app.utils.ListUtils
import com.weldaza.app.wallethistory.adapter.HistoryLinksAdapter

/** The signed-in user's profile; the edit button opens AddProfileInfoActivity with request 12. */
class ProfileFragment : BaseFragment(), HistoryLinksAdapter.OnLinkItemClickListeners {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn_edit).setOnClickListener {
            // Through the activity, so that MainActivity's onActivityResult redraws this screen.
            requireActivity().startActivityForResult(
                Intent(requireContext(), AddProfileInfoActivity::class.java).putExtra("screen_tag", 1), 12
            )
        }
        // This runs in onViewCreated, where requireView inside setProfileData is sure to find the
        // view.
        setProfileData()
    }

    fun setProfileData() {
        // With no stored credentials or a null result, nothing is filled and the layout keeps its
        // defaults.
        val user = preferenceUtils.loginCredentials?.result ?: return
        // requireView throws when there is no view, so setProfileData may only be called between
        // onViewCreated and onDestroyView.
        val view = requireView()
        // Glide.with(this) ties the load to this fragment's lifecycle; the placeholder shows until
        // the image arrives.
        Glide.with(this).load("https://media.example/uploads/original/${user.userProfileImage}")
            .placeholder(R.drawable.ic_user_black).into(view.findViewById<ImageView>(R.id.img_user))
        view.findViewById<TextView>(R.id.txt_name).text = user.userProfileName
        view.findViewById<TextView>(R.id.txt_bio).text = user.userProfileBio
        view.findViewById<TextView>(R.id.txt_user_business_name).text = user.user_profile_business_name
        view.findViewById<TextView>(R.id.txt_job_title).text = user.user_profile_job_title
        view.findViewById<TextView>(R.id.txt_mobile).text = user.userMobile
        val links = view.findViewById<RecyclerView>(R.id.links_recycle)
        links.layoutManager = LinearLayoutManager(requireContext())
        // A new adapter is made on each call because addItemsList appends; reusing the old one
        // would list every link again on each redraw.
        links.adapter = HistoryLinksAdapter(requireContext(), this).apply { addItemsList(ListUtils.getUserPrivacyList(user)) }
    }

    /** The links are shown here; Home and the wallet open them. */
    override fun onLinkClick(privacyBean: PrivacyBean) {}
}
