package com.torrora.android.sdk.ui.login

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.model.CredentialStore

/** The account and password fields of a login page. */
class LoginViewHelper(private val activity: Activity, view: View) {
    private val etAccount: EditText = view.findViewById(R.id.et_account)
    private val etPassword: EditText = view.findViewById(R.id.et_password)

    /**
     * The account is trimmed. The password is not, so its spaces are part of it.
     */
    val account: String? get() = etAccount.text?.toString()?.trim()
    val password: String? get() = etPassword.text?.toString()

    /** Fills in the last login's account. */
    fun init() {
        // With no saved credential the field is set to null, which leaves it empty.
        etAccount.setText(CredentialStore.get().credential?.account)
    }

    /** Puts the keyboard away. */
    fun release() {
        (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(etAccount.windowToken, 0)
    }
}
