package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

/**
 * Stand-in for the AIHelp customer-service SDK: no help desk here. It keeps what it is told (one
 * init callback, called once init has run; the user; whether it shows), logs each call under tag
 * AIHelp, and has no messages, so the unread count is 0.
 */
public class AIHelpSupport {
    private static boolean initialized;
    private static boolean showing;
    private static OnAIHelpInitializedCallback initCallback;
    private static OnAIHelpSessionOpenCallback sessionOpenCallback;
    public static UserConfig user;

    private static void log(String call) {
        Log.i("AIHelp", call);
    }

    public static void additionalSupportFor(PublishCountryOrRegion region) {
        log("additionalSupportFor(" + region + ")");
    }

    public static void init(Context context, String appKey, String domain, String appId) {
        init(context, appKey, domain, appId, "");
    }

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        log("init(" + appKey + ", " + domain + ", " + appId + ", " + language + ")");
        initialized = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            notifyInitialized();
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initCallback = callback;
        notifyInitialized();
    }

    private static void notifyInitialized() {
        if (initialized && initCallback != null) {
            initCallback.onAIHelpInitialized(true, "initialized");
        }
    }

    public static void show(String entranceId) {
        show(new ApiConfig.Builder().setEntranceId(entranceId).build());
    }

    /**
     * This stub opens no screen, unlike AIHelp, whose show brings up its support UI; here it only
     * marks showing and calls the session-open callback.
     */
    public static void show(ApiConfig config) {
        log("show(" + config.entranceId + ", " + config.welcomeMessage + ")");
        showing = true;
        if (sessionOpenCallback != null) {
            sessionOpenCallback.onAIHelpSessionOpened();
        }
    }

    public static void close() {
        log("close()");
        showing = false;
    }

    public static boolean isAIHelpShowing() {
        return showing;
    }

    public static void updateUserInfo(UserConfig config) {
        log("updateUserInfo(" + config + ")");
        user = config;
    }

    public static void resetUserInfo() {
        log("resetUserInfo()");
        user = null;
    }

    public static void updateSDKLanguage(String language) {
        log("updateSDKLanguage(" + language + ")");
    }

    public static void enableLogging(boolean enable) {
        log("enableLogging(" + enable + ")");
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        log("setPushTokenAndPlatform(" + token + ", " + platform + ")");
    }

    /**
     * This stub returns a fixed text, where AIHelp returns its SDK's version.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }

    public static void setUploadLogPath(String path) {
        log("setUploadLogPath(" + path + ")");
    }

    public static void setOnAIHelpSessionOpenCallback(OnAIHelpSessionOpenCallback callback) {
        sessionOpenCallback = callback;
    }

    /**
     * This stub answers 0 at once on the calling thread, unlike AIHelp, which asks its server for
     * the unread count.
     */
    public static void fetchUnreadMessageCount(OnMessageCountArrivedCallback callback) {
        log("fetchUnreadMessageCount()");
        callback.onMessageCountArrived(0);
    }
}
