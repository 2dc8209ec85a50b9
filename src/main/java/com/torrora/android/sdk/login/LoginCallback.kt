/*
 * Declares the callbacks a login screen raises for outcomes and user actions, from success,
 * failure and logout to account, guest and third-party login requests.
 */
package com.torrora.android.sdk.login

interface LoginCallback {
    fun onLoginSuccess()
    fun onLoginFailed()
    fun onLogout()
    fun onRegister()
    fun onShowError(message: String)
    fun onForgotPassword()
    fun onAccountLogin(account: String, password: String)
    fun onThirdPartyLogin(uid: String, userName: String, accessToken: String, appToken: String, openType: String)
    fun onDismiss()
    fun onGuestLogin()
}
