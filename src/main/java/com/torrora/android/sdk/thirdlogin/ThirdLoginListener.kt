/*
 * Receives a third-party login's outcome, each case tagged with the openType used.
 */
package com.torrora.android.sdk.thirdlogin

interface ThirdLoginListener {
    fun onSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String)
    fun onError(openType: String, message: String)
    fun onCancel(openType: String)
}
