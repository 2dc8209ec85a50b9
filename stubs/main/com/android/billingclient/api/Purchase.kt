package com.android.billingclient.api

/** Stand-in for a store purchase: the order it pays, the product, its token and signature. */
class Purchase(val orderNo: String, val productId: String, val purchaseToken: String, val signature: String)
