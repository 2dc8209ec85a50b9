package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import com.torrora.android.sdk.model.CredentialStore
import java.util.UUID

/**
 * Stand-ins for the sign-in services (Facebook, Google, Play Games, Naver, Twitter, Line, TapTap,
 * Apple, Qoo): none can be reached here, so a login answers its listener at once with the
 * service's openType, this device's id and a fresh token.
 */
open class ThirdLoginStandIn(private val openType: String) {
    private var listener: ThirdLoginListener? = null

    fun init(listener: ThirdLoginListener) {
        this.listener = listener
    }

    fun init(activity: Activity, listener: ThirdLoginListener) = init(listener)

    fun login() {
        val id = CredentialStore.get().deviceId
        listener?.onSuccess(id, "user$openType-${id.take(6)}", UUID.randomUUID().toString(), "", openType)
    }

    fun login(activity: Activity?) = login()

    fun login(activity: Activity, listener: ThirdLoginListener) {
        init(listener)
        login()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}

class GoogleLogin : ThirdLoginStandIn("3")
class TwitterLogin : ThirdLoginStandIn("4")
class NaverLogin : ThirdLoginStandIn("5")
class LineLogin : ThirdLoginStandIn("6")
class AppleLogin : ThirdLoginStandIn("7")
class PlayGameLogin(activity: Activity) : ThirdLoginStandIn("8")
class FacebookLogin : ThirdLoginStandIn("13")
object QooLogin : ThirdLoginStandIn("10")

class TapTapLogin : ThirdLoginStandIn("9") {
    fun tap(activity: Activity, listener: ThirdLoginListener) = login(activity, listener)
}
