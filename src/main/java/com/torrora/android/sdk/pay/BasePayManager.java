package com.torrora.android.sdk.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.torrora.android.sdk.SdkCore;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.network.ApiError;
import com.torrora.android.sdk.pay.IIlliLu4e28I.BillingPresenter;
import com.torrora.android.sdk.pay.IIlliLu4e28I.BillingView;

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

    public void start(Activity activity) {
        billingPresenter = new BillingPresenter(this);
        billingPresenter.createOrder(orderInfo, roleInfo);
    }

    @Override
    public void onOrderCreated(String goodsId, String orderNo) {
        Purchase purchase = BillingClient.INSTANCE.launchPurchase(goodsId, orderNo);
        if (purchase == null) {
            SdkCore.instance().getPayCallback().onPayCancel(orderInfo.getProductOrderId(), orderNo, "user cancel");
        } else {
            billingPresenter.verifyPurchase(purchase, purchase.getSignature());
        }
    }

    @Override
    public void onVerifySuccess(Purchase purchase, boolean sandbox) {
        SdkCore.instance().getPayCallback().onPaySuccess(orderInfo.getProductOrderId(), purchase.getOrderNo(),
                orderInfo.getGoodsId(), orderInfo.getExtrasParams());
    }

    @Override
    public void onVerifyFailed(Purchase purchase, ApiError error) {
        SdkCore.instance().getPayCallback().onPayFailed(orderInfo.getProductOrderId(), purchase.getOrderNo(), error.reason());
    }

    @Override
    public void onOrderFailed(String message) {
        SdkCore.instance().getPayCallback().onPayFailed(orderInfo.getProductOrderId(), "", message);
    }
}
