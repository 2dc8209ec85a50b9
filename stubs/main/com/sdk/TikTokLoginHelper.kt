package com.sdk

import android.app.Activity
import com.torrora.android.sdk.thirdlogin.SignInStandInActivity

/** Stand-in for TikTok's sign-in: the stand-in screen, for request code 20240118. */
object TikTokLoginHelper {
    fun login(activity: Activity) = SignInStandInActivity.start(activity, "tiktok", 20240118)
}
