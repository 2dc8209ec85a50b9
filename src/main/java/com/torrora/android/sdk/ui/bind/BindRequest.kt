/*
 * start shows a dialog asking for an email and a password, and its bind button posts both, with
 * the session token, to user/bind. On success the logged-in user is marked as bound to that email
 * and no longer a guest, the dialog closes and callback runs. On failure an error dialog shows
 * while the bind dialog stays open for another try. With a null activity nothing is shown.
 */
package com.torrora.android.sdk.ui.bind

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.bean.BindEmail
import com.torrora.android.sdk.bean.BindInfo
import com.torrora.android.sdk.dialog.DialogHelper
import com.torrora.android.sdk.network.Api
import com.torrora.android.sdk.network.ApiCallback
import com.torrora.android.sdk.network.ApiError
import com.torrora.android.sdk.session.SdkManager
import org.json.JSONObject

/** Binds an email and password to the logged-in user; the user is then no guest. */
class BindRequest(private val activity: Activity?, private val cancelable: Boolean, private val callback: () -> Unit) {
    fun start() {
        val activity = activity ?: return
        val dialog = Dialog(activity, R.style.hw_activityDialog)
        dialog.setContentView(R.layout.hw_dialog_bind)
        // cancelable decides whether the back key can close the dialog.
        dialog.setCancelable(cancelable)
        dialog.findViewById<View>(R.id.btn_bind).setOnClickListener {
            // The email is trimmed but the password is not, so spaces count as part of the
            // password.
            val email = dialog.findViewById<EditText>(R.id.et_email).text.toString().trim()
            val password = dialog.findViewById<EditText>(R.id.et_password).text.toString()
            // If either field is empty, the tap does nothing: no message and no request.
            if (email.isNotEmpty() && password.isNotEmpty()) {
                bind(activity, dialog, mapOf("token" to SdkManager.userData?.token, "email" to email, "password" to password))
            }
        }
        dialog.show()
    }

    private fun bind(activity: Activity, dialog: Dialog, fields: Map<String, String?>) {
        Api.post("user/bind", fields, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // If userData is null by the time the reply arrives, only the dismiss and the
                // callback run.
                SdkManager.userData?.apply {
                    // The stored email is the one that was sent, taken from fields rather than
                    // from the reply.
                    bindInfo = BindInfo(BindEmail(true, fields["email"]))
                    isGuest = false
                }
                dialog.dismiss()
                callback()
            }

            override fun onFailed(error: ApiError) = DialogHelper.showError(activity, error.reason())
        })
    }
}
