/*
 * Runs one purchase for the order and role that PayManager holds. The presenter creates an order
 * at the server, the billing client launches the purchase with the returned goods id and order
 * number, and the presenter then verifies the purchase. Every outcome goes back to PayManager and
 * closes this screen, so PayManager must hold the order before start is called.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.network.ApiError
import com.torrora.android.sdk.pay.billing.BillingV3Presenter
import com.torrora.android.sdk.pay.billing.BillingView
import com.torrora.android.sdk.pay.PayManager

/** The OneStore purchase of the pending order; its outcome reaches the game as Google Play's does. */
class Pay129Activity : MvpBaseActivity<BillingV3Presenter>(), BillingView {
    private val manager get() = PayManager.getInstance()

    override fun createPresenter() = BillingV3Presenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loading dialog stays up through order creation, purchase and verification, and each
        // outcome below finishes the activity.
        showLoading("")
        presenter.createOrder(manager.orderInfo, manager.roleInfo)
    }

    override fun onOrderCreated(goodsId: String, orderNo: String) {
        val purchase = BillingClient.launchPurchase(goodsId, orderNo)
        // A null purchase is reported as a cancel of the order just created.
        if (purchase == null) {
            manager.reportCancel(orderNo)
            finish()
        } else {
            // The purchase's signature is given to the presenter before verification starts.
            presenter.setSignature(purchase.signature)
            presenter.verifyPurchase(purchase)
        }
    }

    override fun onOrderFailed(message: String) {
        manager.onOrderFailed(message)
        finish()
    }

    override fun onVerifySuccess(purchase: Purchase, sandbox: Boolean) {
        manager.onVerifySuccess(purchase, sandbox)
        finish()
    }

    override fun onVerifyFailed(purchase: Purchase, error: ApiError) {
        manager.onVerifyFailed(purchase, error)
        finish()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, Pay129Activity::class.java))
        }
    }
}
