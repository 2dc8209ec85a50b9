/*
 * Posts the two pay requests to the server and hands the JSON reply to the caller's ApiCallback.
 * createOrder sends the role's fields together with the session token, the user's uid and the
 * order's fields. verifyPurchase sends the store purchase's order number, product, token and
 * signature.
 */
package com.torrora.android.sdk.pay

import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.network.Api
import com.torrora.android.sdk.network.ApiCallback
import com.torrora.android.sdk.session.SdkManager
import org.json.JSONObject

class PaymentApi private constructor() {
    /**
     * With no logged-in user, userData is null, so token and uid are sent as null.
     */
    fun createOrder(orderInfo: QGOrderInfo, roleInfo: QGRoleInfo, callback: ApiCallback<JSONObject>) = Api.post(
        "pay/order", roleInfo.fields("token", SdkManager.userData?.token) + mapOf(
            "uid" to SdkManager.userData?.uid, "goodsId" to orderInfo.goodsId, "amount" to orderInfo.amount,
            "productOrderId" to orderInfo.productOrderId, "orderSubject" to orderInfo.orderSubject,
            "extrasParams" to orderInfo.extrasParams, "callbackURL" to orderInfo.callbackURL,
            "currency" to orderInfo.suggestCurrency, "skuType" to orderInfo.skuType
        ), callback
    )

    fun verifyPurchase(purchase: Purchase, signature: String, callback: ApiCallback<JSONObject>) = Api.post(
        "pay/verify", mapOf(
            "orderNo" to purchase.orderNo, "productId" to purchase.productId,
            "purchaseToken" to purchase.purchaseToken, "signature" to signature
        ), callback
    )

    companion object {
        // The constructor is private, so callers share this one eagerly made instance.
        val instance = PaymentApi()
    }
}
