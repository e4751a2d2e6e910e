/*
 * Gives each activity a preference helper and one modal progress dialog that the presenters show
 * and hide.
 */
package com.weldaza.app.app

import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity
import com.weldaza.app.utils.PreferenceUtils

/** Base of the app's activities: the stored preferences and a progress indicator. */
open class BaseActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    /**
     * Builds a new helper on every call.
     */
    fun getPreferenceUtils(): PreferenceUtils = PreferenceUtils(this)

    open fun showProgress() {
        if (progressDialog == null) {
            // Created on first use and reused; it is not cancelable, so the back button cannot
            // dismiss it while a request runs.
            progressDialog = ProgressDialog(this).apply { setCancelable(false) }
        }
        progressDialog?.show()
    }

    open fun hideProgress() {
        progressDialog?.dismiss()
    }
}
