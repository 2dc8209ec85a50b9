/*
 * Resets an account password in two server steps: first it asks for a code for the account, then
 * it sends the account, code and new password together. Both buttons go through send, which shows
 * a loading dialog, posts the fields, and on the answer dismisses the dialog and shows either a
 * toast or an error dialog. Only the password step closes the screen.
 */
package com.torrora.android.sdk.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.dialog.DialogHelper
import com.torrora.android.sdk.network.Api
import com.torrora.android.sdk.network.ApiCallback
import com.torrora.android.sdk.network.ApiError
import org.json.JSONObject

/** Changes an account's password with a code the server mails to it. */
class HWModifyPwActivity : BaseActivity() {
    /**
     * The text is trimmed, so input made only of spaces counts as empty.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_modify_pw)
        findViewById<View>(R.id.btn_send_code).setOnClickListener {
            // A tap with no account entered does nothing.
            if (text(R.id.et_account).isNotEmpty()) {
                send("user/code", mapOf("account" to text(R.id.et_account)), R.string.hw_code_sent, false)
            }
        }
        findViewById<View>(R.id.btn_confirm).setOnClickListener {
            val fields = mapOf("account" to text(R.id.et_account), "code" to text(R.id.et_code), "password" to text(R.id.et_password))
            // All three fields must be non-empty after trimming; otherwise the tap does nothing
            // and shows no message.
            if (fields.values.none { it.isEmpty() }) {
                send("user/password", fields, R.string.hw_password_changed, true)
            }
        }
    }

    private fun send(path: String, fields: Map<String, String>, done: Int, finish: Boolean) {
        showLoading("")
        Api.post(path, fields, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                Toast.makeText(this@HWModifyPwActivity, done, Toast.LENGTH_SHORT).show()
                // Only the password change closes the screen; after a code is sent, the user stays
                // here to enter it.
                if (finish) finish()
            }

            override fun onFailed(error: ApiError) {
                dismissLoading()
                DialogHelper.showError(this@HWModifyPwActivity, error.reason())
            }
        })
    }
}
