/*
 * Holds the order fields the game passes to pay; every field starts empty or zero.
 */
package com.torrora.android.sdk.bean

class QGOrderInfo {
    var orderSubject = ""
    var productOrderId = ""
    var extrasParams = ""
    var goodsId = ""
    var amount = 0.0
    var callbackURL = ""
    var suggestCurrency = ""
    var skuType = ""
    var payType = ""
}
