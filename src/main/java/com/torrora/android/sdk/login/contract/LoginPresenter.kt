/*
 * Sends each kind of login to its own server path and handles every answer in one place. On
 * success the user is parsed and becomes the session's user, and its name and token are saved as
 * the credential that auto login uses next time. On failure a login-failed event is posted on the
 * EventBus. The auto flag decides which view methods get the outcome, and a detached view gets
 * none.
 */
package com.torrora.android.sdk.login.contract

import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.event.LoginEvent
import com.torrora.android.sdk.model.CredentialStore
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.network.Api
import com.torrora.android.sdk.network.ApiCallback
import com.torrora.android.sdk.network.ApiError
import com.torrora.android.sdk.session.SdkManager
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/** Logs in at the server; the user becomes the session's and the stored credential. */
class LoginPresenter(view: LoginView) : BasePresenter<LoginPresenter.LoginView>(view) {
    interface LoginView {
        fun onLoginSucceeded()
        fun onAutoLoginFailed(msg: String)
        fun onLoginComplete()
        fun onLoginError(msg: String)
    }

    fun login(account: String, password: String) =
        request("login/account", mapOf("account" to account, "password" to password), false)

    /**
     * Guest login sends the stored device id, which is created and saved the first time it is
     * read.
     */
    fun guestLogin() = request("login/guest", mapOf("deviceId" to CredentialStore.get().deviceId), false)

    fun onThirdPartyLogin(openType: String, uid: String, userName: String, accessToken: String?, appToken: String?) = request(
        "login/third",
        mapOf("openType" to openType, "uid" to uid, "userName" to userName, "accessToken" to accessToken, "appToken" to appToken),
        false
    )

    fun autoLogin(token: String) = request("login/auto", mapOf("token" to token), true)

    private fun request(path: String, fields: Map<String, String?>, auto: Boolean) {
        Api.post(path, fields, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A success without a data object parses an empty object, so the user's fields are
                // all empty or false.
                val user = QGUserData.parse(result.optJSONObject("data") ?: JSONObject())
                SdkManager.userData = user
                CredentialStore.get().save(user.userName, user.token)
                if (auto) view?.onLoginSucceeded() else view?.onLoginComplete()
            }

            override fun onFailed(error: ApiError) {
                EventBus.getDefault().post(LoginEvent("action.login_failed"))
                if (auto) view?.onAutoLoginFailed(error.reason()) else view?.onLoginError(error.reason())
            }
        })
    }
}
