package com.torrora.android.sdk.session

import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData

/** The session: init's outcome and data, and the logged-in user. */
object SdkManager {
    var isInitSuccess = false
    var isBindingMode = false
    var userData: QGUserData? = null
    var initData = InitData()

    /**
     * On logout, init's outcome and initData are kept.
     */
    fun clear() {
        userData = null
        isBindingMode = false
    }
}
