/*
 * The launcher. It first records any group deep link in EverIdApp's static fields. If a stored
 * user exists it goes straight to MainActivity; otherwise it shows the sign-in form. The form
 * trims the email, checks that both fields are filled and asks the presenter to log in. A success
 * true answer is saved with saveUser and opens MainActivity; any other answer shows the server's
 * message. Injection and presenter attach happen only on the form path, which is why onDestroy
 * checks initialization first.
 */
package com.weldaza.app.signin

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.weldaza.app.R
import com.weldaza.app.app.BaseActivity
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.main.MainActivity
import com.weldaza.app.server.UserData
import com.weldaza.app.signin.contract.SignInContract
import com.weldaza.app.utils.ValidationUtils
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * The launcher. A link https://link.example/...?id=&type=&title= names the group that MainActivity
 * opens; with stored credentials MainActivity starts at once, else the user signs in here.
 */
class SignInActivity : BaseActivity(), SignInContract.View {

    @Inject
    lateinit var signInPresenter: SignInContract.Presenter

    @Inject
    lateinit var retrofit: Retrofit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The link is read before the credential check, so it is recorded even when MainActivity
        // opens at once.
        readGroupLink(intent)
        if (getPreferenceUtils().getLoginCredentials()?.result != null) {
            openMain()
            // Returning here skips the layout, injection and presenter attach entirely.
            return
        }
        setContentView(R.layout.activity_sign_in)
        EverIdApp.appInstance.appComponent.inject(this)
        signInPresenter.attachView(this)
        signInPresenter.attachApiInterface(retrofit)
        findViewById<Button>(R.id.btn_sign_in).setOnClickListener {
            val email = findViewById<EditText>(R.id.edt_email).text.toString().trim()
            // The password is not trimmed, so leading and trailing spaces are part of it.
            val password = findViewById<EditText>(R.id.edt_password).text.toString()
            if (ValidationUtils.isEmptyFiled(email) || ValidationUtils.isEmptyFiled(password)) {
                EverIdApp.appInstance.showToast(getString(R.string.enter_email_and_password))
            } else {
                signInPresenter.login(email, password)
            }
        }
    }

    private fun readGroupLink(intent: Intent) {
        val link = intent.data
        // Only a VIEW intent that carries data counts; a normal launcher start leaves the static
        // fields as they are.
        if (intent.action != Intent.ACTION_VIEW || link == null) {
            return
        }
        EverIdApp.isOpenWithPlayStore = true
        // A missing or non-numeric id gives 0; for example, id=abc stores 0. A missing type or
        // title gives an empty string.
        EverIdApp.groupId = link.getQueryParameter("id")?.toIntOrNull() ?: 0
        EverIdApp.groupType = link.getQueryParameter("type") ?: ""
        EverIdApp.title = link.getQueryParameter("title") ?: ""
    }

    override fun onUserLoggedInSuccessful(response: UserData) {
        if (response.success == true) {
            getPreferenceUtils().saveUser(response)
            openMain()
        } else {
            EverIdApp.appInstance.showToast(response.message)
        }
    }

    override fun onUserLoggedInFailed(error: Int) {
        EverIdApp.appInstance.showToast(getString(error))
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the sign-in screen, so going back from MainActivity does not return
        // here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // On the stored-credentials path the presenter was never injected, and reading it would
        // throw.
        if (this::signInPresenter.isInitialized) {
            signInPresenter.detachView()
        }
    }
}
