/*
 * Builds the account page, lets LoginViewHelper set up its views, and passes the account and
 * password to the login callback when both are present.
 */
package com.torrora.android.sdk.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R
import com.torrora.android.sdk.ui.login.LoginViewHelper

/** Account and password; the server makes an account it doesn't know, so this is the account page too. */
open class DefaultLoginFragment : LoginPage() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_account, container, false)
        val helper = LoginViewHelper(requireActivity(), view).apply { init() }
        view.findViewById<View>(R.id.btn_login).setOnClickListener {
            val account = helper.account
            val password = helper.password
            // Null or empty input makes the tap do nothing, and no message names the missing
            // field.
            if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
                loginCallback.onAccountLogin(account, password)
            }
        }
        return view
    }
}
