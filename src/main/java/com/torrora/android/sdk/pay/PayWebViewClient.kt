/*
 * Returning true keeps the WebView from loading the pay/result address; any other address loads as
 * usual. The query's orderNo, empty if absent, and its state choose reportPaid or reportFailed,
 * and the hosting activity is then finished.
 */
package com.torrora.android.sdk.pay

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torrora.android.sdk.network.Api

/** Watches the pay page: at the server's pay-result address the game hears the order's state. */
class PayWebViewClient(private val context: Context) : WebViewClient() {
    @Deprecated("the String form is the one every WebView calls")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (!url.startsWith(Api.url("pay/result"))) {
            return false
        }
        val uri = Uri.parse(url)
        val orderNo = uri.getQueryParameter("orderNo").orEmpty()
        val manager = PayManager.getInstance()
        // Only the exact state "paid" counts, so a missing or other state fails; for example,
        // orderNo 42 gives "order 42 is not paid".
        if (uri.getQueryParameter("state") == "paid") {
            manager.reportPaid(orderNo)
        } else {
            manager.reportFailed(orderNo, "order $orderNo is not paid")
        }
        (context as Activity).finish()
        return true
    }
}
