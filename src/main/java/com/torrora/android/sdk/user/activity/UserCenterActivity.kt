/*
 * Shows the account center. Tapping the email line opens a cancelable bind dialog, and a
 * successful bind refreshes the binding view. PayManager's instance sets up the custom button
 * under the action name user_center_custom_btn1. The binding view is refreshed again on every
 * resume, so changes made on other pages show on return.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.login.LoginEntry
import com.torrora.android.sdk.pay.PayManager
import com.torrora.android.sdk.ui.bind.BindRequest
import org.json.JSONObject

/** The account center: the email and its binding, the password change and the custom button. */
class UserCenterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_user_center)
        findViewById<View>(R.id.tv_email_bind).setOnClickListener {
            BindRequest(this, true) { LoginEntry.refreshBindView(this) }.start()
        }
        // An empty JSON object is passed as the action's extra data.
        PayManager.getInstance().handleCustomAction("user_center_custom_btn1", this, findViewById(R.id.btn_custom), JSONObject())
    }

    override fun onResume() {
        super.onResume()
        LoginEntry.refreshBindView(this)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserCenterActivity::class.java))
        }
    }
}
