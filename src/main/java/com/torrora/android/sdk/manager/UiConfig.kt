/*
 * Reads the ShowLogo flag from manifest meta-data on every access, so the value is never cached.
 */
package com.torrora.android.sdk.manager

import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.dialog.ConfigReader

class UiConfig private constructor() {
    val isShowLogo get() = ConfigReader.getBoolean(SdkCore.instance().context, "ShowLogo")

    companion object {
        private val config = UiConfig()

        @JvmStatic
        fun getInstance() = config
    }
}
