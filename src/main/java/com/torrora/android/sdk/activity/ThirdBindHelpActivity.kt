/*
 * Shows either the bind help or the unbind help, chosen by the type extra, with the openType extra
 * filled into the text, and finishes with RESULT_OK when OK is tapped. Any type other than
 * "unbind", including a missing one, shows the bind text.
 */
package com.torrora.android.sdk.activity

import android.os.Bundle
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/** How to bind or unbind a third-party account; OK returns RESULT_OK. */
class ThirdBindHelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_third_bind_help)
        val help = if (intent.getStringExtra("type") == "unbind") R.string.hw_unbind_help else R.string.hw_bind_help
        findViewById<TextView>(R.id.tv_help).text = getString(help, intent.getStringExtra("openType"))
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
    }
}
