/*
 * Runs a VK login inside an activity and reports the outcome to SdkCore, following the same
 * pattern as TTLoginActivity but with its own helper, request code and result extras. Creation
 * shows loading and either auto-logs in with the stored token through LoginPresenter or starts
 * VKLoginHelper. A failed auto-login also falls back to VKLoginHelper. The VK answer arrives in
 * onActivityResult, and a success is forwarded to the presenter, whose LoginView callbacks finish
 * the activity.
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
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

class VKLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code are left to the superclass.
        if (requestCode == 20231211) {
            if (resultCode == RESULT_OK) {
                // When data is present but has no uid extra, the uid reads as -1 and is forwarded
                // as "-1".
                val authResultUid = data?.getLongExtra("uid", -1)
                val authAccessToken = data?.getStringExtra("token")
                Log.d("QGVKLoginAct", "vk login success uid=$authResultUid")
                // Loading is not reset on this path. The VK uid becomes the second argument and
                // the VK token the fourth.
                presenter.onThirdPartyLogin(
                    "14",
                    authResultUid.toString(),
                    "",
                    authAccessToken,
                    ""
                )
            } else if (resultCode == RESULT_CANCELED) {
                handleLoginResult("cancel", true)
            } else {
                handleLoginResult(data?.getStringExtra("error").orEmpty(), false)
            }
        }
    }
    private fun handleLoginResult(error: String, canceled: Boolean) {
        // State code 2 marks a cancel and 3 any other failure; for example, RESULT_CANCELED
        // arrives with canceled true and reports 2. With a login view, HWLoginActivity opens
        // instead.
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
        // Auto-login needs config to allow it and a stored credential whose account and token are
        // both non-empty. Every other case starts VKLoginHelper.
        if (!SdkCore.instance().config.noAutoLogin()) {
            if (credential != null) {
                val account = credential.account
                val token = credential.token
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
                    presenter.autoLogin(token)
                } else {
                    VKLoginHelper.login(this)
                }
            } else {
                VKLoginHelper.login(this)
            }
        } else {
            VKLoginHelper.login(this)
        }
    }
    override fun onLoginSucceeded() {
        // Success reports a QGUserHolder with state code 1 and closes the activity;
        // onLoginComplete does the same.
        dismissLoading()

        val userInfo = QGUserHolder()
        userInfo.setStateCode(1)
        SdkCore.instance().loginResult(userInfo)
        finish()
    }

    override fun createPresenter(): LoginPresenter = LoginPresenter(this)

    override fun onAutoLoginFailed(msg: String) {
        VKLoginHelper.login(this)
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
            activity.startActivity(Intent(activity, VKLoginActivity::class.java))
        }
    }
}
