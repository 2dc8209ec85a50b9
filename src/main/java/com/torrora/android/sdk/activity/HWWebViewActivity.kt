/*
 * Shows a title above a web page; callers use start, which passes both as extras and does nothing
 * when the activity is null.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/** A title and a web page. */
class HWWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_webview)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        // A missing url extra loads an empty string instead of passing null to loadUrl.
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url").orEmpty())
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity?, title: String, url: String) {
            activity?.startActivity(Intent(activity, HWWebViewActivity::class.java).putExtra("title", title).putExtra("url", url))
        }
    }
}
