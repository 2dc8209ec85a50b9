/*
 * Connects purchase verification and order creation between PaymentApi and a BillingView. Each
 * method starts an asynchronous PaymentApi call and turns the JSON result or ApiError into one
 * view callback. verifyPurchase takes the signature from its caller. createOrder does not run
 * without a logged-in SdkManager user.
 */
package com.torrora.android.sdk.pay.billing

import android.util.Log
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.network.ApiCallback
import com.torrora.android.sdk.network.ApiError
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.pay.PaymentApi
import com.torrora.android.sdk.session.SdkManager
import org.json.JSONObject

class BillingPresenter (view: BillingView) : BasePresenter<BillingView>(view) {

    /**
     * The purchase counts as sandbox only when data.isSandbox is exactly 1. A missing data object,
     * a missing key (read as -1) or 0 all give false, so {"data":{"isSandbox":0}} reaches
     * onVerifySuccess with false.
     */
    fun verifyPurchase(purchase: Purchase, signature: String) {
        PaymentApi.instance.verifyPurchase(purchase, signature, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                var isSandbox = false
                result.optJSONObject("data")?.let {
                    Log.d("QGBillingV5Presenter", "verify purchase message ${it.optString("message")}")
                    isSandbox = it.optInt("isSandbox", -1) == 1
                }
                view?.onVerifySuccess(purchase, isSandbox)
            }

            override fun onFailed(error: ApiError) {
                Log.e("QGBillingV5Presenter", "verify purchase failed $error")
                view?.onVerifyFailed(purchase, error)
            }
        })
    }

    fun createOrder(orderInfo: QGOrderInfo, roleInfo: QGRoleInfo) {
        // This check comes before any network request, so a logged-out user gets onOrderFailed at
        // once and no order request is sent.
        if (SdkManager.userData == null) {
            view?.onOrderFailed("user is not logged in")
            return
        }

        PaymentApi.instance.createOrder(orderInfo, roleInfo, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val orderNo = result.optJSONObject("data")?.optString("orderNo")
                if (orderNo != null) {
                    view?.onOrderCreated(orderInfo.goodsId, orderNo)
                } else {
                    view?.onOrderFailed(result.toString())
                }
            }

            override fun onFailed(error: ApiError) {
                view?.onOrderFailed(error.reason())
            }

        })
    }
}
