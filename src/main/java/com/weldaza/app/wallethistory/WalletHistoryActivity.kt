/*
 * Shows one scrolling list whose content follows a three-position segmented control: saved
 * personal cards, business cards, or groups. Each list is fetched through an injected presenter,
 * which answers through the view callbacks further down. Personal and business lists page by an
 * offset that grows by 10 after each successful page, and a scroll-to-bottom listener drives the
 * paging; groups load in one request. The flags isLoaded and isFirstTimeDataLoaded gate paging so
 * that only one page request is in flight, while a debounced search box and tab changes reset the
 * offset and fetch again. Row callbacks open dialogs, start call, mail, SMS, share or view
 * intents, delete cards and open group details.
 */
package com.weldaza.app.wallethistory

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.addisonelliott.segmentedbutton.SegmentedButton
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.app.locationapp.server.CommonResponse
import com.weldaza.app.R
import com.weldaza.app.app.BaseFragment
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.creategroup.CreateGroupActivity
import com.weldaza.app.dialogs.AlertViewDialog
import com.weldaza.app.dialogs.SuccessDialog
import com.weldaza.app.joinuser.JoinUsersActivity
import com.weldaza.app.main.MainActivity
import com.weldaza.app.server.BusinessDataBean
import com.weldaza.app.server.GroupsBean
import com.weldaza.app.server.PersonalDataBean
import com.weldaza.app.server.PrivacyBean
import com.weldaza.app.server.UserData
import com.weldaza.app.utils.TimeUtils
import com.weldaza.app.utils.ValidationUtils
import com.weldaza.app.wallethistory.adapter.GroupsDataAdapter
import com.weldaza.app.wallethistory.adapter.PersonalHistoryAdapter
import com.weldaza.app.wallethistory.adapter.RestaurantHistoryAdapter
import com.weldaza.app.wallethistory.contract.WalletHistoryContract
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jakewharton.rxbinding.widget.RxTextView
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/*
 * Wallet screen listing saved personal contacts, business contacts and groups
 */
class WalletHistoryActivity : BaseFragment(), PersonalHistoryAdapter.OnItemClickListeners,
    WalletHistoryContract.View, RestaurantHistoryAdapter.OnBusinessItemClickListeners, View.OnClickListener,
    GroupsDataAdapter.OnItemClickListeners {

    /**
     * Filled by the app component in initView. Every list, search and delete request goes through
     * it, and its answers come back through the WalletHistoryContract.View overrides below.
     */
    @Inject
    lateinit var walletHistoryPresenter: WalletHistoryContract.Presenter

    /**
     * A new adapter is built only when a first page (offset 0) arrives. Later pages append to the
     * same instance, and sort and delete act on it.
     */
    private var personalHistoryAdapter: PersonalHistoryAdapter? = null
    /**
     * Follows the same rules as personalHistoryAdapter, for the business tab.
     */
    private var businessHistoryAdapter: RestaurantHistoryAdapter? = null
    /**
     * Row index saved in onDeleteItem and read in onDeleteDataSuccessfully. It must still point at
     * the chosen row when the server answer arrives.
     */
    private var adapterPosition = 0
    /**
     * Keeps the number across the CALL_PHONE permission request, so dialCallFunction can still use
     * it when the grant arrives in onRequestPermissionsResult.
     */
    private var userMobileNumber: String = ""
    /**
     * Paging lock. It is set when the bottom is reached or a page answer arrives, and cleared by
     * setPersonalAdapter, setBusinessAdapter and tab changes. While it is true, reaching the
     * bottom requests nothing.
     */
    private var isLoaded = false
    /**
     * Stays false until a page succeeds on the current tab, so scrolling to the bottom before the
     * first answer triggers no paging.
     */
    private var isFirstTimeDataLoaded = false
    /**
     * Tells the scroll listener whether the next page should come from a search or from the plain
     * listing.
     */
    private var isSearch = false
    /**
     * Start index of the next page. At 0 the answer replaces the list, shows full-screen progress
     * and may show the empty state. Example: after the pages at 0 and 10 succeed, it holds 20.
     */
    private var offset = 0
    /**
     * True while the loaded rows show a locally sorted order. The sort button then undoes the sort
     * by fetching again from offset 0.
     */
    private var isSort = false

    /**
     * Kept so onDeleteDataSuccessfully can dismiss the confirmation after the server answers.
     */
    private var alertDialog: AlertViewDialog? = null
    private var infoDialog: SuccessDialog? = null

    /**
     * Handed to the presenter in initView so it can build its API interface.
     */
    @Inject
    lateinit var retrofit: Retrofit

    /**
     * Created as a property initializer because activity result launchers must be registered
     * before the fragment starts. When the create-group screen returns RESULT_OK, the group list
     * reloads from offset 0, as a search if the box holds text.
     */
    var intentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (ValidationUtils.isEmptyFiled(requireView().findViewById<EditText>(R.id.edt_search).text.toString())) {
                isSearch = false
                offset = 0
                getGroupList()
            } else {
                isSearch = true
                offset = 0
                getSearchGroupList()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.activity_wallet_history, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // setClicks and initView reach views through requireView, so they run here, after
        // onCreateView has returned the layout.
        super.onActivityCreated(savedInstanceState)
        setClicks()
        // initView injects and attaches the presenter, so it must run before any request,
        // including those fired by the listeners set up below.
        initView()

        // skip(1) drops the current text that is emitted on subscription, so the first load comes
        // only from initView. debounce waits one second after the last change, so typing a whole
        // word quickly sends a single request.
        RxTextView.textChanges(requireView().findViewById<EditText>(R.id.edt_search))
            .skip(1)
            .debounce(1, TimeUnit.SECONDS)
            .subscribe {
                if (context != null && isVisible) {
                    // debounce delivers on a background scheduler, so the view work is moved back
                    // to the main thread. Each branch restarts the active tab at offset 0, as a
                    // search or a plain listing.
                    activity?.runOnUiThread {
                        if (requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup).position == 0) {
                            if (ValidationUtils.isEmptyFiled(requireView().findViewById<EditText>(R.id.edt_search).text.toString())) {
                                isSearch = false
                                offset = 0
                                getPersonalList()
                            } else {
                                isSearch = true
                                offset = 0
                                getSearchPersonalList()
                            }
                        } else if (requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup).position == 1) {
                            if (ValidationUtils.isEmptyFiled(requireView().findViewById<EditText>(R.id.edt_search).text.toString())) {
                                isSearch = false
                                offset = 0
                                getBusinessList()
                            } else {
                                isSearch = true
                                offset = 0
                                getSearchBusinessList()
                            }
                        } else {
                            if (ValidationUtils.isEmptyFiled(requireView().findViewById<EditText>(R.id.edt_search).text.toString())) {
                                isSearch = false
                                offset = 0
                                getGroupList()
                            } else {
                                isSearch = true
                                offset = 0
                                getSearchGroupList()
                            }
                        }
                    }
                }
            }
        // Paging for the personal and business tabs: reaching the bottom of the scroll view asks
        // for the next page.
        requireView().findViewById<NestedScrollView>(R.id.nested_scroll)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
                // on scroll change we are checking when users scroll as bottom.
                if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                    // Example: content 2400 px tall in a 1600 px viewport reaches the bottom at
                    // scrollY 800. A request also needs a first page to have loaded and no request
                    // in flight; the lock is then taken before anything else.
                    if (!isLoaded && isFirstTimeDataLoaded) {
                        isLoaded = true
                        if (context != null && isVisible) {
                            // Groups arrive in one answer, so this tab adds no loading row and
                            // requests nothing. The lock stays set until a tab change clears it.
                            if (requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup).position == 2) {
                                return@OnScrollChangeListener
                            }
                            // The loading row is appended on the list's next frame. The success
                            // and failure handlers remove it with removeLoadingData before new
                            // rows are added.
                            requireView().findViewById<RecyclerView>(R.id.data_recycle).post {
                                // show loading row at the end of the current list
                                if (requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup).position == 0) {
                                    personalHistoryAdapter?.addLoadingData()
                                } else if (requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup).position == 1) {
                                    businessHistoryAdapter?.addLoadingData()
                                }
                            }
                            // The request follows 200 ms later, at the current offset and in the
                            // mode given by isSearch. Since the groups tab returned above, any
                            // position other than 0 here is the business tab.
                            Handler().postDelayed({
                                requireView().findViewById<RecyclerView>(R.id.data_recycle).post {
                                    if (requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup).position == 0) {
                                        if (isSearch) {
                                            getSearchPersonalList()
                                        } else {
                                            getPersonalList()
                                        }
                                    } else {
                                        if (isSearch) {
                                            getSearchBusinessList()
                                        } else {
                                            getBusinessList()
                                        }
                                    }
                                }
                            }, 200)
                        }
                    }
                }
            })

        // Shows or hides the host's no-profile layout, depending on whether the stored login has a
        // profile image. The cast requires the host to be MainActivity.
        if (preferenceUtils.loginCredentials != null && preferenceUtils.loginCredentials!!.result != null) {
            if (ValidationUtils.isEmptyFiled(preferenceUtils.loginCredentials!!.result?.userProfileImage)) {
                (activity as MainActivity).noProfileLayoutVisibility(View.VISIBLE)
            } else {
                (activity as MainActivity).noProfileLayoutVisibility(View.GONE)
            }
        }
    }

    private fun getPersonalList() {
        // The personal listing takes the stored preferences as well as the page offset.
        walletHistoryPresenter.getPersonalList(offset, preferenceUtils)
    }

    private fun getSearchPersonalList() {
        // Searches with whatever the box holds at call time, so a page requested by scrolling
        // reuses the current query.
        walletHistoryPresenter.searchPersonalData(
            requireView().findViewById<EditText>(R.id.edt_search).text.toString(),
            offset
        )
    }

    private fun getBusinessList() {
        walletHistoryPresenter.getBusinessList(offset)
    }

    private fun getSearchBusinessList() {
        walletHistoryPresenter.searchBusinessData(
            requireView().findViewById<EditText>(R.id.edt_search).text.toString(),
            offset
        )
    }

    private fun getGroupList() {
        // Groups take no offset, because the whole list comes in one answer.
        walletHistoryPresenter.getGroupList(preferenceUtils)
    }

    private fun getSearchGroupList() {
        walletHistoryPresenter.searchGroupData(
            requireView().findViewById<EditText>(R.id.edt_search).text.toString(),
        )
    }

    private fun setClicks() {
        requireView().findViewById<FloatingActionButton>(R.id.sort_floating_button).setOnClickListener(this)
    }

    /*
     * setup all action and value while activity is opened
     * bind event for refresh data
     */
    private fun initView() {
        //bind presenter while view open
        EverIdApp.appInstance.appComponent.inject(this)
        // attachView must come before any request so answers have a view to call back.
        // attachApiInterface gives the presenter the injected Retrofit.
        walletHistoryPresenter.attachView(this)
        walletHistoryPresenter.attachApiInterface(retrofit)

        //load first page of personal list
        getPersonalList()
        // Each tab change clears the lock and the first-load flag, restarts at offset 0 and drops
        // sorting. The groups tab turns the floating button into an add button, which opens group
        // creation in onClick.
        requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup)
            .setOnPositionChangedListener { position ->
                when (position) {
                    0 -> {
                        isLoaded = false
                        isFirstTimeDataLoaded = false
                        offset = 0
                        getPersonalList()
                        requireView().findViewById<FloatingActionButton>(R.id.sort_floating_button).setImageResource(R.drawable.ic_sort)
                        isSort = false
                    }
                    1 -> {
                        isLoaded = false
                        isFirstTimeDataLoaded = false
                        offset = 0
                        getBusinessList()
                        requireView().findViewById<FloatingActionButton>(R.id.sort_floating_button).setImageResource(R.drawable.ic_sort)
                        isSort = false
                    }
                    else -> {
                        isLoaded = false
                        isFirstTimeDataLoaded = false
                        offset = 0
                        getGroupList()
                        requireView().findViewById<FloatingActionButton>(R.id.sort_floating_button).setImageResource(R.drawable.ic_add_black_24dp)
                        isSort = false
                    }
                }
            }
    }

    /*
     * on get personal list response data set adapter
     * hide no data layout and show list
     */
    private fun setPersonalAdapter(result: ArrayList<UserData.Result>?) {
        // Clearing the lock here lets the next scroll to the bottom fetch another page. Failure
        // paths never reach this method, so paging stops after an unsuccessful page.
        isLoaded = false
        requireView().findViewById<RecyclerView>(R.id.data_recycle).layoutManager =
            LinearLayoutManager(requireContext())
        // offset still holds the offset of the page just received, because
        // onPersonalListSuccessful adds 10 only after this call. At 0 a fresh adapter replaces the
        // old list; otherwise the rows are appended.
        if (offset == 0) {
            // set adapter
            personalHistoryAdapter = PersonalHistoryAdapter(requireContext(), this)
            requireView().findViewById<RecyclerView>(R.id.data_recycle).adapter = personalHistoryAdapter
        }
        // add data in list adapter
        personalHistoryAdapter?.addItemsList(result!!)
        requireView().findViewById<View>(R.id.no_data_layout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.data_recycle).visibility = View.VISIBLE
    }

    private fun setBusinessAdapter(result: ArrayList<UserData.Result>) {
        // Follows the same paging rules as setPersonalAdapter. The list is non-null here because
        // the caller has already unwrapped it.
        isLoaded = false
        requireView().findViewById<RecyclerView>(R.id.data_recycle).layoutManager =
            LinearLayoutManager(requireContext())
        if (offset == 0) {
            // set adapter
            businessHistoryAdapter = RestaurantHistoryAdapter(requireContext(), this)
            requireView().findViewById<RecyclerView>(R.id.data_recycle).adapter = businessHistoryAdapter
        }
        // add data in list adapter
        businessHistoryAdapter?.addItemsList(result)
        requireView().findViewById<View>(R.id.no_data_layout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.data_recycle).visibility = View.VISIBLE
    }

    /*
     *  call permission
     */
    private fun callPermission() {
        // CALL_PHONE has been a runtime permission since API 23. Below that the install-time grant
        // is enough, and the call starts at once. Request code 11 is matched in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CALL_PHONE
                ) == PackageManager.PERMISSION_DENIED
            ) {
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 11)
            } else {
                dialCallFunction()
            }
        } else {
            dialCallFunction()
        }

    }

    private fun dialCallFunction() {
        // An empty stored number starts nothing. ACTION_CALL places the call directly instead of
        // opening the dialer.
        if (!ValidationUtils.isEmptyFiled(userMobileNumber)) {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:${userMobileNumber}")
            startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for request 11 dials. A denial, or an empty result array (which comes when
        // the request is interrupted), does nothing.
        if (requestCode == 11 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialCallFunction()
        }
    }

    override fun onInfoClick(guestQrBean: UserData.Result) {
        openInfoDialog(guestQrBean)
    }

    override fun onLinkClick(privacyBean: PrivacyBean) {
        //set action as per type
        if (privacyBean.dataType.equals("mobile")) {
            // For dataType "mobile" the title holds the number. Saving it before the permission
            // check lets the call still go ahead after a prompt.
            userMobileNumber = privacyBean.txtTitle!!
            callPermission()
        } else if (privacyBean.dataType.equals("privacy_email")) {
            // The title is the mail address; subject and body stay blank for the user to fill in.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + privacyBean.txtTitle))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")

            startActivity(Intent.createChooser(emailIntent, "Send Mail"))
        } else if (privacyBean.dataType.equals("facebook")) {
            // For this dataType, openFacebookPage tries the installed app before falling back to
            // the browser.
            openFacebookPage(requireContext(), privacyBean.txtTitle!!)
        } else if (privacyBean.dataType.equals("sms")) {
            // For "sms" the title is the recipient, and the message body starts empty.
            val uri = Uri.parse("smsto:" + privacyBean.txtTitle)
            val smsIntent = Intent(Intent.ACTION_SENDTO, uri)
            smsIntent.putExtra("sms_body", "")
            startActivity(smsIntent)
        } else {
            // Any other type, including a null dataType, treats the title as a URI to open with
            // ACTION_VIEW.
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(privacyBean.txtTitle)
            startActivity(i)
        }
    }

    /*
     * Share event for share card data
     */
    override fun onShareClick(guestQrBean: UserData.Result) {
        // The shared text is a fixed profile address followed by the card's userProfileUsername.
        val shareBody = "Url: https://profiles.example/${guestQrBean.userProfileUsername}"

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        sharingIntent.type = "text/plain"
        startActivity(Intent.createChooser(sharingIntent, "Share Using"))
    }

    /*
     * on delete icon click show alert dialog
     */
    override fun onDeleteItem(guestQrBean: UserData.Result, adapterPosition: Int) {

        // Saved for onDeleteDataSuccessfully, which removes this row only after the server
        // confirms the delete.
        this.adapterPosition = adapterPosition
        openDeleteDialog(guestQrBean)
    }

    /*
     * open alert dialog for confirmation while delete lead
     */
    private fun openDeleteDialog(guestQrBean: UserData.Result) {
        // The OK listener sends the card's cardInfoId, which must be non-null. The dialog stays
        // open until a successful answer dismisses it.
        alertDialog = AlertViewDialog(requireContext(), R.style.DialogThme)
        alertDialog?.setTitle(getString(R.string.delete_msg))
        alertDialog?.setPositiveBtnTxt(getString(R.string.yes))
        alertDialog?.setNegativeBtnTxt(getString(R.string.no))
        alertDialog?.setOkListener {
            // when click on ok button delete selected lead
            walletHistoryPresenter.deletePersonalData(guestQrBean.cardInfoId!!)
        }
        alertDialog?.show()
    }

    /*
     * open alert dialog for date info while press show info
     */
    private fun openInfoDialog(guestQrBean: UserData.Result) {
        infoDialog = SuccessDialog(requireContext(), R.style.DialogThme)
        // cardInfoUpdatetime must be non-null; TimeUtils turns the server time into the date that
        // is shown.
        infoDialog?.setTitle("Last exchanged: ${TimeUtils.getServerToInfoAppDate(guestQrBean.cardInfoUpdatetime!!)}")
        infoDialog?.setPositiveBtnTxt(getString(R.string.ok))
        infoDialog?.setIcon(R.drawable.ic_outline_info_24)
        infoDialog?.setOkListener {
            infoDialog?.dismiss()
        }
        infoDialog?.show()
    }

    /*
     * on get personal data successfully
     */
    override fun onPersonalListSuccessful(response: PersonalDataBean) {
        if (context != null && isVisible) {
            if (response.success!!) {
                // A successful page sets isFirstTimeDataLoaded, which enables paging. The count
                // label shows the server's count field, not the number of rows loaded.
                isFirstTimeDataLoaded = true
                isLoaded = true
                personalHistoryAdapter?.removeLoadingData()
                requireView().findViewById<SegmentedButton>(R.id.segment_personal).text = getString(R.string.contacts_count, response.count!!.toString())
                setPersonalAdapter(response.result)
                // Advanced after setPersonalAdapter, so that method still sees the request offset.
                // Example: the answer for offset 10 appends its rows and leaves offset at 20.
                offset += 10
            } else {
                // An unsuccessful answer keeps the lock set, so no more pages are requested. On
                // the first page it also shows the server message in the empty state with a count
                // of 0. On later pages the rows already loaded stay as the end of the list.
                isLoaded = true
                personalHistoryAdapter?.removeLoadingData()
                if (offset == 0) {
                    requireView().findViewById<SegmentedButton>(R.id.segment_personal).text = getString(R.string.contacts_count, "0")
                    requireView().findViewById<RecyclerView>(R.id.data_recycle).visibility = View.GONE
                    requireView().findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txt_no_data).text = response.message
                }
            }
        }
    }

    /*
     * on get personal data failed
     */
    override fun onPersonalListFailed(error: Int) {
        if (context != null && isVisible) {
            // The lock taken by the scroll listener is not cleared here. After a failed page,
            // reaching the bottom again requests nothing until a successful load or a tab change.
            personalHistoryAdapter?.removeLoadingData()
            // As for business cards, a later page that fails leaves the rows already loaded.
            if (offset == 0) {
                // Only a first-page failure replaces the screen, showing the string resource
                // passed by the presenter.
                requireView().findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txt_no_data).text = getString(error)
            }
        }
    }

    /*
     * on data delete successfully
     */
    override fun onDeleteDataSuccessfully(response: CommonResponse) {
        if (context != null && isVisible) {
            // The server message is shown whether or not the delete succeeded.
            EverIdApp.appInstance.showToast(response.message)
            if (response.success!!) {
                alertDialog?.dismiss()
                // The current tab decides which adapter loses the row at the saved
                // adapterPosition. No reload follows, and offset is not adjusted.
                if (requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup).position == 0) {
                    personalHistoryAdapter?.removeItem(adapterPosition)
                } else {
                    businessHistoryAdapter?.removeItem(adapterPosition)
                }
            }
        }
    }

    /*
     * on data delete failed
     */
    override fun onDeleteDataFailed(error: Int) {
        // The confirmation dialog is left open, so the user can try again or cancel.
        EverIdApp.appInstance.showToast(getString(error))
    }

    /*
     * on get business data successfully
     */
    override fun onBusinessListSuccessful(response: BusinessDataBean) {
        if (context != null && isVisible) {
            // Follows the same flow as onPersonalListSuccessful, without a count label.
            if (response.success!!) {
                isFirstTimeDataLoaded = true
                isLoaded = true
                businessHistoryAdapter?.removeLoadingData()
                setBusinessAdapter(response.result!!)
                offset += 10
            } else {
                isLoaded = true
                businessHistoryAdapter?.removeLoadingData()
                if (offset == 0) {
                    requireView().findViewById<RecyclerView>(R.id.data_recycle).visibility = View.GONE
                    requireView().findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txt_no_data).text = response.message
                }
            }
        }
    }

    /*
     * on get business data failed
     */
    override fun onBusinessListListFailed(error: Int) {
        if (context != null && isVisible) {
            businessHistoryAdapter?.removeLoadingData()
            if (offset == 0) {
                requireView().findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txt_no_data).text = getString(error)
            }
        }
    }

    /*
    * on get group list response
    */
    override fun onGroupListSuccessful(response: GroupsBean) {
        // The answer may come after the user has left the screen.
        if (context == null || !isVisible) return
        // Groups use no paging flags: a successful answer replaces the whole list through
        // setGroupAdapter.
        if (response.success!!) {
            setGroupAdapter(response.result!!)
        } else {
            if (offset == 0) {
                requireView().findViewById<RecyclerView>(R.id.data_recycle).visibility = View.GONE
                requireView().findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txt_no_data).text = response.message
            }
        }
    }

    /*
     * set user groups adapter
     */
    private fun setGroupAdapter(result: ArrayList<GroupsBean.Result>) {
        requireView().findViewById<View>(R.id.no_data_layout).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.data_recycle).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.data_recycle).layoutManager =
            LinearLayoutManager(requireContext())
        // A new adapter is built for every answer, so no group rows carry over between loads.
        val adapter = GroupsDataAdapter(requireContext(), this)
        requireView().findViewById<RecyclerView>(R.id.data_recycle).adapter = adapter
        adapter.addItemsList(result)
    }

    /*
     * on get group list data failed
     */
    override fun onGroupListFailed(error: Int) {
        if (context != null && isVisible) {
            // The empty state with the error resource is shown only when offset is 0.
            if (offset == 0) {
                requireView().findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txt_no_data).text = getString(error)
            }
        }
    }

    /*
     * show loader,progress
     */
    override fun showOnScreenProgress() {
        // Only first-page loads hide the list behind the full-screen progress. Later pages rely on
        // the loading row added by the scroll listener.
        if (context != null && isVisible && offset == 0) {
            requireView().findViewById<RecyclerView>(R.id.data_recycle).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.layout_progress).visibility =
                View.VISIBLE
        }
    }

    /*
     * hide loader, progress
     */
    override fun hideOnScreenProgress() {
        if (context != null && isVisible) {
            // The full-screen progress is hidden only at offset 0, the same case in which
            // showOnScreenProgress shows it.
            if (offset == 0) {
                requireView().findViewById<RelativeLayout>(R.id.layout_progress).visibility =
                    View.GONE
            }
        }
    }


    override fun onClick(view: View?) {
        // Personal and business tabs switch between a locally sorted view and a fresh reload. The
        // groups tab opens group creation, whose result reloads groups through intentLauncher.
        if (view?.id == com.app.everid.R.id.sort_floating_button) {
            if (requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup).position == 0) {
                personalHistoryAdapter?.let {
                    // The first press sorts the loaded rows in place and turns the icon into a
                    // clear icon. The second press resets offset, so the reload builds a new
                    // adapter in the server's order. Nothing happens while the adapter is still
                    // null.
                    if (!isSort) {
                        it.sortData()
                        requireView().findViewById<FloatingActionButton>(R.id.sort_floating_button).setImageResource(R.drawable.ic_baseline_clear_24)
                        isSort = true
                    } else {
                        isSort = false
                        offset = 0
                        requireView().findViewById<FloatingActionButton>(R.id.sort_floating_button).setImageResource(R.drawable.ic_sort)
                        getPersonalList()
                    }
                }
            } else if (requireView().findViewById<SegmentedButtonGroup>(R.id.segmentedButtonGroup).position == 1) {
                businessHistoryAdapter?.let {
                    if (!isSort) {
                        it.sortData()
                        requireView().findViewById<FloatingActionButton>(R.id.sort_floating_button).setImageResource(R.drawable.ic_baseline_clear_24)
                        isSort = true
                    } else {
                        isSort = false
                        offset = 0
                        requireView().findViewById<FloatingActionButton>(R.id.sort_floating_button).setImageResource(R.drawable.ic_sort)
                        getBusinessList()
                    }
                }
            } else {
                // The result comes back in intentLauncher, which reloads the group list on
                // RESULT_OK.
                intentLauncher.launch(Intent(requireContext(), CreateGroupActivity::class.java))
            }
        }
    }

    private fun openFacebookPage(context: Context, webUrl: String) {
        // The substring keeps the leading slash: for a URL ending in /somepage, the id is
        // /somepage.
        val facebookId = webUrl.substring(webUrl.lastIndexOf("/"))

        try {

            // getApplicationInfo throws when the package is not installed. That exception and the
            // one thrown for a disabled app both reach the catch, which opens the web URL instead.
            val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo("com.facebook.katana", 0)
            if (applicationInfo.enabled) {
                val versionCode = context.packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
                // App versions at or above the threshold get the modal URI that wraps the id;
                // older ones get the page URI.
                val facebookScheme: String = if (versionCode >= 3002850) {
                    "fb://facewebmodal/f?href=$facebookId"
                } else {
                    "fb://page/$facebookId" // older versions of fb app
                }
                val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookScheme))
                startActivity(intent)
            } else {
                throw Exception("Facebook is disabled")
            }
        } catch (exception: Exception) {
            // The fallback opens the original URL unchanged in whatever app handles it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))   //normal web url
            )
        }
    }

    /*
     * when user click on create group item open group detail screen
     */
    override fun onGroupItemClick(item: GroupsBean.Result) {
        // id and name come from the fields that match groupsType. An unknown type keeps id 0 and
        // an empty name, and JoinUsersActivity still opens.
        var id = 0
        var name = ""
        if (item.groupsType == "manual") {
            id = item.groupsId!!
            name = item.groupsName.toString()
        } else if (item.groupsType == "meeting") {
            id = item.meetingId!!
            name = item.meetingName.toString()
        } else if (item.groupsType == "seminar") {
            id = item.seminarId!!
            name = item.seminarName.toString()
        }
        // groupsType is passed on as data_type, next to the chosen id and name.
        startActivity(
            Intent(requireContext(), JoinUsersActivity::class.java)
                .putExtra("id", id)
                .putExtra("data_type", item.groupsType.toString())
                .putExtra("name", name)
        )
    }
}
