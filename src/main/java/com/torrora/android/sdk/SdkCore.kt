package com.torrora.android.sdk

import android.app.Activity
import android.content.Context
import com.torrora.android.sdk.login.LoginEntry
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.report.Tracker
import com.torrora.android.sdk.session.LoginConfig
import com.torrora.android.sdk.session.SdkManager

/**
 * The SDK's shared state: the current game activity, the application context, the settings and
 * the game's callbacks.
 */
class SdkCore private constructor() {
    /**
     * The activity last resumed, or null after it was destroyed; callers must handle null.
     */
    var activity: Activity? = null
    /**
     * Set in QuickGameManager.onCreate; reading it earlier throws.
     */
    lateinit var context: Context
    val config: LoginConfig get() = LoginConfig.instance()
    lateinit var callback: QuickGameManager.SDKCallback
    var payCallbackOrNull: QuickGameManager.QGPaymentCallback? = null
    /**
     * Throws unless pay has set a callback.
     */
    val payCallback: QuickGameManager.QGPaymentCallback get() = payCallbackOrNull!!

    /** State 1 is a login: the game hears of it, then the service menu is put over the game. */
    fun loginResult(holder: QGUserHolder) {
        // The game hears of every outcome, including a cancel, before any menu appears.
        callback.onLoginFinished(SdkManager.userData, holder)
        if (holder.stateCode == 1) {
            // With no current activity, no menu is shown.
            activity?.let { LoginEntry.showServiceMenu(it) }
        }
    }

    fun showAccountCenter(activity: Activity?) = LoginEntry.openAccountCenter(activity)

    fun onUserCenterShown(activity: Activity) = Tracker.event("user_center_shown")

    companion object {
        private val core = SdkCore()

        @JvmStatic
        fun instance() = core

        // Empty until an init succeeds.
        @JvmStatic
        var webUrl = ""
    }
}
