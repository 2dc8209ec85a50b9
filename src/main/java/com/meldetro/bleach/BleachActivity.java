/*
 * Bridges a Unity game to the QuickGameManager SDK and to AIHelp support. onCreate starts both,
 * the Unity side calls the public methods for login, logout, payment, role updates and build
 * strings, and SDK callbacks report back through UnityPlayer.UnitySendMessage to the
 * "SDKInterface" object. The static activity and sdkInstance fields are set only in onCreate and
 * are used by every other method, so onCreate must run before any of them. Order and role data
 * arrive as one comma-separated string and are read by field position. Each lifecycle callback and
 * onActivityResult is passed to the SDK after the superclass call.
 */
package com.meldetro.bleach;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONObject;

public class BleachActivity extends UnityPlayerActivity implements OnAIHelpInitializedCallback {
    private static BleachActivity activity;
    /**
     * Sent in the login message and returned by GetChannelID, so the Unity side and the SDK always
     * see the same channel.
     */
    private static String channelId = "62018";
    private static String channelName = "zsmiga";
    private static String AppId = "YOUR_PRODUCT_CODE";
    private static QuickGameManager sdkInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field so later calls from Unity, and the AIHelp callback registration
        // below, can reach this instance.
        activity = this;
        sdkInstance = QuickGameManager.getInstance();
        // The SDK gets its onCreate hook before init, matching the order in which the later
        // lifecycle hooks are forwarded.
        sdkInstance.onCreate(activity);
        sdkInstance.init(activity,
                AppId,
                new QuickGameManager.SDKCallback() {
                    @Override
                    public void onInitFinished(boolean isSuccess, String msg) {
                        if (isSuccess) {
                            Log.e("init", "suc");
                        } else {
                            Log.e("init", "fail");
                        }
                    }

                    @Override
                    public void onLoginFinished(QGUserData qgUserData, QGUserHolder userHolder) {
                        // State code 1 is handled as a successful login. Unity receives
                        // "AppId,channelId,uid,token,,,", with three trailing empty fields. For
                        // example, uid 42 and token abc give "<AppId>,62018,42,abc,,,".
                        if (userHolder.getStateCode() == 1) {
                            String token, uid;
                            uid = qgUserData.getUid();
                            token = qgUserData.getToken();
                            StringBuffer stringBuffer=new StringBuffer();
                            stringBuffer.append(AppId).append(",").append(channelId).append(",").append(uid).append(",").append(token).append(",,,");
                            UnityPlayer.UnitySendMessage("SDKInterface", "LuaLogError", "SDK登陆成功");
                            UnityPlayer.UnitySendMessage("SDKInterface", "onLoginSuccess", stringBuffer.toString());
                        } else if (userHolder.getStateCode() != 2) {
                            userHolder.getStateCode();
                        }
                    }

                    @Override
                    public void onLogout() {
                        UnityPlayer.UnitySendMessage("SDKInterface","OnSDKLogout","");
                        // AIHelp user data is cleared both when the SDK reports a logout and when
                        // cllLogout is called.
                        AIHelpSupport.resetUserInfo();
                    }

                    @Override
                    public void onGooglePlaySub(String sku, String purchaseToken, boolean isConsume, boolean isSubs) {

                    }

                });

        // The region support is set before AIHelp init. The init callback is registered afterwards
        // on this activity, which implements OnAIHelpInitializedCallback.
        AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.IN);
        AIHelpSupport.init(activity,
                "YOUR_AIHELP_APP_KEY",
                "helpdesk.example",
                "YOUR_AIHELP_APP_ID",
                "");
        AIHelpSupport.setOnAIHelpInitializedCallback(activity);

    }

    public void OpenGameService(){
        // Opens the AIHelp support screen for the given entrance id.
        AIHelpSupport.show("ZSG003");
    }



    @Override
    public void onAIHelpInitialized(boolean success, String message) {
        // Only logs the outcome. Nothing else waits on AIHelp being ready.
        Log.e("helpAI", String.valueOf(success) + "  " + message);
    }

    public void Test(String msg) {
    }

    /**
     * These getters return fixed values, so Unity reads its build identifiers from Java.
     * GetPakMode always returns true.
     */
    public String GetAppInfo() {
        return "AppInfo.txt";
    }

    public String GetBuildVersionString() {
        return "tvawacwh717xl7qa984hsliutbaussrm";
    }


    public boolean GetPakMode() {
        return true;
    }


    public String GetPakString() {
        return "a6xjandoxqygalfbmvq2lrff934qavn8";
    }


    public String GetVersionString() {
        return "0vyv6kuem4aafphjbfvxu2dplkx9d9ob";
    }


    public void callLogin() {
        UnityPlayer.UnitySendMessage("SDKInterface", "LuaLogError", "SDK登录");
        // The result arrives later and asynchronously through onLoginFinished in the onCreate
        // callback.
        sdkInstance.login(this);
    }

    public void cllLogout() {
        UnityPlayer.UnitySendMessage("SDKInterface", "LuaLogError", "SDK登出");
        sdkInstance.logout(this);
        AIHelpSupport.resetUserInfo();
    }


    public String GetChannelID() {

        return channelId;
    }

    public String GetChannelName() {
        return channelName;
    }

    /**
     * @param data comma-separated order fields passed from the game; field 3 is the price in cents
     */
    public void callPay(String data) {
        // String.split drops trailing empty fields, so the string must keep at least 18 fields up
        // to a non-empty field 17. Otherwise the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String parmsData[] = data.split(",");
        String goodsId = parmsData[0];
        String productOrderId = parmsData[1];
        String productName = parmsData[2];
        NumberFormat format = NumberFormat.getInstance();
        double amount = 0.00;
        try {
            // Field 3 is in cents and is divided by 100. For example, "1999" becomes 19.99. If
            // parsing fails, amount stays 0.0 and the payment still goes ahead.
            Number num = format.parse(parmsData[3]);
             amount = num.doubleValue() / 100;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Copied into a local that is never reassigned, so the anonymous payment callback can
        // capture it.
        double finalAmount = amount;



        String serverId = parmsData[4];
        String serverName = parmsData[5];
        String roleId = parmsData[6];
        String roleName = parmsData[7];
        String gameCurrency = parmsData[8];
        String extrasParams = parmsData[9];
        String roleLevel = parmsData[10];
        String roleVip = parmsData[11];
        String vipLevel = parmsData[12];
        String orderID = parmsData[13];
        String callBackUrl = parmsData[14];
        String gmOrderId = parmsData[15];
        String skuType = parmsData[16];
        String productId = parmsData[17];
        QGOrderInfo orderInfo = new QGOrderInfo();
        // Field 1 becomes the order subject, and field 13 becomes the SDK's product order id.
        orderInfo.setOrderSubject(productOrderId); //订单标题
        orderInfo.setProductOrderId(orderID); //游戏订单ID
        orderInfo.setExtrasParams(extrasParams); //透传参数
        orderInfo.setGoodsId(goodsId);
        // The decimal amount is passed here, while the tapDB report below uses the integer cents
        // value.
        orderInfo.setAmount(amount);
        orderInfo.setCallbackURL(callBackUrl);
        orderInfo.setSuggestCurrency(gameCurrency);//游戏实际货币
        orderInfo.setSkuType("inapp");

        // Role details from fields 4 to 7 and 12 go with the order.
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(vipLevel);

        Log.e("游戏实际货币",gameCurrency);
        Log.e("订单号是==",orderID);
        Log.e("3333333335555555553",productOrderId);

        Log.e("Unity", "SDK订单参数：" + data);
        int finalAmountIntValue ;
        try {
            // The same field is parsed again, this time kept as whole cents. For example, "1999"
            // gives 1999. A parse failure gives 0.
            Number num = format.parse(parmsData[3]);
            finalAmountIntValue = num.intValue();
        } catch (ParseException e) {
            e.printStackTrace();
            finalAmountIntValue = 0;
        }
        Log.e("amount", String.valueOf(finalAmountIntValue));
         int finalAmountIntValue1 = finalAmountIntValue;

        // The call returns at once. The outcome comes back through one of the three callbacks
        // below.
        sdkInstance.pay(this,
                orderInfo,
                roleInfo,
                new QuickGameManager.QGPaymentCallback() {
                    @Override
                    public void onPaySuccess(String s, String s1, String s2, String s3) {
                        if (orderInfo.getPayType().equals("8")) {

                        } else if (orderInfo.getPayType().equals("30")) {


                        }
                            // On success, tapDB gets the user token, the order id s, the cents
                            // value and field 8's currency. The Adjust event gets the decimal
                            // amount and the same currency.
                            sdkInstance.tapDBPaySuccess(sdkInstance.getUser().getToken(), s, finalAmountIntValue1, gameCurrency, null);
                            sdkInstance.trackAdjustEvent("rsnvok",s,finalAmount,gameCurrency);

                        Log.e("111", "SDK 支付成功");
                    }

                    @Override
                    public void onPayFailed(String s, String s1, String s2) {
                        Log.e("111", "SDK 支付失败");
                        // The third argument carries the failure message.
                        Log.e("失败消息", s2);
                    }

                    @Override
                    public void onPayCancel(String s, String s1, String s2) {
                        Log.e("111", "SDK 支付取消");
                    }
                });


    }



    public void updateUserInfo(String data) {
        Log.e("Unity", "上传信息" + data);

        // The string must keep at least 10 fields after split drops trailing empties. An empty
        // guildName at the end makes index 9 throw.
        String parmsData[] = data.split(",");
        String roleId = parmsData[0];
        String roleName = parmsData[1];
        String serverId = parmsData[2];
        String serverName = parmsData[3];
        String roleLevel = parmsData[4];
        String role_creatTime = parmsData[5];
        String vipLv = parmsData[6];
        String type = parmsData[7];
        String gem = parmsData[8];
        String guildName = parmsData[9];

        QGRoleInfo roleInfo = new QGRoleInfo();

        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(vipLv);

        // Role info is submitted on every call, whatever the type. An unknown type only submits
        // and updates AIHelp, with no tracked event.
        sdkInstance.submitRoleInfo(sdkInstance.getUser().getUid(),roleInfo);

        // The first updateRoleInfo argument is true for CreateRole, OverNewbieTask, HotWatchFront
        // and AfterHotWatch, and false for EnterGame and FirstPay. Each type also tracks its own
        // Adjust event.
        if (type.equals("CreateRole")) {
            sdkInstance.updateRoleInfo(true,roleInfo);
            sdkInstance.trackAdjustEvent("f0wy4n");
        }else if(type.equals("EnterGame")){
            sdkInstance.trackAdjustEvent("lxudn7");
            sdkInstance.updateRoleInfo(false,roleInfo);
        }else if(type.equals("FirstPay")){
            sdkInstance.trackAdjustEvent("1e8ori");
            sdkInstance.updateRoleInfo(false,roleInfo);
        }else if(type.equals("OverNewbieTask")){
            sdkInstance.trackAdjustEvent("73th6z");
            sdkInstance.updateRoleInfo(true,roleInfo);
        }else if(type.equals("HotWatchFront")){
            sdkInstance.trackAdjustEvent("cncqx5");
            sdkInstance.updateRoleInfo(true,roleInfo);
        }else if(type.equals("AfterHotWatch")){
            sdkInstance.trackAdjustEvent("cpvkt7");
            sdkInstance.updateRoleInfo(true,roleInfo);
        }

        // A raw HashMap is used so that JSONObject can serialize it into the custom data string.
        Map infoMap = new HashMap();
        infoMap.put("userid", roleId);
        infoMap.put("name", roleName);
        infoMap.put("serverid", serverId);
        infoMap.put("servername", serverName);
        infoMap.put("level", roleLevel);
        infoMap.put("role_creatTime", role_creatTime);
        infoMap.put("vipLv", vipLv);
        infoMap.put("guildName", guildName);
        infoMap.put("gem", gem);
        infoMap.put("type", type);

        String userTags = new JSONObject(infoMap).toString();
        // The user tags receive the raw comma string as given, while the custom data receives the
        // JSON built above.
        AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                .setUserId(roleId)
                .setUserName(roleName)
                .setUserTags(data)
                .setCustomData(userTags)
                .build());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle hook calls the superclass first and then forwards to the SDK with this
        // activity.
        sdkInstance.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkInstance.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkInstance.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkInstance.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkInstance.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the SDK receives results of activities launched through this activity, such
        // as login or payment screens.
        sdkInstance.onActivityResult(requestCode, resultCode, data);
    }




}
