/*
 * startPayment only stores the order and role, and start then makes a BillingPresenter with this
 * object as its view and asks it to create the order. The presenter answers through the
 * BillingView methods. A created order opens the store purchase, the purchase goes back to the
 * presenter for verification, and each ending becomes one of the three report calls. The reports
 * read orderInfo, so startPayment must come first.
 */
package com.torrora.android.sdk.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.torrora.android.sdk.SdkCore;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.network.ApiError;
import com.torrora.android.sdk.pay.billing.BillingPresenter;
import com.torrora.android.sdk.pay.billing.BillingView;

/**
 * Keeps the pending order and runs the Google Play purchase: an order at the server, the store's
 * purchase, the server's verification, then the game's pay callback.
 */
public abstract class BasePayManager implements BillingView {
    public QGOrderInfo orderInfo;
    public QGRoleInfo roleInfo;
    private BillingPresenter billingPresenter;

    public void startPayment(Activity ctx, QGOrderInfo order, QGRoleInfo role) {
        orderInfo = order;
        roleInfo = role;
    }

    /**
     * Each call makes a new presenter, and onOrderCreated verifies through this field, so it must
     * be set before any BillingView callback.
     */
    public void start(Activity activity) {
        billingPresenter = new BillingPresenter(this);
        billingPresenter.createOrder(orderInfo, roleInfo);
    }

    @Override
    public void onOrderCreated(String goodsId, String orderNo) {
        Purchase purchase = BillingClient.INSTANCE.launchPurchase(goodsId, orderNo);
        // A null purchase counts as the user leaving the store and is reported as a cancel under
        // the server's order number.
        if (purchase == null) {
            reportCancel(orderNo);
        } else {
            billingPresenter.verifyPurchase(purchase, purchase.getSignature());
        }
    }

    @Override
    public void onVerifySuccess(Purchase purchase, boolean sandbox) {
        // The sandbox flag does not change the outcome: a verified purchase is reported as paid.
        reportPaid(purchase.getOrderNo());
    }

    @Override
    public void onVerifyFailed(Purchase purchase, ApiError error) {
        reportFailed(purchase.getOrderNo(), error.reason());
    }

    @Override
    public void onOrderFailed(String message) {
        // No order number exists yet when creation fails, so an empty one is sent.
        reportFailed("", message);
    }

    /** The pending order's outcome, as every payment way tells the game's pay callback. */
    public void reportPaid(String orderNo) {
        // The game gets its own productOrderId next to the server's orderNo, plus the goodsId and
        // extras it gave.
        SdkCore.instance().getPayCallback().onPaySuccess(orderInfo.getProductOrderId(), orderNo, orderInfo.getGoodsId(),
                orderInfo.getExtrasParams());
    }

    public void reportFailed(String orderNo, String message) {
        SdkCore.instance().getPayCallback().onPayFailed(orderInfo.getProductOrderId(), orderNo, message);
    }

    public void reportCancel(String orderNo) {
        SdkCore.instance().getPayCallback().onPayCancel(orderInfo.getProductOrderId(), orderNo, "user cancel");
    }
}
