package com.android.billingclient.api

import java.util.UUID

/**
 * Stand-in for the store's billing (Google Play, OneStore): no store here, so a purchase answers
 * unpaid (null, as a cancel) unless a test's own call set the next purchase's signature.
 */
object BillingClient {
    var nextSignature: String? = null

    /**
     * Returns the purchase at once, unlike Play Billing, which reports purchases to a listener
     * later.
     */
    fun launchPurchase(productId: String, orderNo: String): Purchase? {
        val signature = nextSignature ?: return null
        nextSignature = null
        return Purchase(orderNo, productId, UUID.randomUUID().toString(), signature)
    }
}
