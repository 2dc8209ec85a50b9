/*
 * A lazily made single instance reads seven boolean flags through SdkCore's context. The flags are
 * vars, so code can change them later, and each getter function returns the current value.
 */
package com.torrora.android.sdk.session

import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.dialog.ConfigReader

/** The login settings, read from the manifest's meta-data once. */
class LoginConfig private constructor() {
    /**
     * The flags are read during construction, so SdkCore's context must be ready before instance()
     * is first called.
     */
    private fun read(key: String) = ConfigReader.getBoolean(SdkCore.instance().context, key)

    var isClickEnabled = read("ClickEnabled")
    var isLoginV1Enabled = read("LoginV1")
    var isLoginV2Enabled = read("LoginV2")
    var facebookLargeBtn = read("FacebookLargeBtn")
    var servicesAndPrivacyPolicy = read("ShowPrivacyPolicy")
    var noLoginView = read("NoLoginView")
    var noAutoLoginSet = read("NoAutoLogin")

    fun showFacebookLargeBtn() = facebookLargeBtn
    fun showLoginServicesAndPrivacyPolicy() = servicesAndPrivacyPolicy
    fun isNoLoginView() = noLoginView
    fun noAutoLogin() = noAutoLoginSet

    companion object {
        /**
         * The first call to instance() builds the config, and every later call shares it.
         */
        private val config by lazy { LoginConfig() }

        fun instance() = config
    }
}
