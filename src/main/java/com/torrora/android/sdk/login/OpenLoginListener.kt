/*
 * Declares callbacks for an open-platform login result, third-party login credentials and
 * cancellation.
 */
package com.torrora.android.sdk.login

interface OpenLoginListener {
    fun onOpenLoginResult(platform: String, success: Int)
    fun onThirdLoginResult(type: String, account: String, token: String)
    fun onCancelled()
}
