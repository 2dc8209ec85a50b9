/*
 * Routes the game's calls into the SDK. The lifecycle hooks keep SdkCore's application context and
 * current activity up to date. init stores the game's SDKCallback in SdkCore before it asks the
 * server for init data, and login, logout and the login screens later report through that stored
 * callback. Payment stores the game's payment callback in SdkCore and passes the order to
 * PayManager, which gets results from other activities through onActivityResult. Role and tracking
 * calls send fields to the server or to Tracker and do not wait for an answer.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.login.HWLoginActivity;
import com.torrora.android.sdk.login.LoginEntry;
import com.torrora.android.sdk.login.activity.TTLoginActivity;
import com.torrora.android.sdk.login.activity.VKLoginActivity;
import com.torrora.android.sdk.model.CredentialStore;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.network.Api;
import com.torrora.android.sdk.network.ApiCallback;
import com.torrora.android.sdk.network.ApiError;
import com.torrora.android.sdk.pay.PayManager;
import com.torrora.android.sdk.report.Tracker;
import com.torrora.android.sdk.session.ClickRegistry;
import com.torrora.android.sdk.session.SdkManager;
import com.torrora.android.sdk.status.SdkStatus;

import java.util.Map;

import org.json.JSONObject;

/**
 * The game's entry point to the SDK: lifecycle, init, login, logout, payment, role info and
 * tracking.
 */
public class QuickGameManager {
    /**
     * Created once when the class loads, so every getInstance call returns this same object.
     */
    private static final QuickGameManager instance = new QuickGameManager();

    public static QuickGameManager getInstance() {
        return instance;
    }

    public interface SDKCallback {
        void onInitFinished(boolean isSuccess, String msg);

        void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

        void onLogout();

        void onGooglePlaySub(String sku, String purchaseToken, boolean isConsume, boolean isSubs);
    }

    /** The first argument is always the game's order id. */
    public interface QGPaymentCallback {
        void onPaySuccess(String productOrderId, String orderNo, String goodsId, String extrasParams);

        void onPayFailed(String productOrderId, String orderNo, String message);

        void onPayCancel(String productOrderId, String orderNo, String message);
    }

    /**
     * SdkCore's context is lateinit, so Api.url, CredentialStore and ConfigReader throw if they
     * read it before this runs; the game must call onCreate before init or login.
     */
    public void onCreate(Activity activity) {
        SdkCore.instance().setContext(activity.getApplicationContext());
        SdkCore.instance().setActivity(activity);
    }

    public void onStart(Activity activity) {
    }

    /**
     * The most recently resumed activity becomes the one SdkCore hands out, for example to show
     * the service menu after a login.
     */
    public void onResume(Activity activity) {
        SdkCore.instance().setActivity(activity);
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * The stored activity is cleared only if it is the one being destroyed, so a newer activity
     * that has already resumed stays in place.
     */
    public void onDestroy(Activity activity) {
        if (SdkCore.instance().getActivity() == activity) {
            SdkCore.instance().setActivity(null);
        }
    }

    /**
     * Every result is forwarded whatever its request code, so the game must call this from its own
     * onActivityResult for payment flows that return through it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void init(Activity activity, String productCode, SDKCallback callback) {
        // The callback is stored before the request goes out, so logout and the login screens,
        // which read it from SdkCore, find it even while init is still in flight.
        SdkCore.instance().setCallback(callback);
        Api.post("init", Map.of("productCode", productCode), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // On success, the login types, status and web url become shared state, and the
                // success flag set here is what login checks before it opens any screen.
                JSONObject data = result.optJSONObject("data");
                SdkManager.INSTANCE.setInitData(InitData.parse(data));
                SdkManager.INSTANCE.setInitSuccess(true);
                SdkStatus.INSTANCE.setStatus(data.optInt("status"));
                SdkCore.setWebUrl(data.optString("webUrl"));
                callback.onInitFinished(true, "init success");
            }

            @Override
            public void onFailed(ApiError error) {
                // After a failed init, a later login call only logs a warning and returns.
                SdkManager.INSTANCE.setInitSuccess(false);
                callback.onInitFinished(false, error.reason());
            }
        });
    }

    /** Without a login view, TikTok ("27") or else VK signs in; otherwise the login screen. */
    public void login(Activity activity) {
        // InitData is set only by a successful init, so this check also keeps the getInitData call
        // below from reading an unset value.
        if (!SdkManager.INSTANCE.isInitSuccess()) {
            Log.w("QGError", "call login fail: init not success");
            return;
        }
        if (!SdkCore.instance().getConfig().isNoLoginView()) {
            // The true argument asks the login screen to try the stored credential first.
            HWLoginActivity.launch(activity, true);
        } else if (SdkManager.INSTANCE.getInitData().getLoginTypes().contains("27")) {
            TTLoginActivity.Companion.start(activity);
        } else {
            VKLoginActivity.Companion.start(activity);
        }
    }

    public void logout(Activity activity) {
        // The session is cleared first, then the stored account and token, then the click registry
        // for the current activity, and only then is the game told. CredentialStore.clear keeps
        // the device id, so a later guest login reuses it.
        SdkManager.INSTANCE.clear();
        CredentialStore.get().clear();
        ClickRegistry.INSTANCE.clear(SdkCore.instance().getActivity());
        SdkCore.instance().getCallback().onLogout();
    }

    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback callback) {
        // The callback is stored in SdkCore before PayManager starts, and it replaces any callback
        // left from an earlier pay call.
        SdkCore.instance().setPayCallbackOrNull(callback);
        PayManager.getInstance().startPayment(activity, orderInfo, roleInfo);
    }

    public QGUserData getUser() {
        return SdkManager.INSTANCE.getUserData();
    }

    public void submitRoleInfo(String uid, QGRoleInfo roleInfo) {
        // The answer, whether success or failure, is dropped by Api.IGNORE.
        Api.post("role/submit", roleInfo.fields("uid", uid), Api.IGNORE);
    }

    public void updateRoleInfo(boolean isCreate, QGRoleInfo roleInfo) {
        // Same as submitRoleInfo, except the extra field is the isCreate flag.
        Api.post("role/update", roleInfo.fields("isCreate", isCreate), Api.IGNORE);
    }

    public void trackAdjustEvent(String token) {
        // Map.of rejects null values, so a null token throws NullPointerException here.
        Tracker.event("adjust", Map.of("token", token));
    }

    public void trackAdjustEvent(String token, String orderId, double amount, String currency) {
        // Every argument must be non-null, because Map.of throws NullPointerException on a null
        // value; amount is boxed as a Double.
        Tracker.event("adjust", Map.of("token", token, "orderId", orderId, "amount", amount, "currency", currency));
    }

    public void tapDBPaySuccess(String userToken, String orderId, int amount, String currency, String properties) {
        // Only properties is wrapped in String.valueOf, so a null properties is sent as the string
        // "null", while the other arguments must be non-null for Map.of.
        Tracker.event("tapdb_pay", Map.of("userToken", userToken, "orderId", orderId, "amount", amount,
                "currency", currency, "properties", String.valueOf(properties)));
    }

    public void enterUserCenter(Activity activity) {
        LoginEntry.INSTANCE.openUserCenter(activity);
    }
}
