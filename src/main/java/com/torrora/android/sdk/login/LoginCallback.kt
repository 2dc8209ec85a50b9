package com.torrora.android.sdk.login

/**
 * Login flow events reported back to the caller.
 */
interface LoginCallback {
    fun onLoginSuccess()
    fun onLoginFailed()
    fun onLogout()
    fun onAccountBound()
    fun onShowError(message: String)
    fun onCodeSent()
    fun onAccountChecked(account: String, status: String)
    /**
     * Carries the provider credentials needed to finish a third-party login.
     */
    fun onThirdPartyLogin(provider: String, providerId: String, platform: String, accessToken: String, refreshToken: String)
    fun onDismiss()
    fun onGuestLogin()
}
