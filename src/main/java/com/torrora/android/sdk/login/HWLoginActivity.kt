/*
 * Hosts the login flow. On create it either starts an auto login with the stored token or shows a
 * login page, and each page reports back through the LoginCallback methods here. Those methods
 * show the loading dialog and call the presenter, which answers through the LoginView methods.
 * Every finished path goes through finishLogin, which passes a state code to SdkCore (1 for a
 * login, 2 for a dismissal) and closes the screen.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.activity.HWModifyPwActivity
import com.torrora.android.sdk.dialog.DialogHelper
import com.torrora.android.sdk.login.contract.LoginPresenter
import com.torrora.android.sdk.model.CredentialStore
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity

/** The login screen: the stored credential's auto login, or the page LoginEntry chooses. */
class HWLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginCallback, LoginPresenter.LoginView {
    private var page: LoginPage? = null

    override fun createPresenter() = LoginPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = CredentialStore.get().credential?.token
        // Auto login needs all three: the launch extra, a non-empty stored token, and a config
        // that does not turn it off. Otherwise the page is shown right away.
        if (intent.getBooleanExtra("autoLogin", false) && !token.isNullOrEmpty() && !SdkCore.instance().config.noAutoLogin()) {
            showLoading("")
            presenter.autoLogin(token)
        } else {
            showPage(LoginEntry.createLoginFragment())
        }
    }

    private fun showPage(page: LoginPage) {
        page.loginCallback = this
        this.page = page
        // The page fills the whole content area and replaces any earlier page, so register swaps
        // the login page out.
        fragmentManager.beginTransaction().replace(android.R.id.content, page).commit()
    }

    override fun onBackPressed() {
        // The current page decides what back does, and the default page dismisses the login. With
        // no page yet, as during auto login, back dismisses directly.
        page?.handleBackPress() ?: onDismiss()
    }

    private fun finishLogin(state: Int) {
        dismissLoading()
        SdkCore.instance().loginResult(QGUserHolder().apply { stateCode = state })
        finish()
    }

    override fun onAccountLogin(account: String, password: String) {
        showLoading("")
        presenter.login(account, password)
    }

    override fun onGuestLogin() {
        showLoading("")
        presenter.guestLogin()
    }

    override fun onThirdPartyLogin(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
        showLoading("")
        presenter.onThirdPartyLogin(openType, uid, userName, accessToken, appToken)
    }

    override fun onRegister() = showPage(LoginEntry.createAccountFragment())

    override fun onForgotPassword() = startActivity(Intent(this, HWModifyPwActivity::class.java))

    override fun onShowError(message: String) {
        dismissLoading()
        DialogHelper.showError(this, message)
    }

    override fun onLoginFailed() = dismissLoading()

    override fun onDismiss() = finishLogin(2)

    override fun onLoginSuccess() = finishLogin(1)

    override fun onLogout() {}

    override fun onLoginSucceeded() = finishLogin(1)

    override fun onLoginComplete() = finishLogin(1)

    override fun onLoginError(msg: String) = onShowError(msg)

    /**
     * A failed auto login falls back to the login page without showing the error message.
     */
    override fun onAutoLoginFailed(msg: String) {
        dismissLoading()
        showPage(LoginEntry.createLoginFragment())
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity, autoLogin: Boolean) {
            activity.startActivity(Intent(activity, HWLoginActivity::class.java).putExtra("autoLogin", autoLogin))
        }
    }
}
