/*
 * Receives one callback for each verification or order outcome from the billing presenters, with
 * the result or the failure reason.
 */
package com.torrora.android.sdk.pay.billing

import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.network.ApiError

interface BillingView {

    fun onVerifySuccess(purchase: Purchase, sandbox: Boolean)

    fun onVerifyFailed(purchase: Purchase, error: ApiError)

    fun onOrderCreated(goodsId: String, orderNo: String)

    fun onOrderFailed(message: String)
}
