/*
 * Runs the same verification and order flow as the other presenter, but keeps the purchase
 * signature in a field instead of taking it on each call. Callers that need a different signature
 * must call setSignature before verifyPurchase; otherwise the default string is sent. Results
 * reach the view only through its callbacks, and a null view drops them.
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

class BillingV3Presenter(view: BillingView) : BasePresenter<BillingView>(view) {

    /**
     * This value is sent as it stands on every verifyPurchase until it is replaced, and the latest
     * setSignature call wins.
     */
    private var signature = "SIGNATURE-V3"

    fun setSignature(signature: String) {
        this.signature = signature
    }

    fun verifyPurchase(purchase: Purchase) {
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
        if (SdkManager.userData == null) {
            view?.onOrderFailed("user not logged in")
            return
        }

        PaymentApi.instance.createOrder(orderInfo, roleInfo, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // orderNo is null only when data is absent or not an object. org.json's optString
                // turns a missing orderNo inside data into an empty string, which still takes the
                // onOrderCreated branch.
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
