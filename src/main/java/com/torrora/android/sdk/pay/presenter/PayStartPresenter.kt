/*
 * Posts the user's uid and the pending order's goodsId to pay/types. On success it stores the
 * reply's productId and pay types on PayManager's instance, then passes the whole reply to the
 * view. On failure the view gets only the error's reason. If the view is null by then, nobody is
 * told.
 */
package com.torrora.android.sdk.pay.presenter

import com.torrora.android.sdk.http.bean.PayType
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.network.Api
import com.torrora.android.sdk.network.ApiCallback
import com.torrora.android.sdk.network.ApiError
import com.torrora.android.sdk.pay.PayManager
import com.torrora.android.sdk.session.SdkManager
import org.json.JSONObject

/** Asks the server which ways to pay the pending order has. */
class PayStartPresenter(view: ResultCallback) : BasePresenter<PayStartPresenter.ResultCallback>(view) {
    interface ResultCallback {
        fun onResult(result: JSONObject)
        fun onError(error: String)
    }

    fun requestPayTypes() {
        val manager = PayManager.getInstance()
        val fields = mapOf("uid" to SdkManager.userData?.uid, "goodsId" to manager.orderInfo.goodsId)
        Api.post("pay/types", fields, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A reply without data reads as an empty object, which gives an empty productId
                // and no pay types.
                val data = result.optJSONObject("data") ?: JSONObject()
                val types = data.optJSONArray("payTypes")
                manager.pendingProductId = data.optString("productId")
                // The size is 0 when payTypes is missing, so the builder runs only when an array
                // exists. For example, two entries give two PayType values built from showName and
                // params, and missing keys read as empty.
                manager.payTypes = List(types?.length() ?: 0) {
                    val type = types!!.getJSONObject(it)
                    PayType(type.optString("showName"), type.optString("params"))
                }
                view?.onResult(result)
            }

            override fun onFailed(error: ApiError) {
                view?.onError(error.reason())
            }
        })
    }
}
