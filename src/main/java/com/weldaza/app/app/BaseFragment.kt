package com.weldaza.app.app

import androidx.fragment.app.Fragment
import com.weldaza.app.utils.PreferenceUtils

/** Base of the app's fragments: the stored preferences and the host activity's progress indicator. */
open class BaseFragment : Fragment() {

    val preferenceUtils: PreferenceUtils
        get() = PreferenceUtils(requireContext())

    open fun showProgress() {
        (activity as? BaseActivity)?.showProgress()
    }

    open fun hideProgress() {
        (activity as? BaseActivity)?.hideProgress()
    }
}
