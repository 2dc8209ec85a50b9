/*
 * Holds the logged-in user as the server describes it. parse reads each key with a default, so a
 * missing key gives an empty string or false. It always builds a BindInfo, whose isBind is true
 * only when the email is non-empty; a missing email gives isBind false and an empty name.
 */
package com.torrora.android.sdk.bean

import org.json.JSONObject

class QGUserData {
    var uid = ""
    var token = ""
    var userName = ""
    var isGuest = false
    var openType = ""
    var bindInfo: BindInfo? = null

    companion object {
        /** Reads the user the server answers with; a non-empty "email" is a bound email. */
        fun parse(data: JSONObject) = QGUserData().apply {
            uid = data.optString("uid")
            token = data.optString("token")
            userName = data.optString("userName")
            isGuest = data.optBoolean("isGuest")
            openType = data.optString("openType")
            val email = data.optString("email")
            bindInfo = BindInfo(BindEmail(email.isNotEmpty(), email))
        }
    }
}

class BindInfo(var bindEmail: BindEmail?)

class BindEmail(var isBind: Boolean, var otherAccountName: String?)
