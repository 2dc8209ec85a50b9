/*
 * Wraps the AIHelp support SDK in a singleton that turns every call into a no-op until the SDK
 * reports a successful start. init first checks by reflection that the SDK class is present, then
 * starts it and registers a callback whose result setEnabled stores in the shared isEnabled flag.
 * Every other public method reads that flag first, so init must run and its callback must report
 * success before show, user updates or listeners have any effect. While disabled, queries return
 * empty or false defaults, and listeners passed in as null are wrapped so they are simply ignored.
 */
package com.torrora.android.sdk.aihelp

import android.content.Context
import android.util.Log
import net.aihelp.config.ApiConfig
import net.aihelp.config.UserConfig
import net.aihelp.config.enums.PushPlatform
import net.aihelp.init.AIHelpSupport
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback
import net.aihelp.ui.listener.OnMessageCountArrivedCallback
import org.json.JSONObject

object AIHelpHelper {
    // Set by the AIHelp initialization callback; every call below is skipped until then
    private var isEnabled = false
    fun init(context: Context, appKey: String, domain: String, appId: String) {
        // AIHelp SDK is optional; do nothing when it is not on the classpath
        try {
            Class.forName("net.aihelp.init.AIHelpSupport")
        } catch (ex: Exception) {
            Log.d("QGAIHelpHelper", "not found AIHelpSupport")
            // Returning before AIHelpSupport is touched leaves isEnabled false, so every method
            // below keeps taking its disabled branch.
            return
        }
        AIHelpSupport.init(context, appKey, domain, appId)
        // A failed start stores false, because setEnabled assigns the reported result directly
        // rather than only ever setting the flag to true.
        AIHelpSupport.setOnAIHelpInitializedCallback { success, message ->
            setEnabled(
                success,
                message
            )
        }
    }

    private fun setEnabled(enabled: Boolean, message: String?) {
        Log.d("QGAIHelpHelper", enabled.toString() + " " + message)
        isEnabled = enabled
    }

    fun enableLogging() {
        if (!isEnabled) {
            return
        }
        AIHelpSupport.enableLogging(true)
    }

    fun setPushToken(token: String) {
        if (!isEnabled) {
            return
        }
        // The token is always registered as a FIREBASE push token, whatever its source.
        AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE)
    }

    fun getSdkVersion(): String {
        if (!isEnabled) {
            // An empty string stands for a missing SDK or an SDK that has not started
            // successfully.
            return ""
        }
        return AIHelpSupport.getSDKVersion()
    }

    fun setUploadLogPath(path: String) {
        if (!isEnabled) {
            return
        }
        AIHelpSupport.setUploadLogPath(path)
    }

    fun show(entranceId: String, welcomeMsg: String) {
        if (!isEnabled) {
            return
        }
        val config =
            ApiConfig.Builder().setEntranceId(entranceId).setWelcomeMessage(welcomeMsg).build()
        AIHelpSupport.show(config)
    }

    fun show(entranceId: String) {
        if (!isEnabled) {
            return
        }
        AIHelpSupport.show(entranceId)
    }

    fun close() {
        if (!isEnabled) {
            return
        }
        AIHelpSupport.close()
    }

    fun resetUserInfo() {
        if (!isEnabled) {
            return
        }
        AIHelpSupport.resetUserInfo()
    }

    fun updateLanguage(language: String) {
        if (!isEnabled) {
            return
        }
        AIHelpSupport.updateSDKLanguage(language)
    }

    fun isShowing(): Boolean {
        if (!isEnabled) {
            return false
        }
        return AIHelpSupport.isAIHelpShowing()
    }

    fun updateUserInfo(
        uid: String,
        userName: String,
        serverId: String,
        userTags: String,
        customData: JSONObject
    ) {
        if (!isEnabled) {
            return
        }
        // customData is flattened to its JSON text with toString, for example {"vip":1}, while the
        // other fields are passed as given.
        val config =
            UserConfig.Builder().setUserId(uid).setUserName(userName).setUserTags(userTags)
                .setServerId(serverId).setCustomData(customData.toString()).build()
        AIHelpSupport.updateUserInfo(config)
    }

    fun setSessionOpenCallback(callback: OnAIHelpSessionOpenCallback?) {
        if (!isEnabled) {
            return
        }
        // The SDK gets a wrapper rather than callback itself, so passing null still registers a
        // handler that does nothing.
        AIHelpSupport.setOnAIHelpSessionOpenCallback {
            onAIHelpSessionOpened(
                callback
            )
        }
    }

    fun fetchUnreadCount(callback: OnMessageCountArrivedCallback?) {
        if (!isEnabled) {
            return
        }
        // count is forwarded unchanged to callback, and a null callback drops the result.
        AIHelpSupport.fetchUnreadMessageCount { count ->
            onMessageCountArrived(
                callback,
                count
            )
        }
    }

    private fun onAIHelpSessionOpened(callback: OnAIHelpSessionOpenCallback?) {
        if (callback != null) {
            callback.onAIHelpSessionOpened()
        }
    }

    private fun onMessageCountArrived(callback: OnMessageCountArrivedCallback?, count: Int) {
        if (callback != null) {
            callback.onMessageCountArrived(count)
        }
    }
}
