/*
 * Process-wide payment singleton that reads card-unit and public-key settings from config when
 * first built. Starting a payment runs the base manager's logic and then launches
 * PayStartActivity. Pending order data, payment types and a close callback are kept as public
 * fields. The first custom user-center button is set up to open a web page carrying the user's uid
 * and token.
 */
package com.torrora.android.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.torrora.android.sdk.status.SdkStatus;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SdkCore;
import com.torrora.android.sdk.activity.HWWebViewActivity;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.http.bean.PayType;
import com.torrora.android.sdk.listener.PayCloseCallback;
import com.torrora.android.sdk.pay.activity.PayStartActivity;
import com.torrora.android.sdk.session.SdkManager;
import com.torrora.android.sdk.dialog.ConfigReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayManager extends BasePayManager {
    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile PayManager instance = null;

    public PayCloseCallback closeCallback;
    public boolean cardWithUnit = false;
    public String pendingOrderId = "";
    public String pendingProductId = "";
    public List<PayType> payTypes = new ArrayList<>();

    private PayManager() {
        // Field initializers such as oneStorePublicKey run before this line, and both read config
        // through the SdkCore context.
        cardWithUnit = ConfigReader.getBoolean(SdkCore.instance().getContext(), "CardWithUnit");
    }

    String oneStorePublicKey = ConfigReader.getString(SdkCore.instance().getContext(), "OneStorePublicKey");


    public static PayManager getInstance() {
        // The first check avoids locking once the instance exists; the second, under the class
        // lock, stops two threads from each constructing one.
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void startPayment(Activity ctx, QGOrderInfo order, QGRoleInfo role) {
        // Lets the base manager process the order and role first, then opens PayStartActivity from
        // the caller's activity.
        super.startPayment(ctx, order, role);
        Log.d("QGPayManager", "payment start");
        PayStartActivity.start(ctx);
    }

    public void setPayCloseCallback(PayCloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * Handles a custom user center action; the first custom button gets bound to its web page.
     */
    public void handleCustomAction(String action, Activity activity, View btn, JSONObject jsonToSdk) {
        // Any action other than the first custom button is ignored.
        switch (action) {
            case "user_center_custom_btn1":
                bindCustomButton(activity, btn);
                break;
            default:
                break;
        }
    }

    private void bindCustomButton(Activity activity, View btn) {
        SdkManager sessionManager = SdkManager.INSTANCE;
        final String url = sessionManager.getInitData().getProductConfig().getOnGoToPUrlData();
        // The button is hidden when the URL is empty, the go-to flag is off, or the SDK status is
        // -1 or lower; for example, status 0 with a set URL and the flag on shows it.
        if (TextUtils.isEmpty(url)
                || !sessionManager.getInitData().getProductConfig().getOnGoToPUrl()
                || SdkStatus.INSTANCE.getStatus() <= -1) {
            if (btn != null) {
                btn.setVisibility(View.GONE);
            }
        } else {
            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SdkManager sessionManager = SdkManager.INSTANCE;
                        // The uid and token are read at click time rather than bind time, so the
                        // current session's values go into the query, for example
                        // base?uid=42&token=abc.
                        final String urlData = url + "?uid=" + sessionManager.getUserData().getUid() + "&token=" + sessionManager.getUserData().getToken();
                        HWWebViewActivity.start(activity, activity.getString(R.string.qg_user_center_custom_btn1_text), urlData);
                    }
                });
            }
        }
    }

}
