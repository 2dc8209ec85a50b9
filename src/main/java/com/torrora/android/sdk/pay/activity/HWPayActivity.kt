/*
 * Takes the pending order and role from PayManager's instance and has the presenter create the
 * order, with a loading indicator showing. It then loads the server's pay page for that order in
 * web_view, passing along the caller's params. A failed order goes to PayManager's instance and
 * the page closes. Leaving by back or by the close button tells the close callback, if one is set,
 * and finishes. Callers open the page through start, which carries the params string as an extra.
 */
package com.torrora.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.R
import com.torrora.android.sdk.network.Api
import com.torrora.android.sdk.network.ApiError
import com.torrora.android.sdk.pay.ChildWebView
import com.torrora.android.sdk.pay.billing.BillingPresenter
import com.torrora.android.sdk.pay.billing.BillingView
import com.torrora.android.sdk.pay.PayManager
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.ui.BackPressListener

/** The server's pay page for a new order; popups show in childWebView. */
class HWPayActivity : MvpBaseActivity<BillingPresenter>(), BillingView, BackPressListener.BackPressCallback {
    lateinit var childWebView: ChildWebView

    override fun createPresenter() = BillingPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_pay)
        childWebView = findViewById(R.id.child_web_view)
        showLoading("")
        val manager = PayManager.getInstance()
        // PayManager's instance must already hold the order and role before this activity starts.
        presenter.createOrder(manager.orderInfo, manager.roleInfo)
    }

    override fun onOrderCreated(goodsId: String, orderNo: String) {
        dismissLoading()
        // The params are URL-encoded so that an & or = inside them cannot split the query; a
        // missing extra becomes an empty value.
        val params = Uri.encode(intent.getStringExtra("params").orEmpty())
        findViewById<ChildWebView>(R.id.web_view).loadUrl(Api.url("pay/page?orderNo=$orderNo&params=$params"))
    }

    override fun onOrderFailed(message: String) {
        PayManager.getInstance().onOrderFailed(message)
        finish()
    }

    override fun onVerifySuccess(purchase: Purchase, sandbox: Boolean) {}

    override fun onVerifyFailed(purchase: Purchase, error: ApiError) {}

    /**
     * The close button takes the same path as the back key.
     */
    override fun onCloseClick() = onBackPressed()

    override fun onBackPressed() {
        PayManager.getInstance().closeCallback?.onPayClose()
        finish()
    }

    /**
     * params travels as the "params" extra, which onOrderCreated reads back.
     */
    companion object {
        fun start(activity: Activity, params: String) {
            activity.startActivity(Intent(activity, HWPayActivity::class.java).putExtra("params", params))
        }
    }
}
