package com.torrora.android.sdk.login

import android.app.Activity
import android.app.Fragment
import android.content.Context
import com.torrora.android.sdk.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

/** A page of the login screen; it reports to the screen through loginCallback. */
abstract class LoginPage : Fragment() {
    /**
     * Set by the hosting screen before the page is committed; reading it earlier throws.
     */
    lateinit var loginCallback: LoginCallback

    /** Back cancels the login unless a page says otherwise. */
    open fun handleBackPress(): Boolean {
        loginCallback.onDismiss()
        return true
    }

    /**
     * openType is not used; only the loading dialog is shown.
     */
    fun onLoginStart(openType: String) {
        (activity as? BaseActivity)?.showLoading("")
    }

    fun finishGoogleLogin() {
        (activity as? BaseActivity)?.dismissLoading()
    }

    /**
     * Throws when the page is not attached.
     */
    fun requireActivity(): Activity = activity!!

    fun requireContext(): Context = context!!

    override fun onStart() {
        super.onStart()
        // Registered only while started, so events reach a visible page.
        try {
            EventBus.getDefault().register(this)
        } catch (e: EventBusException) {
            // A page without @Subscribe methods takes no events.
        }
    }

    override fun onStop() {
        // The isRegistered check covers pages whose registration failed in onStart.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onStop()
    }
}
