/*
 * Runs a TikTok login inside a loading-screen activity and reports the outcome to SdkCore. On
 * creation it tries auto-login through LoginPresenter when config allows it and a stored
 * credential has both an account and a token. Otherwise, or after auto-login fails,
 * TikTokLoginHelper starts the TikTok flow, whose answer arrives in onActivityResult. A successful
 * answer goes to the presenter, whose LoginView callbacks report success with state code 1 or fall
 * back through handleLoginResult. Each success or error callback finishes the activity.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.contract.LoginPresenter
import com.torrora.android.sdk.model.CredentialStore
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.sdk.TikTokLoginHelper

class TTLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissLoading()
        // Only results with this request code are handled; any other code just reaches the
        // superclass.
        if (requestCode == 20240118) {
            if (resultCode == RESULT_OK) {
                val accessToken = data?.getStringExtra("Access_Token")
                val codeVerifier = data?.getStringExtra("Code_Verifier")
                Log.d("QGTTLoginAct", "tiktok login success")
                // Loading is dismissed above for every result and shown again here to cover the
                // presenter's login.
                showLoading("")
                presenter.onThirdPartyLogin(
                    "27",
                    "null",
                    "",
                    accessToken,
                    codeVerifier
                )
            } else if (resultCode == RESULT_CANCELED) {
                handleLoginResult("cancel", true)
            } else {
                handleLoginResult(data?.getStringExtra("error").orEmpty(), false)
            }
        }
    }
    private fun handleLoginResult(error: String, canceled: Boolean) {
        // With no login view, a QGUserHolder reports state code 2 for a cancel and 3 for any other
        // failure. Otherwise HWLoginActivity is launched instead.
        if (SdkCore.instance().config.isNoLoginView()) {
            val userInfo = QGUserHolder()
            userInfo.setStateCode(if (canceled) 2 else 3)
            SdkCore.instance().loginResult(userInfo)
        } else {
            HWLoginActivity.launch(this, false)
        }
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        var credential = CredentialStore.get().credential
        // Only a stored credential with a non-empty account and token, with auto-login allowed,
        // tries the presenter first. All three fall-through branches start the TikTok flow.
        if (!SdkCore.instance().config.noAutoLogin()) {
            if (credential != null) {
                val account = credential.account
                val token = credential.token
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
                    presenter.autoLogin(token)
                } else {
                    TikTokLoginHelper.login(this)
                }
            } else {
                TikTokLoginHelper.login(this)
            }
        } else {
            TikTokLoginHelper.login(this)
        }
    }
    override fun onLoginSucceeded() {
        dismissLoading()

        val userInfo = QGUserHolder()
        userInfo.setStateCode(1)
        SdkCore.instance().loginResult(userInfo)
        finish()
    }

    override fun createPresenter(): LoginPresenter = LoginPresenter(this)

    override fun onAutoLoginFailed(msg: String) {
        TikTokLoginHelper.login(this)
    }

    override fun onLoginComplete() {
        dismissLoading()

        val userInfo = QGUserHolder()
        userInfo.setStateCode(1)
        SdkCore.instance().loginResult(userInfo)
        finish()
    }

    override fun onLoginError(msg: String) {
        dismissLoading()
        handleLoginResult(msg, false)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TTLoginActivity::class.java))
        }
    }
}
