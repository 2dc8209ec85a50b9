package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.R
import com.torrora.android.sdk.model.CredentialStore
import java.util.UUID

/**
 * Stand-in for VK's and TikTok's sign-in screens: sign in answers RESULT_OK with the extras each
 * service returns (this device's id, a fresh token), cancel RESULT_CANCELED, error an error.
 */
class SignInStandInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stand_in_sign_in)
        findViewById<android.view.View>(R.id.btn_sign_in).setOnClickListener {
            val token = UUID.randomUUID().toString()
            val data = if (intent.getStringExtra("service") == "vk") {
                Intent().putExtra("uid", CredentialStore.get().deviceId.hashCode().toLong() and 0xffffffffL).putExtra("token", token)
            } else {
                Intent().putExtra("Access_Token", token).putExtra("Code_Verifier", UUID.randomUUID().toString())
            }
            answer(RESULT_OK, data)
        }
        findViewById<android.view.View>(R.id.btn_cancel).setOnClickListener { answer(RESULT_CANCELED, null) }
        findViewById<android.view.View>(R.id.btn_error).setOnClickListener {
            answer(RESULT_FIRST_USER, Intent().putExtra("error", "sign-in failed"))
        }
    }

    private fun answer(code: Int, data: Intent?) {
        setResult(code, data)
        finish()
    }

    companion object {
        fun start(activity: Activity, service: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SignInStandInActivity::class.java).putExtra("service", service), requestCode)
        }
    }
}

/** Stand-in for VK's sign-in: the stand-in screen, for request code 20231211. */
object VKLoginHelper {
    fun login(activity: Activity) = SignInStandInActivity.start(activity, "vk", 20231211)
}
