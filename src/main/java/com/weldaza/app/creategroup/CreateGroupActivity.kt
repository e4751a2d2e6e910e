/*
 * Screen with one name box: a tap on create checks the name and asks the injected presenter to
 * create the group, and the answer comes back to onGroupCreatedSuccessful or onGroupCreatedFailed.
 * The presenter is attached in onCreate and detached in onDestroy, which cancels a request still
 * in flight.
 */
package com.weldaza.app.creategroup

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.app.locationapp.server.CommonResponse
import com.weldaza.app.R
import com.weldaza.app.app.BaseActivity
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.creategroup.contract.CreateGroupContract
import com.weldaza.app.utils.ValidationUtils
import javax.inject.Inject
import retrofit2.Retrofit

/** Creates a manual group and answers RESULT_OK, so that the wallet reloads its groups. */
class CreateGroupActivity : BaseActivity(), CreateGroupContract.View {

    @Inject
    lateinit var createGroupPresenter: CreateGroupContract.Presenter

    @Inject
    lateinit var retrofit: Retrofit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        EverIdApp.appInstance.appComponent.inject(this)
        createGroupPresenter.attachView(this)
        createGroupPresenter.attachApiInterface(retrofit)
        findViewById<Button>(R.id.btn_create).setOnClickListener {
            // Trimmed, so a name made only of spaces counts as empty and is refused here without a
            // request.
            val name = findViewById<EditText>(R.id.edt_group_name).text.toString().trim()
            if (ValidationUtils.isEmptyFiled(name)) {
                EverIdApp.appInstance.showToast(getString(R.string.enter_group_name))
            } else {
                createGroupPresenter.createGroup(name)
            }
        }
    }

    override fun onGroupCreatedSuccessful(response: CommonResponse) {
        // The server's message is shown for either outcome; only success true closes the screen,
        // so on false the user can edit the name and retry.
        EverIdApp.appInstance.showToast(response.message)
        if (response.success == true) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onGroupCreatedFailed(error: Int) {
        EverIdApp.appInstance.showToast(getString(error))
    }

    override fun onDestroy() {
        super.onDestroy()
        createGroupPresenter.detachView()
    }
}
