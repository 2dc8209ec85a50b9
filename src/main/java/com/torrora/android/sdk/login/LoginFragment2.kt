package com.torrora.android.sdk.login

/** The V1 login page. */
class LoginFragment2 : DefaultLoginFragment() {
    companion object {
        /**
         * The same page as DefaultLoginFragment, with nothing added.
         */
        fun newInstance() = LoginFragment2()
    }
}
